/*
 * A ListView that tells PullToRefreshLayout whether a pull can start, based on whether it is
 * scrolled fully to its top or its bottom.
 */
package com.elnemex.huibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新/上拉加载的ListView: 到顶时可下拉, 到底时可上拉
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // An empty list allows pulling in both directions.
        if (getCount() == 0) {
            return true;
        }
        // The first row must be visible with its top edge at or below the list's top, meaning it
        // is not partly scrolled off.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        // Child views are indexed from the first visible row. With rows 5 to 12 visible, the last
        // row is child 7.
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        // The last row must be the final one and its bottom must sit within the list's height.
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
    }
}
