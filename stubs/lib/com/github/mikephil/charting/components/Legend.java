// Stand-in (replacement) for MPAndroidChart's com.github.mikephil.charting.components.Legend: only what the app calls.
package com.github.mikephil.charting.components;

/**
 * 图例设置 (尺寸单位dp); PieChart 把图例画在饼图右边, 一项一行
 */
public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART_CENTER;
    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 5f;
    private float textSize = 10f;
    private float formSize = 8f;
    private boolean wordWrapEnabled;

    /**
     * Position, direction and word wrap are only stored; the stub's PieChart always puts the
     * legend to the right of the chart, one entry per row.
     */
    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setDirection(LegendDirection direction) {
        this.direction = direction;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
