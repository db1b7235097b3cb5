/*
 * Collects a feedback text, an email and a QQ number and posts them with a title kept in the
 * "Problem" preferences. A counter shows how many of the 400 allowed characters remain. Tapping
 * the title row opens ProblemActivity, which stores the chosen title under "Tatil". onRestart
 * reads it back when this screen returns. Submitting requires a non-empty QQ number, and success
 * clears the content field.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

/**
 *  意见反馈
 */
public class OpinionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_numble;
    private EditText ed_content;
    private EditText ed_email;
    private EditText ed_qq;
    private TextView tv_title_content;
    private Button btn;
    private Button back;
    /**
     * Maximum content length, used for the length filter, the initial counter and the remaining
     * count. The toast wording is a fixed literal, not derived from it.
     */
    private int number = 400;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_back_two);
        initTopbar();
        init();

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
                finish();
            }
        });
        initLiwyTop("", "意见反馈", " ");
    }
    private void init() {
        ed_content= (EditText) findViewById(R.id.ed_content);
        ed_email= (EditText) findViewById(R.id.ed_email);
        ed_qq= (EditText) findViewById(R.id.ed_qq);
        btn= (Button) findViewById(R.id.mysetting_btn);
        tv_numble= (TextView) findViewById(R.id.tv_numblev);
        tv_title_content= (TextView) findViewById(R.id.tv_title_content);
        btn.setOnClickListener(this);
        findViewById(R.id.rl_title).setOnClickListener(this);
        ed_content.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);  //设置多行输入模式
        // The LengthFilter also applies to text set in code, so the content never exceeds number
        // characters and the remaining count stays between 0 and 400.
        ed_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number)});  //最多输入number个字
        ed_content.setGravity(Gravity.TOP);  //设置提示信息在左上角
        ed_content.setSingleLine(false);
        ed_content.setHorizontallyScrolling(false);
        tv_numble.setText(number+"");
        // Shows the previously chosen title, or the default text when nothing has been stored
        // under "Tatil" yet.
        tv_title_content.setText(getSharedPreferences("Problem", MODE_PRIVATE).getString("Tatil", "黑屏,卡顿问题快速反馈"));


        ed_content.addTextChangedListener(new TextWatcher() {
            /**
             * @param s 原有的值
             * @param start 字符开始输入位置
             * @param count 输入框改变前字符数
             * @param after 输入框改变后字符数
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            /**
             * 输入框有变化时
             * @param s  原有的值
             * @param start 字符开始输入位置
             * @param before 输入框改变前字符数
             * @param count 输入框改变后字符数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("count===",count+"");
                Log.e("start===",start+"");
                // Example: 395 characters gives 400 - 395 = 5 shown; at 400 characters it shows 0
                // and raises the toast. Both branches set the same counter text.
                int endNumble=number-s.length();
                if (endNumble>0){
                    tv_numble.setText(endNumble+"");
                }else {
                    tv_numble.setText(endNumble+"");
                    Toast.makeText(OpinionActivity.this, "你已输入了400字", Toast.LENGTH_SHORT).show();
                }

                Log.e("before===",before+"");

            }
            /**
             * 输入框文本变化后调用
             * @param s 原有的值
             */
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.mysetting_btn:
                submit();
                break;
            case R.id.rl_title:
                // No result comes back from ProblemActivity; the chosen title travels through the
                // "Problem" preferences instead.
                Intent ithelp = new Intent(OpinionActivity.this, ProblemActivity.class);
                startActivity(ithelp);
                break;

        }

    }

    /**
     * onRestart runs when this activity comes back from a stopped state, such as after
     * ProblemActivity finishes, so the title row picks up a newly stored choice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences sp =  this.getSharedPreferences("Problem", MODE_PRIVATE);
        String Tatil = sp.getString("Tatil", "黑屏,卡顿问题快速反馈");
        tv_title_content.setText(Tatil);

    }

    /**
     * Only the QQ number is validated; empty content or email are still sent.
     */
    private void submit() {
        String strContent = ed_content.getText().toString().trim();
        String strEmail = ed_email.getText().toString().trim();
        String strqq = ed_qq.getText().toString().trim();
        //验证
        if (strqq.equals("")||strqq==null){
            Toast.makeText(this, "请输入qq号码，以便联系", Toast.LENGTH_SHORT).show();
        }else {
            EndSubmit(strContent,strEmail,strqq);

        }

    }

    /**
     * The title is read from preferences at send time rather than from the title TextView.
     */
    private void EndSubmit(String strContent,String strEmail,String strqq) {
        SharedPreferences sp =  this.getSharedPreferences("Problem", MODE_PRIVATE);
        String Tatil = sp.getString("Tatil", "黑屏,卡顿问题快速反馈");

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("email", strEmail);
        params.addFormDataPart("qq", strqq);
        params.addFormDataPart("mobile_number", "13800000000");
        params.addFormDataPart("title", Tatil);
        params.addFormDataPart("content", strContent);
        MyOkHttpRequest.getOkHttpPost(context, "https://server.example:81/receipt/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int flag) {
                Log.e("发票申领==", "onSuccess:======= " + response.toString());
                // Flag 0 clears only the content field, leaving email and QQ filled. Flag -1 shows
                // a failure toast, and other flags and HTTP failures show nothing.
                if (flag == 0) {
                    Toast.makeText(OpinionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    ed_content.setText("");
             }else if (flag==-1){
                    Toast.makeText(OpinionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }
}
