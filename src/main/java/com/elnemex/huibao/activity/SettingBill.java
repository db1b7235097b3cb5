/*
 * Shows the bill screen as four tabs (top-up, consumption, transfer in, transfer out), each backed
 * by a fragment in a paging view. initTab builds the tab labels and init builds the fragments and
 * binds the indicator to the pager. The two lists pair up index by index, and initTab has to run
 * before init because init hands the tab list to the indicator.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.ConsumptionFragment;
import com.elnemex.huibao.fragment.IntoFragment;
import com.elnemex.huibao.fragment.RollOutFragment;
import com.elnemex.huibao.fragment.TopUpFragment;
import com.elnemex.huibao.fragment.tabindicator.LiwyIndicator;
import com.elnemex.huibao.fragment.tabindicator.TabBean;
import com.elnemex.huibao.fragment.tabindicator.TabConfig;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SettingBill extends BaseActivity {

    private Context context;
    private LiwyIndicator liwyIndicator;
    private ArrayList<Fragment> fragmentList;
    private TextView tvChongzhiUnderscore;
    private TextView tvIntoUnderscore;
    private TextView tvRollOutUnderscore;
    private TextView tvConsumptionUnderscore;
    private ArrayList<TabBean> tabs;
    private String TAG="SettingBill";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bill);
        context = this;
        initTopbar();
        initTab();
        init();

    }

    private void initTopbar() {// 设置头部
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "账单", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * 对tab里面的按钮初始化
     */
    private void initTab() {
        tabs = new ArrayList<TabBean>();
        TabBean t1 = new TabBean("转入", "", "");
        TabBean t2 = new TabBean("转出", "", "");
        TabBean t3 = new TabBean("消费", "", "");
        TabBean t4 = new TabBean("充值", "", "");
        // Assigned through the class name, so the value stays set for every later reader of
        // TabConfig, not only this screen.
        TabConfig.textSize = 16;
        // Order here fixes the tab positions 0 to 3: top-up, consumption, transfer in, transfer
        // out. This must match the order of fragmentList in init, or a tab would show another
        // tab's page.
        tabs.add(t4);
        tabs.add(t3);
        tabs.add(t1);
        tabs.add(t2);

    }

    /**
     * 对tab里面viewpager初始化
     */
    private void init() {
        MyViewPager pager = (MyViewPager) findViewById(R.id.vp_bill);
        fragmentList = new ArrayList<Fragment>();
        IntoFragment IntoFm = new IntoFragment();
        RollOutFragment RollOutFm = new RollOutFragment();
        ConsumptionFragment ConsumptionFm = new ConsumptionFragment();
        TopUpFragment TopUpFm = new TopUpFragment();
        // Same order as the tabs: index 0 is TopUpFragment and index 3 is RollOutFragment.
        fragmentList.add(TopUpFm);
        fragmentList.add(ConsumptionFm);
        fragmentList.add(IntoFm);
        fragmentList.add(RollOutFm);
        liwyIndicator = (LiwyIndicator) findViewById(R.id.liwyTabIndicator);
        liwyIndicator.setBackgroundColor(Color.parseColor("#ffffff"));

        pager.setAdapter(new LiwyPageAdapter(getSupportFragmentManager(), fragmentList));
        // Binds the labels from initTab to the pager that already has its adapter.
        liwyIndicator.setTabAndViewPager(tabs, pager);

    }

    /**
     * viewpager的适配器
     */
    public class LiwyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;


        public LiwyPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in init rather than building new ones, so each tab
            // keeps one fragment for the life of the adapter.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The empty body skips the superclass's removal of the page, so a fragment scrolled out of
         * range keeps its view and state and is shown again without being rebuilt.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面
        }
    }

}
