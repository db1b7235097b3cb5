/*
 * Shows a static equipment screen layout without any setup or behaviour of its own.
 */
package com.elnemex.huibao.activity;

import android.os.Bundle;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;

public class NewEquipmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment);
    }
}
