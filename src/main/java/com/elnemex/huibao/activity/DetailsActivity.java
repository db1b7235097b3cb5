/*
 * Shows one invoice's details, passed in through the starting intent: title, recipient, phone,
 * amount, email and address, plus a review-status label. onCreate sets context, builds the top bar
 * (whose back button closes the screen), then fills the views in init.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class DetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        this.context = DetailsActivity.this;
        initTopbar();
        init();
    }
    private void initTopbar(){
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "发票祥情", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Every value comes from intent extras; nothing is fetched.
     */
    private void init(){
        TextView tv_state=(TextView)findViewById(R.id.tv_state);
        TextView ed_rise=(TextView)findViewById(R.id.ed_rise);
        TextView ed_recipient=(TextView)findViewById(R.id.ed_recipient);
        TextView ed_phone=(TextView)findViewById(R.id.ed_phone);
        TextView ed_mone=(TextView)findViewById(R.id.ed_mone);
        TextView ed_email=(TextView)findViewById(R.id.ed_email);
        TextView ed_address=(TextView)findViewById(R.id.ed_address);
        Intent intent=getIntent();
        String letterhead=intent.getStringExtra("letterhead");
        String address=intent.getStringExtra("address");
        String content=intent.getStringExtra("content");
        String money=intent.getStringExtra("money");
        String person=intent.getStringExtra("person");
        String phone=intent.getStringExtra("phone");
        String email=intent.getStringExtra("email");
        String create_time=intent.getStringExtra("create_time");
        String audit_state=intent.getStringExtra("audit_state");
        // audit_state must be a decimal integer string; a missing or non-numeric extra makes
        // parseInt throw NumberFormatException, and the screen fails to open.
        int i= Integer.parseInt(audit_state);
        ed_rise.setText(letterhead);
        ed_recipient.setText(person);
        ed_phone.setText(phone);
        ed_mone.setText(money);
        ed_email.setText(email);
        ed_address.setText(address);

        // Statuses 0, 1 and 2 map to in review, approved and rejected; any other value leaves
        // tv_state with its layout text.
        if (i==0) {
            tv_state.setText("审核中");
        } else if (i==1) {
            tv_state.setText("审核通过");
        } else if (i==2){
            tv_state.setText("未审核通过");
        }
    }
}
