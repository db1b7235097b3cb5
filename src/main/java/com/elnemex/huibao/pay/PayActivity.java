/*
 * Shows the meal passed in the intent extras. When the pay button is tapped, it posts the session
 * and meal id to the recharge endpoint. A reply with status 0 shows a success toast and closes the
 * screen; any other status puts the reply's result text into the state label. The top bar's left
 * button closes the screen.
 */
package com.elnemex.huibao.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐支付：显示 SettingMeal 选中的套餐，支付由后台计费服务决定（status 0 = 已支付）
 */
public class PayActivity extends BaseActivity {

    private String mealId;
    private TextView tvPayState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Sets the inherited context field, which the request in pay uses.
        context = PayActivity.this;
        initTopbar();

        // The id extra is kept for pay, while the name, length and price are only displayed; for
        // example, time_length 60 and price 30 show as 60分钟 and 30元.
        mealId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.tv_pay_name)).setText(getIntent().getStringExtra("meal_name"));
        ((TextView) findViewById(R.id.tv_pay_time)).setText(getIntent().getStringExtra("time_length") + "分钟");
        ((TextView) findViewById(R.id.tv_pay_price)).setText(getIntent().getStringExtra("price") + "元");
        tvPayState = (TextView) findViewById(R.id.tv_pay_state);

        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "支付", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 充值：后台计费服务回答是否已支付
     */
    private void pay() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        // Only the session and the meal id are sent; the displayed price is not part of the
        // request.
        params.addFormDataPart("meal_id", mealId);

        MyOkHttpRequest.getOkHttpPost(context, Constants.MEETING_RECHARGE, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                if (status == 0) {
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    try {
                        // optString yields an empty string when result is missing, so only a body
                        // that is not valid JSON reaches the catch.
                        tvPayState.setText(new JSONObject(s).optString("result"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A transport failure leaves the screen and the state label unchanged.
            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
    }
}
