/*
 * A ListView that grows a text header as the user drags down from the top and calls a refresh
 * listener once the drag passes a threshold. It also calls a load-more listener whenever scrolling
 * stops with the last row visible. Touch handling updates downY and pull during a gesture and
 * resets them on release. The header then stays expanded until onRefreshComplete collapses it.
 */
package com.elnemex.huibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新的ListView: 第一行是代码加上的刷新提示(header), 所以列表位置要减一;
 * 滚动到底部停下时通知加载更多.
 */
public class MESSRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private OnRefreshListener mRefreshListener;
    private OnLoadingListener mLoadingListener;
    private final TextView header;
    /**
     * 60 dp in pixels; at density 2 this is 120 px.
     */
    private final float threshold;
    /**
     * -1 means no drag start has been recorded for the current gesture.
     */
    private float downY = -1;
    /**
     * Half the finger distance, so the header grows at half the finger's speed.
     */
    private float pull;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadingListener {
        void onLoading();
    }

    public MESSRefreshListView(Context context) {
        this(context, null);
    }

    public MESSRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // A height of 1 px keeps the header effectively hidden while it stays in the list.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        // Not selectable. It occupies position 0, which shifts every adapter row by one.
        addHeaderView(header, null, false);
        // The view is its own scroll listener, so setting another scroll listener would stop
        // load-more calls.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        mLoadingListener = listener;
    }

    /** 刷新结束, 收起头部 */
    public void onRefreshComplete() {
        // Collapses the header back to 1 px, not 0, matching its initial height.
        setHeader(1, "");
    }

    private void setHeader(int height, String text) {
        header.getLayoutParams().height = height;
        header.setText(text);
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull starts only if the top row is visible when the finger goes down.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the list reaches the top during a move, that point becomes the start of the
                // pull.
                if (downY < 0 && getFirstVisiblePosition() == 0) {
                    downY = ev.getY();
                }
                if (downY >= 0) {
                    // For example, a 300 px drag gives pull 150. At density 2 that is at least
                    // 120, so the header shows the release text.
                    pull = (ev.getY() - downY) / 2;
                    // An upward move gives a negative pull, which leaves the header alone so the
                    // list scrolls normally.
                    if (pull > 0) {
                        setHeader((int) pull, pull >= threshold ? "释放立即刷新" : "下拉刷新");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a refresh listener, even a long pull just collapses the header.
                if (pull >= threshold && mRefreshListener != null) {
                    // The header stays at threshold height with the refreshing text until
                    // onRefreshComplete runs.
                    setHeader((int) threshold, "正在刷新...");
                    mRefreshListener.onRefresh();
                } else {
                    setHeader(1, "");
                }
                pull = 0;
                downY = -1;
                break;
        }
        // Every event still reaches ListView, so the list keeps scrolling during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header, so more than 1 means at least one data row. The call
        // repeats each time scrolling stops at the bottom, so the listener must ignore calls while
        // a load is in progress.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 1
                && getLastVisiblePosition() == getCount() - 1 && mLoadingListener != null) {
            mLoadingListener.onLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
