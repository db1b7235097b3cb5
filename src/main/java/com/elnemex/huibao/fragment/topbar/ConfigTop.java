/*
 * Holds how the LiwyTop bar looks. LiwyTop reads it in setConfig and setLiwyTop, and the defaults
 * are a white background and a black title.
 */
package com.elnemex.huibao.fragment.topbar;

import android.graphics.Color;

/**
 * 顶部栏LiwyTop的配置：背景色、标题颜色、左侧按钮图片
 */
public class ConfigTop {
    private int backgroundColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    /**
     * A value of 0 means no image, and setLiwyTop then hides the left image even when the left
     * text is empty.
     */
    private int leftButtonImg;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getLeftButtonImg() {
        return leftButtonImg;
    }

    public void setLeftButtonImg(int leftButtonImg) {
        this.leftButtonImg = leftButtonImg;
    }
}
