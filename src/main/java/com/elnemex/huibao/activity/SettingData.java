/*
 * Shows and edits the user's profile. onResume fills the text rows from the static fields in
 * Constants and fills the avatar from a file whose name is kept in the mFileName preferences.
 * Tapping a text row opens the matching edit activity. Tapping the avatar row asks the system for
 * an image, which onActivityResult copies into ALBUM_PATH, records in the preferences, displays
 * and then uploads together with the other profile fields; the upload stores the returned pic_url
 * in Constants. done is the hook for the top bar's left button, and subclasses override it.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.CommonUtils;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人资料：头像、昵称、真实姓名、性别、身份证
 */
public class SettingData extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the image picker's reply.
     */
    private static final int PICK_PHOTO = 1;
    private ImageView ivHead;
    private TextView tvNickname, tvRealName, tvSex, tvIdcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_data);
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "个人资料", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridable done rather than finish, so PerfectActivity's version runs
                // when that subclass is showing.
                done();
            }
        });
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvIdcard = (TextView) findViewById(R.id.tv_idcard);
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_real_name).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_idcard).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate picks up values changed by the edit activities
        // when the user returns from them.
        tvNickname.setText(Constants.DISPLAYNAME);
        tvRealName.setText(Constants.USER_NAME);
        tvSex.setText(Constants.SEX);
        tvIdcard.setText(Constants.IDCARD);
        // The isFile check leaves the layout's default image in place when no avatar file has been
        // written.
        File head = new File(CommonUtils.ALBUM_PATH + getSharedPreferences("mFileName", MODE_PRIVATE).getString("mFileName", ""));
        if (head.isFile()) {
            ivHead.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        }
    }

    /**
     * 返回
     */
    protected void done() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Class<?> cls;
        switch (v.getId()) {
            // The picker's reply arrives in onActivityResult. The return skips the edit-activity
            // launch below.
            case R.id.rl_head:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PHOTO);
                return;
            case R.id.rl_nickname:
                cls = ModificationNameActivity.class;
                break;
            case R.id.rl_real_name:
                cls = ModificationRealNameActivity.class;
                break;
            case R.id.rl_sex:
                cls = ModificationSexActivity.class;
                break;
            // The default branch covers rl_idcard, which is the only other row registered with
            // this listener.
            default:
                cls = ModificationCardActivity.class;
                break;
        }
        Intent intent = new Intent(this, cls);
        // Every edit activity receives the current avatar URL under the pic_file key.
        intent.putExtra("pic_file", Constants.PIC_URL);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, and replies that carry no content URI.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // There is one file per user id, so picking again overwrites the earlier one; for example,
        // user 12 always writes head_12.jpg.
        String fileName = "head_" + Constants.USER_ID + ".jpg";
        File head = new File(CommonUtils.ALBUM_PATH + fileName);
        // If opening or copying fails in any way, the catch returns before the name is stored, the
        // image is shown or anything is uploaded.
        try {
            // Creates the avatar folder on first use and does nothing if the folder exists.
            head.getParentFile().mkdirs();
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(head);
            byte[] buffer = new byte[8192];
            int n;
            // Copies the image in 8 KB chunks until read stops returning bytes at the end of the
            // stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor fileEditor = getSharedPreferences("mFileName", MODE_PRIVATE).edit();
        // commit writes synchronously, so the next onResume reads the new file name.
        fileEditor.putString("mFileName", fileName).commit();
        ivHead.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        uploadHead(head);
    }

    /**
     * 上传头像
     */
    private void uploadHead(File head) {
        // The form resends every profile field from Constants alongside the image, so the server
        // receives the whole profile in one request.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("real_name", Constants.USER_NAME);
        params.addFormDataPart("pic_file", head);
        params.addFormDataPart("nickname", Constants.DISPLAYNAME);
        params.addFormDataPart("Idcard", Constants.IDCARD);
        MyOkHttpRequest.getOkHttpPost(context, Constants.MEETING_PROFILE, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                // Only status 0 counts as success. In that case obj.pic_url from the reply
                // replaces Constants.PIC_URL, which the edit screens later receive as pic_file.
                if (status == 0) {
                    try {
                        Constants.PIC_URL = new JSONObject(s).getJSONObject("obj").getString("pic_url");
                        Toast.makeText(SettingData.this, "头像已更新", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
                Toast.makeText(SettingData.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
