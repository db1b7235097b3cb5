/*
 * Lets the signed-in user give part of their time balance to a chosen contact. On creation it
 * fetches the account balance and shows own plus given time; on every resume it shows the minutes
 * and contact phone stored in the GivingTime preferences file, where "0" means nothing has been
 * chosen yet. The send button checks those stored values against the loaded balance and posts the
 * transfer. A successful transfer lowers the displayed balance and resets the stored choice, which
 * onDestroy also resets so a choice never outlives the screen.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GivingActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout img_addzensong;
    private String my_time_length;
    private String give_time_length;
    private TextView tv_zengsong,ed_zengsong,tv_zensongContact;
    private Button btn_zengsong;
    /**
     * Balance the send check compares against; it stays 0 until getDataTime succeeds, so before
     * that any positive amount is rejected in onClick.
     */
    private long AllTime;//全部总时长
    private String contactName,contactPhone,ed_zeng,tv_contact,contactId;
    /**
     * Status of the last balance response; the balance is only shown when it is 0.
     */
    private int status;//判断请求是否成功
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving_two_two);
        context=this;
        initTopbar();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored values are read again on every resume, so whatever was chosen on another
        // screen appears here when the user comes back.
        SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
        String givingTime=sp.getString("GivingTime","0");
        String getContact_name=sp.getString("getContact_name","0");
        String getContact_number=sp.getString("getContact_number","0");
        String getContact_id=sp.getString("getContact_id","0");
        this.contactName=getContact_name;
        this.contactPhone=getContact_number;
        this.contactId=getContact_id;
        // "0" is the empty sentinel; for example a stored "30" is shown as "30分钟", while "0"
        // clears the field.
        if(givingTime.equals("0")){
            ed_zengsong.setText("");
        }else{
            ed_zengsong.setText(givingTime+"分钟");
        }
        if(contactPhone.equals("0")){
            tv_zensongContact.setText("");
        }else{
            tv_zensongContact.setText(contactPhone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every key goes back to the "0" sentinel so the next visit starts with no minutes or
        // contact selected.
        SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("GivingTime","0");
        edit.putString("getContact_name","0");
        edit.putString("getContact_number","0");
        edit.putString("getContact_id","0");
        edit.commit();
    }

    private void initData() {
        tv_zengsong = (TextView) findViewById(R.id.tv_zengsong);
        tv_zensongContact = (TextView) findViewById(R.id.tv_zensongContact);
        ed_zengsong = (TextView) findViewById(R.id.ed_zengsong);
        img_addzensong = (LinearLayout) findViewById(R.id.img_addzensong);
        btn_zengsong= (Button) findViewById(R.id.btn_zengsong);
        findViewById(R.id.lin_time).setOnClickListener(this);
        // The balance request is sent before the click listeners are registered; its result
        // arrives later on the callback.
        getDataTime();
        img_addzensong.setOnClickListener(this);
        btn_zengsong.setOnClickListener(this);
    }

    private void getDataTime() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        // Sends the session and, on a successful reply, shows the sum of the two time fields; a
        // failed request leaves the balance unset.
        HttpRequest.post("https://hb.example:81/account/myAccountInfomation", params, new StringHttpRequestCallback() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("haha","onSuccess: 返回时长"+s.toString());
                JSONObject object = null;
                try {
                    object = new JSONObject(s.toString());
                    // "obj" arrives as a JSON string and is parsed a second time; it is parsed
                    // before the status is checked, so a reply without it ends in the catch and
                    // the display does not change.
                    JSONObject object1=new JSONObject(object.getString("obj"));
                    status = object.getInt("status");
                    if(status==0){
                        my_time_length=object1.getString("my_time_length");
                        give_time_length=object1.getString("give_time_length");
                        long myTime = Long.parseLong(my_time_length);
                        long giveTime = Long.parseLong(give_time_length);
                        // For example my_time_length "120" and give_time_length "30" give AllTime
                        // 150, which is shown as "150".
                        AllTime=myTime+giveTime;
                        tv_zengsong.setText(AllTime+"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void submit(String ed_zeng,String tv_contact) {
        // Rejects the "0" sentinel as well as empty text, so an amount that is unset in
        // preferences ends here with a prompt.
        if(ed_zeng.equals("0")||ed_zeng.equals("")){
            Toast.makeText(context, "请先选择赠送时长", Toast.LENGTH_SHORT).show();
        }else{
            RequestParams params = new RequestParams();
            params.addFormDataPart("session", Constants.SESSION);
            // The recipient is the contact id read from preferences in onResume, not the phone
            // shown on screen.
            params.addFormDataPart("user_id",contactId);
            params.addFormDataPart("give_time",ed_zeng);
            //请求网络数据
            MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/account/giveCharge", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
                @Override
                public void onStart() {

                }
                @Override
                public void onSuccess(String s, int status) {
                    Log.e("gaga","onSuccess: "+status);
                    // Only status 0 changes the screen; any other status leaves everything as it
                    // was and shows no message.
                    if(status==0){
                       Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        // The new balance is computed locally from the displayed text, for example
                        // "150" minus "30" shows "120".
                        String timeText = tv_zengsong.getText().toString();
                        long timeLeft = Long.parseLong(timeText);
                        long given = Long.parseLong(ed_zeng);
                        long remaining=timeLeft-given;
                        String remainingText=remaining+"";
                        // Clears the stored choice and both fields so the same transfer cannot be
                        // sent twice by pressing the button again.
                        SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("getContact_name","0");
                        edit.putString("getContact_number","0");
                        edit.putString("getContact_id","0");
                        edit.putString("GivingTime","0");
                        edit.commit();
                        tv_zensongContact.setText("");
                        ed_zengsong.setText("");
                        tv_zengsong.setText(remainingText);
                       }
                }

                @Override
                public void onHttpFailure(int errorCode, String msg) {
                    // An HTTP failure only shows a toast; the stored choice is kept so the user
                    // can retry.
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 初始化顶部状态条
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "赠送"," ");
        // The left topbar button closes this screen.
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_addzensong:
                //跳转赠送联系人界面
                Intent intent = new  Intent(context, CompanyContacTimetActivity.class);
                intent.putExtra("pay","pay");
                startActivity(intent);
                break;
            case R.id.btn_zengsong:
                SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
                // The amount comes from preferences rather than the text view, because the view
                // shows it with a "分钟" suffix that Long.parseLong would not accept.
                String ed_zeng=sp.getString("GivingTime","0");
                tv_contact=tv_zensongContact.getText().toString();
                // An unset amount reads as "0" and passes this check: it parses to 0, is not above
                // AllTime, and submit then rejects it with its own prompt.
                if(ed_zeng.equals("")||tv_contact.equals("")){
                    Toast.makeText(context, "请填写完整", Toast.LENGTH_SHORT).show();
                }else{
                    long giveTime = Long.parseLong(ed_zeng);
                    // For example asking to give 200 when AllTime is 150 is refused here without
                    // any request.
                    if (giveTime>AllTime){
                        Toast.makeText(context, "所转赠时长不能大于所剩时长", Toast.LENGTH_SHORT).show();
                    }else{
                        submit(ed_zeng,tv_contact);
                    }
                }
                break;
            case R.id.lin_time:
                // Opens the screen used to pick the amount of time to give.
                Intent itService = new Intent(this, TimeActivity.class);
                startActivity(itService);
                break;
        }
    }
}
