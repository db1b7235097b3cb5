// Stand-in (replacement) for MPAndroidChart's com.github.mikephil.charting.data.PieData: only what the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * 饼图数据: 每块的名称(x值)和一组数值
 */
public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Stored only; the stub's PieChart draws no values on the slices.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** 所有数值之和 */
    public float getYValueSum() {
        float sum = 0;
        for (Entry e : dataSet.getYVals()) {
            sum += e.getVal();
        }
        return sum;
    }
}
