/*
 * Shows the details of one past call or meeting, passed in through Intent extras, and lets the
 * user replay its recording, edit its subject or notes, rejoin it, or call or befriend a
 * participant. Tapping a participant in the grid stores that contact in shared preferences and
 * opens a call popup. The popup buttons handled in onClick read the contact back, and the
 * recording-choice popup hands it to call, which posts the participant list and opens the
 * in-meeting screen once the server returns a meeting id. Playback runs through one lazily created
 * MediaPlayer, toggled by isClick, gated by StopPlay and released in onDestroy.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MeetingDatailsAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetails extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView tv_meeting;
    /**
     * One hundredth of the recording's duration in milliseconds, set in onPrepared; for a 120000
     * ms recording it is 1200.
     */
    public int average;
    /**
     * Recording duration in milliseconds from the prepared player; the polling thread stops once
     * the position passes it.
     */
    public int time;
    private Intent intent;
    private GridView grid_people;
    private TextView meeting_subject,meeting_faqi,meeting_starttime,meeting_endtime,time_length,details_notes,tvName,tvPhone;
    private Button in_meeting,pd_meeting,start_meeting;
    private ArrayList<LocalContact> pdMeeting;
    private ArrayList<LocalContact> from;
    private String meetingType,startTime,subject,endTime,lengthTime,is_record,meeting_id,remark;
    private LinearLayout lin_time,lin_meetingnote;
    private ImageView img_record;
    private boolean isSelect;
    private View popCall;
    private PopupWindow RecordingPopWindow,CallPopWindow;
    private FrameLayout flRecording;
    /**
     * Recording path from the "title" extra; startMusic prepends the media host to it when the
     * player is first created.
     */
    private String luyin_url;
    /**
     * isClick true means the next tap on the play icon starts or resumes playback, and false means
     * it pauses; StopPlay false marks the recording as missing or unplayable, so taps only show a
     * message.
     */
    private Boolean isClick,StopPlay;
    private MeetingDatailsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metting_details);
        // The flags are set before initData, which may turn StopPlay off when no recording path
        // was passed.
        isSelect = true;
        isClick = true;
        StopPlay = true;

        initTouBar();
        initData();
    }
    /**
     * Sets up the white title bar from the base class's default config and makes its left button
     * close this screen.
     */
    private void initTouBar() {
        liwyTop = (LiwyTop)findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "通话详情", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped participant from the same list the grid adapter was given, so position
        // indexes it directly.
        String contact_number = from.get(position).getContact_number();
        String contact_name = from.get(position).getContact_name();
        String getPic = from.get(position).getPic();
        Log.e("getPic====",""+from.toString());
        String getId = from.get(position).getId();
        View parent1 = findViewById(R.id.lin_call);
        // Shows the call popup full screen, anchored to the call area; its buttons are handled in
        // onClick.
        CallPopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);

        tvName.setText("昵称："+contact_name);
        tvPhone.setText("电话："+contact_number);
        // The contact is kept in shared preferences so that onClick, which only receives the
        // clicked view, can read it back for the follow-up buttons; commit writes it synchronously
        // before any of those taps.
        editor.putString("getPic",getPic);
        editor.putString("getId",getId);
        editor.putString("contact_name",contact_name);
        editor.putString("contact_number",contact_number);
        editor.commit();

    }


    private void initData() {

        // Both popups are built once here and reused; their buttons, plus the two edit icons on
        // the page, all route to this activity's onClick.
        View recording = getLayoutInflater().inflate(R.layout.pop_lu_date, null);
        RecordingPopWindow = new PopupWindow(recording,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        recording.findViewById(R.id.tv_no_recording).setOnClickListener(this);
        recording.findViewById(R.id.tv_recording).setOnClickListener(this);
        recording.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);
        findViewById(R.id.item_updata_info_img1).setOnClickListener(this);
        findViewById(R.id.item_updata_info_img).setOnClickListener(this);


        intent = getIntent();
        remark = intent.getStringExtra("remark");
        luyin_url = intent.getStringExtra("title");
        Log.e("=====", "initData: "+luyin_url);
        subject = intent.getStringExtra("subject");
        startTime = intent.getStringExtra("startTime");
        meeting_id = intent.getStringExtra("meeting_id");
        endTime = intent.getStringExtra("endTime");
        lengthTime = intent.getStringExtra("lengthTime");
        meetingType = intent.getStringExtra("meetingType");
        is_record = intent.getStringExtra("is_record");
        // Participant list; it is passed unchanged to the grid, the rejoin screen and onItemClick.
        from = intent.getParcelableArrayListExtra("from");
        Log.e("from===intent==",""+from.toString());
        meeting_subject = (TextView) findViewById(R.id.meeting_detail_title);
        meeting_faqi = (TextView)findViewById(R.id.meeting_detail_people);
        meeting_starttime = (TextView) findViewById(R.id.meeting_detail_startTime);
        meeting_endtime = (TextView) findViewById(R.id.meeting_detail_endTime);
        time_length = (TextView) findViewById(R.id.order_remind);
        details_notes = (TextView) findViewById(R.id.details_notes);
        grid_people = (GridView) findViewById(R.id.meeting_detail_member_grid);
        pd_meeting = (Button) findViewById(R.id.meeting_detail_newMetting);
        start_meeting = (Button) findViewById(R.id.meeting_detail_MettingInstant);
        in_meeting = (Button) findViewById(R.id.meeting_again);
        lin_time = (LinearLayout)findViewById(R.id.lin_timelength);
        lin_meetingnote = (LinearLayout)findViewById(R.id.meeting_note);

        popCall = getLayoutInflater().inflate(R.layout.pop_call_date, null);
        CallPopWindow = new PopupWindow(popCall,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

        popCall.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popCall.findViewById(R.id.tv_determine).setOnClickListener(this);
        popCall.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);

        tvName = (TextView)popCall.findViewById(R.id.tv_name);
        tvPhone = (TextView)popCall.findViewById(R.id.tv_phone);

        flRecording = (FrameLayout) findViewById(R.id.fl_recording);
        tv_meeting = (TextView)findViewById(R.id.tv_meeting);

        // Only types "0" and "2" fill the detail fields, the grid and the rejoin button; for other
        // types those views keep their layout defaults.
        if (meetingType.equals("0")||meetingType.equals("2")){
            lin_time.setVisibility(View.VISIBLE);
            lin_meetingnote.setVisibility(View.VISIBLE);
            meeting_subject.setText(subject);
            meeting_faqi.setText(Constants.USER_NAME);
            meeting_starttime.setText(startTime);
            meeting_endtime.setText(endTime);
            time_length.setText(lengthTime);

            img_record = (ImageView) findViewById(R.id.img_start);
            img_record.setOnClickListener(this);
            // A record flag of "0" hides the play icon and its label.
            if (is_record.equals("0")) {
                img_record.setVisibility(View.GONE);
                tv_meeting.setVisibility(View.INVISIBLE);
            } else{
                tv_meeting.setVisibility(View.VISIBLE);
                img_record.setVisibility(View.VISIBLE);
            }
            setGridView(from);
            details_notes.setText(remark);
            setGridView(from);
            // Rejoining passes the same type and participant list, under the key pdMeeting, to the
            // start screen and closes this one.
            in_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MeetingStartActivityTwo.class);
                    intent.putExtra("meetingType", meetingType);
                    intent.putParcelableArrayListExtra("pdMeeting", from);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // Without a recording path the play area is hidden and StopPlay is cleared, so a tap on
        // the play icon shows the missing-file message instead of starting the player.
        if (luyin_url == null) {
            StopPlay = false;
            flRecording.setVisibility(View.INVISIBLE);
            tv_meeting.setVisibility(View.INVISIBLE);
        }else{
            StopPlay = true;
        }

    }

    /**
     * Lays the participants out as a single row of fixed-width columns, one per contact, and sizes
     * the grid to fit them all. With 3 contacts and a density of 2.0, the grid is 3 × 59 × 2 = 354
     * px wide and each column is 55 × 2 = 110 px.
     */
    private void setGridView(ArrayList<LocalContact> from) {

        int size = from.size();
        Log.e("gaga", "66setGridView: "+size);
        int length = 55;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each item takes 55 dp plus 4 dp for margins and spacing, converted to pixels by the
        // screen density and truncated to int.
        int gridviewWidth = (int) (size * (length + 4) * density);//item的宽度+左右marin+间隙
        int itemWidth = (int) (length * density);//item的宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        grid_people.setLayoutParams(params);
        grid_people.setColumnWidth(itemWidth);
        grid_people.setHorizontalSpacing(1);//gridview内部每两个控件之间的像素distance
        grid_people.setStretchMode(GridView.NO_STRETCH);//不拉伸，保持固定列宽
        // One column per contact keeps every participant on the same row.
        grid_people.setNumColumns(size);

        adapter = new MeetingDatailsAdapter(this.context, from);
        grid_people.setAdapter(adapter);
        // Item taps go to onItemClick, which opens the call popup for that contact.
        grid_people.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The contact saved by onItemClick; both values read as empty strings if no participant
        // has been tapped yet.
        String contact_name = sharedPreferences.getString("contact_name","");
        String contact_number = sharedPreferences.getString("contact_number","");

        switch (v.getId()) {
            // From the call popup this opens the second popup, where the user chooses a call with
            // or without recording.
            case R.id.tv_cancel:
                View view = findViewById(R.id.lin_call);
                RecordingPopWindow.showAtLocation(view, Gravity.CENTER, -1, -1);
                break;
            case R.id.item_updata_info_img:
                Intent itTheme = new Intent(this, ThemeActivity.class);
                itTheme.putExtra("MeetChange",""+meeting_subject.getText().toString());
                itTheme.putExtra("meeting_id",meeting_id);
                startActivity(itTheme);
                break;
            case R.id.img_start:
                // isClick decides between start and pause; when StopPlay is false there is nothing
                // playable, so the icon is reset and a message is shown.
                if (StopPlay) {
                    if (isClick) {
                        startMusic();
                    } else {
                        pauseMusic();
                        img_record.setImageResource(R.mipmap.yuyin_bofang);
                    }
                }else{
                    img_record.setImageResource(R.mipmap.yuyin_bofang);
                    Toast.makeText(context,"录音文件不存在",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_updata_info_img1:
                Intent itName = new Intent(this, MeetChangeActivity.class);
                itName.putExtra("MeetChange",""+details_notes.getText().toString());
                itName.putExtra("meeting_id",meeting_id);
                startActivity(itName);
                break;
            // Both popups use this dismiss-area id, so one tap closes whichever is showing.
            case  R.id.rl_select_dismiss:
                CallPopWindow.dismiss();
                if(RecordingPopWindow != null){
                    RecordingPopWindow.dismiss();
                }
                break;

            case R.id.tv_determine:
                String getPic = sharedPreferences.getString("getPic","");
                String getId = sharedPreferences.getString("getId","");
                // An empty id means the contact has no account, so the user is sent to enter the
                // number instead of to the add-friend screen.
                if(getId.equals("")){
                     Toast.makeText(context,"对方还未注册",Toast.LENGTH_SHORT).show();
                    Intent itInformation = new Intent(this, InputPhoneActivity.class);
                    itInformation.putExtra("contact_number",contact_number);
                    startActivity(itInformation);
                }else{
                    Intent intentAddfriend = new Intent(context, AddFriendData.class);
                    intentAddfriend.putExtra("name", contact_name);
                    intentAddfriend.putExtra("phone",contact_number);
                    intentAddfriend.putExtra("pic",getPic);
                    intentAddfriend.putExtra("id",getId);
                    context.startActivity(intentAddfriend);
                }

                break;
            case R.id.tv_no_recording:
                // Calling the device's own number is refused; otherwise the contact is appended to
                // the shared list that call serialises.
                if (Constants.PHONE.equals(contact_number)){
                    Toast.makeText(context,"不能拨打本机",Toast.LENGTH_SHORT).show();
                }else {
                    LocalContact localContact_no = new LocalContact();
                    localContact_no.setContact_name(contact_name);
                    localContact_no.setContact_number(contact_number);
                    Constants.marrSortList.add(localContact_no);
                    // "0" requests a call without recording; the tv_recording case passes "1".
                    call("0");
                }

                break;

            case R.id.tv_recording:
                if (Constants.PHONE.equals(contact_number)){
                    Toast.makeText(context,"不能拨打本机",Toast.LENGTH_SHORT).show();
                }else {
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contact_name);
                    localContact.setContact_number(contact_number);
                    Constants.marrSortList.add(localContact);
                    call("1");
                }

                break;
        }
    }

    /**
     * Posts the session, the contacts in Constants.marrSortList as a JSON array of name and
     * number, a start type of "1" and the record flag. On a zero status it opens the in-meeting
     * screen with the returned meeting id.
     */
    private void call(String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONObject js;
        JSONArray arraycontacts = new JSONArray();
        // The loop starts at index 2, so the first two list entries are never sent; with a list of
        // 5, only entries 2, 3 and 4 go into the array.
        for (int i=2;i<Constants.marrSortList.size();i++){
            js = new JSONObject();
            try {
                js.put("name",Constants.marrSortList.get(i).getContact_name());
                js.put("number",Constants.marrSortList.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.addFormDataPart("json", arraycontacts.toString());
        params.addFormDataPart("start_type","1");
        params.addFormDataPart("is_record", is_record);

        // The record flag is also saved under is_record in the "user" preferences, whatever the
        // request's result.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record",is_record);
        editor.commit();

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: "+status);
                Log.e("haha", "onSuccess: "+s);
                // Only status 0 is handled. The "obj" field holds a JSON string that is parsed
                // again to read meeting_id, which is stored globally before the next screen opens;
                // a parse failure leaves the popups open and does nothing else.
                if (status == 0){
                    try {
                        obj = new JSONObject(s.toString());
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        turnToActivity(MeetingOperaActivity.class);
                        CallPopWindow.dismiss();
                        RecordingPopWindow.dismiss();
                    } catch (JSONException e1) {

                    }
                }
            }


            // Nothing is done here when the request fails.
            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping before release covers a recording that is still playing when the screen closes.
        // The field keeps the released player, so the polling thread's next call on it throws and
        // ends that thread.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * Pausing sets isClick back to true, so the next tap resumes playback through startMusic's
     * else branch.
     */
    public void pauseMusic() {
        isClick = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    private MediaPlayer mediaPlayer;

    /**
     * On the first call it creates the player and prepares the remote file asynchronously; on
     * later calls it resumes the existing player. It then updates the icon, hooks completion and
     * starts a polling thread.
     */
    public void startMusic() {
        isClick = false;
            if (mediaPlayer == null) {

                mediaPlayer = new MediaPlayer();
                try {
                    Log.e("luyin_url====start==",""+luyin_url);
                    // The host prefix is added only inside the null check, so the path is prefixed
                    // once for the player's lifetime.
                    luyin_url = "https://media.example:81/"+luyin_url;
                    mediaPlayer.setDataSource(luyin_url);
                    // 在后台准备，网络慢时不卡住界面；准备好后再播放
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            // getDuration is in milliseconds; a non-positive value is treated as a
                            // missing file, and average is left unchanged.
                            time = mp.getDuration();
                            Log.e("zjn录音时长", "" + time);
                            if (time <= 0) {
                                Toast.makeText(context,"录音文件不存在",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            average = time / 100;
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Toast.makeText(context,"录音文件不存在",Toast.LENGTH_SHORT).show();
                            // Returning true marks the error as handled, so the completion
                            // listener is not called for it; StopPlay false then blocks later
                            // start attempts.
                            StopPlay = false;
                            img_record.setImageResource(R.mipmap.yuyin_bofang);
                            return true;
                        }
                    });
                    mediaPlayer.prepareAsync();

                } catch (IOException e) {
                    // If the data source cannot be set, playback is disabled and the method
                    // returns before the icon, listener and thread setup.
                    e.printStackTrace();
                    Toast.makeText(context,"录音文件不存在",Toast.LENGTH_SHORT).show();
                    StopPlay = false;
                    return;
                }
            } else {
                mediaPlayer.start();
            }

            // StopPlay is read right after prepareAsync, so an error reported later by onError
            // changes the icon at that point rather than here.
            if (StopPlay){
                Log.e("StopPlay====",""+StopPlay);
                img_record.setImageResource(R.mipmap.stop_selected);
            }else{
                Log.e("return====",""+ StopPlay);
                img_record.setImageResource(R.mipmap.yuyin_bofang);
            }

        // When playback finishes, isClick returns to true, so the next tap calls start on the same
        // player again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isClick = true;
            }
        });

        // polls the playback position until it passes the recorded duration or playback stops
        new Thread() {
            @Override
            public void run() {
                try {
                    // The body runs at least once; if the player is not yet playing, as while
                    // preparation is still pending, the loop ends after that one pass.
                    do {
                        mediaPlayer.getCurrentPosition();
                    } while (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() <= time);
                } catch (IllegalStateException e) {
                    // released when the screen closed: polling ends
                }
            }
        }.start();

    }

}
