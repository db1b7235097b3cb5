/*
 * Collects an email address and asks the mail endpoint to send the download URL that arrived in
 * the "url" extra. Setup wires the top bar's back button, which hides the keyboard and then
 * finishes, and the confirm button, which posts session, address and URL through MyOkHttpRequest.
 * Only a response status of 0 gets visible feedback: a toast, and the field is cleared.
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

public class WebFriendActivity extends BaseActivity {

    private String getId;
    private EditText edNote;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        context = this;
        initTopbar();
    }
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "发送邮件", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                // isActive() without arguments reports whether any view is the current input
                // target; hiding uses edNote's window token, and edNote is already assigned
                // because initTopbar sets it before any click.
                boolean isOpen=imm.isActive();
                Log.e("isOpen====",""+isOpen);
                if (isOpen)
                {
                    imm.hideSoftInputFromWindow(edNote.getWindowToken(),0);

                }
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_note)).setText("请输入邮件号码:");
        // Read once during setup and captured for the click handler; it is null when the extra is
        // absent and is sent as it is.
        final String url = getIntent().getStringExtra("url");
        edNote = (EditText) findViewById(R.id.ed_note);
        final TextView tvPhoneSms = (TextView) findViewById(R.id.tv_sign_to);
        tvPhoneSms.setText("确  定");
        tvPhoneSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is only trimmed, with no format check, so an empty string is posted as
                // the address.
                String StrEdNote = edNote.getText().toString().trim();
                        getInvite(StrEdNote,url);
            }
        });


    }

    private void getInvite(String mail_address, String download_url) {
        RequestParams params=new RequestParams();
        params.addFormDataPart("session",Constants.SESSION);
        params.addFormDataPart("mail_address",mail_address);
        params.addFormDataPart("download_url",download_url);

        MyOkHttpRequest.getOkHttpPost(this, "https://api.example:81/mail/send", params,new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response, int status) {

                // Other statuses and HTTP failures leave the field unchanged and show nothing.
                if (status==0){
                    Toast.makeText(WebFriendActivity.this, "信息已导出", Toast.LENGTH_SHORT).show();
                    edNote.setText("");
                }


            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
    }

}
