// Stand-in (replacement) for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet: only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图的一组数值和每块的颜色
 */
public class PieDataSet {
    private final List<Entry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** 第i块的颜色, 颜色不够时循环使用 */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    /** 块与块之间的角度间隔 */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        // Stored only; nothing is ever selected, so no slice shifts outward as it does in
        // MPAndroidChart.
        this.selectionShift = selectionShift;
    }
}
