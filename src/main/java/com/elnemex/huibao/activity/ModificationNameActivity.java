/*
 * Lets the user edit their nickname and post it to the profile edit endpoint together with the
 * real name, ID number and picture value already known. The field starts from
 * Constants.DISPLAYNAME and every edit is passed through Edinpute.stringFilter. On submit only
 * blank input is refused. A reply with status 0 stores the new nickname in Constants.DISPLAYNAME,
 * copies any non-empty pic_url into Constants.PIC_URL and closes the screen.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModificationNameActivity extends BaseActivity {

    private EditText edNote;
    private String getId;
    private String pic_file;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        context = ModificationNameActivity.this;

        initTopbar();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "修改昵称", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Comes from the launching Intent and is posted unchanged; it is null when no "pic_file"
        // extra was sent.
        pic_file = getIntent().getStringExtra("pic_file");

        edNote = (EditText) findViewById(R.id.ed_note);
        edNote.setText(Constants.DISPLAYNAME);

        edNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full text is re-filtered on every change, so pasted input is cleaned as well
                // as typed input.
                String editable = edNote.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    // Setting the text re-enters this callback until the filtered text equals the
                    // shown text. The cursor is then moved to the end because setText resets it.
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
                // After trimming, a name of only spaces is empty and is rejected with a toast, so
                // nothing is posted.
                String StrEdNote = edNote.getText().toString().trim();
                if (StrEdNote.equals("")) {
                    Toast.makeText(ModificationNameActivity.this, "输入不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Only the nickname comes from the field; real name and ID number are taken
                    // from Constants so the server keeps them.
                    submitPhoto(pic_file, StrEdNote, Constants.USER_NAME, Constants.IDCARD);
                }
            }
        });

    }


    /**
     * 提交个人资料
     */
    private void submitPhoto(String pic_file, String nickname, String real_name, String Idcard) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("real_name", real_name);
        params.addFormDataPart("pic_file", pic_file);
        params.addFormDataPart("nickname", nickname);
        params.addFormDataPart("Idcard", Idcard);

        final String url = "https://server.example:81/user/editPersonalProfile";

        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                // Any non-zero status is ignored silently, so the user can try again on the same
                // screen.
                if (status == 0) {
                    // Updated before parsing, so the local nickname changes even if the reply
                    // lacks "obj" or "pic_url". In that case the JSONException skips finish() and
                    // the screen stays open.
                    Constants.DISPLAYNAME = nickname;
                    try {
                        Toast.makeText(ModificationNameActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        JSONObject jsonObjects = new JSONObject(s.toString());
                        JSONObject json = jsonObjects.getJSONObject("obj");
                        String photoInfo = json.getString("pic_url");

                        // A blank pic_url does not overwrite the cached picture address.
                        if (!"".equals(photoInfo)) {
                            Constants.PIC_URL = photoInfo;
                        }
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
                Toast.makeText(ModificationNameActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
