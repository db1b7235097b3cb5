/*
 * Builds a title bar in code inside a RelativeLayout: a left button holding an image and a text, a
 * centred single-line title, and a right text button. setConfig applies the colours from a
 * ConfigTop. setLiwyTop fills in the texts and reads the left image from the stored config, so
 * setConfig has to run first for a custom left image to appear. Only the left button gets a click
 * listener through this class.
 */
package com.elnemex.huibao.fragment.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 每个页面顶部的标题栏：左侧按钮（图片或文字）、居中的标题、右侧按钮。
 * 子控件在代码中创建，不需要布局文件。
 */
public class LiwyTop extends RelativeLayout {
    private LinearLayout leftButton;
    private ImageView leftImg;
    private TextView leftText;
    private TextView title;
    private TextView rightButton;
    private ConfigTop config = new ConfigTop();

    public interface OnLeftClickListener {
        void onClick(View v);
    }

    public LiwyTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp sizes to pixels. On a density-2 screen the bar is at least 96 px tall and
        // the left icon is 48 px square.
        float dp = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * dp));

        leftButton = new LinearLayout(context);
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        leftButton.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        leftImg = new ImageView(context);
        leftImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftButton.addView(leftImg, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        leftText = new TextView(context);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftButton.addView(leftText);
        // Both side buttons match the bar's height, so the full height of each is tappable.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftButton, lp);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, so it stays centred whatever the widths of the
        // side buttons.
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);

        rightButton = new TextView(context);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightButton.setGravity(Gravity.CENTER_VERTICAL);
        rightButton.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, lp);
    }

    public void setConfig(ConfigTop config) {
        this.config = config;
        setBackgroundColor(config.getBackgroundColor());
        // One colour serves the title and both button texts.
        title.setTextColor(config.getTitleTextColor());
        leftText.setTextColor(config.getTitleTextColor());
        rightButton.setTextColor(config.getTitleTextColor());
    }

    /**
     * @param left  左侧按钮的文字，为""时显示ConfigTop中的图片，为null时不显示左侧按钮
     * @param text  标题
     * @param right 右侧按钮的文字
     */
    public void setLiwyTop(String left, String text, String right) {
        // The image shows only for an empty left label when the config has a non-zero image, as in
        // setLiwyTop("", "支付", " ") with leftButtonImg set. Any other label hides the image and
        // shows the text.
        if ("".equals(left) && config.getLeftButtonImg() != 0) {
            leftImg.setImageResource(config.getLeftButtonImg());
            leftImg.setVisibility(VISIBLE);
        } else {
            leftImg.setVisibility(GONE);
        }
        leftText.setText(left);
        title.setText(text);
        rightButton.setText(right);
    }

    /**
     * Wraps the given listener and calls it with the clicked left button. A later call replaces
     * the earlier listener.
     */
    public void setOnLeftClickListener(final OnLeftClickListener listener) {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
