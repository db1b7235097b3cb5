/*
 * Shows one contact's name, phone and avatar, all taken from the launching intent, and offers two
 * ways to call them. The special-line path fills the global Constants.marrSortList with two blank
 * placeholders followed by the contact, then call() posts that list to a meeting-start endpoint.
 * On success, call() stores the returned meeting_id in Constants.Meeting_Id, opens
 * MeetingOperaActivity and shows a CallDialog built with the current network type. The local path
 * runs CALL_PHONE permission handling, and onRequestPermissionsResult places the dialer call once
 * the user grants it.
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
import android.view.View;
import android.widget.ImageView;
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

public class FriendDataAll extends BaseActivity implements View.OnClickListener {

    /**
     * Re-read from the shared preference key "tvNoteName" each time the activity restarts, so the
     * label follows whatever value is stored there.
     */
    private TextView tvNoteName;
    /**
     * Filled from the "phone" and "name" intent extras in initTopbar and used by both call paths;
     * they stay null if the extras are absent.
     */
    private String phoneStr;
    private String nameStr;
    /**
     * Written by getCurrentNetType and kept between calls; for mobile subtypes outside the listed
     * ones it is not reassigned, so the previous value (null before any assignment) is returned.
     */
    private String netType;
    private CallDialog callDialog;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the CALL_PHONE answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_data_all);
        initTopbar();

    }

    /**
     * Besides the top bar, this binds the detail views and reads the intent extras, so it must run
     * after setContentView has inflated the layout.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "对方信息", "");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
        tvNoteName = (TextView) findViewById(R.id.tv_note_name);

        Intent intent = getIntent();
        nameStr = intent.getStringExtra("name");
        phoneStr = intent.getStringExtra("phone");
        String pic = intent.getStringExtra("pic");
        tv_name.setText(nameStr);
        tv_phone.setText(phoneStr);
        editor.commit();
        // The "pic" extra is appended to a fixed image path; if loading fails, the my_head mipmap
        // is shown, and DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(context).load("https://img.service.example:81/pic/users/" + pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .centerCrop()
                .error(R.mipmap.my_head)
                .into(iv_pic);

        // All four views share this activity as listener, and onClick dispatches on the view id.
        findViewById(R.id.rl_note).setOnClickListener(this);
        findViewById(R.id.tv_sign_clear).setOnClickListener(this);
        findViewById(R.id.tv_local).setOnClickListener(this);
        findViewById(R.id.tv_special_line).setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The empty default gives a blank label when nothing has been stored under this key.
        String noteName = sharedPreferences.getString("tvNoteName", "");
        tvNoteName.setText(noteName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_special_line:
                // The list is static and shared, so it is cleared first to drop earlier entries;
                // the two empty LocalContacts fill indices 0 and 1, which call() skips, so with
                // size 3 exactly one contact object is sent.
                Constants.marrSortList.clear();
                Constants.marrSortList.add(new LocalContact());
                Constants.marrSortList.add(new LocalContact());
                LocalContact localContact_no = new LocalContact();
                localContact_no.setContact_name(nameStr);
                localContact_no.setContact_number(phoneStr);
                Constants.marrSortList.add(localContact_no);
                // "0" is sent as the is_record form field and also saved to preferences by call().
                call("0");
                break;
            case R.id.tv_local:
                permissionsCall();
                break;
            default:
                break;
        }

    }

    /**
     * There are three outcomes: not granted with a rationale opens this app's settings page
     * without asking; not granted without a rationale shows the system dialog, whose answer
     * arrives in onRequestPermissionsResult; granted starts ACTION_CALL to phoneStr at once.
     */
    private void permissionsCall() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                Log.e("=========", "请授权 ");
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                Log.e("=========", "直接请求授权 ");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            Log.e("=========", "可以打电话 ");
            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneStr));
            startActivity(phoneIntent);
            Toast.makeText(this, "可以打电话！", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // On denial nothing happens, and no other request codes are handled.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + phoneStr));
                    startActivity(phoneIntent);
                }
                return;
            }
        }


    }

    /**
     * Builds the form from the session, the contacts as a JSON array, a fixed start_type of "1"
     * and is_record, then posts it asynchronously; results arrive only through the callback.
     */
    private void call(final String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONArray arraycontacts = new JSONArray();
        // Starts at 2 to skip the placeholders added in onClick; a list with fewer than three
        // entries sends an empty array "[]".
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
        // Saves is_record in the "user" preferences file with a synchronous commit before the
        // request is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();

        MyOkHttpRequest.getOkHttpPost(context, "https://api.service.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);
                // Only status 0 is handled; the "obj" field holds a JSON string, which is parsed a
                // second time as an object to reach meeting_id.
                if (status == 0) {
                    try {
                        obj = new JSONObject(s.toString());
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        // Meeting_Id is set before the next activity is started, so
                        // MeetingOperaActivity can read it from Constants.
                        turnToActivity(MeetingOperaActivity.class);
                        netType = getCurrentNetType(context);
                        callDialog = new CallDialog(context, netType);
                        callDialog.show();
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
     * Maps the active network to "null" when there is none, "wifi", or "2g"/"3g"/"4g" by mobile
     * subtype; for example, NETWORK_TYPE_HSDPA yields "3g".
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
            // 2G: CDMA, GPRS, EDGE
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = "2g";
            }
            // 3G: UMTS, HSDPA, EVDO_A, EVDO_0, EVDO_B
            else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = "3g";
            }
            // 4G: LTE
            else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4g";
            }
        }
        return netType;
    }

}
