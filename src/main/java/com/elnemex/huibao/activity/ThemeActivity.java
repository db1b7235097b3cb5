/*
 * Lets the user edit a meeting's theme text and upload it. The meeting id and the current theme
 * come from the launching intent. The edit box is multi-line, is filtered on every change, and is
 * prefilled unless the current theme is the placeholder 暂无主题. Tapping tv_sign_to posts the trimmed
 * text, and a state-0 reply returns to MainActivity. Whenever the screen is destroyed it stores
 * updateMeet = 2 through the inherited preferences editor.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

/**
 * 惠宝我的会议里 的修改主题
 */
public class ThemeActivity extends BaseActivity {

    private EditText edNote;
    private String MeetChange;
    private String meeting_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_theme);
        context = this;
        initTopbar();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written on every destroy, whether or not a submit succeeded.
        editor.putInt("updateMeet",2);
        editor.commit();
    }
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "修改主题", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Both extras are kept as fields: meeting_id is sent with the upload, and MeetChange seeds
        // the edit box.
        MeetChange = intent.getStringExtra("MeetChange");
        meeting_id = intent.getStringExtra("meeting_id");
        edNote = (EditText) findViewById(R.id.ed_note);
        // The text class plus the multi-line flag, top gravity and no horizontal scrolling make
        // long notes wrap over several lines, starting at the top.
        edNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edNote.setGravity(Gravity.TOP);
        edNote.setSingleLine(false);
        edNote.setHorizontallyScrolling(false);
        edNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole text rather than the changed span and runs it through
                // Edinpute.stringFilter; the text is replaced only when the filter alters it.
                String editable = edNote.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    // setText re-enters this watcher; the equality check ends the loop once the
                    // filter returns the text unchanged. The cursor then moves to the end, even if
                    // the edit was in the middle.
                    edNote.setText(str);
                    //设置新的光标所在位置
                    edNote.setSelection(str.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
      // The placeholder value leaves the box empty instead of prefilled.
      if(!MeetChange.equals("暂无主题")){
            edNote.setText(MeetChange);
        }
        findViewById(R.id.tv_sign_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so leading and trailing spaces are not sent; an empty
                // string is still submitted.
                String StrEdNote=edNote.getText().toString().trim();
                submit(StrEdNote);

            }
        });
    }

    //提交修改  将其上传服务器
    private void submit(String StrEdNote) {
        RequestParams params=new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        Log.e("Meeting_Id====","====="+meeting_id);
        params.addFormDataPart("meeting_id",meeting_id);
        params.addFormDataPart("remark",StrEdNote);
        // From this screen, type is always sent as 1.
        params.addFormDataPart("type","1");
        MyOkHttpRequest.getOkHttpPost(context,
                "https://api.example:81/meeting/upLoadMeetingRemark",
                params,
                new MyOkHttpRequest.OkHttpRequestCallBack() {
                    @Override
                    public void onStart() {

                    }
                    @Override

                    public void onSuccess(String s,int state) {
                        // The success path moves on to MainActivity and closes this screen;
                        // non-zero states show nothing and leave the user here.
                        if(state==0){
                            Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                            turnToActivity(MainActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String msg) {
                        Toast.makeText(context,"提交失败",Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
