/*
 * Shows the signed-in user's name, phone and avatar, read from the static Constants fields, under
 * a top bar whose left button closes the screen.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

/**
 * 充值详情
 */
public class ToppDetailsActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvPhone;
    private ImageView cirImghead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_top_up);
        context = this;
        initTopbar();
        init();

    }

    private void initTopbar() {

        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initLiwyTop("", "充值祥情", " ");
    }

    /**
     * The values are read once at creation, so later changes to Constants do not appear until the
     * screen is reopened. Glide loads PIC_URL asynchronously into the image view, tied to this
     * activity's lifecycle.
     */
    private void init() {
        cirImghead = (ImageView) findViewById(R.id.cir_imghead);
        tvName = (TextView) findViewById(R.id.tv_get_name);
        tvPhone = (TextView) findViewById(R.id.tv_get_phone);
        tvPhone.setText(Constants.PHONE);
        tvName.setText(Constants.USER_NAME);
        Glide.with(this)
                .load(Constants.PIC_URL)
                .into(cirImghead);
    }

}
