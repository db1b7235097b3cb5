/*
 * Runs the invoice-request screen. On create it asks the server for the largest amount that can be
 * invoiced, which is stored in dbMax and shown as the amount hint, and for the last submission,
 * which fills the form. Submitting first checks dbMax, then checks that no field is empty, then
 * checks that the amount lies between 500 and 1000. Only then does uploadDate post the form. A
 * reply with status 0 clears the inputs and opens SettingRecord, the same screen the apply link
 * opens.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingClock extends BaseActivity implements View.OnClickListener {
    private EditText edRise, edRecipient, edPhone, edMone, edEmail, edAddress;
    /**
     * Holds the largest invoiceable amount from the last receipt/max reply. It stays 0 until a
     * reply arrives, and the submit check treats 0 as no amount available.
     */
    private double dbMax;
    private Context context;
    private String TAG = "SettingClock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        context = this;
        init();
        initTopbar();
        ReceiptAMax();
        ReShow();
    }


    //获取待开金额
    private void ReceiptAMax() {
        // Posts only the session. On status 0 the max string, for example 800, becomes both the
        // amount hint and dbMax. An HTTP failure leaves both unchanged.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/receipt/max", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                //请求成功返回的数据
                if (statusCode == 0) {
                    Log.e("可开金额==", "onSuccess:======= " + s.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(s.toString());
                        String max = jsonObject.getString("max");
                        Log.e("可开金额==", "onSuccess:======= " + max.toString());
                        edMone.setHint("可开金额最高为：" + max + "元");
                        dbMax = Double.parseDouble(max);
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

    //获取最后一次提交回显
    private void ReShow() {
        // All seven strings are read before any field is set, so one missing key throws before
        // anything is filled. On success the six inputs show the last submission.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/receipt/ReShow", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                //请求成功返回的数据
                if (statusCode == 0) {
                    Log.e("最后一次提交回显(==", "onSuccess:======= " + s.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(s.toString());
                        JSONObject object = jsonObject.getJSONObject("obj");
                        String letterhead = object.getString("letterhead");
                        String address = object.getString("address");
                        String content = object.getString("content");
                        String money = object.getString("money");
                        String person = object.getString("person");
                        String phone = object.getString("phone");
                        String email = object.getString("email");
                        Log.e("最后一次提交回显(==", "onSuccess:===email==== " + email.toString());
                        edRise.setText(letterhead);
                        edRecipient.setText(person);
                        edPhone.setText(phone);
                        // Setting the amount text fires the field's watcher, which asks for the
                        // max again.
                        edMone.setText(money);
                        edAddress.setText(address);
                        edEmail.setText(email);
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


    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "发票申领", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                Log.e("isOpen====", "" + isOpen);
                if (isOpen) {
                    // Hides the keyboard through a form field's window token before finishing, so
                    // it does not stay open over the previous screen.
                    imm.hideSoftInputFromWindow(edRise.getWindowToken(), 0);//强制隐藏键盘
                }
                finish();
            }
        });
    }

    private void init() {
        findViewById(R.id.tv_apply).setOnClickListener(this);
        findViewById(R.id.rl_submit).setOnClickListener(this);
        edRise = (EditText) findViewById(R.id.ed_rise);
        edRecipient = (EditText) findViewById(R.id.ed_recipient);
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edMone = (EditText) findViewById(R.id.ed_mone);
        edAddress = (EditText) findViewById(R.id.ed_address);
        edEmail = (EditText) findViewById(R.id.ed_email);

        // beforeTextChanged requests the max again on every change to the amount field. That
        // includes the setText calls in ReShow and after a successful submit, so dbMax follows the
        // server while the user types.
        edMone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ReceiptAMax();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                Intent itInformation = new Intent(SettingClock.this, SettingRecord.class);    //申领记录
                startActivity(itInformation);
                break;
            case R.id.rl_submit:    //发票提交
                // dbMax is checked before the form. A value of 0 (or no reply yet) stops here, as
                // does anything under 500; for example, 320 shows the under-500 message.
                // SubmitDate runs only when dbMax is 500 or more.
                if (dbMax == 0) {
                    Toast.makeText(this, "目前已无可开金额", Toast.LENGTH_SHORT).show();
                    return;
                } else if (dbMax < 500) {
                    Toast.makeText(this, "目前可开金额不足500元", Toast.LENGTH_SHORT).show();
                    return;
                }
                SubmitDate();
                break;
            default:
                break;
        }
    }

    private void SubmitDate() {
        String strRise = edRise.getText().toString().trim();
        String strRecipient = edRecipient.getText().toString().trim();
        String strPhone = edPhone.getText().toString().trim();
        String strMone = edMone.getText().toString().trim();
        String stremail = edEmail.getText().toString().trim();
        String strAddress = edAddress.getText().toString().trim();

        // Fields are checked in form order, and only the first empty one is reported.
        if (strRise.equals("") || strRise == null) {
            Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
        } else if (strRecipient.equals("") || strRecipient == null) {
            Toast.makeText(this, "请输入收件人", Toast.LENGTH_SHORT).show();
        } else if (strPhone.equals("") || strPhone == null) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
        } else if (strMone.equals("") || strMone == null) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
        } else if (stremail.equals("") || stremail == null) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
        } else if (strAddress.equals("") || strAddress == null) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
        } else {
            // The amount is parsed only after every field has passed the empty check.
            double dbMone = Double.parseDouble(strMone);
            // Both bounds are inclusive: 500 and 1000 pass, while 499.9 and 1000.5 are rejected.
            if (dbMone < 500 || dbMone > 1000) {
                Toast.makeText(this, "输入金额必须大于500元，且小于1000元", Toast.LENGTH_SHORT).show();
            } else {
                uploadDate(strRise, strRecipient, strPhone, strMone, strAddress, stremail);
            }
        }
    }

    private void uploadDate(String strRise, String strRecipient, String strPhone, String strMone, String strAddress, String stremail) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        // content is always the fixed value shown, whatever the input. money is sent as the
        // trimmed text, not the parsed number.
        params.addFormDataPart("content", "充值");
        params.addFormDataPart("money", strMone);
        params.addFormDataPart("person", strRecipient);
        params.addFormDataPart("phone", strPhone);
        params.addFormDataPart("email", stremail);
        params.addFormDataPart("letterhead", strRise);
        params.addFormDataPart("address", strAddress);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/receipt/apply", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                //请求成功返回的数据
                if (statusCode == 0) {
                    Log.e("发票申领==", "onSuccess:======= " + s.toString());
                    edRise.setText("");
                    edRecipient.setText("");
                    edPhone.setText("");
                    // Clearing the amount also fires its watcher, so the max and hint are fetched
                    // again after a submit.
                    edMone.setText("");
                    edEmail.setText("");
                    edAddress.setText("");
                    Toast.makeText(SettingClock.this, "提交成功", Toast.LENGTH_SHORT).show();
                    Intent itInformation = new Intent(SettingClock.this, SettingRecord.class);    //申领记录
                    startActivity(itInformation);
                } else {
                    Toast.makeText(SettingClock.this, "提交失败，请重新提交", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }

        });
    }

}
