/*
 * Lets the user write a note for the current call, prefilled from the MeetingNote entry in shared
 * preferences, and uploads it for Constants.Meeting_Id. Every edit passes through
 * Edinpute.stringFilter. The submit button sends the trimmed text with type "2"; a success
 * response returns to MainActivity and closes this screen, while a transport failure only shows a
 * toast.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

public class MeetingNoteActivity extends BaseActivity {
	private EditText ed_meeting;
	private String ed_contant;
	private Button note_submit, note_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		initTopbar();
		initData();
	}

	private void initTopbar() {
		liwyTop = (LiwyTop) findViewById(R.id.liwytop);
		// 默认配置
		configTop = getDefConfigTop();
		configTop.setBackgroundColor(Color.parseColor("#ffffff"));
		configTop.setTitleTextColor(Color.parseColor("#666666"));
		initLiwyTop("", "通话纪要", "");
		liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow opens MainActivity and finishes this screen, unlike the cancel
				// button, which leaves this screen on the stack.
				turnToActivity(MainActivity.class);
				finish();
			}
		});
	}

	private void initData() {
		String MeetingNote = sharedPreferences.getString("MeetingNote", "");

		ed_meeting = (EditText) findViewById(R.id.ed_meeting);
		ed_meeting.setText(MeetingNote);
		ed_meeting.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ed_meeting.setGravity(Gravity.TOP);
		ed_meeting.setSingleLine(false);
		ed_meeting.setHorizontallyScrolling(false);
		note_cancel = (Button) findViewById(R.id.note_cancel);

		ed_meeting.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = ed_meeting.getText().toString();
				String str = Edinpute.stringFilter(editable.toString());
				// setText triggers this watcher again; the equality check turns that nested call
				// into a no-op once the filter returns its input unchanged. The cursor is then
				// moved to the end of the text, because replacing the text moves it.
				if (!editable.equals(str)) {
					ed_meeting.setText(str);
					//设置新的光标所在位置
					ed_meeting.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		note_submit = (Button) findViewById(R.id.note_submit);
		note_submit.setClickable(true);
		note_submit.setBackgroundColor(getResources().getColor(R.color.LL_BUTTON_blue));
		note_cancel.setClickable(true);
		note_cancel.setBackgroundColor(getResources().getColor(R.color.LL_BUTTON_blue));

		note_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String trimMeet = ed_meeting.getText().toString().trim();
				// Blank or whitespace-only input is rejected with a toast; otherwise the trimmed
				// text is what gets sent.
				if (trimMeet.equals("")) {
					Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					submit(trimMeet);
				}
			}
		});
		note_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MeetingNoteActivity.this, MainActivity.class));
			}
		});
	}

	private void submit(final String note) {
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);
		// Constants.Meeting_Id is the shared id that call() in the details screen sets from the
		// meetingStart response.
		params.addFormDataPart("meeting_id", Constants.Meeting_Id);
		params.addFormDataPart("remark", note);
		params.addFormDataPart("type", "2");

		MyOkHttpRequest.getOkHttpPost(context, "https://meeting-api.example:81/meeting/upLoadMeetingRemark", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String s, int status) {

				// Only status 0 counts as success; any other status leaves the screen open without
				// a message.
				if (status == 0) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					turnToActivity(MainActivity.class);
					finish();
				}

			}

			@Override
			public void onHttpFailure(int errorCode, String msg) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
