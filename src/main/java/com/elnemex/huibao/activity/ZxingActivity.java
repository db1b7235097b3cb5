/*
 * Shows the user's card: the display name, the album image named by the "fileName" extra with
 * rounded corners, and a 400×400 QR code. The QR code encodes USER_ID followed by "_yzx", with the
 * same album image decoded as its centre logo; for example, an id "42" encodes "42_yzx". When
 * USER_ID is empty, a toast is shown and no QR code is made.
 */
package com.elnemex.huibao.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.CommonUtils;
import com.elnemex.huibao.utils.GlideRoundTransform;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ZxingActivity extends BaseActivity {


    private ImageView id_card;

    private Bitmap mBitmap;
    private ImageView img_card;
    private TextView tv_name;
    private Bitmap img_bitmap;
    private String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zing);
        initTopbar();
        initData();
    }
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "我的名片", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }
    private void initData() {
        fileName = this.getIntent().getStringExtra("fileName");
        Log.e("exp", "66666initData: "+fileName );
        id_card = (ImageView) findViewById(R.id.Id_card);//二维码
        tv_name = (TextView) findViewById(R.id.tv_name);
        img_card= (ImageView) findViewById(R.id.img_card);
        tv_name.setText(Constants.DISPLAYNAME);

        // Glide is bound to the application instance, so this load is not tied to this activity's
        // lifecycle; a missing extra makes the path end in "null".
        Glide.with(MyApplication.instance).load(CommonUtils.ALBUM_PATH +fileName)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(this,40)).into(img_card);

        if (TextUtils.isEmpty(Constants.USER_ID)) {
            Toast.makeText(this, "没有昵称!", Toast.LENGTH_SHORT).show();
        } else {
             mBitmap=
                    CodeUtils.createImage(Constants.USER_ID+"_yzx",400,400,BitmapFactory.decodeFile(CommonUtils.ALBUM_PATH +fileName));
            id_card.setImageBitmap(mBitmap);
           
        }
    }

}
