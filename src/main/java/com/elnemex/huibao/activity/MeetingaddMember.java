/*
 * Lets the user enter a phone number and an optional name, saves them as a new entry in the device
 * contacts provider and, for the "2x2" meeting type, hands the entry back to the calling screen. A
 * tap on the submit button runs addClick, which fills in a blank name from the number and calls
 * textadd. textadd queries the phone filter URI and then always calls testAddContacts, which
 * inserts an empty raw_contacts row followed by a name row and a phone row in the data table, both
 * keyed by the new id. The state field holds the "meetingType" extra read in init, and addClick
 * compares it after saving.
 */
package com.elnemex.huibao.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.utils.Edinpute;

import java.util.ArrayList;

public class MeetingaddMember extends Activity {
	private String state;
	private String str_phone;
	private String str_user;
	private EditText et_phone;
	private EditText et_user;
	private Button btn_submit;
	/**
	 * Built in init and filled only on a "2x2" submit, so the result list always holds exactly one
	 * contact.
	 */
	private ArrayList<LocalContact> marray;
	private Context context;
	private RelativeLayout finish;
	private final String ACTION_OPERMEETING = "通话中";
	private String TAG = "MeetingaddMember";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meetingadd_member_more);
		context = this;
		init();
	}

	private void init() { // 初始化
		marray = new ArrayList<LocalContact>();
		state = getIntent().getStringExtra("meetingType"); // 得到传过来的会议类型
		et_phone = (EditText) findViewById(R.id.meeting_add_member_etphone);
		et_user = (EditText) findViewById(R.id.meeting_add_member_etuser);
		btn_submit = (Button) findViewById(R.id.meeting_add_member_btnsubmit);
		et_phone.requestFocus();
		btn_submit.setOnClickListener(addClick);
		finish = (RelativeLayout) findViewById(R.id.show_finish);

		// Puts back the value returned by Edinpute.stringFilter whenever it differs from the typed
		// text; setText calls this listener again, and that nested call stops once the filter
		// leaves the text unchanged.
		et_user.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = et_user.getText().toString();
				String str = Edinpute.stringFilter(editable.toString());// 过滤输入内容
				if (!editable.equals(str)) {
					et_user.setText(str);
					// 设置新的光标所在位置
					et_user.setSelection(str.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	View.OnClickListener addClick = new View.OnClickListener() { // 提交按钮点击事件
		public void onClick(View v) {
			str_user = et_user.getText().toString();
			str_phone = et_phone.getText().toString();
			Log.e("str_phone=====", str_phone+"");
			// An empty number saves nothing. A blank name falls back to the number, so entering
			// "12345" with no name stores a contact named "12345".
			if (!TextUtils.isEmpty(str_phone)) {
				if(TextUtils.isEmpty(str_user)){
					str_user=str_phone;
				}
				Log.e("str_user=====", str_user+"");
				textadd(str_user, str_phone); // 添加联系人
				if (state.equals("2x2")) { // 会议类型为"2x2"时把新成员返回给上一个界面
					LocalContact local = new LocalContact(); // 实体bean
					local.setContact_name(str_user);
					local.setContact_number(str_phone);
					local.setCheck_state("1");
					marray.add(local);
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("addMemberDialog",marray); // 传值
					// RESULT_OK and the list let the caller read the new member; for any other
					// meeting type the contact is still saved but the screen stays open.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				if (TextUtils.isEmpty(str_phone)) {
					Toast.makeText(context, "号码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (str_phone.length() < 5) {
					Toast.makeText(context, "号码过短", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * Runs a filter query for data1 equal to the number and closes the cursor, then inserts the
	 * contact whatever the query returned, so a number already in the contacts is stored again.
	 */
	public void textadd(String name,String phone) { //查询联系人表中的电话号码，然后添加联系人
		// 先设定条件查询
		Uri uri1 = Uri.parse("content://com.android.contacts/data/phones/filter/"+phone);
		ContentResolver resolver = getContentResolver();
		String selection = "data1=?"; // 匹配data1字段中是否等于这个数值，因为data1中不仅有电话号码，还有邮箱等等信息
		Cursor cursor = resolver.query(uri1,new String[] { android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },selection, new String[] { phone }, null);
		if (cursor.moveToFirst()) {
			String name1 = cursor.getString(0); // 获取姓名
		}
		cursor.close();
		Log.e("name1=====", name+"");
			testAddContacts(name, phone);
	}
	
	 public void testAddContacts(String name,String phone){ //添加联系人；
		// 在RawContacts表中添加一条空记录
		Uri addUri1 = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		// Inserting empty values creates a raw contact and returns its URI; parseId takes the
		// trailing row id, which both data rows below must reference to be attached to this
		// contact.
		long contact_id = ContentUris.parseId(cr.insert(addUri1, values));
		// 再向Data表中提交具体信息,

		addUri1 = Uri.parse("content://com.android.contacts/data");
		values.put("raw_contact_id", contact_id); // 添加到第一个Uri表中的id，就是上面得到的contact_id
		// The name row keeps the given name in data2 under the name MIME type, while the phone row
		// below keeps the number in data1.
		values.put("mimetype", "vnd.android.cursor.item/name");
		Log.e("values==name===", name+"");
		values.put("data2", name);
		cr.insert(addUri1, values);
		values.clear(); // 一定要先清空
		// 添加电话
		values.put("raw_contact_id", contact_id); // 添加到第一个Uri表中的id，就是上面得到的contact_id
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data2", "2"); // 号码类型为手机
		values.put("data1", phone); // data1就是用来存放电话号码的字段
		cr.insert(addUri1, values);
	}
}
