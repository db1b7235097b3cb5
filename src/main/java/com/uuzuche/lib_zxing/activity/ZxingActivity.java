/*
 * Shows a QR-style image built from the stored user id plus "_yzx", sized 400 by 400, with a
 * bitmap decoded from external storage passed alongside. onCreate sets the layout, then initData
 * reads two preference stores, builds and displays the image, and makes the back icon close the
 * screen.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.uuzuche.lib_zxing.R;

public class ZxingActivity extends AppCompatActivity {
    private Bitmap mBitmap, img_bitmap;
    private String fileName;
    private String logoPath;
    private String user_id;
    private ImageView id_card, iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because its findViewById calls look up views in
        // this layout.
        setContentView(R.layout.activity_zxing);
        initData();
    }

    private void initData() {
        SharedPreferences preferences = this.getSharedPreferences("mFileName", Context.MODE_PRIVATE);
        fileName = preferences.getString("mFileName", "");
        logoPath = Environment.getExternalStorageDirectory() + "/cloudLetter/" + fileName;

        SharedPreferences sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        Log.e("exp", "initData: ====" + fileName);
        id_card = (ImageView) findViewById(R.id.Id_card);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // For a user_id of "42" the encoded text is "42_yzx". BitmapFactory.decodeFile returns
        // null when the file is absent or undecodable, and that null is passed on as-is.
        mBitmap = CodeUtils.createImage(user_id + "_yzx", 400, 400,
                BitmapFactory.decodeFile(logoPath));
        id_card.setImageBitmap(mBitmap);
    }
}
