/*
 * Reuses the SettingData profile screen after registration. It makes the done button visible and
 * overrides done, so both that button and the top bar's left button call turnToNextActivity with
 * MainActivity instead of only closing the screen.
 */
package com.elnemex.huibao.activity;

import android.os.Bundle;
import android.view.View;

import com.elnemex.huibao.R;

/**
 * 注册后完善个人资料，完成后进入首页
 */
public class PerfectActivity extends SettingData {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View btnDone = findViewById(R.id.btn_done);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    @Override
    protected void done() {
        turnToNextActivity(MainActivity.class);
    }
}
