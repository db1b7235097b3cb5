/*
 * Drives a password-reset screen where the user enters a phone number, requests a four-digit code,
 * then types the code and a new password twice. Tapping the code button creates the code on the
 * device and stores it with the phone number in the "code" preferences file. It then posts both to
 * the verification endpoint through sendCode and starts a Timer whose ticks reach mHandler, which
 * runs a 60-second countdown on the button. findPassword later checks the typed code and phone
 * against that stored pair and requires both password fields to match before posting the phone and
 * hashed password. The state and s fields block new requests until the countdown ends.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MD5Utils;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.Utils;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Requests a code; during the countdown its label also shows the seconds left.
     */
    private Button      btn_login_code1;         //  验证码
    /**
     * 0 means a code may be requested; 1 means a countdown is running, and taps on the code button
     * do nothing until mHandler sets it back to 0.
     */
    private int         state = 0;
    /**
     * Seconds left in the countdown, reset to 60 on each send and lowered by one on each timer
     * tick.
     */
    private int         s = 60;
    /**
     * Replaced by a new Timer on each send, because a Timer that has been cancelled cannot
     * schedule new tasks.
     */
    private Timer       timer = new Timer();
    /**
     * Last generated code; the same value goes to preferences, where findPassword reads it back.
     */
    private int         code = 0;
    private TimerTask   mTask;
    private ImageView   iv_eye;
    private ImageView   iv_eye_pwd;
    /**
     * Read and flipped by both eye icons: true while the fields show their text unmasked.
     */
    private boolean     isChecked;

    private EditText    regist_phone;
    private EditText    ed_yanzheng;        //  验证码
    private EditText    regist_pwd;         //  第一次输入的密码
    private EditText    pdregister_pwd;     //  第二次输入的密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initTopbar and initData, since both look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pwd);

        initTopbar();
        initData();
    }

    /**
     * 初始化 顶部栏
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();

        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));

        getIntent().getStringExtra("conversion");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initLiwyTop("", "找回密码", " ");
    }

    private void initData() {

        btn_login_code1 = (Button) findViewById(R.id.btn_login_code1);
        btn_login_code1.setOnClickListener(this);
        findViewById(R.id.btn_login1).setOnClickListener(this);

        regist_phone = (EditText) findViewById(R.id.regist_phone);
        ed_yanzheng = (EditText) findViewById(R.id.ed_yanzheng);
        regist_pwd = (EditText) findViewById(R.id.regist_pwd);
        pdregister_pwd = (EditText) findViewById(R.id.pdregister_pwd);

        // Both password fields start masked; the eye icons switch them.
        pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        regist_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Uses the phone number stored under StrPhone in the inherited shared preferences to
        // prefill the phone field at the end of initData.
        String StrPhone = sharedPreferences.getString("StrPhone","");

        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye_pwd = (ImageView) findViewById(R.id.iv_eye_pwd);

        iv_eye.setOnClickListener(this);
        iv_eye_pwd.setOnClickListener(this);

        regist_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every change, strips each character outside a-z, A-Z and 0-9. For example,
                // "ab c!9" becomes "abc9". Writing the result back fires this watcher again, but
                // the text then equals the filtered string, so it stops there. The cursor is moved
                // to the end because setText resets it.
                String editable = regist_pwd.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    regist_pwd.setText(str);
                    regist_pwd.setSelection(str.length());
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pdregister_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filter on the confirmation field, so both fields hold only letters and
                // digits when findPassword compares them.
                String editable = pdregister_pwd.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    pdregister_pwd.setText(str);
                    pdregister_pwd.setSelection(str.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefills the phone only when a number was stored; otherwise the field keeps its layout
        // default.
        if(!StrPhone.equals("")){
            regist_phone.setText(StrPhone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login_code1:
                // Checks run in order: empty phone, then format, then whether a countdown is
                // already running. Only the first failure shows a toast.
                if (regist_phone.getText().toString().trim().equals("")) {
                    Utils.showCustomToast(context, "手机号不能为空");
                } else {
                    // Accepts 11 digits starting with 1 and a second digit from 3 to 9, such as
                    // 13812345678. Spaces are removed before matching.
                    Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
                    Matcher m1 = ph.matcher(regist_phone.getText().toString().trim().replace(" ", ""));
                    if (!m1.matches()) {
                        Utils.showCustomToast(context, "手机格式不正确");
                    } else {

                        if (state == 0) {
                            state = 1;
                            // 四位验证码 1000~9999
                            code = new SecureRandom().nextInt(9000) + 1000;
                            // Stores the code and phone together, so findPassword accepts the code
                            // only for the number it was sent to. commit writes synchronously,
                            // before the request goes out.
                            SharedPreferences sp = getSharedPreferences("code", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt("look_code", code);
                            edit.putString("look_phone", regist_phone.getText().toString().trim());
                            edit.commit();

                            // The response is only logged, so the countdown starts whether or not
                            // the send succeeded.
                            sendCode(code);

                            btn_login_code1.setText("60s后重发");
                            s = 60;
                            btn_login_code1.setFocusable(false);
                            timer = new Timer();
                            mTask = new TimerTask() {
                                @Override
                                public void run() {
                                    mHandler.sendEmptyMessage(1);
                                }
                            };
                            // The first tick fires at once, then every 1000 ms. run executes on
                            // the Timer's own thread, so it posts message 1 to mHandler instead of
                            // touching the button itself.
                            timer.schedule(mTask, 0, 1000);
                        }
                    }
                }
                break;

            case R.id.iv_eye:
                // The eye next to the first field switches both password fields between visible
                // and masked.
                if (isChecked == false) {
                    pdregister_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    regist_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye1));
                    isChecked = true;
                } else {
                    pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Log.e("isChecked====", isChecked + "");
                    regist_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isChecked = false;
                    iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                break;

            case R.id.iv_eye_pwd:

                // This eye switches only the confirmation field. It flips the same isChecked flag,
                // so a tap on either icon decides what the next tap on the other one does.
                if (isChecked == false) {
                    pdregister_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isChecked = true;
                    iv_eye_pwd.setImageDrawable(getResources().getDrawable(R.drawable.eye1));
                } else {
                    Log.e("isChecked====", isChecked + "");
                    pdregister_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isChecked = false;
                    iv_eye_pwd.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                break;

            case R.id.btn_login1:
                findPassword();
                break;
        }

    }

    /**
     * 忘记密码，重新设置密码
     */
    private void findPassword() {

        // Checks run in order: empty phone, phone format, empty code, then code and phone against
        // the stored pair, then empty password, then matching passwords. The first failure shows
        // its toast and nothing is sent.
        if (regist_phone.getText().toString().trim().equals("")) {
            Utils.showCustomToast(context, "手机号不能为空");
        } else {
            Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
            Matcher m1 = ph.matcher(regist_phone.getText().toString().trim().replace(" ", ""));
            if (!m1.matches()) {
                Utils.showCustomToast(context, "手机格式不正确");
            } else if (ed_yanzheng.getText().toString().trim().equals("")) {
                Utils.showCustomToast(context, "验证码不能为空");
            } else {
                SharedPreferences sp = getSharedPreferences("code", Context.MODE_PRIVATE);
                // Returns 0 when no code has been stored in the "code" preferences.
                int intCode = sp.getInt("look_code", 0);

                // Compared as text: a stored 4821 becomes "4821" and must equal the trimmed input.
                // The phone must also equal look_phone, the number saved when the code was sent.
                if (ed_yanzheng.getText().toString().trim().equals(intCode + "")
                        && regist_phone.getText().toString().trim().equals(sp.getString("look_phone", ""))) {
                    if (regist_pwd.getText().toString().trim().equals("")) {
                        Utils.showCustomToast(context, "密码不能为空");
                    } else if (regist_pwd.getText().toString().trim().equals(pdregister_pwd.getText().toString().trim())) {
                        // Only the MD5Utils.md5 result of the trimmed password is sent, with the
                        // trimmed phone as loginname.
                        String md5Password = MD5Utils.md5(regist_pwd.getText().toString().trim());

                        RequestParams params = new RequestParams();
                        params.addFormDataPart("loginname", regist_phone.getText().toString().trim());
                        params.addFormDataPart("password", md5Password);

                        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/user/findPassword",
                                params, new MyOkHttpRequest.OkHttpRequestCallBack() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String s, int status) {
                                Log.e("haha", "55注册返回码onSuccess: " + status);
                                Log.e("haha", "66注册返回onSuccess: " + s);

                                // Only status 0 shows the success toast and closes the screen;
                                // other statuses and HTTP failures leave it open with no message.
                                if (status == 0) {
                                    Utils.showCustomToast(context, "提交成功");
                                    finish();
                                }
                            }

                            @Override
                            public void onHttpFailure(int errorCode, String msg) {

                            }
                        });
                    } else {
                        Utils.showCustomToast(context, "密码不同，请重新输入");
                    }
                } else {
                    Utils.showCustomToast(context, "验证码错误");
                }

            }

        }
    }


    /**
     * Created as a field on the main thread, so handleMessage runs there and may update the
     * button. The first tick shows 59s; after the 61st tick, about 60 s after the send, s reaches
     * -1 and the button is reset.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                s--;

                btn_login_code1.setText(s + "s后重发");
                // At -1 the label is replaced at once, so "-1s" is never seen; state returns to 0
                // so a new code can be requested.
                if (s == -1) {
                    state = 0;
                    btn_login_code1.setText("获取验证码");
                    btn_login_code1.setFocusable(true);
                    // Stops the ticks; the next send builds a new Timer and task.
                    timer.cancel();
                }
            }

        }
    };

    /**
     * 发送验证码
     *
     * @param code 验证码
     */
    private void sendCode(int code) {

        // Posts the trimmed phone, the code as decimal text and a fixed app_code.
        RequestParams params = new RequestParams();
        params.addFormDataPart("mobile_number", regist_phone.getText().toString().trim());
        params.addFormDataPart("verification_code", code + "");
        params.addFormDataPart("app_code", "yunzhixin");

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/user/getVer", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "55注册返回码onSuccess: " + status);
                Log.e("haha", "66注册返回onSuccess: " + s);
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

}
