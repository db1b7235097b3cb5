// Stand-in (replacement) for MPAndroidChart's com.github.mikephil.charting.data.Entry: only what the app calls.
package com.github.mikephil.charting.data;

/**
 * 一个数据点: 数值和它在x轴上的序号
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
