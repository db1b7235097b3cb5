/*
 * Handles sign-in. The phone and password fields start filled from SharedPreferences, and the
 * password is filtered to letters and digits as it is typed. On the login button the typed values
 * are saved, the password is MD5-hashed, and it is posted with the phone and the device IMEI to
 * the login endpoint. A server code of 0 copies the returned profile into Constants statics and
 * SharedPreferences, then opens MainActivity and finishes; code 1 opens EquipmentActivity. The
 * StrPhone preference key carries the typed phone into every other screen reached from here. On
 * start it also requests permissions and may insert a fixed contact into the device address book.
 */
package com.elnemex.huibao.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.FriendSearchList;
import com.elnemex.huibao.utils.GetPhoneAndName;
import com.elnemex.huibao.utils.MD5Utils;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private EditText ed_phone, ed_password;
    private Button btn_login;
    private TextView tv_miss, tv_find;//忘记密码
    private TextView photograph, albums, tv_cancle;
    private TextView tv_regist;//注册
    private PopupWindow popWindow;
    private LinearLayout main_pic, lin_login;//登录
    /**
     * Read from the owerPhone and owerPwd keys at start. Each login click overwrites those keys
     * with what was typed, so the next launch shows the last attempt, successful or not.
     */
    private String owerPhone, owerPwd;//登录手机号和密码
    /**
     * Profile values parsed from the login reply's obj field. Each becomes an empty string
     * (xmpp_port becomes -1) when its key is missing or JSON null, and is then copied to Constants
     * and preferences.
     */
    private String session;
    private String real_name, Idcard;//真实姓名
    private String pic_url;
    private String nickname;
    private String displayname;
    private String xmpp_ip;
    private int xmpp_port;
    private String sex;
    private String company_telephone;
    private String user_id;
    /**
     * Ends true only when the contact list is non-empty and no entry in it has the fixed number.
     */
    private boolean savePhone;
    private ImageView iv_eye;
    /**
     * Whether the password is currently shown as plain text; iv_eye flips it and swaps between the
     * eye and eye1 icons.
     */
    private boolean isChecked;//默认false
    /**
     * Address book entries, used only to decide whether the fixed number is already saved.
     */
    private List<FriendSearchList> phoneAndName;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // requestPermissions returns at once, so initView, including its contact read and possible
        // insert, runs before the user answers any permission dialog.
        initPremiss();//初始化权限
        initView();//初始化主页面View
    }

    //初始化权限
    public void initPremiss() {
        // submit refuses to log in on API 23+ without READ_PHONE_STATE and sends the IMEI when it
        // has it. Request code 120 is shared with the storage and camera request below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 120);
        }
        // On API 23+ the storage and camera request is made only when none of the three is
        // granted; if any one of them already is, nothing is asked here.
        if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 120);
        }
    }

    //初始化主页面
    public void initView() {
        ed_phone = (EditText) findViewById(R.id.login_phone);
        ed_password = (EditText) findViewById(R.id.login_password_login);
        //输入密码时只保留字母和数字
        ed_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("监听重写密码====", "====");
                // The whole field text is filtered, not just the inserted part, so pasted text is
                // cleaned too.
                String editable = ed_password.getText().toString();
                String str = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(str);
                // Removes every character outside a-z, A-Z and 0-9 and trims, e.g. typing ab#1
                // leaves ab1. setText fires this listener again, but the text then already equals
                // its filtered form, so the comparison ends the repeat.
                String trim = p.matcher(editable).replaceAll("").trim();
                if (!editable.equals(trim)) {
                    ed_password.setText(trim);
                    // Moves the cursor to the end after the replacement, so further typing
                    // continues after the kept characters.
                    ed_password.setSelection(trim.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_login = (Button) findViewById(R.id.btn_login);//登录
        tv_miss = (TextView) findViewById(R.id.tv_miss);//忘记密码
        tv_regist = (TextView) findViewById(R.id.tv_regist);//注册
        lin_login = (LinearLayout) findViewById(R.id.lin_login);//登录
        btn_login.setOnClickListener(btn_click);
        tv_miss.setOnClickListener(btn_click);
        tv_regist.setOnClickListener(btn_click);

        iv_eye= (ImageView) findViewById(R.id.iv_eye);//显示密码
        iv_eye.setOnClickListener(btn_click);
        // Starts masked; this is the same input type iv_eye restores, which matches isChecked
        // starting false.
        ed_password.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);

        //SharedPreferences中获取已经保存过的手机号和密码
        owerPhone = sharedPreferences.getString("owerPhone", null);
        owerPwd = sharedPreferences.getString("owerPwd", null);
        ed_phone.setText(owerPhone);
        ed_password.setText(owerPwd);

        //通讯录中保存云之信，首先判断是否存在于通讯录
        phoneAndName = new ArrayList<>();
        phoneAndName.clear();
        // The fresh list is replaced at once by the helper's result, which may be null; the null
        // check below covers that case.
        phoneAndName = GetPhoneAndName.getPhoneAndName(context);
        if (phoneAndName != null) {
            // savePhone is set true on each pass and false on a match, after which return leaves
            // initView entirely. With an empty list the loop never runs, savePhone keeps its false
            // default, and no contact is added.
            for (int i = 0; i < phoneAndName.size(); i++) {
                savePhone = true;
                if(phoneAndName.get(i).getNumber().equals("4000000000")) {
                    savePhone = false;
                    return;
                }
            }
            Log.e("phoneAndName=====",savePhone+"");
            if (savePhone) {
                savePhoneDate();
            }
        }
    }

    //保存通讯录数据
    private void savePhoneDate() {
        // Inserts the contact without checking; initView has already decided that the number is
        // missing.
        String name = "云之信";
        String phoneNumber = "4000000000";
        addContact(name,phoneNumber);
    }

    /**
     * 添加一个新联系人
     *
     * @param name        联系人姓名
     * @param phoneNumber 联系人电话
     */
    public void addContact(String name, String phoneNumber) {
        // 创建一个空的ContentValues
        ContentValues values = new ContentValues();
        // 向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The empty insert creates a raw contact row, and parseId takes the trailing id from the
        // returned URI, e.g. a URI ending in /57 gives 57. All three data rows below point to that
        // id.
        long rawContactId = ContentUris.parseId(rawContactUri);
        // values is reused for each row, so it is cleared before every data insert to keep keys
        // from the previous row out of the next one.
        values.clear();// 清空
        values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);// 设置内容类型
        values.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, name);// 向联系人URI添加联系人名字
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);// 向联系人姓名表加数据
        values.clear();// 清空
        values.put(Phone.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, phoneNumber);// 向联系人电话号码URI添加电话号码
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);// 设置联系人的电话类别为手机类别
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);// 向联系人电话号码表加数据
        values.clear();// 清空
        values.put(Email.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        // The email row is stored with an empty address and the work type.
        values.put(Email.DATA, "");
        values.put(Email.TYPE, Email.TYPE_WORK);// 向联系人Email URI添加Email数据
        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);// 向联系人Email表加数据
        Toast.makeText(LoginActivity.this, "联系人数据添加成功", Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * popupwindow的点击事件
     */
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both menu choices save the trimmed phone under StrPhone before switching, so the
            // next screen can prefill it. Every branch dismisses the popup first.
            switch (v.getId()) {
                case R.id.photograph://找回密码
                    popWindow.dismiss();
                    //切换页面，并保存当前输入的手机号
                    String StrPhone = ed_phone.getText().toString().trim();
                    editor.putString("StrPhone", StrPhone);
                    // commit writes synchronously, so the key is stored before the next activity
                    // starts and reads it.
                    editor.commit();
                    turnToActivity(FindPwdActivity.class);
                    break;
                case R.id.albums: //验证码登录
                    popWindow.dismiss();
                    //切换页面，并保存当前输入的手机号
                    String StrPhone1 = ed_phone.getText().toString().trim();
                    editor.putString("StrPhone", StrPhone1);
                    editor.commit();
                    turnToActivity(MessageLoginActivity.class);
                    break;
                case R.id.tv_cancle://取消
                    popWindow.dismiss();
                    break;
                case R.id.rl_dismiss://点击隐藏显示的View
                    popWindow.dismiss();
                    break;
            }
        }
    };


    /**
     * 点击事件
     */
    View.OnClickListener btn_click = new View.OnClickListener() {
        // Fields of this listener, reassigned on each login click.
        private String tv_phone, tv_pwd;
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login://登录
                    // The phone is taken untrimmed; the password has already been reduced to
                    // letters and digits by the text listener.
                    tv_phone = ed_phone.getText().toString();
                    tv_pwd = ed_password.getText().toString();
                    //保存输入的手机号和密码
                    editor.putString("owerPhone",tv_phone);
                    editor.putString("owerPwd",tv_pwd);
                    editor.commit();
                    submit(tv_phone,tv_pwd);
                    break;
                case R.id.tv_miss://显示找回密码
                    showPopupWindow();
                    break;
                case R.id.tv_regist://再次注册
                    // Same StrPhone handoff as the popup choices, here for the register screen.
                    String StrPhone = ed_phone.getText().toString().trim();
                    editor.putString("StrPhone", StrPhone);
                    editor.commit();
                    turnToActivity(RegisterActivity.class);
                    break;
                case R.id.iv_eye:
                    if (!isChecked) {
                        // Showing sets only the visible-password variation; hiding restores the
                        // variation plus TYPE_CLASS_TEXT, the same type set in initView.
                        ed_password.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        isChecked = true;
                        iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye1));
                    } else {
                        Log.e("isChecked====", isChecked+"");
                        ed_password.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
                        isChecked = false;
                        iv_eye.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    }
                    break;
            }
        }
    };

    /**
     * 显示找回密码方式的popupwindow
     */
    private void showPopupWindow() {
        // The popup and its listeners are built on the first call only and then reused; later
        // calls just reapply the settings and show it centred over lin_login.
        if (popWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_select_photo, null);
            // Sized to fill the screen, so the rl_dismiss area around the options can catch taps
            // and close it through viewClick.
            popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        //如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //去除软键盘对popuWindow的影响
        popWindow.showAtLocation(lin_login, Gravity.CENTER, 0, 0);

    }

    /**
     * popuwindow的初始化
     */
    private void initPop(View view) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // The shared layout's items are relabelled for this screen: photograph becomes find
        // password and albums becomes code login, matching the cases in viewClick.
        photograph.setText("找回密码");
        albums.setText("验证码登录");
        tv_cancle.setText("取消");
        View rl_dismiss = view.findViewById(R.id.rl_dismiss);
        rl_dismiss.setOnClickListener(viewClick);
        photograph.setOnClickListener(viewClick);
        albums.setOnClickListener(viewClick);
        tv_cancle.setOnClickListener(viewClick);
    }
    /**
     * 输入密码判断是否有误点击登录按钮联网验证
     */
    public void submit(final String phone, final String password) {
        // The raw strings are tested, so a phone made only of spaces passes this check.
        if (phone.equals("") || password.equals("")) {
            Toast.makeText(context, "手机号密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
            p.matcher(phone);
                // 判断手机权限
                if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    String updatacontent = "读取手机状态权限可能被禁止。在手机的设置->应用->云之信->权限管理->读取手机状态->设为允许";
                    AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                    // The window is filled after show(), since AlertDialog installs its own layout
                    // when it is first shown and would replace content set earlier.
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    //设置内容
                    window.setContentView(R.layout.dialog_updatacontent);
                    //初始化控件
                    TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
                    tv_title.setText("权限提示");
                    TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_message);
                    tv_content.setText(updatacontent);
                } else {
                    //开始联网登录
                    Log.e("pass====", "submit===");
                    /**
                     * 密码进行MD5加密
                     */
                    final String md5Password = MD5Utils.md5(password);
                    Log.e("md5Password====", "submit====");
                    RequestParams requestParams = new RequestParams();
                    requestParams.addFormDataPart("loginname", phone);
                    requestParams.addFormDataPart("password", md5Password);

                    String IMEI = AppUtils.getPhoneIMEI(context);
                    // The IMEI is sent with every login and also stored under the imei key on
                    // success.
                    requestParams.addFormDataPart("imei", IMEI);
                    String loginUrl = "https://hb.example:81/user/login";
                    MyOkHttpRequest.getOkHttpPost(context, loginUrl, requestParams, new MyOkHttpRequest.OkHttpRequestCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String data, int code) {
                            Log.e("haha", "555onSuccess: =====");
                            Log.e("haha", "666onSuccess: " + code);
                            // Code 0 is handled as success with the profile in obj, and code 1
                            // leads to device verification. Any other code, and any call to
                            // onHttpFailure, leaves the screen as it is with no message.
                            if (code == 0) {
                                try {
                                    //解析json串
                                    JSONObject resultJson = new JSONObject(data);
                                    // obj is read as a string and parsed again; getString turns a
                                    // nested object into its JSON text, so this works whether obj
                                    // arrives as an object or as a string holding one.
                                    String jsonObj = resultJson.getString("obj");
                                    JSONObject jsonObject = new JSONObject(jsonObj);
                                    //JSONObject的isNull(String key) 方法来判断一个key对应的value是否是null~~~
                                    if (jsonObject.isNull("session")) {
                                        session = "";
                                    } else {
                                        session = jsonObject.getString("session");
                                    }

                                    if (jsonObject.isNull("userID")) {
                                        user_id = "";
                                    } else {
                                        user_id = jsonObject.getString("userID");
                                    }
                                    if (jsonObject.isNull("real_name")) {
                                        real_name = "";
                                    } else {
                                        real_name = jsonObject.getString("real_name");
                                    }
                                    if (jsonObject.isNull("pic_url")) {
                                        pic_url = "";
                                    } else {
                                        pic_url = jsonObject.getString("pic_url");
                                    }
                                    if (jsonObject.isNull("idcard")) {
                                        Idcard = "";
                                    } else {
                                        Log.e("==身======",""+jsonObject.getString("idcard"));
                                        Idcard = jsonObject.getString("idcard");
                                    }
                                    if (jsonObject.isNull("displayname")) {
                                        displayname = "";
                                    } else {
                                        displayname = jsonObject.getString("displayname");
                                    }
                                    if (jsonObject.isNull("xmpp_ip")) {
                                        xmpp_ip = "";
                                    } else {
                                        xmpp_ip = jsonObject.getString("xmpp_ip");
                                    }
                                    if (jsonObject.isNull("xmpp_port")) {
                                        xmpp_port = -1;
                                    } else {
                                        // The port is read as text and parsed, e.g. "5222" gives
                                        // 5222; -1 marks a missing port.
                                        xmpp_port = Integer.valueOf(jsonObject.getString("xmpp_port"));
                                    }
                                    if (jsonObject.isNull("sex")) {
                                        sex = "";
                                    } else {
                                        sex = jsonObject.getString("sex");
                                    }
                                    if (jsonObject.isNull("company_telephone")) {
                                        company_telephone = "";
                                    } else {
                                        company_telephone = jsonObject.getString("company_telephone");
                                    }
                                    if (jsonObject.isNull("nickname")) {
                                        nickname = "";
                                    } else {
                                        nickname = jsonObject.getString("nickname");
                                    }
                                    MyApplication.getInstance().startService();
                                    // Constants keeps the session and profile as process-wide
                                    // statics for other screens, while the SharedPreferences
                                    // writes below keep them across restarts.
                                    Constants.COMPANY_PHONE = company_telephone;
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
                                    // sex "0" maps to female; any other value, including the empty
                                    // default for a missing key, maps to male.
                                    if (sex.equals("0")) {
                                        Constants.SEX = "女";
                                        editor.putString("SEX", "女");
                                    } else {
                                        Constants.SEX = "男";
                                        editor.putString("SEX", "男");
                                    }
                                    Log.e("Idcard====",""+Idcard);
                                    editor.putString("USER_NAME", real_name);
                                    editor.putString("IDCARD", Idcard);
                                    Constants.USER_NAME = real_name;

                                    //保存登录界面中输入的登录帐号密码
                                    editor.putString("phone", phone);
                                    editor.putString("password", md5Password);

                                    editor.putString("imei", AppUtils.getPhoneIMEI(context));
                                    editor.putString("phone", phone);
                                    editor.putString("session", session);
                                    editor.putString("user_id", user_id);
                                    editor.putString("real_name", real_name);
                                    editor.putString("pic_url", pic_url);
                                    editor.putString("displayname", displayname);
                                    editor.putString("xmpp_ip", xmpp_ip);
                                    editor.putInt("xmpp_port", xmpp_port);
                                    editor.putString("real_name", real_name);
                                    // landing is stored as a marker of a completed login.
                                    editor.putString("landing", "landing");
                                    // One commit writes every key queued since the last commit,
                                    // including SEX, USER_NAME and IDCARD above.
                                    editor.commit();
                                    Log.e("haha", "55onSuccess: " + Constants.XMPP_IP);
                                    Log.e("haha", "66onSuccess: " + Constants.XMPP_PORT);
                                    turnToActivity(MainActivity.class);
                                    // finish() removes the login screen, so Back from MainActivity
                                    // does not return to it.
                                    finish();
                                } catch (JSONException e) {
                                    // A parse error is only printed; the user stays on the login
                                    // screen with nothing shown.
                                    e.printStackTrace();
                                }
                            } else if (code == 1) {
                                //切换到当前验证设备页面
                                //切换页面，并保存当前输入的手机号
                                String StrPhone = ed_phone.getText().toString().trim();
                                editor.putString("StrPhone", StrPhone);
                                editor.commit();
                                turnToActivity(EquipmentActivity.class);
                            }
                        }

                        @Override
                        public void onHttpFailure(int errorCode, String msg) {

                        }
                    });
                }
            }
    }

}
