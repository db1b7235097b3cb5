/*
 * Shows a top-up screen with a white top bar whose back button closes the activity, and one
 * subscription view that hands off to the device's messaging app with a fixed recipient and
 * message body already filled in. No network calls or shared state are involved.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class SettingFengyun extends BaseActivity {

    private TextView tv_subscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fengyunpay);
        // The top bar and the click handler both look up views, so they run only after
        // setContentView has inflated the layout.
        initTopbar();
        init();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "充值中心", "");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                SettingFengyun.this.finish();
            }
        });
    }

    private void init() {
        tv_subscription = (TextView) findViewById(R.id.tv_subscription);
        tv_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS app with the subscription code prefilled
                Uri smsToUri = Uri.parse("smsto:" + "10600000");
                // ACTION_SENDTO with an smsto: URI lets the system choose a messaging app, and
                // sms_body is the extra that such apps read as the draft text. The user still has
                // to press send.
                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", "M18");
                startActivity(mIntent);
            }
        });
    }
}
