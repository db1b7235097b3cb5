/*
 * Lets the user invite a friend by phone number. The field may be pre-filled from the
 * contact_number extra, and the send button passes its trimmed text to getInvite. getInvite checks
 * the number, then posts it together with the current Constants.SESSION to the invite endpoint,
 * and clears the field once the server reports success. The back button hides the soft keyboard
 * before finishing.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputPhoneActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_note);
        context = this;
        initTopbar();
    }

     private KProgressHUD hud;
    private EditText edNote;
    private String getId;

    /**
     * 初始化topbar
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "邀请好友", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                // isActive() without a view argument reports whether the input method is active at
                // all; hiding through edNote's window token covers the whole window.
                boolean isOpen = imm.isActive();
                Log.e("isOpen====", "" + isOpen);
                if (isOpen) {
                    imm.hideSoftInputFromWindow(edNote.getWindowToken(), 0);
                }

                finish();
            }
        });
        TextView tvNote = (TextView) findViewById(R.id.tv_note);
        tvNote.setText("请输入邀请好友的手机号码:");
        String contact_number = getIntent().getStringExtra("contact_number");
        edNote = (EditText) findViewById(R.id.ed_note);
        // A missing extra (null) and an empty one both leave the field blank.
        if (contact_number !=null && !contact_number.equals("")) {
            edNote.setText(contact_number);
        }
        TextView tvPhoneSms = (TextView) findViewById(R.id.tv_sign_to);
        tvPhoneSms.setText("发  送");
      tvPhoneSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim removes only leading and trailing spaces; getInvite strips inner spaces,
                // but only for the format check.
                String StrEdNote = edNote.getText().toString().trim();
                getInvite(StrEdNote);
            }
        });


    }


    /**
     * Rejects empty input first, then checks the format on a copy with spaces removed. The pattern
     * needs exactly 11 digits: 1, then a digit from 3 to 9, then nine more, so a number starting
     * 12 or one of 10 digits is rejected. The value sent is the trimmed text as typed, spaces
     * included.
     */
    private void getInvite(String friend_phone) {
        if (friend_phone.equals("")) {
            Toast.makeText(this, "请先输入电话号码", Toast.LENGTH_SHORT).show();
        }else {
            //判断手机号码格式
            Pattern ph = Pattern
                    .compile("^[1][3-9][0-9]{9}$");
            Matcher m1 = ph.matcher(friend_phone
                    .replace(" ", ""));
            if (!m1.matches()) {
                Toast.makeText(context,
                        "手机格式不正确",
                        Toast.LENGTH_SHORT)
                        .show();
            }
            else if (friend_phone.equals("")) {
                Toast.makeText(this, "请先输入电话号码", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams();
                params.addFormDataPart("session", Constants.SESSION);
                params.addFormDataPart("friend_phone", friend_phone);
                MyOkHttpRequest.getOkHttpPost(this, "https://api.example:81/friend/invite", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(String s, int errorCode) {
                        // Only errorCode 0 shows the sent toast and clears the field; other codes
                        // and HTTP failures show nothing here.
                        if (errorCode == 0) {
                            Toast.makeText(InputPhoneActivity.this, "信息已发送", Toast.LENGTH_SHORT).show();
                            edNote.setText("");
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
