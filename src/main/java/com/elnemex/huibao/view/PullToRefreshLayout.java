/*
 * A vertical LinearLayout that wraps one Pullable content view between a header and a footer text
 * view, both added in code. onInterceptTouchEvent takes over a gesture once the finger moves past
 * the touch slop in a direction the content allows. onTouchEvent then sizes the header or footer
 * from half the drag and, on release past a 60 dp threshold, calls onRefresh or onLoadMore.
 * Callers must then call refreshFinish or loadmoreFinish, which shows a result and collapses the
 * tip after one second.
 */
package com.elnemex.huibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载更多的布局. 布局文件里只放一个实现了 Pullable 的内容视图,
 * 头部和底部的提示文字在这里用代码加上.
 */
public class PullToRefreshLayout extends LinearLayout {
    /** refreshFinish/loadmoreFinish 的结果 */
    public static final int SUCCEED = 0;
    /**
     * Any value other than SUCCEED, not just FAIL, shows the failure text.
     */
    public static final int FAIL = 1;

    private OnRefreshListener mListener;
    private TextView header;
    private TextView footer;
    private View content;
    private float downY;
    /**
     * Held between moves so the release can decide between refresh, load more or cancel.
     */
    private float pull;        // 下拉为正, 上拉为负
    /**
     * Set in the intercept step and cleared on release. While it is true, events go to
     * onTouchEvent instead of the content.
     */
    private boolean dragging;
    /**
     * 60 dp in pixels; at density 3 this is 180 px.
     */
    private final float threshold;
    private final int touchSlop;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so header, content and footer stack top to bottom.
        setOrientation(VERTICAL);
        threshold = 60 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child must exist and implement Pullable, or the intercept step
        // throws.
        content = getChildAt(0);
        // Zero height with weight 1 lets the content fill whatever space the header and footer
        // leave, so it shrinks as either tip grows.
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        header = newTipView();
        footer = newTipView();
        // The header is inserted before the content and the footer is appended after it.
        addView(header, 0);
        addView(footer);
    }

    private TextView newTipView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        // Zero height keeps the tip hidden until a drag sizes it.
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return tv;
    }

    private void setTip(TextView tv, int height, String text) {
        tv.getLayoutParams().height = height;
        tv.setText(text);
        tv.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new gesture starts without a drag.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                Pullable p = (Pullable) content;
                // For example, with a 24 px slop, a 30 px downward move while the content is at
                // its top starts a pull. A 30 px upward move starts a pull only if the content is
                // at its bottom.
                if ((dy > touchSlop && p.canPullDown()) || (dy < -touchSlop && p.canPullUp())) {
                    dragging = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the content.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Reached when no child consumed the down event; returning true keeps the gesture
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the slop distance is included. A 250 px drag
                // gives pull 125.
                pull = (ev.getY() - downY) / 2;
                // Both tips are cleared first, so reversing direction mid-gesture collapses the
                // other tip.
                setTip(header, 0, "");
                setTip(footer, 0, "");
                // A pull of exactly 0 takes the else branch and sets the footer to height 0.
                if (pull > 0) {
                    setTip(header, (int) pull, pull >= threshold ? "释放立即刷新" : "下拉刷新");
                } else {
                    setTip(footer, (int) -pull, -pull >= threshold ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Released past the threshold: the header stays at threshold height with the
                // refreshing text until refreshFinish runs.
                if (pull >= threshold) {
                    setTip(header, (int) threshold, "正在刷新...");
                    pull = 0;
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (-pull >= threshold) {
                    setTip(footer, (int) threshold, "正在加载...");
                    pull = 0;
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else {
                    // Released short of the threshold: both tips collapse and nothing is called.
                    pull = 0;
                    setTip(header, 0, "");
                    setTip(footer, 0, "");
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新结束, 显示结果后收起头部
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        // The result text replaces the refreshing text at the header's current height until the
        // delayed collapse.
        finish(header, refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
    }

    /**
     * 加载结束, 显示结果后收起底部
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        finish(footer, refreshResult == SUCCEED ? "加载成功" : "加载失败");
    }

    private void finish(final TextView tv, String text) {
        tv.setText(text);
        // View.postDelayed runs the collapse on the UI thread 1000 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setTip(tv, 0, "");
            }
        }, 1000);
    }
}
