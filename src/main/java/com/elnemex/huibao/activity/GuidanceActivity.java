/*
 * Shows a swipeable three-page guide. Each page is a GuidanceFragment told its index. If the
 * Guidance preference already holds "Guidance", it starts GuideActivity and finishes. When this
 * activity is not the root of its task it finishes right away.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.GuidanceFragment;

/**
 * @description: 3个页面Activity
 */
public class GuidanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_guidance);
        context = this;
        // Finishes when another activity already roots the task, so a second launch does not start
        // the guide on top of a running app.
        if (!isTaskRoot()) {
            finish();
        } else {
            String Guidance = getSharedPreferences("Guidance",MODE_PRIVATE).getString("Guidance","");
            // The stored marker means the guide was already seen, so control passes to
            // GuideActivity.
            if(Guidance.equals("Guidance")){
                Intent itClock = new Intent(this, GuideActivity.class);
                startActivity(itClock);
                finish();
            }
            ViewPager pager = (ViewPager)findViewById(R.id.pager);
            FragmentManager fm = getSupportFragmentManager();

            MyAdapter adapter = new MyAdapter(fm);

            pager.setAdapter(adapter);
            // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept in
            // memory.
            pager.setOffscreenPageLimit(0);
        }
    }

    //ViewPager适配器
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;   //页数
        }

        @Override
        public Fragment getItem(int position) {

            GuidanceFragment myFragment = new GuidanceFragment();
            Log.e("position=====","getItem[===="+position);
            // Positions run 0 to 2, matching the count returned by getCount.
            myFragment.setPosition(position);
            return myFragment;
        }
    }

}
