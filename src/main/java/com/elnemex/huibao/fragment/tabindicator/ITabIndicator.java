package com.elnemex.huibao.fragment.tabindicator;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Tab指示器接口
 */

public interface ITabIndicator extends ViewPager.OnPageChangeListener{
    /**
     * 将tabs添加到指示器视图容器
     * @param tabList
     */
    void setTabs(List<TabBean> tabList);
    /**
     * 将指示器视图容器和ViewPager绑定到一起,实现再选择ViewPager后
     * The tab position is selected
     * @param tabList
     * @param vp
     */
    void setTabAndViewPager(List<TabBean> tabList, ViewPager vp);
    /**
     * 添加引用的ViewPager的滚动监听器
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    /**
     * ViewPager滚动切换位置时,需要调用这个方法
     * @param position
     */
    void setCurrentItem(int position);
    /**
     * 通知改变tab的标题
     */
    void notifyDataSetChanged();
}
