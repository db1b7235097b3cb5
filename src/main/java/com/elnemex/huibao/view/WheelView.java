/*
 * A bare View subclass with no drawing or touch handling of its own. Its one constructor takes
 * attributes.
 */
package com.elnemex.huibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择控件; 目前只作为 OnWheelChangedListener / OnWheelScrollListener 回调参数的类型
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
