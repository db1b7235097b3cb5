/*
 * Drives phone-number sign-up: the user types a mobile number, requests a four-digit verification
 * code, enters a password twice and submits. Reaching 11 characters in the number field starts a
 * server check whose answer is saved in shared preferences under "isSubmit". The code button and
 * the register button both read that flag before going on. The code button makes the code locally,
 * posts it with the number and runs a 60-second countdown through a Timer feeding mHandler.
 * Register validates input and permissions, posts the registration, then calls getlogin, which
 * stores the session in Constants and preferences and opens PerfectActivity.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.MD5Utils;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.MyOkHttpRequestHuang;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on context, sharedPreferences, editor, liwyTop, configTop, initLiwyTop and
 * turnToActivity, none declared here, so they come from BaseActivity.
 */
public class RegisterActivity extends BaseActivity {


    private TextView albums, photograph, tv_regist, tv_cancle, tv_miss;
    private TextView tv_againpassword, tv_code, tv_password, tv_phone;
    private PopupWindow popWindow;
    private EditText regist_phone, pdregister_pwd, regist_pwd, ed_yanzheng;
    private String phone, yanzheng, pwd, pd_pwd,Idcard;
    private Button btn_login_code1, btn_login1;
    /**
     * isChecked is shared by both eye icons; StartSubmit becomes true once the code button has
     * passed its checks and gates the register button.
     */
    private boolean isChecked, StartSubmit;
    private ImageView iv_eye, iv_eye_pwd;
    /**
     * Filled from the login response in getlogin, then copied into Constants and preferences.
     */
    private String session;
    private String user_id;
    private String pic_url;
    private String xmpp_ip;
    private int xmpp_port;
    private String real_name;
    private String displayname;
    private String company_telephone;
    private String nickname;
    private String sex;
    private LinearLayout lin_login;
    private String owerPhone, owerPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Assigned before initPremiss runs, because that method casts context to Activity to
        // request permissions.
        context = RegisterActivity.this;
        initTopbar();
        initPremiss();
        initData();
    }
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        getIntent().getStringExtra("conversion");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's left button just closes the screen.
                finish();

            }
        });
        initLiwyTop("", "注册", " ");

    }

    /**
     * Asks for the camera on every version, and on API 23 and up also for storage and phone state;
     * both requests use code 120. submit checks these permissions again and blocks registration
     * with a dialog if any is still denied.
     */
    public void initPremiss(){
        //动态申请权限 第一 相机权限
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA},
                    120);
        }
        //动态申请权限 第二 读写内部存储  读取电话状态 android 6.0以上需要动态申请权限
        if (Build.VERSION.SDK_INT > 22) {
            // If any one of the three is missing, all three are requested together.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        120);
            }
        }
    }

    private void initData() {
        regist_phone = (EditText) findViewById(R.id.regist_phone);
        ed_yanzheng = (EditText) findViewById(R.id.ed_yanzheng);
        regist_pwd = (EditText) findViewById(R.id.regist_pwd);
        pdregister_pwd = (EditText) findViewById(R.id.pdregister_pwd);
        btn_login_code1 = (Button) findViewById(R.id.btn_login_code1);
        btn_login1 = (Button) findViewById(R.id.btn_login1);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye_pwd = (ImageView) findViewById(R.id.iv_eye_pwd);
        // Both password fields start masked; the iv_eye and iv_eye_pwd handlers switch them to
        // visible and back.
        regist_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密文显示密码
        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        iv_eye.setOnClickListener(btnClick);
        iv_eye_pwd.setOnClickListener(btnClick);
        btn_login_code1.setOnClickListener(btnClick);
        findViewById(R.id.tv_service_btn).setOnClickListener(btnClick);
        btn_login1.setOnClickListener(btnClick);

        regist_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit while the length is exactly 11, so changing a digit inside a
                // full number sends a new check. The number's format is not checked here, and the
                // answer arrives asynchronously.
                if (regist_phone.length() == 11) {

                    // Length is measured on the raw text, but the trimmed text is what gets sent.
                    String trim = regist_phone.getText().toString().trim();
                    isSubmit(trim);
                }

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        regist_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every character that is not an ASCII letter or digit. For example,
                // "ab#1" becomes "ab1" and the cursor moves to position 3. setText fires this
                // listener again, but the second pass finds nothing to strip, so the loop ends.
                String editable = regist_pwd.getText().toString();
                // 只保留字母和数字
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                String str = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(str)) {
                    regist_pwd.setText(str);
                    regist_pwd.setSelection(str.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pdregister_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same letters-and-digits filter as the first password field, applied to the
                // confirmation field.
                String editable = pdregister_pwd.getText().toString();
                // 只保留字母和数字
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                String str = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(str)) {
                    pdregister_pwd.setText(str);
                    pdregister_pwd.setSelection(str.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 0 means a code may be requested; 1 means a countdown is running and further taps do not send
     * a new code.
     */
    private int state = 0;

    /**
     * Seconds left on the resend countdown, counted down by mHandler.
     */
    private int s = 60;
    /**
     * A fresh Timer is made for each countdown because a java.util.Timer cannot schedule tasks
     * after cancel().
     */
    private Timer timer = new Timer();
    private TimerTask mTask;

    /**
     * Built in a field initializer, so it is bound to the main thread's looper and can touch the
     * button. The TimerTask only posts message 1 from the timer thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.e("s==000=", "" + s);
                // Trace: s starts at 60 and the first tick at delay 0 makes it 59. The 60th tick
                // reaches 0, and the 61st reaches -1 and resets the button and state.
                s--;
                btn_login_code1.setText(s + "s后重发");
                Log.e("s=111==", "" + s);
                if (s == -1) {
                    state = 0;
                    btn_login_code1.setText("获取验证码");
                    btn_login_code1.setFocusable(true);
                    timer.cancel();
                }
            }
        }
    };
    /**
     * The last generated verification code; submit compares the typed code against it.
     */
    private int code = 0;
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_code1:
                    // Reads the flag written by isSubmit's response. If that check has not
                    // answered yet, the stored value from an earlier check (default 0) decides.
                    int isSubmit = sharedPreferences.getInt("isSubmit", 0);
                    if (isSubmit == 1) {
                        Toast.makeText(context, "该手机号已被注册", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (regist_phone.getText().toString().trim().equals("")) {
                        Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepts 11 digits starting with 1 and then 3 to 9: "13812345678" passes,
                    // "12812345678" fails. Spaces are removed before matching.
                    Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
                    Matcher m1 = p.matcher(regist_phone.getText().toString().trim().replace(" ", ""));
                    if (!m1.matches()) {
                        Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // While a countdown runs, a tap skips sending a code but still reaches the
                    // StartSubmit line below.
                    if (state == 0) {
                        state = 1;
                        // nextInt(9000) gives 0 to 8999, so the code is always four digits, 1000
                        // to 9999.
                        code = new SecureRandom().nextInt(9000) + 1000;
                        sendCode(code);
                        btn_login_code1.setText("60s后重发");
                        s = 60;
                        btn_login_code1.setFocusable(false);
                        timer = new Timer();
                        mTask = new TimerTask() {
                            public void run() {
                                mHandler.sendEmptyMessage(1);
                            }
                        };
                        // First tick immediately, then one every 1000 ms.
                        timer.schedule(mTask, 0, 1000);

                    }
                    // Until a tap reaches this line, the register button does nothing.
                    StartSubmit = true;
                    break;

                // Shares isChecked with iv_eye_pwd. After iv_eye reveals both fields, a tap on
                // iv_eye_pwd masks only the confirmation field and flips the flag, so iv_eye's
                // next tap reveals both again.
                case R.id.iv_eye:  //切换两个密码框的显示
                    if (!isChecked) {
                        regist_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye1));
                        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        isChecked = true;
                    } else {
                        Log.e("isChecked====", isChecked + "");
                        regist_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        isChecked = false;
                        iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    }
                    break;
                // Changes only the confirmation field, but uses the same isChecked flag as iv_eye.
                case R.id.iv_eye_pwd://切换确认密码的显示

                    if (!isChecked) {
                        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        isChecked = true;
                        iv_eye_pwd.setImageDrawable(getResources().getDrawable(R.drawable.eye1));
                    } else {
                        Log.e("isChecked====", isChecked + "");
                        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        isChecked = false;
                        iv_eye_pwd.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    }
                    break;
                case R.id.btn_login1: //注册
                    // Without a prior code request the tap is ignored with no message.
                    if (StartSubmit == true) {
                        int isSubmint = sharedPreferences.getInt("isSubmit", 0);
                        if (isSubmint == 1) {
                            Toast.makeText(context, "该手机号已被注册", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The raw, untrimmed texts are passed on; the number is not trimmed here,
                        // unlike in the code-button checks.
                        phone = regist_phone.getText().toString();
                        yanzheng = ed_yanzheng.getText().toString();
                        pwd = regist_pwd.getText().toString();
                        pd_pwd = pdregister_pwd.getText().toString();
                        submit(phone, yanzheng, pwd, pd_pwd);
                    }

                    break;

                case R.id.tv_service_btn:
                    Intent itService = new Intent(RegisterActivity.this, HuiBaoAboutActivity.class);
                    itService.putExtra("conversion", "tv_service");
                    startActivity(itService);
                    break;
            }
        }
    };


    /**
     * Hashes the plain password with MD5Utils.md5 and posts loginname, password and IMEI. Only
     * status 0 is acted on; any other status or a network failure leaves the user on this screen.
     */
    public void getlogin(String phone01, String password01) {

        String password = MD5Utils.md5(password01);
        Log.e("haha", "登录: =====" + phone01);
        RequestParams params = new RequestParams();
        params.addFormDataPart("loginname", phone01);
        params.addFormDataPart("password", password);
        params.addFormDataPart("imei", AppUtils.getPhoneIMEI(context));
        MyOkHttpRequest.getOkHttpPost(context, "https://app-server.example:81/user/login", params, new MyOkHttpRequest.OkHttpRequestCallBack() {


            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, int status) {
                Log.e("haha", "登录: =====" + json);
                Log.e("haha", "登录:==== " + status);

                JSONObject jsonobject = null;
                try {
                    if (status == 0) {
                        jsonobject = new JSONObject(json);
                        // Android's org.json getString returns the text of a nested object, so
                        // "obj" is parsed whether it arrives as an object or as a JSON string.
                        JSONObject object = new JSONObject(jsonobject.getString("obj"));
                        // Each absent or null field becomes "" (xmpp_port becomes -1), so the
                        // later assignments and the sex comparison never see null.
                        if (object.isNull("session")) {
                            session = "";
                        } else {
                            session = object.getString("session");
                        }
                        if (object.isNull("userID")) {
                            user_id = "";
                        } else {
                            user_id = object.getString("userID");
                        }
                        if (object.isNull("real_name")) {
                            real_name = "";
                        } else {
                            real_name = object.getString("real_name");
                        }
                        if (object.isNull("pic_url")) {
                            pic_url = "";
                        } else {
                            pic_url = object.getString("pic_url");
                        }
                        if (object.isNull("idcard")) {
                            Idcard = "";
                        } else {
                            Log.e("==身======",""+object.getString("idcard"));
                            Idcard = object.getString("idcard");
                        }
                        if (object.isNull("displayname")) {
                            displayname = "";
                        } else {
                            displayname = object.getString("displayname");
                        }
                        if (object.isNull("xmpp_ip")) {
                            xmpp_ip = "";
                        } else {
                            xmpp_ip = object.getString("xmpp_ip");
                        }
                        if (object.isNull("xmpp_port")) {
                            xmpp_port = -1;
                        } else {
                            // The port is read as text and parsed; a non-numeric value throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            xmpp_port = Integer.valueOf(object.getString("xmpp_port"));
                        }
                        if (object.isNull("company_telephone")) {
                            company_telephone = "";
                        } else {
                            company_telephone = object.getString("company_telephone");
                        }
                        if (object.isNull("nickname")) {
                            nickname = "";
                        } else {
                            nickname = object.getString("nickname");
                        }
                        if (object.isNull("sex")) {
                            sex = "";
                        } else {
                            sex = object.getString("sex");
                        }

                        // Only "0" maps to 女; every other value, including "", maps to 男.
                        if (sex.equals("0")) {
                            Constants.SEX="女";
                            editor.putString("SEX", "女");
                        } else {
                            Constants.SEX="男";
                            editor.putString("SEX", "男");
                        }

                        MyApplication.getInstance().startService();
                        Constants.SESSION = session;
                        Constants.COMPANY_PHONE = company_telephone;
                        Constants.PHONE = phone01;
                        Constants.USER_ID = user_id;
                        Constants.PIC_URL = pic_url;
                        Constants.XMPP_IP = xmpp_ip;
                        Constants.XMPP_PORT = xmpp_port;
                        // Constants keeps the plain password, while preferences receive the MD5
                        // hash.
                        Constants.USER_PWD = password01;
                        Constants.USER_NAME = real_name;
                        Constants.DISPLAYNAME = nickname;
                        Constants.IDCARD= Idcard;
                        Log.e("Idcard====",""+Idcard);
                        editor.putString("USER_NAME", real_name);
                        editor.putString("IDCARD", Idcard);
                        Constants.USER_NAME = real_name;
                        editor.putString("phone", phone01);
                        editor.putString("password",password);
                        editor.putString("imei", AppUtils.getPhoneIMEI(context));
                        editor.putString("session", session);
                        editor.putString("user_id", user_id);
                        editor.putString("real_name", real_name);
                        editor.putString("pic_url", pic_url);
                        editor.putString("displayname", displayname);
                        editor.putString("xmpp_ip", xmpp_ip);
                        editor.putInt("xmpp_port", xmpp_port);
                        editor.putString("real_name", real_name);
                        editor.putString("landing", "landing");
                        // commit() writes synchronously, so the stored values are on disk before
                        // the next screen opens.
                        editor.commit();
                        Log.e("haha", "55onSuccess: " + Constants.XMPP_IP);
                        Log.e("haha", "66onSuccess: " + Constants.XMPP_PORT);
                       // finish() afterwards removes this screen, so back does not return to
                       // registration.
                       turnToActivity(PerfectActivity.class);
                        finish();


                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
    }

    /**
     * 提交注册
     */
    private void submit(String phone, String yanzheng, String pwd, String pd_pwd) {
        // Checks run in order and the first failure shows one toast and stops; nothing is sent
        // until every check passes.
        if (phone.equals("")) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if ("".equals(yanzheng)) {
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (code != Integer.valueOf(yanzheng)) {
            Toast.makeText(context, "验证码输入错误", Toast.LENGTH_SHORT).show();
        } else if ((pwd.equals("")) && pd_pwd.equals("")) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (!pwd.equals(pd_pwd)) {
                Toast.makeText(context, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
            } else if (pwd.length() <= 5) {
                Log.e("pwd==密码长度不小于6位数==", "" + pwd.length());
                Toast.makeText(context, "密码长度不小于6位数", Toast.LENGTH_SHORT).show();
            } else if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String content = "读取手机状态权限可能被禁止。在手机的设置->应用->云之信->权限管理->读取手机状态->设为允许";
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                // The custom layout is set after show(), because showing the dialog installs its
                // default content, which would replace a view set earlier.
                window.setContentView(R.layout.dialog_updatacontent);
                TextView title = (TextView) window.findViewById(R.id.tv_dialog_title);
                title.setText("权限提示");
                TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message);
                tv_message.setText(content);

            } else if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String content = "相机权限可能被禁止。在手机的设置->应用->云之信->权限管理->照相机->设为允许";
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_updatacontent);
                TextView title = (TextView) window.findViewById(R.id.tv_dialog_title);
                title.setText("权限提示");
                TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message);
                tv_message.setText(content);
            } else if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String content = "存储权限可能被禁止。在手机的设置->应用->云之信->权限管理->存储->设为允许";
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_updatacontent);
                TextView title = (TextView) window.findViewById(R.id.tv_dialog_title);
                title.setText("权限提示");
                TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message);
                tv_message.setText(content);
            } else {

                // The plain password is kept in psd because getlogin hashes it itself; passing the
                // hash would hash it twice.
                String psd=pwd;
                pwd= MD5Utils.md5(pwd);
                RequestParams params = new RequestParams();
                params.addFormDataPart("loginname", phone);
                params.addFormDataPart("password", pwd);
                params.addFormDataPart("verification_code", yanzheng);
                params.addFormDataPart("real_name", "");
                params.addFormDataPart("imei", AppUtils.getPhoneIMEI(context));
                MyOkHttpRequest.getOkHttpPost(context, "https://app-server.example:81/user/register", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String json, int status) {
                        Log.e("haha", "55注册提交onSuccess: " + status);
                        Log.e("haha", "66注册提交返回onSuccess: " + json);
                        // Status 0 logs in at once with the same number and plain password. -1
                        // means the number is already taken, and any other status gives no
                        // feedback.
                        if (status == 0) {
                            Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                            getlogin(phone, psd);

                        } else if (status == -1) {
                            Toast.makeText(context, "该用户名/手机已被注册！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String msg) {

                    }
                });

            }
        }
    }

    /**
     * Asks the server whether the number is registered and stores the answer as "isSubmit" (1
     * taken, 0 free). Both buttons read it later, and it persists across launches until another
     * check overwrites it.
     */
    private void isSubmit(String trim) {


        RequestParams params = new RequestParams();
        params.addFormDataPart("loginname", trim);

        MyOkHttpRequestHuang.getOkHttpPost(context, "https://app-server.example:81/user/isreg", params, new MyOkHttpRequestHuang.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, int status) {
                // Other statuses and network failures leave the earlier flag unchanged.
                if (status == 0) {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                        // getInt throws JSONException if "isreg" is missing; that is only logged
                        // and the flag stays as it was.
                        int isreg = jsonObject.getInt("isreg");

                        if (isreg == 1) {
                            Toast.makeText(context, "该手机号已被注册", Toast.LENGTH_SHORT).show();
                            editor.putInt("isSubmit", 1);
                            editor.commit();
                        } else {
                            editor.putInt("isSubmit", 0);
                            editor.commit();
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


    /**
     * Posts the trimmed number, the code made on the device and a fixed app code. The response is
     * only logged, so the countdown runs whether or not the message was delivered.
     */
    private void sendCode(int code) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("mobile_number", regist_phone.getText().toString().trim());
        params.addFormDataPart("verification_code", code + "");
        params.addFormDataPart("app_code", "yunzhixin");
        MyOkHttpRequest.getOkHttpPost(context, "https://app-server.example:81/user/getVer", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, int status) {
                Log.e("haha", "55注册返回码onSuccess: " + status);
                Log.e("haha", "66注册返回onSuccess: " + json);

            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

}
