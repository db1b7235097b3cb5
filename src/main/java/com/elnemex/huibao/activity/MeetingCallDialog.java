/*
 * Shows one conference participant's name and call controls, and sends the chosen action for that
 * participant to the server. init reads name, phone, talk_state and call_state from the intent,
 * picks a short display name and sets the icons from the two states. onClick then decides, per
 * button, whether to call meetingOper or just close. meetingOper posts the operation code with the
 * session and Constants.Meeting_Id, and on statusCode 0 broadcasts an "更新列表" intent describing the
 * change before finishing. All four extras must be present, since methods are called on them
 * directly.
 */
package com.elnemex.huibao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.MyOkHttpRequest;

public class MeetingCallDialog extends Activity implements View.OnClickListener {

    private Context context;
    //让发言
    private ImageView img_voice;
    //让离开
    private ImageView img_delete;
    //让接听
    private ImageView img_phone;
    private ImageView img_name;
    //联系人名字
    private TextView tv_name;
    //和联系人名字
    private TextView tv_name_img;
    //联系人号码
    private String phone;
    //联系人姓名
    private String name;
    //移除标志
    private String delete = "1";
    //静音标志
    private String novices = "2";
    //取消静音标志
    private String vices = "3";
    //重播标志
    private String agaginphone = "4";
    //发言状态 0.静音 1.未静音
    private String talk_state = "";
    //接听状态
    private String call_state = "";
    private final String ACTION_UPDATA_VOICE = "更新发言";
    /**
     * Same text as the action used for the broadcasts in meetingOper.
     */
    private final String ACTION_OPER_UPDATA = "更新列表";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_dialog);
        context = this;
        init();
    }

    //初始化
    private void init() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        talk_state = intent.getStringExtra("talk_state");
        call_state = intent.getStringExtra("call_state");
        findViewById(R.id.lin_back).setOnClickListener(this);
        img_voice = (ImageView) findViewById(R.id.call_dialog_novices);
        img_phone = (ImageView) findViewById(R.id.call_dialog_againphone);
        img_delete = (ImageView) findViewById(R.id.call_dialog_delete);
        tv_name_img = (TextView) findViewById(R.id.call_dialog_name_tx);
        tv_name = (TextView) findViewById(R.id.call_dialog_name);

        // A name of exactly two characters is shown whole. A name of zero or one character falls
        // back to the last four characters of phone, which must then be at least four long. Three
        // or more characters shows the last two: "王小明" shows "小明", and an empty name with phone
        // "5551234" shows "1234".
        if (name.length() < 3 && name.length() > 1) {
            tv_name.setText(name);
            tv_name_img.setText(name);
        } else if (name.length() < 2) {
            String shortName = phone.substring(phone.length() - 4, phone.length());
            tv_name.setText(shortName);
            tv_name_img.setText(shortName);

        } else {
            String shortName = name.substring(name.length() - 2, name.length());
            tv_name.setText(shortName);
            tv_name_img.setText(shortName);
        }

        // The icon reflects talk_state, where "0" means muted according to the field comment. Any
        // other value, including an empty string, gets the other icon.
        if (talk_state.equals("0")) {
            img_voice.setImageDrawable(getResources().getDrawable(R.mipmap.quxiaojingyin));
        } else {
            img_voice.setImageDrawable(getResources().getDrawable(R.mipmap.jinyan));
        }

        // call_state "0" or "6" picks one icon pair and any other value picks the opposite pair.
        // onClick checks call_state again to decide what each button does.
        if (call_state.equals("0") || call_state.equals("6")) {
            img_phone.setImageDrawable(getResources().getDrawable(R.mipmap.zhuanjie));
            img_delete.setImageDrawable(getResources().getDrawable(R.mipmap.notichu));
        } else {
            img_phone.setImageDrawable(getResources().getDrawable(R.mipmap.nozhuanjie));
            img_delete.setImageDrawable(getResources().getDrawable(R.mipmap.tichu));
        }
        img_voice.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        img_phone.setOnClickListener(this);
    }

    //操作
    private void meetingOper(final String name, final String phone, final String type) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("meeting_id", Constants.Meeting_Id);
        params.addFormDataPart("oper_type", type);
        params.addFormDataPart("contact_name", name);
        params.addFormDataPart("contact_number", phone);

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/meeting/meetingOper", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final String response, int statusCode) {

                if (statusCode == 0) {
                    // The broadcast carries the number for remove, the number and name for redial,
                    // and no contact for mute or unmute. Receivers registered for this action
                    // update their list from these extras.
                    if (type.equals(delete)) {
                        Intent intent = new Intent("更新列表");
                        intent.putExtra("oper", "delete");
                        intent.putExtra("number", phone);
                        context.sendBroadcast(intent);

                    } else if (type.equals(agaginphone)) {
                        Intent intent = new Intent("更新列表");
                        intent.putExtra("oper", "againphone");
                        intent.putExtra("number", phone);
                        intent.putExtra("name", name);
                        context.sendBroadcast(intent);
                    } else if (type.equals(novices)) {
                        Intent intent = new Intent("更新列表");
                        intent.putExtra("oper", "novoice");
                        context.sendBroadcast(intent);
                    } else if (type.equals(vices)) {
                        Intent intent = new Intent("更新列表");
                        intent.putExtra("oper", "voice");
                        context.sendBroadcast(intent);
                    }

                    // The dialog closes only after a zero status. On a non-zero status or
                    // onHttpFailure it stays open and shows nothing.
                    finish();
                }
            }

            @Override
            public void onHttpFailure(final int errorCode, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.lin_back:

                finish();

                break;

            case R.id.call_dialog_novices:
                // Mute toggling is allowed only when call_state is "5". talk_state "1" sends mute
                // and anything else sends unmute, and the icon changes before the server replies.
                if (call_state.equals("5")) {
                    if (talk_state.equals("1")) {
                        img_voice.setImageDrawable(getResources().getDrawable(R.mipmap.jinyan));
                        meetingOper(name, phone, novices);
                    } else {
                        img_voice.setImageDrawable(getResources().getDrawable(R.mipmap.quxiaojingyin));
                        meetingOper(name, phone, vices);
                    }
                } else {
                    Toast.makeText(context, "用户" + name + "还未进入会场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.call_dialog_againphone:

                // Redial is sent only for call_state "0"; for any other state the button just
                // closes the dialog.
                if (call_state.equals("0")) {
                    meetingOper(name, phone, agaginphone);
                } else {
                    finish();
                }
                break;
            case R.id.call_dialog_delete:
                // Removal is skipped for call_state "0". For other states the request is sent and
                // the toast shows at once, before the server answers.
                if (call_state.equals("0")) {
                    img_delete.setImageDrawable(getResources().getDrawable(R.mipmap.notichu));
                    finish();
                } else {
                    img_delete.setImageDrawable(getResources().getDrawable(R.mipmap.tichu));
                    meetingOper(name, phone, delete);
                    Toast.makeText(context, "移除" + name + "离开会场", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

}
