/*
 * Binds a list of incoming friend requests to rows showing name, greeting, phone, avatar and an
 * agree label. Tapping the label on a pending row marks that entry agreed in place, restyles the
 * label and posts the agreement to the server through FriendNote. The list and context given to
 * the two-argument constructor are shared by getView and the click listeners. Because entries are
 * changed in place, the caller's list sees the new state.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

public class NewFriendsAdapter extends BaseAdapter {
	private ArrayList<FriendList> arrFriendList;
	private LayoutInflater mInflater;
	private Context context;

	public NewFriendsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public NewFriendsAdapter(ArrayList<FriendList> arrFriendList, Context context) {
		this.arrFriendList = arrFriendList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is the size of the shared list, so entries added to it appear once the
		// list view is told to refresh.
		Log.e("新朋友====", "sixe===" + arrFriendList.size());
		return arrFriendList.size();
		

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FriendList entry, so callers that need the entry
		// must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final ViewHolder holder;
		// Child views are looked up only when a fresh row is inflated; a recycled row carries its
		// holder in its tag, so the lookups run once per row view.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_list_new_friend, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
			holder.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
			holder.iv_cost_pic = (ImageView) convertView.findViewById(R.id.iv_cost_pic);
			holder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(arrFriendList.get(position).getName());
		holder.tv_note.setText(arrFriendList.get(position).getHello());
		holder.tv_phone.setText(arrFriendList.get(position).getPhone());

			// The state string is parsed as an integer: 1 gives a grey agreed label with no click
			// handler, and 0 gives a blue agree label that accepts the request. A value that is
			// not a number makes parseInt throw NumberFormatException.
			String stateStr = arrFriendList.get(position).getState();
			int stateInt = Integer.parseInt(stateStr);
			if (stateInt == 1) {
				holder.tv_search.setText("已同意");
				holder.tv_search.setTextColor(context.getResources().getColor(R.color.pay_gray));
				// Clearing the listener is needed because this view may be recycled from a pending
				// row that still holds an agree handler.
				holder.tv_search.setOnClickListener(null);
			} else if (stateInt == 0) {
				holder.tv_search.setText("同意");
				holder.tv_search.setTextColor(context.getResources().getColor(R.color.blue_1));
				holder.tv_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The position is captured when the row is bound. The request is marked
						// agreed and the label turns grey at once, without waiting for the server reply.
						Log.e("position====", position + "");
						String StrId = arrFriendList.get(position).getId();
						String StrName = arrFriendList.get(position).getName();
						arrFriendList.get(position).setState("1");
						holder.tv_search.setText("已同意");
						FriendNote(StrId, StrName);
						holder.tv_search.setTextColor(context.getResources().getColor(R.color.pay_gray));
					}
				});
			}

		// The avatar address is a fixed path plus the entry's picture name. Both the source and
		// the transformed image are cached on disk, and the default head image is shown if loading
		// fails.
		Glide.with(context).load("https://images.example:81/pic/users/" + arrFriendList.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().error(R.mipmap.my_head).into(holder.iv_cost_pic);

		return convertView;
	}


	/**
	 * 同意好友
	 */
	private void FriendNote(String getId, String newMemo) {
		// Sends the session, the friend id and the friend's name as newMemo. The row has already
		// been updated before this call, so only a status of 0 shows the confirmation toast, and
		// an HTTP failure produces no message.
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);
		params.addFormDataPart("friend_id", getId);
		params.addFormDataPart("newMemo", newMemo);
		MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/agree", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String s, int status) {
				if (status == 0) {
					Toast.makeText(context, "已同意", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onHttpFailure(int errorCode, String msg) {

			}
		});
	}
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tv_name, tv_phone, tv_note, tv_search;
		private ImageView iv_cost_pic, iv_search;
	}
}
