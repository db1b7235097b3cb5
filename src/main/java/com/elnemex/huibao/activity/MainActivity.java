/*
 * Hosts the home screen's bottom tab bar. Each addTab call appends a text tab and adds that tab's
 * fragment to main_content as hidden, and showTab swaps which fragment is visible and which tab is
 * highlighted. The fragments list and the tab bar's children share indices, so a tab's position in
 * the bar is also its fragment's index. current holds the shown index and stays -1 until the first
 * showTab.
 */
package com.elnemex.huibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.ConstantNewFragment;
import com.elnemex.huibao.fragment.ConstantNewFragmentThree;
import com.elnemex.huibao.fragment.ConstantNewFragmentTwo;
import com.elnemex.huibao.fragment.MineFragment;
import com.elnemex.huibao.fragment.StartMeetFragment;
import com.elnemex.huibao.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：底部页签切换首页各个fragment
 */
public class MainActivity extends BaseActivity {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout tabBar;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        // commitNow removes the fragments that the manager brought back before the adds below are
        // queued, so the new fragments don't stack on the old ones in main_content.
        if (savedInstanceState != null) {
            // 重建时系统恢复的旧页签先移除，下面重新添加
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                restored.remove(fragment);
            }
            restored.commitNow();
        }
        addTab("最近通话", new ConstantNewFragmentThree());
        addTab("发起通话", new StartMeetFragment());
        addTab("好友", new ConstantNewFragment());
        addTab("群组", new ConstantNewFragmentTwo());
        addTab("工作", new WebFragment());
        addTab("我的", new MineFragment());
        // With the six tabs added above, this shows the first one, 最近通话, as soon as the screen
        // opens.
        if (!fragments.isEmpty()) {
            showTab(0);
        }
    }

    /**
     * 添加一个页签
     */
    private void addTab(String title, Fragment fragment) {
        // The index is captured before the fragment is appended, so the first tab gets 0 and the
        // second gets 1, which matches fragments.get(index) in showTab.
        final int index = fragments.size();
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        // A width of 0 with a weight of 1 splits the bar evenly, so each of the six tabs takes a
        // sixth of it.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        tabBar.addView(tab);
        fragments.add(fragment);
        // Each fragment is added once and is only hidden or shown afterwards, so its view and
        // state survive tab switches.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).hide(fragment).commit();
    }

    /**
     * 显示第index个页签
     */
    public void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Skipped on the first call, while current is -1. Otherwise the previous fragment is
        // hidden and its tab is reset to grey in the same transaction that shows the new one.
        if (current >= 0) {
            transaction.hide(fragments.get(current));
            ((TextView) tabBar.getChildAt(current)).setTextColor(Color.parseColor("#666666"));
        }
        transaction.show(fragments.get(index)).commit();
        ((TextView) tabBar.getChildAt(index)).setTextColor(Color.parseColor("#1E88E5"));
        current = index;
    }
}
