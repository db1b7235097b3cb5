/*
 * Lets the user pick male or female and post the choice to the profile edit endpoint, resending
 * the nickname, real name and ID number from Constants. The current Constants.SEX is shown in red
 * when the screen opens, and that value is saved under "SEX" through the inherited editor. Tapping
 * either option recolours the two labels and overwrites that entry. Submitting reads it back and
 * maps "男" to "1" and anything else to "0". A reply with status 0 converts the code back to "男" or
 * "女" in Constants.SEX and closes the screen.
 */
package com.elnemex.huibao.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 修改性别页面
*/
public class ModificationSexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two option labels; the chosen one is shown in red and the other in black.
     */
    private TextView tv_man, tv_female;
    private String getId;
    private String pic_file;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_man);
        context = ModificationSexActivity.this;

        initTopbar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sp = getSharedPreferences("newFriend", this.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("newFriend", 1);
        edit.commit();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "修改性别", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pic_file = getIntent().getStringExtra("pic_file");

        TextView tv_note = (TextView) findViewById(R.id.tv_note);
        tv_note.setText("性别:");
        tv_man = (TextView) findViewById(R.id.tv_man);
        tv_man.setOnClickListener(this);
        tv_female = (TextView) findViewById(R.id.tv_female);
        tv_female.setOnClickListener(this);
        findViewById(R.id.tv_sign_to).setOnClickListener(this);

        // Any value other than "男", including an empty one, highlights the female option.
        if (Constants.SEX.equals("男")) {
            tv_female.setTextColor(getResources().getColor(R.color.black));
            tv_man.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_man.setTextColor(getResources().getColor(R.color.black));
            tv_female.setTextColor(getResources().getColor(R.color.red));
        }
        //提交时读取的选择与页面显示的一致
        editor.putString("SEX", Constants.SEX);
        editor.commit();
    }

    /*
            * 提交个人资料
            * */
    private void submitPhoto(String pic_file, String nickname, String real_name, String sex) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("real_name", real_name);
        params.addFormDataPart("pic_file", pic_file);
        params.addFormDataPart("nickname", nickname);
        params.addFormDataPart("Idcard", Constants.IDCARD);
        // Sent as "1" or "0", not as the text shown on screen.
        params.addFormDataPart("sex", sex);

        final String url = "https://server.example:81/user/editPersonalProfile";

        MyOkHttpRequest.getOkHttpPost(context, url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                if (status == 0) {
                    // Example: choosing female stores "女", submit sends "0", and on success
                    // Constants.SEX becomes "女".
                    Constants.SEX = sex.equals("1") ? "男" : "女";
                    try {
                        Toast.makeText(ModificationSexActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        JSONObject jsonObjects = new JSONObject(s.toString());
                        JSONObject json = jsonObjects.getJSONObject("obj");
                        String photoInfo = json.getString("pic_url");

                        // A blank pic_url leaves the cached picture address unchanged.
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
                Toast.makeText(ModificationSexActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_to:
                // Falls back to "男" if "SEX" was never written, so a missing entry submits "1".
                String sex = sharedPreferences.getString("SEX", "男");
                if (sex.equals("男")) {
                    submitPhoto(pic_file, Constants.DISPLAYNAME, Constants.USER_NAME, "1");
                } else {
                    submitPhoto(pic_file, Constants.DISPLAYNAME, Constants.USER_NAME, "0");
                }
                break;
            case R.id.tv_man:
                tv_female.setTextColor(getResources().getColor(R.color.black));
                tv_man.setTextColor(getResources().getColor(R.color.red));
                // Saving the choice at tap time means the submit step needs no field of its own to
                // remember it.
                editor.putString("SEX", "男");
                editor.commit();
                break;
            case R.id.tv_female:
                tv_man.setTextColor(getResources().getColor(R.color.black));
                tv_female.setTextColor(getResources().getColor(R.color.red));
                editor.putString("SEX", "女");
                editor.commit();
                break;
        }
    }
}
