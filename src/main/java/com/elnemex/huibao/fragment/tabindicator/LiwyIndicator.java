/*
 * Draws a row of equal-width text tabs and keeps it in step with a ViewPager in both directions. A
 * tab click moves the pager and highlights the tab, and a page selected in the pager highlights
 * the matching tab. The indicator registers itself as the pager's page listener and forwards each
 * page event to the one listener set through setOnPageChangeListener. Each TabView knows its
 * index, recolours itself in setSelected from TabConfig, and draws a bottom line in its text
 * colour while selected.
 */
package com.elnemex.huibao.fragment.tabindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * ViewPager上方的tab条: 点击tab切换页面, 滑动页面时选中对应的tab.
 * 颜色取 TabConfig 里的颜色资源id (为0时用默认颜色), 字号取 TabConfig.textSize (sp).
 */
public class LiwyIndicator extends LinearLayout implements ITabIndicator {
    private List<TabBean> tabs;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageListener;
    private OnTabClickListener mOnTabClickListener;

    public LiwyIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LiwyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * A resource id of 0 means unset and yields the given default; for example, a
     * selectedTextColor of 0 gives #3F9AE3.
     */
    private int color(int resId, int def) {
        return resId == 0 ? def : ContextCompat.getColor(getContext(), resId);
    }

    @Override
    public void setTabs(List<TabBean> tabList) {
        tabs = tabList;
        removeAllViews();
        // Rebuilding drops all old TabViews, so indices restart at 0 and follow the order of
        // tabList.
        for (int i = 0; i < tabList.size(); i++) {
            TabView tab = new TabView(getContext(), i);
            tab.setText(tabList.get(i).getTitle());
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Highlights the tab for the pager's current page, or tab 0 when no pager is attached yet.
        setCurrentItem(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    @Override
    public void setTabAndViewPager(List<TabBean> tabList, ViewPager vp) {
        // The pager is stored before setTabs runs, so the first highlight follows the pager's
        // current item.
        mViewPager = vp;
        vp.addOnPageChangeListener(this);
        setTabs(tabList);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    @Override
    public void setCurrentItem(int position) {
        // Exactly one child is selected when position is in range. A position outside the range
        // clears every highlight.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Needs at least one entry in tabs for each child view, because the views are not rebuilt
        // here; setTabs is the way to change how many tabs there are.
        for (int i = 0; i < getChildCount(); i++) {
            ((TabView) getChildAt(i)).setText(tabs.get(i).getTitle());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll and scroll-state events are only forwarded. The highlight changes only when a
        // page is selected.
        if (mPageListener != null) {
            mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mPageListener != null) {
            mPageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageListener != null) {
            mPageListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 单个tab: 文字, 选中时变色并在底部画一条线
     */
    public class TabView extends TextView implements View.OnClickListener {
        private final int index;
        private final Paint linePaint = new Paint();

        public TabView(Context context, int index) {
            super(context);
            this.index = index;
            setGravity(Gravity.CENTER);
            // TabConfig.textSize is read in sp when the tab is built, so later changes affect only
            // tabs built afterwards.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, TabConfig.textSize);
            setOnClickListener(this);
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The text colour is chosen on each selection change, and the bottom line reuses it.
            int textColor = selected ? color(TabConfig.selectedTextColor, Color.parseColor("#3F9AE3"))
                    : color(TabConfig.defTextColor, Color.parseColor("#666666"));
            setTextColor(textColor);
            setBackgroundColor(selected ? color(TabConfig.selectedTabColor, Color.TRANSPARENT)
                    : color(TabConfig.defTabColor, Color.TRANSPARENT));
            linePaint.setColor(textColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                // Converts 2 dp to pixels, which is 6 px on a density-3 screen, and draws the line
                // flush with the bottom edge.
                float h = 2 * getResources().getDisplayMetrics().density;
                canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), linePaint);
            }
        }

        @Override
        public void onClick(View v) {
            // When a pager is attached and the page changes, the pager calls onPageSelected
            // through the listener added in setTabAndViewPager. setCurrentItem below also covers
            // the case with no pager.
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index);
            }
            setCurrentItem(index);
            if (mOnTabClickListener != null) {
                mOnTabClickListener.onClick(v);
            }
        }
    }
}
