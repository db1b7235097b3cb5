/*
 * Shows the details of one past call, fetched from the server using the meeting_recode_id intent
 * extra: subject, times, length, note, an optional recording and a grid of members.
 * getMeetingListDetail fills the views, note_end and listNote, and the edit icons, redial button,
 * member grid and recording player all read those lists afterwards, so they have no data until the
 * response arrives. Tapping a member saves that contact through the shared preferences editor and
 * opens a popup. The popup's two buttons read the contact back and start a new call through
 * call(), either recorded or unrecorded. The recording streams through one MediaPlayer that
 * startMusic and pauseMusic toggle through isClick and that onDestroy releases.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MeetingDatailsAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.MeetingNote;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailsDate extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView meeting_subject;
	private TextView meeting_starttime;
	private TextView meeting_endtime;
	private Button in_meeting;
	private KProgressHUD hud;
	/**
	 * time holds the recording duration in milliseconds from getDuration and bounds the polling
	 * loop; average is one hundredth of it, so 125000 gives 1250.
	 */
	public int time, average;
	private GridView grid_people;
	private Intent intent;
	private ImageView img_record;
	private LinearLayout lin_time, lin_meetingnote;
	/**
	 * isClick true means the next tap on the play icon starts or resumes playback, and false means
	 * it pauses. StopPlay false means there is no playable recording, so taps only show a message.
	 */
	private Boolean isClick = true, StopPlay = true;
	private MeetingDatailsAdapter adapter;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the parsed call details; each successful detail response adds one entry, and every
	 * reader uses index 0.
	 */
	private ArrayList<MeetingNote> note_end = new ArrayList<MeetingNote>();
	/**
	 * Members that have a phone number. This same list object backs the grid adapter, so grid
	 * positions index straight into it.
	 */
	private ArrayList<LocalContact> listNote = new ArrayList<LocalContact>();
	private TextView meeting_faqi;
	private TextView time_length;
	private TextView details_notes;
	private TextView tv_meeting;

	private View popCall;
	private PopupWindow CallPopWindow;
	private TextView tvName;
	private TextView tvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metting_details);
		initTouBar();
		initData();
	}

	private void initTouBar() {

		liwyTop = (LiwyTop) findViewById(R.id.liwytop);
		// 默认配置
		configTop = getDefConfigTop();
		configTop.setBackgroundColor(Color.parseColor("#ffffff"));
		configTop.setTitleTextColor(Color.parseColor("#666666"));
		initLiwyTop("", "通话详情", "");
		liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.e("listNote.size()==" + listNote.toString(), "===position===" + position);
		// The guard means taps before the member list has loaded do nothing.
		if (listNote.size() > 0) {

			String contact_number = listNote.get(position).getContact_number();
			String contact_name = listNote.get(position).getContact_name();
			String getPic = listNote.get(position).getPic();
			String getId = listNote.get(position).getId();
			View parent1 = findViewById(R.id.lin_call);
			// The popup was created full-screen in initData, so showing it at the top covers the
			// whole window.
			CallPopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
			tvName.setText("昵称：" + contact_name);
			tvPhone.setText("电话：" + contact_number);
			// The chosen contact is kept in shared preferences rather than in a field; onClick
			// reads contact_name and contact_number back when a popup button is pressed.
			editor.putString("getPic", getPic);
			editor.putString("getId", getId);
			editor.putString("contact_name", contact_name);
			editor.putString("contact_number", contact_number);
			editor.commit();

		}
	}

	private void initData() {
		findViewById(R.id.item_updata_info_img1).setOnClickListener(this);
		findViewById(R.id.item_updata_info_img).setOnClickListener(this);

		intent = getIntent();
		String meeting_recode_id = intent.getStringExtra("meeting_recode_id");
		meeting_subject = (TextView) findViewById(R.id.meeting_detail_title);
		meeting_faqi = (TextView) findViewById(R.id.meeting_detail_people);
		meeting_starttime = (TextView) findViewById(R.id.meeting_detail_startTime);
		meeting_endtime = (TextView) findViewById(R.id.meeting_detail_endTime);
		time_length = (TextView) findViewById(R.id.order_remind);
		details_notes = (TextView) findViewById(R.id.details_notes);
		grid_people = (GridView) findViewById(R.id.meeting_detail_member_grid);
		in_meeting = (Button) findViewById(R.id.meeting_again);
		lin_time = (LinearLayout) findViewById(R.id.lin_timelength);
		lin_meetingnote = (LinearLayout) findViewById(R.id.meeting_note);
		img_record = (ImageView) findViewById(R.id.img_start);

		img_record.setOnClickListener(this);
		// The call-choice popup is inflated once and reused. Its buttons are relabelled so that
		// tv_cancel means a recorded call and tv_determine an unrecorded one.
		popCall = getLayoutInflater().inflate(R.layout.pop_call_date, null);
		CallPopWindow = new PopupWindow(popCall, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);

		popCall.findViewById(R.id.tv_cancel).setOnClickListener(this);
		tvName = (TextView) popCall.findViewById(R.id.tv_name);
		tvPhone = (TextView) popCall.findViewById(R.id.tv_phone);
		popCall.findViewById(R.id.tv_determine).setOnClickListener(this);

		popCall.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);
		((TextView) popCall.findViewById(R.id.tv_cancel)).setText("录音通话");
		((TextView) popCall.findViewById(R.id.tv_determine)).setText("不录音通话");

		in_meeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two empty placeholder contacts fill slots 0 and 1 of the shared list, and call()
				// skips those slots when it builds its request.
				Constants.marrSortList.clear();
				LocalContact local = new LocalContact();
				Constants.marrSortList.add(0, local);
				Constants.marrSortList.add(1, local);
				// Hands over only when members were loaded; with none, the tap just resets the
				// shared list and stays on this screen.
				if (listNote.size() > 0) {
					Intent intent = new Intent(context, MeetingStartActivityTwo.class);
					intent.putParcelableArrayListExtra("pdMeeting", listNote);
					startActivity(intent);
					finish();
				}

			}
		});
		// Starts loading the call details; the views and both lists stay empty until the response
		// arrives.
		getMeetingListDetail(meeting_recode_id);
		tv_meeting = (TextView) findViewById(R.id.tv_meeting);
	}

	private void setGridView(ArrayList<LocalContact> from) {
		// Drops members whose number is blank after trimming. Because from is listNote itself, the
		// removal changes the list that onItemClick indexes.
		for (int j = 0; j < from.size(); j++) {
			Log.e("from====", "for=1111======" + from.get(j).getContact_number().toString().trim().length());
			if (from.get(j).getContact_number().toString().trim().length() == 0) {
				Log.e("from====", "00000=====" + from.get(j).getContact_number().toString());
				from.remove(j);
			}
		}
		Log.e("from====", "22222=====" + from.size());
		adapter = new MeetingDatailsAdapter(context, from);
		grid_people.setAdapter(adapter);
		grid_people.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values come from the member last tapped in the grid, and they are empty strings if
		// none was tapped.
		String contact_name = sharedPreferences.getString("contact_name", "");
		String contact_number = sharedPreferences.getString("contact_number", "");

		switch (v.getId()) {
			case R.id.tv_determine:
				// Calling the device's own number, Constants.PHONE, is refused with a toast.
				if (Constants.PHONE.equals(contact_number)) {
					Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
				} else {
					LocalContact localContact_no = new LocalContact();
					localContact_no.setContact_name(contact_name);
					localContact_no.setContact_number(contact_number);
					Constants.marrSortList.add(localContact_no);
					// "0" marks an unrecorded call; the tv_cancel branch below sends "1" for a
					// recorded one.
					call("0");
				}
				break;
			case R.id.tv_cancel:
				if (Constants.PHONE.equals(contact_number)) {
					Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
				} else {
					LocalContact localContact = new LocalContact();
					localContact.setContact_name(contact_name);
					localContact.setContact_number(contact_number);
					Constants.marrSortList.add(localContact);
					call("1");
				}
				break;
			case R.id.rl_select_dismiss:
				CallPopWindow.dismiss();
				break;

			// The two edit icons open editors for the note and for the subject, passing the
			// meeting id. Before the details load, note_end is empty and these taps do nothing.
			case R.id.item_updata_info_img1:
				if (note_end.size() > 0) {
					Intent itName = new Intent(this, MeetChangeActivity.class);
					itName.putExtra("MeetChange", note_end.get(0).getMne_remark());
					itName.putExtra("meeting_id", note_end.get(0).getMne_id());
					startActivity(itName);
				}
				break;
			case R.id.item_updata_info_img:
				if (note_end.size() > 0) {
					Intent itTheme = new Intent(this, ThemeActivity.class);
					itTheme.putExtra("MeetChange", meeting_subject.getText().toString());
					itTheme.putExtra("meeting_id", note_end.get(0).getMne_id());
					startActivity(itTheme);
				}
				break;
			case R.id.img_start:
				// With a playable recording, isClick chooses between start and pause; otherwise
				// the icon is reset and a toast reports the file as missing.
				if (StopPlay) {
					if (isClick) {
						startMusic();
					} else {
						pauseMusic();
						img_record.setImageResource(R.mipmap.yuyin_bofang);
					}
				} else {
					img_record.setImageResource(R.mipmap.yuyin_bofang);
					Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void call(String is_record) {
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);

		JSONArray arraycontacts = new JSONArray();
		// Starts at index 2 to skip the two placeholder slots. Each remaining contact becomes a
		// {name, number} object, so one added contact yields a one-element array.
		for (int i = 2; i < Constants.marrSortList.size(); i++) {
			JSONObject js = new JSONObject();
			try {
				js.put("name", Constants.marrSortList.get(i).getContact_name());
				js.put("number", Constants.marrSortList.get(i).getContact_number());
				arraycontacts.put(js);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.addFormDataPart("json", arraycontacts.toString());
		params.addFormDataPart("start_type", "1");
		params.addFormDataPart("is_record", is_record);

		// The chosen mode is also written under is_record in the user preferences file before the
		// request is sent.
		SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("is_record", is_record);
		editor.commit();

		MyOkHttpRequest.getOkHttpPost(context, "https://meeting-api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
			@Override
			public void onStart() {
			}

			JSONObject obj = null;
			JSONObject obj1;

			@Override
			public void onSuccess(String s, int status) {
				Log.e("haha", "onSuccess: " + status);
				Log.e("haha", "onSuccess: " + s);
				if (status == 0) {
					try {
						obj = new JSONObject(s.toString());
						// obj is read with getString and parsed again, which accepts it whether
						// the server sends an object or its string form. A JSONException here is
						// swallowed and leaves the popup open.
						obj1 = new JSONObject(obj.getString("obj"));
						Constants.Meeting_Id = obj1.getString("meeting_id");
						turnToActivity(MeetingOperaActivity.class);
						CallPopWindow.dismiss();
					} catch (JSONException e) {
					}

				}
			}

			@Override
			public void onHttpFailure(int errorCode, String msg) {
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping applies only while playing, but release runs for any existing player, including
		// a paused one or one still preparing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Resets isClick so that the next tap resumes playback through startMusic.
	 */
	public void pauseMusic() {
		isClick = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void startMusic() {
		isClick = false;
		// The first call creates the player and prepares it asynchronously, and playback begins in
		// onPrepared. Later calls only resume the same player.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				if (note_end.size() != 0) {
					String record_url = note_end.get(0).getRecord_url();
					Log.e("luyin_url====start==", "" + record_url);

					// The stored record_url is a relative path that is joined to the media host
					// here.
					record_url = "https://record-media.example:81/" + record_url;
					mediaPlayer.setDataSource(record_url);
					Log.e("luyin_ur=1111=", "" + record_url);
					// 在后台准备，网络慢时不卡住界面；准备好后再播放
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							time = mp.getDuration();
							Log.e("rec录音时长", "" + time);
							// A non-positive duration is reported as a missing file, although
							// playback has already been started by this point.
							if (time <= 0) {
								Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
								return;
							}
							average = time / 100;
						}
					});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
							// Returning true marks the error as handled, so the completion
							// listener is not called. Setting StopPlay to false blocks further
							// play attempts.
							StopPlay = false;
							img_record.setImageResource(R.mipmap.yuyin_bofang);
							return true;
						}
					});
					mediaPlayer.prepareAsync();
					Log.e("luyin_url====2222==", "" + record_url);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
				StopPlay = false;
				// After a bad data source, StopPlay false makes later taps show the missing-file
				// message instead of playing.
				return;
			}
		} else {
			mediaPlayer.start();
		}

		// The icon switches to stop as soon as prepareAsync is queued, before playback has
		// actually begun.
		if (StopPlay) {
			Log.e("StopPlay====", "" + StopPlay);
			img_record.setImageResource(R.mipmap.stop_selected);
		} else {
			Log.e("return====", "" + StopPlay);
			img_record.setImageResource(R.mipmap.yuyin_bofang);
		}
		// When playback ends, isClick returns to true, so the next tap calls start() on the
		// finished player and replays the recording.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isClick = true;
			}
		});

		// 轮询播放位置，直到超过录音时长或停止播放
		new Thread() {
			// Polls the shared player on a background thread until it stops playing or its
			// position passes time. It only reads positions and updates no view.
			public void run() {
				try {
					while (true) {
						mediaPlayer.getCurrentPosition();
						if (!mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() > time) {
							break;
						}
					}
				} catch (IllegalStateException e) {
					// 界面关闭时播放器已释放，轮询结束
				}

			}
		}.start();

	}

	private void getMeetingListDetail(String meeting_record_id) {
		RequestParams params = new RequestParams();
		params.addFormDataPart("session", Constants.SESSION);
		params.addFormDataPart("meeting_record_id", meeting_record_id);

		MyOkHttpRequest.getOkHttpPost(context, "https://meeting-api.example:81/meeting/getMeetingListDetail", params,
				new MyOkHttpRequest.OkHttpRequestCallBack() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String s, int status) {
						if (status == 0) {
							JSONObject object = null;
							try {
								object = new JSONObject(s.toString());
								if (status == 0) {
									// A missing key makes getString or getJSONObject throw and
									// skips everything after it. Views set before that point keep
									// their values, while note_end and listNote are not filled.
									JSONObject obj = object.getJSONObject("obj");
									MeetingNote note1 = new MeetingNote();
									String start_time = obj.getString("start_time");
									String meeting_remark = obj.getString("meeting_remark");
									String subject = obj.getString("subject");
									String meeting_id = obj.getString("meeting_id");
									obj.getString("meeting_record_id");
									String length_time = obj.getString("length_time");
									String end_time = obj.getString("end_time");
									String record_url = obj.getString("record_url");
									String is_record = obj.getString("is_record");
									// An empty subject falls back to a default label.
									if (subject == null || subject.equals("")) {
										meeting_subject.setText("工作电话");
									} else {
										meeting_subject.setText(subject);
									}
									meeting_starttime.setText(start_time);
									meeting_endtime.setText(end_time);
									time_length.setText(length_time);
									meeting_faqi.setText(Constants.DISPLAYNAME);
									note1.setRecord_url(record_url);
									note1.setMne_id(meeting_id);
									note1.setMne_remark(meeting_remark);
									// is_record "0" hides the play icon and its label; any other
									// value shows both.
									if (is_record.equals("0")) {
										img_record.setVisibility(View.GONE);
										tv_meeting.setVisibility(View.INVISIBLE);
									} else {
										img_record.setVisibility(View.VISIBLE);
										tv_meeting.setVisibility(View.VISIBLE);
									}
									String substring = "";
									// Remarks longer than 12 characters show their first 10
									// characters plus "....", so a 15-character remark shows 10.
									// Remarks of 11 or 12 characters are shown in full.
									if (meeting_remark.length() > 12) {
										substring = meeting_remark.substring(0, 10);
										details_notes.setText(substring + "....");
									} else {
										if (meeting_remark == null || meeting_remark.equals("")) {
											details_notes.setText("暂无数据");
										} else {
											details_notes.setText(meeting_remark);
										}
									}
									if (record_url == null) {
										StopPlay = false;
										img_record.setVisibility(View.INVISIBLE);
									} else {
										StopPlay = true;
									}
									note_end.add(note1);
									JSONArray members = obj.getJSONArray("members");
									if (members.length() > 0) {

										for (int j = 0; j < members.length(); j++) {
											LocalContact note = new LocalContact();
											JSONObject jObject = members.getJSONObject(j);
											String number = jObject.getString("number");
											String name = jObject.getString("name");
											String idStr = jObject.getString("id");
											String picStr = jObject.getString("pic");
											note.setId(idStr);
											note.setPic(picStr);
											note.setContact_name(name);
											note.setContact_number(number);
											note.setCheck_state("1");
											Log.e("number.length()=======", number.length() + "");
											// Members without a number are left out of listNote,
											// so they never appear in the grid.
											if (number.length() != 0) {
												listNote.add(note);
											}

										}
										// listNote is passed by reference, so the filtering in
										// setGridView applies to the list this activity keeps.
										setGridView(listNote);
									} else {
										note1.setMne_member("");
										note1.setMne_memberPhone("");
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onHttpFailure(int errorCode, String msg) {
					}
				});

	}

}
