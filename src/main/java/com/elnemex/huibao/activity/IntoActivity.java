/*
 * Hosts the transfer-in record list: it sets up the top bar with a left button that closes the
 * screen, then places a new IntoFragment into the rl_fragment container.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.IntoFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class IntoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving_into);
        context = this;
        initTopbar();
    }

    /**
     * 初始化topbar
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "转入记录", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace removes any fragment already in rl_fragment before adding the new one, and
        // commit schedules the change instead of running it at once.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        IntoFragment RollOut = new IntoFragment();
        ft.replace(R.id.rl_fragment, RollOut);
        ft.commit();
    }
}
