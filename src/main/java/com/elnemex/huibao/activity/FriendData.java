/*
 * Shows one friend's profile from Intent extras and offers note editing, deletion, a direct phone
 * call and a conference call. initTopbar reads name, phone, sex, note, picture name and id from
 * the extras and builds two reusable full-screen popups whose buttons route to the same onClick.
 * The note is copied into the preferences key tvNoteName so onRestart and the note screen read the
 * same value. A direct call goes through permissionsCall and, after a grant,
 * onRequestPermissionsResult. The conference path fills Constants.marrSortList and call posts it,
 * then opens MeetingOperaActivity with the returned meeting id.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

/**
 * 好友信息页
 */

public class FriendData extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that links requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * nameStr and phoneStr come from the extras and are reused for both call paths.
     */
    private String      nameStr;
    private String      phoneStr;
    private String      sex;
    private View        popClear;
    private PopupWindow RecordingPopWindow;
    private PopupWindow claerWindow;
    /**
     * Friend id sent with the delete request and passed to NoteActivity.
     */
    private String      getId;
    private String      memo;
    private TextView    tvNoteName;
    /**
     * Written only by getCurrentNetType, which returns it, so it keeps its last value between
     * calls.
     */
    private String      netType;
    private CallDialog  callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view setup and extras reading happens in initTopbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_data);

        initTopbar();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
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
        // Each extra is read once here; the call and delete paths use these copies.
        nameStr = intent.getStringExtra("name");
        phoneStr = intent.getStringExtra("phone");
        sex = intent.getStringExtra("sex");
        memo = intent.getStringExtra("memo");
        String pic = intent.getStringExtra("pic");
        getId = intent.getStringExtra("id");

        intent.getStringExtra("true_name");

        // The sex extra must be present: if it is null, equals throws a NullPointerException.
        // Values other than "0" and "1" leave the label at its layout default.
        if (sex.equals("0")) {
            tv_sex.setText("女");
        } else if (sex.equals("1")) {
            tv_sex.setText("男");
        }

        tvName.setText(nameStr);
        tvPhone.setText(phoneStr);

        // The note goes to tvNoteName before it is displayed, so rl_note and onRestart read the
        // same stored value. editor is inherited from BaseActivity.
        editor.putString("tvNoteName", memo);
        editor.commit();
        tvNoteName.setText(memo);

        // The picture name is appended to a fixed base path. DiskCacheStrategy.ALL caches both the
        // source and resized images, and my_head is shown if loading fails.
        Glide.with(context).load("https://files.example:81/pic/users/" + pic).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop()
                .error(R.mipmap.my_head).into(ivPic);

        findViewById(R.id.rl_note).setOnClickListener(this);
        findViewById(R.id.tv_sign_clear).setOnClickListener(this);
        findViewById(R.id.tv_local).setOnClickListener(this);
        findViewById(R.id.tv_special_line).setOnClickListener(this);

        // 录音选择弹窗
        View recording = getLayoutInflater().inflate(R.layout.pop_lu_date, null);
        // Both popups are built once and reused. They are focusable, because the third argument is
        // true, and cover the whole window. A tap on a popup's background view (rl_select_dismiss
        // here, rl_select_dismiss_exit for the other) closes it.
        RecordingPopWindow = new PopupWindow(recording, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        recording.findViewById(R.id.tv_no_recording).setOnClickListener(this);
        recording.findViewById(R.id.tv_recording).setOnClickListener(this);
        recording.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);

        // 删除好友弹窗
        popClear = getLayoutInflater().inflate(R.layout.pop_clear_friend, null);
        claerWindow = new PopupWindow(popClear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popClear.findViewById(R.id.tv_cancel_exit).setOnClickListener(this);
        popClear.findViewById(R.id.tv_determine_exit).setOnClickListener(this);
        popClear.findViewById(R.id.rl_select_dismiss_exit).setOnClickListener(this);

    }

    @Override protected void onRestart() {
        super.onRestart();
        // Reads tvNoteName again when the screen returns to the front, so a value written there
        // while another screen was on top shows up here.
        String noteName = sharedPreferences.getString("tvNoteName", "");
        tvNoteName.setText(noteName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 备注
            case R.id.rl_note:

                Intent itBill = new Intent(this, NoteActivity.class);
                // Passes the stored note, not the original memo extra, along with the friend id.
                String noteName = sharedPreferences.getString("tvNoteName", "");
                itBill.putExtra("memo", noteName);
                itBill.putExtra("getId", getId);

                startActivity(itBill);

                break;

            // 删除好友
            case R.id.tv_sign_clear:

                View parent = findViewById(R.id.main_photo);
                // The anchor view supplies the window for the popup; MATCH_PARENT is passed as the
                // x and y offsets.
                claerWindow.showAtLocation(parent, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                break;

            // 多方通话
            case R.id.tv_special_line:


                View view = findViewById(R.id.main_photo);
                RecordingPopWindow.showAtLocation(view, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                break;

            // 本地呼叫
            case R.id.tv_local:
                permissionsCall();
                break;

            case R.id.rl_select_dismiss:
                RecordingPopWindow.dismiss();
                break;

            case R.id.rl_select_dismiss_exit:
                claerWindow.dismiss();
                break;

            case R.id.tv_cancel_exit:
                claerWindow.dismiss();
                break;

            case R.id.tv_determine_exit:
                // Confirms deletion; the popup closes only after the request's success callback.
                ClearFriendNote();

                break;

            case R.id.tv_no_recording:  //是否录音

                // Two blank LocalContact entries fill indexes 0 and 1 and the friend goes to index
                // 2, where call starts reading.
                Constants.marrSortList.clear();
                Constants.marrSortList.add(new LocalContact());
                Constants.marrSortList.add(new LocalContact());
                LocalContact localContact_no = new LocalContact();
                localContact_no.setContact_name(nameStr);
                localContact_no.setContact_number(phoneStr);
                Constants.marrSortList.add(localContact_no);

                // "0" starts the conference without recording; the tv_recording case below passes
                // "1".
                call("0");
                break;

            case R.id.tv_recording:     //是否录音

                Constants.marrSortList.clear();
                Constants.marrSortList.add(new LocalContact());
                Constants.marrSortList.add(new LocalContact());
                LocalContact localContact = new LocalContact();
                localContact.setContact_name(nameStr);
                localContact.setContact_number(phoneStr);
                Constants.marrSortList.add(localContact);

                call("1");
                break;
        }
    }

    /**
     * 6.0 权限
     */
    private void permissionsCall() {

        // 先判断有没有权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // The permission is missing. If the system says a rationale should be shown, which
            // happens after an earlier denial, the app's settings page opens instead of a new
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Log.e("=========", "请授权 ");
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                // 跳转到系统设置权限页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            } else {
                // 申请授权
                Log.e("=========", "直接请求授权 ");
                // Otherwise asks for the permission; the answer arrives in
                // onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            Log.e("=========", "可以打电话 ");
            // The permission is already granted, so the call is placed at once through ACTION_CALL
            // with a tel: URI built from phoneStr.
            Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
            startActivity(phoneIntent);
            Toast.makeText(this, "可以打电话！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Places the call after a grant; a denial or cancelled request does nothing
                    // further.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
                    startActivity(phoneIntent);
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * 删除好友
     */
    private void ClearFriendNote() {
        // Sends the session and the friend id to the delete endpoint.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", getId);

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/delete", params,
                new MyOkHttpRequest.OkHttpRequestCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String s, int status) {

                        if (status == 0) {
                            Toast.makeText(FriendData.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }

                        // Runs on every success callback, whatever the status: it sets the
                        // newFriend flag to 1 in the "newFriend" preferences, closes the popup and
                        // finishes. Only status 0 shows the toast. onHttpFailure does nothing, so
                        // the popup stays open.
                        SharedPreferences sp = getSharedPreferences("newFriend", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("newFriend", 1);
                        edit.commit();

                        claerWindow.dismiss();
                        finish();
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String msg) {

                    }
                });
    }

    /**
     * 发起会议呼叫
     */
    private void call(String is_record) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        JSONArray arraycontacts = new JSONArray();

        // Starts at index 2, which skips the two placeholders. With [blank, blank, friend] the
        // json becomes one object holding the friend's name and number. A JSONException skips only
        // that entry.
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

        // The recording choice is also kept in shared preferences under is_record.
        editor.putString("is_record", is_record);
        editor.commit();

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/meeting/meetingStart",
                params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            // Fields of the callback object that hold the last parsed response.
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "6666onSuccess: " + status);
                Log.e("haha", "77777onSuccess: " + s);

                if (status == 0) {

                    try {
                        // The top-level "obj" field holds JSON text, which is parsed again for
                        // meeting_id. The id is stored in Constants.Meeting_Id before
                        // MeetingOperaActivity opens. A parse error is ignored, leaving the popup
                        // open and opening no screen.
                        obj = new JSONObject(s.toString());
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");

                        turnToActivity(MeetingOperaActivity.class);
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
     * 查询网络：
     * null: if there is no network;
     * wifi: if it is wifi network;
     * 2g / 3g / 4g: mobile network type.
     *
     * @param context
     * @return current network type
     */
    private String getCurrentNetType(Context context) {

        // Returns the text "null" when there is no active network and "wifi" on Wi-Fi. A mobile
        // network maps its subtype to "2g", "3g" or "4g".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            netType = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();

            // Only LTE counts as "4g". Mobile subtypes not listed, and connection types other than
            // Wi-Fi or mobile, return whatever netType held before, which is null on the first
            // call.
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = "3g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4g";
            }
        }
        return netType;
    }
}
