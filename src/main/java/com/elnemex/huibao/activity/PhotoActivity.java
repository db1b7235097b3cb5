/*
 * Shows one image full screen, using Glide to load the URI string from the pic_file extra into the
 * layout's ImageView, and closes when the image is tapped.
 */
package com.elnemex.huibao.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;

/**
 * 全屏查看一张照片（extra "pic_file" 为 file:// 路径），点击关闭
 */
public class PhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        // The pic_file extra has to be present, because its string goes straight into Uri.parse.
        Glide.with(this).load(Uri.parse(getIntent().getStringExtra("pic_file"))).into(ivPhoto);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
