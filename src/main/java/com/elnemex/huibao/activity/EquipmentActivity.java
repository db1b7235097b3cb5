/*
 * Runs the change-device screen. It checks an 11-digit phone number and makes a four-digit code on
 * the device. It saves the code with the number in the "code" preferences, posts both to getVer
 * and starts a one-minute resend countdown. On submit, the typed number and code must match that
 * saved pair; a match posts changeDevice, and status 0 from it triggers the login post, whose
 * profile fields are copied into Constants and the editor before MainActivity opens. onClick and
 * mHandler share state, s and timer, and state blocks a new code until the countdown ends.
 */
package com.elnemex.huibao.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.Utils;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "MessageLoginActivity";
    private PopupWindow popWindow;

    private TextView photograph;
    private TextView albums;
    private EditText EdRegistPhone;
    private TextView tv_cancle;
    private String real_name;
    private String user_id;
    private String sex;
    private String Idcard;
    private String session;
    private String pic_url;
    private String displayname;
    private String xmpp_ip;
    private int xmpp_port;
    private String company_telephone;
    private String nickname;
    /**
     * Zero means a new code may be requested. onClick sets it to 1 and mHandler sets it back to 0
     * when the countdown ends, so taps during the countdown do nothing.
     */
    private int state = 0;
    /**
     * Seconds left in the resend countdown. It is reset to 60 for each new code and lowered by one
     * on each timer tick.
     */
    private int s = 60;
    private Timer timer = new Timer();
    private TextView tv_regist;
    /**
     * The last generated code, from 1000 to 9999 once set. The value checked at submit is read
     * back from preferences, not from this field.
     */
    private int code = 0;
    private EditText regist_phone;
    private String owerPhone;
    private String owerPwd;
    private TextView tv_yanzheng;
    private Button btn_login_code1;
    private TextView tv_miss;

    private LinearLayout lin_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_trade);
        initTopbar();
        initData();
    }

    /**
     * 初始化顶部导航条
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
        initLiwyTop("", "换设备", " ");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);//接受验证码
        btn_login_code1 = (Button) findViewById(R.id.btn_login_code1);//获取验证码
        btn_login_code1.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);//提交验证码

        regist_phone = (EditText) findViewById(R.id.regist_phone);
        EdRegistPhone = (EditText) findViewById(R.id.ed_regist_phone);
        String StrPhone = sharedPreferences.getString("StrPhone", "");
        if (!StrPhone.equals("")) {
            EdRegistPhone.setText(StrPhone);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_code1:
                if (EdRegistPhone.getText().toString().trim().equals("")) {
                    Utils.showCustomToast(context, "手机号不能为空");
                    return;
                }
                // Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine
                // more. So 13812345678 passes and 12812345678 fails. Matching runs on the text
                // with all spaces removed.
                Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
                Matcher m1 = ph.matcher(EdRegistPhone.getText().toString().trim().replace(" ", ""));
                if (!m1.matches()) {
                    Utils.showCustomToast(context, "手机格式不正确");
                    return;
                }
                // While a countdown runs, state is 1, so this block is skipped and no second code
                // is made or sent.
                if (state == 0) {
                    // 获取验证码后对手机、验证码进行储存
                    state = 1;
                    //随机产生四位验证码
                    code = 1000 + new SecureRandom().nextInt(9000);
                    // The code and phone are committed before sending, so getLogin can read them
                    // back when the user submits, even if this activity has been recreated in
                    // between.
                    SharedPreferences sp = getSharedPreferences("code", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("code", code);
                    edit.putString("phone", EdRegistPhone.getText().toString().trim());
                    edit.commit();
                    sendCode(code);
                    btn_login_code1.setText("60s后重发");
                    s = 60;
                    // setFocusable(false) only affects focus and the click listener stays
                    // attached; the state flag is what stops a repeat request.
                    btn_login_code1.setFocusable(false);
                    // A fresh Timer is needed because mHandler cancels the previous one, and a
                    // cancelled Timer cannot schedule new tasks.
                    timer = new Timer();
                    mTask = new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(1);
                        }
                    };
                    // The first tick fires at once and then one fires every second. Each tick only
                    // posts message 1, because the TimerTask runs on the timer's own thread and
                    // the button must be changed on the main thread through mHandler.
                    timer.schedule(mTask, 0, 1000);
                }
                break;
            case R.id.btn_submit://登录
                getLogin();
                break;
            default:
                break;
        }
    }


    //登录按钮的处理逻辑
    private void getLogin() {
        // Validates the phone number again. It then requires that the number equals the one saved
        // when the code was requested and that the typed code equals the saved code; each failed
        // check shows a toast and stops.
        FinalDb.create(context);
        if (EdRegistPhone.getText().toString().trim().equals("")) {//手机号输入
            Utils.showCustomToast(context, "手机号不能为空");
            return;
        } else {
            Pattern ph = Pattern.compile("^[1][3-9][0-9]{9}$");
            Matcher m1 = ph.matcher(EdRegistPhone.getText().toString().trim().replace(" ", ""));
            if (!m1.matches()) {
                Utils.showCustomToast(context, "手机格式不正确");
                return;
            } else {
                SharedPreferences sp = getSharedPreferences("code", MODE_PRIVATE);
                String phoneStr = sp.getString("phone", "");
                // Compares the trimmed text with the trimmed number saved at request time.
                // Changing the phone after asking for a code therefore gives the mismatch toast.
                if (phoneStr.equals(EdRegistPhone.getText().toString().trim())) {//验证收信人发信人是否相同
                    if (regist_phone.getText().toString().trim().equals("")) {//验证码输入
                        Utils.showCustomToast(context, "验证码不能为空");
                    } else {
                        int intCode = sp.getInt("code", 0);
                        // The comparison is on text: the input must equal the decimal form of the
                        // saved int exactly, so for a saved 5321 only "5321" matches.
                        if (regist_phone.getText().toString().trim().equals("" + intCode)) {
                            //验证成功，让用户登录
                            RequestParams params = new RequestParams();
                            String phone = EdRegistPhone.getText().toString().trim();
                            params.addFormDataPart("loginname", phone);
                            params.addFormDataPart("imei", (AppUtils.getPhoneIMEI(context)));
                            // Posts the phone and this device's IMEI to changeDevice. Only status
                            // 0 from it leads to getLoginSubmit; any other status or a failure
                            // leaves the user on this screen with no message.
                            MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/user/changeDevice", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String response, int status) {
                                    if (status == 0) {
                                        getLoginSubmit();
                                    }
                                }

                                @Override
                                public void onHttpFailure(int errorCode, String msg) {

                                }
                            });


                        } else {
                            Utils.showCustomToast(context, "验证码错误");
                        }
                    }
                } else {
                    Utils.showCustomToast(context, "两次手机输入的不相同");
                }

            }
        }
    }

    /**
     * Posts the same phone and IMEI to login. On status 0 it reads the profile, publishes it to
     * Constants and the editor, then opens MainActivity and finishes, so Back does not return
     * here.
     */
    private void getLoginSubmit() {
        RequestParams params = new RequestParams();
        String phone = EdRegistPhone.getText().toString().trim();
        params.addFormDataPart("loginname", phone);
        params.addFormDataPart("imei", (AppUtils.getPhoneIMEI(context)));
        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/user/login", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    if (status == 0) {
                        JSONObject jsonobject = new JSONObject(response);
                        // "obj" is read as a string and parsed again, which works whether the
                        // server sends a nested object or JSON text in a string.
                        JSONObject object = new JSONObject(jsonobject.getString("obj"));
                        // Each field follows the same rule: a missing key or a JSON null becomes
                        // an empty string, so later calls such as sex.equals never see a Java
                        // null.
                        if (object.isNull("session")) {
                            session = "";
                        } else {
                            session = object.getString("session");
                        }

                        if (object.isNull("company_telephone")) {
                            company_telephone = "";
                        } else {
                            company_telephone = object.getString("company_telephone");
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
                            Log.e("==身======", "" + object.getString("idcard"));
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
                        // The port is the only field with a numeric default. -1 marks it absent;
                        // otherwise its string form is parsed, so "5222" gives 5222.
                        if (object.isNull("xmpp_port")) {
                            xmpp_port = -1;
                        } else {
                            xmpp_port = Integer.valueOf(object.getString("xmpp_port"));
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

                        MyApplication.getInstance().startService();
                        Constants.SESSION = session;
                        Constants.PHONE = phone;
                        Constants.USER_ID = user_id;
                        Constants.PIC_URL = pic_url;
                        Constants.XMPP_IP = xmpp_ip;
                        Constants.XMPP_PORT = xmpp_port;
                        Constants.USER_NAME = real_name;
                        // Constants.DISPLAYNAME gets the nickname, while the "displayname"
                        // preference below stores the displayname field; the two values can
                        // differ.
                        Constants.DISPLAYNAME = nickname;
                        Constants.IDCARD = Idcard;
                        Constants.COMPANY_PHONE = company_telephone;
                        // Only "0" maps to female. Any other value, including the empty string
                        // from a null sex, maps to male.
                        if (sex.equals("0")) {
                            Constants.SEX = "女";
                            editor.putString("SEX", "女");
                        } else {
                            Constants.SEX = "男";
                            editor.putString("SEX", "男");
                        }
                        Log.e("Idcard====", "" + Idcard);
                        editor.putString("USER_NAME", real_name);
                        editor.putString("IDCARD", Idcard);
                        Constants.USER_NAME = real_name;
                        editor.putString("imei", (AppUtils.getPhoneIMEI(context)));
                        editor.putString("phone", phone);
                        editor.putString("session", session);
                        editor.putString("user_id", user_id);
                        editor.putString("real_name", real_name);
                        editor.putString("pic_url", pic_url);
                        editor.putString("displayname", displayname);
                        editor.putString("xmpp_ip", xmpp_ip);
                        editor.putInt("xmpp_port", xmpp_port);
                        editor.putString("real_name", real_name);
                        // The "landing" entry is written only on this successful path. commit
                        // writes all these entries synchronously before the next screen opens.
                        editor.putString("landing", "landing");
                        editor.commit();
                        Log.e("haha", "55onSuccess: " + Constants.XMPP_IP);
                        Log.e("haha", "66onSuccess: " + Constants.XMPP_PORT);
                        turnToActivity(MainActivity.class);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }


    private TimerTask mTask;
    /**
     * The handler is created with the activity on the main thread, so it handles messages there
     * and can safely update the button.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Trace: the immediate first tick turns 60 into 59, so the label counts from 59s
                // down to 0s. The 61st tick, about 60 seconds after the request, reaches -1.
                s--;
                btn_login_code1.setText((s + "s后重发"));
                // At -1 the button and state are reset, and the timer is cancelled so no more
                // ticks arrive. The -1 label set just above is replaced at once.
                if (s == -1) {
                    state = 0;
                    btn_login_code1.setText(("获取验证码"));
                    btn_login_code1.setFocusable(true);
                    timer.cancel();
                }
            }
        }
    };

    //发送验证码
    private void sendCode(int code) {
        // Sends the phone, the locally made code and a fixed app_code to getVer. The response is
        // only logged, so the saved code stays usable at submit whatever the server answers.
        RequestParams params = new RequestParams();
        params.addFormDataPart("mobile_number", EdRegistPhone.getText().toString().trim());
        params.addFormDataPart("verification_code", "" + code);
        params.addFormDataPart("app_code", "yunzhixin");
        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/user/getVer", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int status) {
                Log.e("haha", "55注册返回码onSuccess: " + status);
                Log.e("haha", "66注册返回onSuccess: " + response);

            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });


    }
}
