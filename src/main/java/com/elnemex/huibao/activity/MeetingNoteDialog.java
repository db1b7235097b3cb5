/*
 * Collects a free-text note in a dialog-styled screen and posts it with the session and the
 * current Constants.Meeting_Id to the meeting remark endpoint. The submit button sends whatever
 * the field holds; the cancel button closes without sending. The screen closes itself only when
 * the server answers with status 0.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.MyOkHttpRequest;

public class MeetingNoteDialog extends BaseActivity {

    private static String TAG = "MeetingNoteDialog";
    private Button btn_submit;
    private Button btn_cancel;
    private EditText et_note;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_layout);
        context = this;
        init();

    }

    private void init() {
        // The field and both buttons come from dialog_note_layout, and both buttons share one
        // listener that branches on the clicked view's id.
        et_note = (EditText) findViewById(R.id.dialog_note_message);
        btn_submit = (Button) findViewById(R.id.dialog_note_positiveButton);
        btn_cancel = (Button) findViewById(R.id.dialog_note_negativeButton);
        btn_submit.setOnClickListener(btnOnclick);
        btn_cancel.setOnClickListener(btnOnclick);
    }


    /**
     * 提交
     */
    private void submit(String note) {

        // The meeting id is read at send time, so it must already have been set, which happens
        // when the start screen gets its meeting-start reply.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("meeting_id", Constants.Meeting_Id);
        params.addFormDataPart("remark", note);
        params.addFormDataPart("type", "2");

        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/meeting/upLoadMeetingRemark", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {

                // Any other status leaves the dialog open and shows nothing, so the user can only
                // see that nothing happened.
                if (status == 0) {
                    Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
                // A transport failure shows a short failure toast and keeps the dialog open for
                // another try.
                Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    View.OnClickListener btnOnclick = new View.OnClickListener() {

        private String note;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_note_positiveButton:
                    // The text is read fresh on each tap and sent untrimmed, so an empty field is
                    // posted as an empty remark.
                    note = et_note.getText().toString();
                    submit(note);
                    break;

                case R.id.dialog_note_negativeButton:
                    finish();
                    break;
            }

        }
    };
}
