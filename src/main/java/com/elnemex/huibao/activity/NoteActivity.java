/*
 * Edits the memo (display note) for one friend. The friend id and current memo arrive as Intent
 * extras, and each edit is passed through Edinpute.stringFilter. On submit the trimmed memo is
 * posted to the friend memo endpoint with the session. When the reply has status 0, the memo is
 * saved under "tvNoteName" through the inherited editor and "newFriend" is set to 1 in its own
 * preferences file. The screen closes after any successful HTTP reply.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
 * 备注页面 ：改好友的备注
 */

public class NoteActivity extends BaseActivity {

    private EditText edNote;
    /**
     * The friend's id from the "getId" Intent extra; it is sent as "friend_id" with the memo.
     */
    private String getId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_note);
        context = NoteActivity.this;

        initTopbar();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "修改备注", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取intent传值的参数
        Intent intent = getIntent();
        // May be null when the extra is absent, which leaves the field empty.
        final String memo = intent.getStringExtra("memo");
        getId = intent.getStringExtra("getId");

        edNote = (EditText) findViewById(R.id.ed_note);
        edNote.setText(memo);

        edNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the whole text so pasted text is cleaned as well as typed text.
                String editable = edNote.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    // setText fires this watcher again until the filter leaves the text unchanged.
                    // The cursor is moved to the end because setText resets it.
                    edNote.setText(str);
                    //设置新的光标所在位置
                    edNote.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.tv_sign_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the profile screens, an empty memo is not refused and is posted as is.
                String StrEdNote = edNote.getText().toString().trim();
                FriendNote(StrEdNote);
            }
        });
    }

    //修改好友备注
    private void FriendNote(final String newMemo) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", getId);
        params.addFormDataPart("newMemo", newMemo);
        final String url = "https://server.example:81/friend/modMemo";
        MyOkHttpRequest.getOkHttpPost(this, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("修改备注名=====", "status===" + status);
                if (status == 0) {
                    // Saved locally only on status 0, under "tvNoteName", where other screens can
                    // read the new memo.
                    editor.putString("tvNoteName", newMemo);
                    editor.commit();
                    Toast.makeText(NoteActivity.this, "提交成功", Toast.LENGTH_SHORT).show();

                    // Sets the "newFriend" flag to 1 in its own preferences file, separate from
                    // the inherited editor.
                    SharedPreferences sp = getSharedPreferences("newFriend", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("newFriend", 1);
                    edit.commit();
                }
                // Runs for any status the callback receives, so a rejected change still closes the
                // screen; an HTTP failure leaves it open.
                finish();
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }
}
