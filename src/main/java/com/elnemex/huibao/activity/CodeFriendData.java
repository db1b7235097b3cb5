/*
 * Shows a friend's profile from the launching intent's extras and offers these actions: edit or
 * clear the friend's note, dial the friend, open the add-friend screen, or start a voice meeting
 * with or without recording. The note text is kept in shared preferences under "tvNoteName". That
 * key is written when the screen opens, reread on restart and passed to the note editor. For a
 * meeting, the popup choice fills Constants.marrSortList, call() posts the contacts and stores the
 * returned meeting id, and a CallDialog is then shown with the current network label.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeFriendData extends BaseActivity implements View.OnClickListener {
    /**
     * friend_id is sent only by the note-clearing request, while getId is forwarded to the note
     * and add-friend screens.
     */
    private String friend_id, nameStr, phoneStr, sex, memo, pic, getId;
    private TextView tvNoteName;
    /**
     * Built once in initTopbar, shown by the tv_special_line click and dismissed only after a
     * meeting starts successfully.
     */
    private PopupWindow RecordingPopWindow;
    /**
     * Written by getCurrentNetType as a side effect as well as returned, so a label from an
     * earlier call can survive when the new network type is unrecognised.
     */
    private String netType;
    private CallDialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_data_cord);
        // initTopbar does all view lookup and wiring, so it must run after setContentView or every
        // findViewById returns null.
        initTopbar();
    }

    /* 头部 */
    private void initTopbar() {
        liwyTop = (LiwyTop) this.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "好友信息", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ivPic = (ImageView) findViewById(R.id.iv_pic);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
        tvNoteName = (TextView) findViewById(R.id.tv_note_name);
        Intent intent = getIntent();
        nameStr = intent.getStringExtra("name");
        friend_id = intent.getStringExtra("friend_id");
        phoneStr = intent.getStringExtra("phone");
        sex = intent.getStringExtra("sex");
        memo = intent.getStringExtra("memo");
        pic = intent.getStringExtra("pic");
        getId = intent.getStringExtra("id");
        String state = intent.getStringExtra("state");
        intent.getStringExtra("true_name");
        // Only "0" and "1" set a label; any other value leaves the layout's default text.
        if (sex.equals("0")) {
            tv_sex.setText("女");
        } else if (sex.equals("1")) {
            tv_sex.setText("男");
        }
        tvName.setText(nameStr);
        tvPhone.setText(phoneStr);
        // The memo is stored before display so that onRestart and the note click read the same
        // value as the shared key, not the intent extra.
        editor.putString("tvNoteName", memo);
        editor.commit();
        tvNoteName.setText(memo);
        // The picture name is appended to the server's picture path, and Glide caches both source
        // and transformed images on disk; a failed load shows the default head image.
        Glide.with(context).load("https://media.example:81/pic/users/" + pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop()
                .error(R.mipmap.my_head).into(ivPic);
        findViewById(R.id.rl_note).setOnClickListener(this);
        TextView tvAddPhone = (TextView) findViewById(R.id.tv_sign_phone);
        tvAddPhone.setOnClickListener(this);
        findViewById(R.id.tv_sign_clear).setOnClickListener(this);
        findViewById(R.id.tv_local).setOnClickListener(this);
        findViewById(R.id.tv_special_line).setOnClickListener(this);
        RelativeLayout rlPhoneAdd = (RelativeLayout) findViewById(R.id.rl_phone_clear);
        // "0" shows the add button and hides the clear row, "1" does the reverse; other values
        // leave both at their layout visibility.
        if (state.equals("0")) {
            rlPhoneAdd.setVisibility(View.GONE);
            tvAddPhone.setVisibility(View.VISIBLE);
        } else if (state.equals("1")) {
            rlPhoneAdd.setVisibility(View.VISIBLE);
            tvAddPhone.setVisibility(View.GONE);
        }
        // The popup is full screen and focusable, and its two buttons use this activity as
        // listener, so their ids are handled in the same switch as the page buttons.
        View recording = getLayoutInflater().inflate(R.layout.pop_lu_date, null);
        RecordingPopWindow = new PopupWindow(recording, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recording.findViewById(R.id.tv_no_recording).setOnClickListener(this);
        recording.findViewById(R.id.tv_recording).setOnClickListener(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereading the key here picks up a note saved under it while this screen was stopped,
        // such as by the note editor.
        String noteName = sharedPreferences.getString("tvNoteName", "");
        tvNoteName.setText(noteName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_note:
                Intent itBill = new Intent(this, NoteActivity.class);
                // The preference value is sent instead of the memo field, so the editor receives
                // the latest saved note.
                String noteName = sharedPreferences.getString("tvNoteName", "");
                itBill.putExtra("memo", noteName);
                itBill.putExtra("getId", getId);
                startActivity(itBill);
                break;
            case R.id.tv_sign_clear:
                ClearFriendNote();
                break;
            case R.id.tv_special_line:
                View view_IM = findViewById(R.id.main_photo);
                // main_photo only supplies the window to attach to; the popup itself is centred.
                RecordingPopWindow.showAtLocation(view_IM, Gravity.CENTER, -1, -1);
                break;
            case R.id.tv_local:
                // ACTION_CALL places the call without going through the dialer, which Android
                // allows only with the CALL_PHONE permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
                startActivity(phoneIntent);
                break;
            case R.id.tv_sign_phone:
                // Opening the add-friend screen is refused when the friend's number equals
                // Constants.PHONE.
                if (phoneStr.equals(Constants.PHONE)) {
                    Toast.makeText(this, "不可添加自已", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intentAddfriend = new Intent(context, AddFriendData.class);
                    intentAddfriend.putExtra("name", nameStr);
                    intentAddfriend.putExtra("phone", phoneStr);
                    intentAddfriend.putExtra("pic", pic);
                    intentAddfriend.putExtra("id", getId);
                    context.startActivity(intentAddfriend);
                }
                break;
            case R.id.tv_no_recording:
                // The list is reset and padded with the same empty contact at indexes 0 and 1
                // because call() reads from index 2, so the friend is the only contact sent.
                Constants.marrSortList.clear();
                LocalContact local_no = new LocalContact();
                Constants.marrSortList.add(0, local_no);
                Constants.marrSortList.add(1, local_no);
                LocalContact localContact_no = new LocalContact();
                localContact_no.setContact_name(nameStr);
                localContact_no.setContact_number(phoneStr);
                Constants.marrSortList.add(localContact_no);
                // "0" requests a meeting without recording; the tv_recording branch below is
                // identical except that it passes "1".
                call("0");
                break;
            case R.id.tv_recording:
                Constants.marrSortList.clear();
                LocalContact local = new LocalContact();
                Constants.marrSortList.add(0, local);
                Constants.marrSortList.add(1, local);
                LocalContact localContact = new LocalContact();
                localContact.setContact_name(nameStr);
                localContact.setContact_number(phoneStr);
                Constants.marrSortList.add(localContact);
                call("1");
                break;
        }
    }

    /*
      删除好友备注
     */
    private void ClearFriendNote() {
        // Posts the session and friend id; only status 0 gives feedback (a toast), and other
        // statuses or HTTP failures are silently ignored.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", friend_id);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/delete", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                if (status == 0) {
                    Toast.makeText(CodeFriendData.this, "提交成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

    /*
      直接发起语音会议
     */
    private void call(final String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONArray arraycontacts = new JSONArray();
        // Starting at 2 skips the two padding entries; with the three-entry list built in onClick,
        // only i = 2 runs and the array holds one object with the friend's name and number.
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
        // start_type is always "1" here, while is_record varies with the popup choice.
        params.addFormDataPart("json", arraycontacts.toString());
        params.addFormDataPart("start_type", "1");
        params.addFormDataPart("is_record", is_record);
        // These locals shadow the inherited preference fields and write to the file named "user",
        // storing the recording choice before the request is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;

            @Override
            public void onStart() {
            }

            public JSONObject obj1;

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);
                // On status 0 the "obj" field is read as a string and parsed again as its own JSON
                // object, and its meeting_id is stored globally before the dialog opens; a parse
                // error is swallowed, so the popup stays open and no dialog appears.
                if (status == 0) {
                    try {
                        obj = new JSONObject(s.toString());
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        netType = getCurrentNetType(context);
                        callDialog = new CallDialog(context, netType);
                        callDialog.show();
                        // The popup is dismissed only after the dialog is shown, so every failure
                        // path leaves the recording choice on screen.
                        RecordingPopWindow.dismiss();
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Maps the active network to a label: "null" when there is none, "wifi", or "2g", "3g" or "4g"
     * for the listed mobile subtypes; for example HSDPA gives "3g". An unlisted subtype or another
     * connection type leaves netType at its previous value.
     */
    private String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            netType = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = "3g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4g";
            }
        }
        return netType;
    }
}
