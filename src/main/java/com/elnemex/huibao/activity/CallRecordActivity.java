/*
 * Shows the call-record screen: a top bar whose left button closes the screen, over a tab
 * indicator bound to a swipeable pager of three fragments. onCreate fills the fragment list and
 * the tab list first. initIndicator then hands both lists to the pager adapter and the indicator,
 * so the tab at index i labels the fragment at index i. Pages that scroll off screen are not
 * detached, because the adapter's destroyItem does nothing.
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

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.MeetingFragment;
import com.elnemex.huibao.fragment.OrderingFragment;
import com.elnemex.huibao.fragment.OverRecordFragment;
import com.elnemex.huibao.fragment.tabindicator.LiwyIndicator;
import com.elnemex.huibao.fragment.tabindicator.OnTabClickListener;
import com.elnemex.huibao.fragment.tabindicator.TabBean;
import com.elnemex.huibao.fragment.tabindicator.TabConfig;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录
 */
public class CallRecordActivity extends BaseActivity {

    private Context context;
    private LiwyIndicator liwyIndicator;
    private MyViewPager viewPager;
    private ArrayList<TabBean> tabs;
    private ArrayList<Fragment> fragmentList;
    /**
     * Serves pages straight from the list passed in, so the page count and order are exactly that
     * list's: here, the three fragments built by initData.
     */
    public class LiwyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public LiwyPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Because the superclass call is skipped, FragmentPagerAdapter never detaches a page that
         * leaves the offscreen range, so each of the three fragments keeps its view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // fragments are kept instead of being destroyed
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callrecord);

        context=this;
        // These calls must stay in this order. initIndicator reads fragmentList and tabs, which
        // initData and initEvent create, so running it earlier would hand null lists to the
        // adapter and the indicator.
        initTopbar();

        initData();

        initEvent();
        initIndicator();
    }
    private void initIndicator(){
        // These styling values are static TabConfig settings, assigned here before
        // setTabAndViewPager is called.
        TabConfig.defTextColor=R.color.textmaincolor;
        TabConfig.selectedTextColor=R.color.blue_1;
        TabConfig.textSize=22;
        liwyIndicator = (LiwyIndicator) findViewById(R.id.liwyTabIndicator);
        viewPager=(MyViewPager)findViewById(R.id.viewPager);
        liwyIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
        viewPager.setAdapter(new LiwyPageAdapter(getSupportFragmentManager(),fragmentList));
        // The tabs are attached after the pager already has its adapter. Tab 0 (已结束) pairs with
        // OverRecordFragment, tab 1 (预约中) with OrderingFragment, and tab 2 (进行中) with
        // MeetingFragment.
        liwyIndicator.setTabAndViewPager(tabs,viewPager);
        liwyIndicator.setmOnTabClickListener(new OnTabClickListener() {
            public void onClick(View v) {
                LiwyIndicator.TabView tabView=(LiwyIndicator.TabView)v;
                if(tabView.getIndex()==1){

                }
            }
        });

    }
    private void initEvent(){
        tabs=new ArrayList<TabBean>();
        TabBean tab=new TabBean("已结束", "", "");
        TabBean tab1=new TabBean("预约中", "", "");
        TabBean tab2=new TabBean("进行中", "", "");
        tabs.add(tab);
        tabs.add(tab1);
        tabs.add(tab2);

    }
    private void initData() {

        fragmentList=new ArrayList<Fragment>();
        OverRecordFragment overRecordFragment=new OverRecordFragment();
        OrderingFragment orderingFragment=new OrderingFragment();
        MeetingFragment meetingFragment=new MeetingFragment();
        fragmentList.add(overRecordFragment);
        fragmentList.add(orderingFragment);
        fragmentList.add(meetingFragment);

    }

    private void initTopbar() {
        liwyTop=(LiwyTop)findViewById(R.id.liwytop);
        configTop=getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "通话记录", "");
        // The top bar's left button simply closes this screen.
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
