/*
 * Queries every phone row of the contacts provider and copies each row's display name and number
 * into a FriendSearchList, keeping cursor order.
 */
package com.elnemex.huibao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class GetPhoneAndName {

	public static ArrayList<FriendSearchList> getPhoneAndName(Context context){
		// Stays null if the query yields no cursor, so callers must handle null as well as an
		// empty list.
		ArrayList<FriendSearchList> arrList = null;

		ContentResolver cr = context.getContentResolver();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] PHONES_PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		Cursor cursor = cr.query(uri, PHONES_PROJECTION, null, null,null);
		if (cursor != null) {
			arrList = new ArrayList<>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String nbsp = "\u00a0";// 不间断空格
				String space = " ";// 换成普通空格
				// trim runs first and does not strip U+00A0, so a non-breaking space at either end
				// remains as a plain space.
				String number = cursor.getString(1).trim().replaceAll(nbsp, space);
				FriendSearchList callList = new FriendSearchList();
				callList.setName(name);
				callList.setNumber(number);
				arrList.add(callList);
			}
			cursor.close();// 关闭游标(释放资源)
		}
		return arrList;
	}
}
