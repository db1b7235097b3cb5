/*
 * Shows a person's name, phone and avatar taken from the launching intent, lets the user type a
 * memo and a greeting, and posts a friend request for that person's id. The extras are read once
 * during setup, and the id is kept in a field for the later click handler. A server status of 0
 * closes the screen, while -1 only shows a toast and leaves it open.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

public class AddFriendData extends BaseActivity implements View.OnClickListener {

	private EditText edNote;
	private EditText edInformation;
	/**
	 * Friend id from the "id" extra, sent as friend_id; it is filled during setup, so setup must
	 * finish before the submit button is tapped.
	 */
	private String getId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_data);
		initTopbar();
	}

	/**
	 * Besides the top bar, this binds every view, fills it from the intent and wires the submit
	 * button, so onCreate needs only this one call.
	 */
	private void initTopbar() {
		liwyTop = (LiwyTop) findViewById(R.id.liwytop);
		configTop = getDefConfigTop();
		configTop.setBackgroundColor(Color.parseColor("#ffffff"));
		configTop.setTitleTextColor(Color.parseColor("#666666"));
		initLiwyTop("", "添加好友", "");
		liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView ivPic = (ImageView) findViewById(R.id.iv_pic);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		edNote = (EditText) findViewById(R.id.ed_note);
		edInformation = (EditText) findViewById(R.id.ed_note_information);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String phone = intent.getStringExtra("phone");
		String pic = intent.getStringExtra("pic");
		 getId = intent.getStringExtra("id");
		tvName.setText(name);
		tvPhone.setText(phone);
		// The "pic" extra is appended to a fixed image base address; if loading fails, the default
		// head image is shown.
		Glide.with(context).load("https://img.example:81/pic/users/" + pic)
				.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
				.centerCrop().error(R.mipmap.my_head).into(ivPic);

		findViewById(R.id.tv_sign_to).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both inputs are trimmed, so text made only of spaces is sent as an empty string.
		String StrEdNote = edNote.getText().toString().trim();
		String StredInformation = edInformation.getText().toString().trim();
				FriendNote(StrEdNote, StredInformation);
	}

	private void FriendNote(String newMemo, String StredInformation) {
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);
		params.addFormDataPart("friend_id", getId);
		params.addFormDataPart("hello", StredInformation);
		params.addFormDataPart("memo", newMemo);
		MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/add", params,
				new MyOkHttpRequest.OkHttpRequestCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String s, int status) {
						// Only statuses 0 and -1 get a response; any other status leaves the
						// screen as it is.
						if (status == 0) {
							Toast.makeText(AddFriendData.this, "提交成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}else if (status == -1) {
							Toast.makeText(AddFriendData.this, "好友已存在",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onHttpFailure(int errorCode, String msg) {
					}
				});
	}
}
