/*
 * Splash step that decides where the app starts. After a one-second delay it sets up crash
 * logging, then reads the "landing" flag from the shared preferences: empty opens the login
 * screen, "landing" logs in again silently with the stored phone, password and imei. A successful
 * login fills the global Constants values, writes the profile back to preferences and opens the
 * main screen. A non-zero status, a JSON error or an HTTP failure opens the login screen instead.
 * Crash logging needs storage permission on API levels above 22, so it is installed either
 * directly or from the permission result callback.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.CustomExceptionHandler;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

    /**
     * Profile values parsed from the login reply, copied into Constants and preferences.
     */
    private String pic_url, session, user_id, owerPhone, owerPwd, real_name;
    private String xmpp_ip, displayname, nickname, Idcard, sex, company_telephone;
    private int xmpp_port;
    private PopupWindow popWindow;
    private TextView photograph, albums;
    private TextView tv_cancle, tv_miss, tv_regist;
    private LinearLayout lin_login;

    /**
     * Created while the activity is constructed on the main thread, so the posted runnable also
     * runs there and may start activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_guide);
        //权限
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPremiss();
                String landing = sharedPreferences.getString("landing", "");
                Log.e("登出==", "landing:======= " + landing.toString());
                // Any value other than "" or "landing" matches neither branch, and the app stays
                // on this screen.
                if (landing.equals("")) {
                    Intent itClock = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(itClock);
                    finish();
                } else if (landing.equals("landing")) {
                    submit();
                }
            }
        }, 1000);

    }

    /**
     * 上次登陆成功后的数据
     */
    public void submit() {
        // Missing credentials are sent as empty strings, which the server is left to reject.
        String phone = sharedPreferences.getString("phone", "");
        String password = sharedPreferences.getString("password", "");
        String imei = sharedPreferences.getString("imei", "");
        Log.e("phone====", "submit===" + phone);
        RequestParams params = new RequestParams();
        params.addFormDataPart("loginname", phone);
        params.addFormDataPart("password", password);
        params.addFormDataPart("imei", imei);
        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/user/login", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "555onSuccess: " + "=====" + s);
                Log.e("haha", "666onSuccess: " + status);
                // Status 0 is the only value treated as a successful login.
                if (status == 0) {
                    try {
                        JSONObject jsonobject = new JSONObject(s);
                        JSONObject object = new JSONObject(jsonobject.getString("obj"));
                        // Each nullable field falls back to an empty string, so later string calls
                        // such as sex.equals never see null.
                        if (object.isNull("session"))
                            session = "";
                        else
                            session = object.getString("session");
                        if (object.isNull("userID"))
                            user_id = "";
                        else
                            user_id = object.getString("userID");
                        if (object.isNull("real_name"))
                            real_name = "";
                        else
                            real_name = object.getString("real_name");
                        if (object.isNull("pic_url"))
                            pic_url = "";
                        else
                            pic_url = object.getString("pic_url");
                        if (object.isNull("idcard"))
                            Idcard = "";
                        else
                            Idcard = object.getString("idcard");
                        if (object.isNull("displayname"))
                            displayname = "";
                        else
                            displayname = object.getString("displayname");
                        if (object.isNull("xmpp_ip"))
                            xmpp_ip = "";
                        else
                            xmpp_ip = object.getString("xmpp_ip");
                        // -1 marks a missing port; otherwise the port string is converted to an
                        // int.
                        if (object.isNull("xmpp_port"))
                            xmpp_port = -1;
                        else
                            xmpp_port = Integer.valueOf(object.getString("xmpp_port"));
                        if (object.isNull("nickname"))
                            nickname = "";
                        else
                            nickname = object.getString("nickname");
                        if (object.isNull("sex"))
                            sex = "";
                        else
                            sex = object.getString("sex");
                        if (object.isNull("company_telephone"))
                            company_telephone = "";
                        else
                            company_telephone = object.getString("company_telephone");
                        //全局变量
                        MyApplication.getInstance().startService();
                        // These globals are what other screens send with their requests, for
                        // example the session used by GivingActivity.
                        Constants.SESSION = session;
                        Constants.PHONE = phone;
                        Constants.USER_ID = user_id;
                        Constants.PIC_URL = pic_url;
                        Constants.XMPP_IP = xmpp_ip;
                        Constants.XMPP_PORT = xmpp_port;
                        Constants.USER_PWD = password;
                        Constants.USER_NAME = real_name;
                        Constants.DISPLAYNAME = nickname;
                        Constants.IDCARD = Idcard;
                        Constants.COMPANY_PHONE = company_telephone;
                        Log.e("Idcard====", "" + Idcard);
                        //存储
                        editor.putString("USER_NAME", real_name);
                        editor.putString("IDCARD", Idcard);
                        Constants.USER_NAME = real_name;
                        // Only "0" maps to 女; every other value, including an empty one, maps to
                        // 男.
                        if (sex.equals("0")) {
                            Constants.SEX = "女";
                            editor.putString("SEX", "女");
                        } else {
                            Constants.SEX = "男";
                            editor.putString("SEX", "男");
                        }

                        editor.putString("password", password);
                        // The imei is read again from the device rather than reusing the stored
                        // one used for this login.
                        editor.putString("imei", AppUtils.getPhoneIMEI(context));
                        editor.putString("phone", phone);
                        editor.putString("session", session);
                        editor.putString("user_id", user_id);
                        editor.putString("real_name", real_name);
                        editor.putString("pic_url", pic_url);
                        editor.putString("displayname", displayname);
                        editor.putString("xmpp_ip", xmpp_ip);
                        editor.putInt("xmpp_port", xmpp_port);
                        editor.putString("password", password);
                        editor.putString("real_name", real_name);
                        // Writing the flag makes the next start take the silent login path again.
                        editor.putString("landing", "landing");
                        editor.commit();
                        Log.e("haha", "55onSuccess: " + Constants.XMPP_IP);
                        Log.e("haha", "66onSuccess: " + Constants.XMPP_PORT);

                        // The splash is finished after navigating so Back does not return to it.
                        turnToActivity(MainActivity.class);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        turnToActivity(LoginActivity.class);
                        finish();
                    }
                } else {
                    turnToActivity(LoginActivity.class);
                    finish();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
                turnToActivity(LoginActivity.class);
                finish();
            }
        });
    }
    /**
     * 申请存储权限
     */
    public void initPremiss() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The request is only made when both permissions are missing; if either one is
            // granted, crash logging is installed directly.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //进入到这里代表没有权限.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 130);
            } else {
                writeError();
            }
        } else {
            writeError();
        }
    }

    public void writeError() {
        // mkdir creates only the last path segment, so the parent directories of Constants.path
        // must already exist.
        File file = new File(Constants.path);
        if (!file.exists()) {
            file.mkdir();
        }
        // Replaces the default handler for every thread, so uncaught crashes go to the handler
        // writing under Constants.path.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Constants.path, null, context));
    }

    /**
     * 同意权限申请后的回调方法
     * param requestCode
     * param permissions
     * param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * 当有权限时进入到这里,没有权限的时候，在它的同意权限弹框按钮方法里加此方法
     * param requestCode
     * param grantResults
     */
    private void doNext(int requestCode, int[] grantResults) {
        // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE in the
        // requested array; on denial no crash handler is installed.
        if (requestCode == 130 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //权限申请成功
            writeError();
        }
    }

}
