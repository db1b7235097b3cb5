/*
 * Runs the screen for a conference call that is in progress. It shows the shared member list
 * Constants.marrSortList in a grid. The first two cells of the grid open add-member screens, and
 * every later cell opens a call dialog for that member. Added or re-dialed members are posted to
 * the meeting server through MyOkHttpRequest. Live status arrives as broadcasts, which memberstate
 * parses to update the labels and the list entries. The exit popup posts the exit request, resets
 * the list and moves to another screen. The receiver registered in initData must be unregistered
 * in onDestroy, so the two calls stay paired.
 */
package com.elnemex.huibao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MeetingRightAwayStartPhoneAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.ResponseState;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
会议操作界面
 */
public class MeetingOperaActivity extends BaseActivity implements View.OnClickListener{
    private GridView gridView;
    private Button btnNote, btnEnd;

    private MeetingRightAwayStartPhoneAdapter adapter;
    /**
     * Passed to the adapter's constructor when the grid adapter is built in initData.
     */
    public boolean isSelect = true;
    /**
     * Broadcast action whose "message" extra holds a raw JSON string that is handed to
     * memberstate.
     */
    private String ACTION_MEETINGOPER = "MEETING_OPER";
    private TextView tv_meetingstate;
    //悬浮窗口
    private PopupWindow MeetWindow, ExitPopWindow;
    private EditText ed_meet;
    private View popExit;
    /**
     * Broadcast action whose "oper" extra selects the voice, novoice, delete or againphone branch
     * in receiver.
     */
    private final String ACTION_OPER_UPDATA = "更新列表";

    /**
     * Grid index of the member whose call dialog was opened last. The voice and novoice broadcasts
     * are applied to this index.
     */
    private int position;

    /**
     * Meeting type read from the launching intent in initData.
     */
    private String type;
    /**
     * Members passed in by the launching screen. initData appends them to the shared list.
     */
    private ArrayList<LocalContact> pdMeeting;// 传入的会场成员
    private TextView tv_state;
    /**
     * Cached result of getCurrentNetType. It is handed to CallDialog, and an unmatched network
     * keeps the previous value.
     */
    private String netType;
    private CallDialog callDialog;
    private LinearLayout lin_mian;
    private ImageView img_mian;
    private boolean isTime = true;
    /**
     * True means the speaker is treated as off, so the next tap on lin_mian turns it on and flips
     * this flag.
     */
    private boolean isMian = true;
    /**
     * Most recent batch of contacts returned by an add-member screen. This batch is also what gets
     * posted to the server.
     */
    private ArrayList<LocalContact> arrMember;
    /**
     * Voice-call volume saved before the speaker is forced to maximum, so that turning the speaker
     * off can restore it.
     */
    private int currVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingopera);
        // initTopbar builds ExitPopWindow, which the end button wired later in initData shows, so
        // it has to run first.
        initTopbar();
        initData();
    }

    /**
     * Reads the launch extras, binds the grid to the shared list, shows the call dialog for three
     * seconds, wires all listeners, registers the broadcast receiver and builds the notes popup
     * with its input filter.
     */
    private void initData() {
        lin_mian = (LinearLayout)findViewById(R.id.lin_mian);
        img_mian = (ImageView)findViewById(R.id.img_mian);
         type = getIntent().getStringExtra("meetingType");
         pdMeeting = getIntent().getParcelableArrayListExtra("pdMeeting");
        // Only a non-null, non-empty list is appended, and it goes after whatever entries the
        // shared list already holds.
        if (pdMeeting!=null &&pdMeeting.size()>0){
            for (int i = 0; i < pdMeeting.size(); i++) {
                Constants.marrSortList.add(pdMeeting.get(i));
            }
         }
        tv_state = (TextView)findViewById(R.id.meeting_oper_txMe);
        tv_meetingstate = (TextView)findViewById(R.id.oper_meetingState);
        btnNote = (Button) findViewById(R.id.meeting_oper_btnNote);
        btnEnd = (Button) findViewById(R.id.meeting_oper_btnEnd);
        gridView = (GridView) findViewById(R.id.meeting_oper_gridview);
        // The adapter is given the shared static list itself. Later changes to
        // Constants.marrSortList therefore appear once notifyDataSetChanged or upCallstate is
        // called.
        adapter = new MeetingRightAwayStartPhoneAdapter(Constants.marrSortList, context, isSelect, "1");
        gridView.setAdapter(adapter);
        netType = getCurrentNetType(context);
        // The recording preference defaults to "0" when it has never been saved, and it is passed
        // to CallDialog together with the network type.
        String is_record = sharedPreferences.getString("is_record", "0");
         callDialog = new CallDialog(context, netType, is_record);
        callDialog.show();
        // 3秒后关闭呼叫对话框
        new Thread(){
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(0,3000);
            }
        }.start();

        gridView.setOnItemClickListener(btnClick);
        btnNote.setOnClickListener(btnOnclick);
        btnEnd.setOnClickListener(btnOnclick);
        lin_mian.setOnClickListener(btnOnclick);
        // Registering here means the receiver is live for the whole life of the activity, until
        // onDestroy unregisters it.
        registerBoradcastReceiver();
        View change_meet = getLayoutInflater().inflate(R.layout.pop_change_meet, null);

        // The popup is full screen and focusable, so the EditText inside it can receive keyboard
        // input.
        MeetWindow = new PopupWindow(change_meet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        change_meet.findViewById(R.id.rl_select_dismiss_MeetWindow).setOnClickListener(this);
        change_meet.findViewById(R.id.tv_no_recording_MeetWindow).setOnClickListener(this);
        change_meet.findViewById(R.id.tv_recording_MeetWindow).setOnClickListener(this);
        ed_meet = (EditText) change_meet.findViewById(R.id.ed_meet);
        ed_meet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ed_meet.setGravity(Gravity.TOP);
        ed_meet.setSingleLine(false);
        ed_meet.setHorizontallyScrolling(false);
        ed_meet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the text through Edinpute.stringFilter. If anything was stripped, the text
                // is replaced and the cursor moved to the end. The setText call re-enters this
                // listener, and the loop stops once the filter returns the text unchanged.
                String content = ed_meet.getText().toString();
                String tem = Edinpute.stringFilter(content.toString());
                if (!content.equals(tem)) {
                    ed_meet.setText(tem);
                    // 设置新的光标所在位置
                    ed_meet.setSelection(tem.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Message 0 is the delayed close of the call dialog posted from initData. Other message codes
     * are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                callDialog.dismiss();
            }
        }
    };
    /*
        提交会议纪要
     */
    private void submit(String note) {
        // Posts the meeting note for the current Constants.Meeting_Id with type "2". The notes
        // popup closes only when the server reports status 0, and the start and failure callbacks
        // do nothing.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session",Constants.SESSION);
        Log.e("Meeting_Id====",  "=====" + Constants.Meeting_Id);
        params.addFormDataPart("meeting_id",Constants.Meeting_Id);
        params.addFormDataPart("remark",note);
        params.addFormDataPart("type","2");
        String url = "https://meeting.example:81/meeting/upLoadMeetingRemark";
        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(String data, int status) {
                if (status == 0) {
                    Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                    MeetWindow.dismiss();
                }
            }
            @Override
            public void onHttpFailure(int failure, String errorMsg) {

            }
        });
    }
    /**
     * Maps the active connection to "null", "wifi", "2g", "3g" or "4g". A mobile subtype outside
     * the listed ones, or any other connection type, leaves the netType field as it was, which on
     * the first call is null. For example, LTE returns "4g", while no active network returns the
     * string "null".
     */
    private String getCurrentNetType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            netType = "null";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = "3g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4g";
            }
        }
        return netType;
    }

    /**
     * Listens for both actions on one filter. The permission argument means only senders holding
     * that permission are delivered.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_OPER_UPDATA);
        myIntentFilter.addAction(ACTION_MEETINGOPER);
        registerReceiver(receiver, myIntentFilter, "com.elnemex.huibao.permission.MEETING_OPER", null);
    }




    /**
     * Positions 0 and 1 are the two add cells. Position 0 opens AddLocalContactActivity with
     * request 107, and position 1 opens MeetingaddMember with request 108; both results are
     * handled in onActivityResult. Any other position opens MeetingCallDialog for that member.
     * Exceptions are caught and ignored.
     */
    AdapterView.OnItemClickListener btnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 第一项和第二项用于添加成员，其余项为会场成员
            try {
                Log.e("行点击====" + position, "====onItemClick========" + Constants.marrSortList.size());
                if(position == 0){
                    Log.e("haha", "onItemClick: 111" );
                    Intent intent = new Intent(context,AddLocalContactActivity.class);
                    intent.putExtra("type","1x1");
                    intent.putExtra("false",true);
                    startActivityForResult(intent, 107);
                    isSelect = true;
                }else if(position==1){
                    Log.e("haha", "onItemClick: 222" );
                    Intent intent  = new Intent(context, MeetingaddMember.class);
                    intent.putExtra("meetingType","2x2");
                    startActivityForResult(intent,108);
                    isSelect = true;
                }else{
                    String name = Constants.marrSortList.get(position).getContact_name();
                    // A member without a name is sent as an empty string, so the dialog never
                    // receives null for it.
                    if (name == null){
                        name = "";
                    }
                    String phone = Constants.marrSortList.get(position).getContact_number();
                    int talk_state = Constants.marrSortList.get(position).getTalk_status();
                    int call_state = Constants.marrSortList.get(position).getCall_status();
                    Intent intent = new Intent(context,MeetingCallDialog.class);
                    intent.putExtra("name",name);
                    intent.putExtra("phone",phone);
                    // Both statuses travel to the dialog as strings, not ints.
                    intent.putExtra("talk_state",String.valueOf(talk_state));
                    intent.putExtra("call_state",String.valueOf(call_state));
                    // Stored so that later voice and novoice broadcasts know which grid cell to
                    // update.
                    MeetingOperaActivity.this.position = position;
                    startActivity(intent);
                }
            }catch (Exception e){

            }
        }
    };

    View.OnClickListener btnOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles three controls: the speakerphone toggle, opening the notes popup, and
            // opening the exit popup.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (v.getId()) {
                case R.id.lin_mian://免提设置
                    if (isMian) {
                        try {
                            //获取手机当前音量
                            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                            audioManager.setMode(AudioManager.MODE_IN_CALL);//设置手机为通话模式
                            // The speaker and volume change only when the speaker is currently
                            // off. The icon and isMian flip in either case.
                            if (!audioManager.isSpeakerphoneOn()) {//判断是否开启扬声器
                                audioManager.setSpeakerphoneOn(true);//开启扬声器
                                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume
                                        (AudioManager.STREAM_VOICE_CALL), 0);//调节通话音量至最大
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        img_mian.setImageResource(R.mipmap.shape1);
                        isMian = false;
                    } else {
                        try {
                            audioManager.setSpeakerphoneOn(false);//关闭扬声器
                            // Restores the volume saved on the previous toggle. currVolume stays 0
                            // if that toggle's try block failed before saving it.
                            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);//恢复原来的音量
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        img_mian.setImageResource(R.mipmap.shape);
                        isMian = true;
                    }
                    break;
                case R.id.meeting_oper_btnNote:
                    Log.e("Meeting_Id====",  "====4=" + Constants.Meeting_Id);
                    View parent1 = findViewById(R.id.content_giving);
                    // Both popups are anchored to the content_giving view at the top of the
                    // screen.
                    MeetWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                    break;

                case R.id.meeting_oper_btnEnd:
                    View parent2 = findViewById(R.id.content_giving);
                    ExitPopWindow.showAtLocation(parent2, Gravity.TOP, -1, -1);
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action routing: updates from the member dialog use ACTION_OPER_UPDATA, and server
            // pushes use ACTION_MEETINGOPER.
            String action = intent.getAction();
            Log.e("广播接收", "===action=====" + action);
            if (ACTION_OPER_UPDATA.equals(action)){
                String oper = intent.getStringExtra("oper");

                // voice and novoice set the indicator of the member last tapped (field position)
                // to 1 or 0 and redraw the grid.
                if (oper.equals("voice")){
                    adapter.updataVoice(position,1);
                    adapter.notifyDataSetChanged();
                }else if (oper.equals("novoice")){
                    adapter.updataVoice(position,0);
                    adapter.notifyDataSetChanged();

                }else if (oper.equals("delete")){
                    String number = intent.getStringExtra("number");
                    // The scan starts at index 2, so the two add cells at the front of the list
                    // are never checked or removed.
                    for (int i = 2; i <Constants.marrSortList.size() ; i++) {
                        if (Constants.marrSortList.get(i).getContact_number().equals(number)){
                            Constants.marrSortList.remove(i);
                        }
                    }
                    //刷新列表
                    adapter.upCallstate(context,Constants.marrSortList,"1");
                }else if (oper.equals("againphone")){
                    String number = intent.getStringExtra("number");
                    String name = intent.getStringExtra("name");
                    // Re-dials one contact by posting it with operType "0", the same operation
                    // type used when adding members.
                    adapter.notifyDataSetChanged();
                    meetingOper(name,number,"0");
                }
            }else if (action.equals(ACTION_MEETINGOPER)){
                String mess = intent.getStringExtra("message");
                memberstate(mess);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled add screen leaves the list untouched.
        if (resultCode==RESULT_OK){
            switch (requestCode){

                case 107 :
                     // Request 107 returns its contacts under "addMember", and request 108 under
                     // "addMemberDialog". Otherwise both branches do the same work.
                     arrMember = data.getParcelableArrayListExtra("addMember");
                    for (int i = 0; i <arrMember.size() ; i++) {
                        // The device's own number (Constants.PHONE) is dropped with a toast.
                        // Decrementing i re-reads the element that slid into the freed slot. For
                        // example, in [A, own, B], removing own at i=1 sets i to 0, the loop moves
                        // it to 1, and B is read next.
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(context,"不能添加本机号码",Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember!=null &&arrMember.size()>0){
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    //如果添加相同的号码，则不添加
                    for (int i = 2; i <Constants.marrSortList.size() ; i++) {
                        for (int j = i+1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())){
                                Toast.makeText(context,Constants.marrSortList.get(j).getContact_number()+"不能重复添加",Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                            }
                        }
                    }
                    Log.e("haha", "onActivityResult: " + Constants.marrSortList.size());
                    //刷新列表
                    adapter.upCallstate(context,Constants.marrSortList,"1");
                    // Posts the returned batch with operType "0" so the server calls these
                    // contacts.
                    meetingOperMembers(arrMember,"0");
                    break;
                case  108:
                    //添加成员返回接收
                    arrMember = data.getParcelableArrayListExtra("addMemberDialog");
                    for (int i = 0; i <arrMember.size() ; i++) {
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(context,"不能添加本机号码",Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember!=null &&arrMember.size()>0){
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    //如果添加相同的号码，则不添加
                    for (int i = 2; i <Constants.marrSortList.size() ; i++) {
                        for (int j = i+1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())){
                                Toast.makeText(context,Constants.marrSortList.get(j).getContact_number()+"不能重复添加",Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);

                            }
                        }
                    }
                    Log.e("haha", "66onActivityResult: " + Constants.marrSortList.size());
                    //刷新列表
                    adapter.upCallstate(context,Constants.marrSortList,"1");
                    meetingOperMembers(arrMember,"0");
                    break;

            }
        }
    }

    /**
     * Styles the top bar with a white background and grey title "会场". It builds the exit popup
     * with its three click targets, and routes the top bar's left button to that same popup.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "会场", "");

        //退出 悬浮窗弹出
        popExit = getLayoutInflater().inflate(R.layout.pop_out_exit, null);
        ExitPopWindow = new PopupWindow(popExit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popExit.findViewById(R.id.tv_cancel_exit).setOnClickListener(this);
        popExit.findViewById(R.id.tv_determine_exit).setOnClickListener(this);
        popExit.findViewById(R.id.rl_select_dismiss_exit).setOnClickListener(this);

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                View parent1 = findViewById(R.id.content_giving);
                ExitPopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Click handler for the controls inside both popups. Popup views registered `this`, while
        // the screen's own buttons use btnOnclick.
        switch (v.getId()) {
            //关闭纪要悬浮窗
            case R.id.rl_select_dismiss_MeetWindow:
                MeetWindow.dismiss();
                break;

            //无记录
            case R.id.tv_no_recording_MeetWindow:
                MeetWindow.dismiss();
                break;
            //有记录
            case R.id.tv_recording_MeetWindow:
                String trim = ed_meet.getText().toString().trim();
                // The note is trimmed before upload. The popup stays open until submit sees status
                // 0.
                submit(trim);
                break;
            //取消退出
            case R.id.rl_select_dismiss_exit:
                ExitPopWindow.dismiss();
                break;
            case R.id.tv_cancel_exit:
                ExitPopWindow.dismiss();
                break;
            //确定退出
            case R.id.tv_determine_exit:
                // Confirming in the popup calls sayBye directly, without the AlertDialog from
                // exitMeeting.
                sayBye();
                break;

        }
    }

    /**
     * Asks for confirmation in an AlertDialog. "是" calls sayBye and closes the dialog, and "否"
     * only closes it.
     */
    private void exitMeeting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定要离开会场吗?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sayBye();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts the exit request for the current meeting. Only on status 0 does it reset the shared
     * list, show the call-ended toast, pick the next screen from the into_meet preference and
     * finish. Start and failure callbacks do nothing, so a failed exit leaves the user on this
     * screen.
     */
    private void sayBye() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("meeting_id", Constants.Meeting_Id);
        String url = "https://meeting.example:81/meeting/meetingExit";
        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data, int status) {
                if (status == 0) {
                    // 重置成员列表，只保留前两个添加按钮项
                    Constants.marrSortList.clear();
                    LocalContact local = new LocalContact();
                    Constants.marrSortList.add(0,local);
                    Constants.marrSortList.add(1,local);

                    Toast.makeText(context, "本次通话一结束", Toast.LENGTH_SHORT).show();
                    String into_meet = sharedPreferences.getString("into_meet","");
                    Log.v("haha","获取会议状态--");
                    // into_meet is set to "1" in memberstate when this device's own call reaches
                    // status 5. In that case the typed note is saved under MeetingNote and the
                    // note screen opens. In both branches into_meet is cleared before leaving.
                    if (into_meet.equals("1")) {
                        editor.putString("into_meet","");
                        String trim = ed_meet.getText().toString().trim();
                        editor.putString("MeetingNote",trim);
                        editor.commit();
                        turnToActivity(MeetingNoteActivity.class);
                    }else {
                        editor.putString("into_meet","");
                        editor.commit();
                        turnToActivity(MainActivity.class);
                    }

                    finish();


                }
            }

            @Override
            public void onHttpFailure(int failure, String errorMsg) {

            }
        });
    }


    /**
     * Parses a pushed JSON message and branches on method_type. "status" sets the meeting label or
     * closes the screen. "member_call_status" updates the call status of matching members and this
     * device's state label. "member_talk_status" updates voice indicators.
     */
    private void memberstate(String message) {

        ResponseState state = new ResponseState();
        try {
            JSONObject json = new JSONObject(message);
            Log.e("广播接收","=77777会议发起后的接收==mess====="+json);
            state.setType(json.getString("method_type"));
            Log.e("广播接收","=会议发起后的接收==mess====="+state.getType());
            if (state.getType().equals("status")) {
                // The obj field is itself a JSON string, so it is parsed a second time.
                JSONObject ob = new JSONObject(json.getString("obj"));
                int meetStatus = ob.getInt("meet_status");
                Log.e("广播接收","获取会议状态==meetStatus==="+meetStatus);
                if (meetStatus == 0) {
                    tv_meetingstate.setText("等待通话");
                } else if (meetStatus == 1) {
                    tv_meetingstate.setText("正在进行");
                    Log.v("haha","获取会议状态--"+meetStatus);
                } else if (meetStatus == 2) {
                    tv_meetingstate.setText("创建会场失败");
                } else if (meetStatus == 3) {
                    // Meeting status 3 resets the list to its two placeholders and finishes,
                    // without posting an exit request.
                    Constants.marrSortList.clear();
                    Log.v("haha","获取会议状态--"+meetStatus);
                    LocalContact local = new LocalContact();
                    Constants.marrSortList.add(0,local);
                    Constants.marrSortList.add(1,local);

                    finish();

                }
                adapter.notifyDataSetChanged();
            } else if (state.getType().equals("member_call_status")) {
                JSONObject jo = new JSONObject(json.getString("obj"));
                int callstate = -1;
                // Call-status events for any other meeting id are ignored, apart from the list
                // refresh at the end of this branch.
                if (jo.getString("meeting_id").equals(Constants.Meeting_Id)){
                    for (int i = 2; i <Constants.marrSortList.size() ; i++) {
                        if (Constants.marrSortList.get(i).getContact_number().equals(jo.getString("phone"))){
                            Constants.marrSortList.get(i).setCall_status(jo.getInt("call_status"));
                            // Any call-status event for a member also sets that member's talk
                            // status to 1.
                            Constants.marrSortList.get(i).setTalk_status(1);

                        }
                    }
                    // Only an event for this device's own number changes callstate. Events for
                    // other numbers leave it at -1, which matches no branch, so tv_state keeps its
                    // text. For example, own call_status 5 shows the connected text and sets
                    // into_meet to "1".
                    if (jo.getString("phone").equals(Constants.PHONE)){
                        callstate = jo.getInt("call_status");
                        Log.e("haha","member_call_status--进行时"+jo.getInt("call_status"));
                    }

                    Log.e("广播接收","=callstate===="+callstate);
                    if (callstate == 0) {
                        tv_state.setText("挂机");
                    } else if (callstate == 1) {
                        tv_state.setText("拨通中");
                    } else if (callstate == 2) {
                        tv_state.setText("拨通中");
                    } else if (callstate == 3) {
                        tv_state.setText("拨通中");
                    } else if (callstate == 4) {
                        tv_state.setText("已接通");
                    } else if (callstate == 5) {
                        tv_state.setText("已接通");
                        editor.putString("into_meet","1");
                        editor.commit();
                    } else if (callstate == 6) {
                        tv_state.setText("挂机");
                    }
                }
                //刷新列表
                adapter.upCallstate(context,Constants.marrSortList,"1");
            } else if (state.getType().equals("member_talk_status")) {
                Log.v("haha","member_talk_status--");
                JSONObject jo = new JSONObject(json.getString("obj"));
                jo.getString("meeting_id");
                // Talk events are processed whenever meeting_id is non-empty. The id is not
                // compared with Constants.Meeting_Id here.
                if (!jo.getString("meeting_id").equals("")){
                Log.v("haha","member_talk_status--"+jo.getInt("talk_status"));
                for (int i = 2; i <Constants.marrSortList.size() ; i++) {
                    if (Constants.marrSortList.get(i).getContact_number().equals(jo.getString("phone"))){
                        Log.v("haha","member_talk_status--循环"+jo.getInt("talk_status"));

                        // A talk_status of 0 gives the adapter 0. Any other value stores the raw
                        // number on the contact and gives the adapter 1.
                        if (jo.getInt("talk_status") == 0){
                            Constants.marrSortList.get(i).setTalk_status(jo.getInt("talk_status"));
                            adapter.updataVoice(i,0);
                        }else {

                            Constants.marrSortList.get(i).setTalk_status(jo.getInt("talk_status"));
                            adapter.updataVoice(i,1);
                        }
                    }
                }
            }
            }
                adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*
        增加人员时  contact格式是一个json数组
     */

    private void meetingOperMembers(ArrayList<LocalContact> arrMember,String operType) {
        // Serialises every contact as {"name","number"} into one JSON array sent in the contact
        // form field. The response status is only logged.
        JSONArray arraycontacts = new JSONArray();
        for (int i = 0; i < arrMember.size(); i++) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", arrMember.get(i).getContact_name());
                js.put("number", arrMember.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("meeting_id", Constants.Meeting_Id);
        params.addFormDataPart("oper_type",operType);
        params.addFormDataPart("contact", arraycontacts.toString());
        String url = "https://meeting.example:81/meeting/meetingOper";
        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data, int status) {
                Log.e("haha", "增加人员呼出成功onSuccess: " + status );
            }

            @Override
            public void onHttpFailure(int failure, String errorMsg) {

            }
        });
    }
    /**
     * Single-contact version of meetingOperMembers. It builds a one-element contact array and
     * posts it to the same operation endpoint with the given operType.
     */
    private void meetingOper(String name, String phone, String type) {
        JSONArray arraycontacts = new JSONArray();
        JSONObject js = new JSONObject();
        try {
            js.put("name", name);
            js.put("number", phone);
            arraycontacts.put(js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        params.addFormDataPart("meeting_id", Constants.Meeting_Id);
        params.addFormDataPart("oper_type", type);
        params.addFormDataPart("contact", arraycontacts.toString());
        String url = "https://meeting.example:81/meeting/meetingOper";

        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data, int status) {
                Log.e("haha", "onSuccess: " + status );
            }

            @Override
            public void onHttpFailure(int failure, String errorMsg) {

            }

        });
    }


    // 监听后退键，用以弹出是否退出会议。
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // The back key always shows the exit popup and consumes the event, so this screen is never
        // closed by back alone.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            View parent1 = findViewById(R.id.content_giving);
            ExitPopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerBoradcastReceiver in initData. Without it the receiver would outlive
        // the activity.
        unregisterReceiver(receiver);
        // Writes updateMeet = 2 to shared preferences each time this screen is destroyed.
        editor.putInt("updateMeet",2);
        editor.commit();
    }
}
