// Stand-in (replacement) for MPAndroidChart's com.github.mikephil.charting.charts.PieChart: only what the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Locale;

/**
 * 饼图: 用 Canvas.drawArc 画每一块, 右边画图例(颜色方块 + 名称 + 数值)
 */
public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean drawHole = true;
    private float holeRadius = 50f;           // 占半径的百分比
    private float transparentCircleRadius = 55f;
    private boolean holeTransparent;
    private boolean drawCenterText;
    private boolean drawSliceText = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float offLeft, offTop, offRight, offBottom; // dp
    private float phase = 1f;                 // 动画进度
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left;
        offTop = top;
        offRight = right;
        offBottom = bottom;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Stored only: the stub handles no touch, while MPAndroidChart lets the user spin the
        // chart when this is on.
        rotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        // Stored only: no names or values are drawn on the slices, while MPAndroidChart draws them
        // there.
        drawSliceText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** 各块从0展开到完整角度 */
    public void animateXY(int durationX, int durationY) {
        // One shared phase runs for the longer of the two durations, while MPAndroidChart animates
        // the X and Y axes separately.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(12));
        float sum = data == null ? 0 : data.getYValueSum();
        if (sum <= 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        int n = set.getYVals().size();

        // 图例文字: 名称 + 数值
        String[] labels = new String[n];
        paint.setTextSize(dp(legend.getTextSize()));
        float legendTextWidth = 0;
        for (int i = 0; i < n; i++) {
            float v = set.getYVals().get(i).getVal();
            String value = usePercentValues ? String.format(Locale.US, "%.1f%%", v / sum * 100f) : String.valueOf(v);
            // MPAndroidChart's legend shows only the name; here the value or percentage is
            // appended to it.
            labels[i] = data.getXVals().get(i) + " " + value;
            legendTextWidth = Math.max(legendTextWidth, paint.measureText(labels[i]));
        }
        float form = dp(legend.getFormSize());
        float legendWidth = form + dp(5) + legendTextWidth;

        // 饼图区域: 去掉边距和右边的图例
        float left = dp(offLeft);
        float top = dp(offTop);
        float right = getWidth() - dp(offRight) - legendWidth - dp(legend.getXEntrySpace());
        float bottom = getHeight() - dp(offBottom);
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;

        float inner = drawHole ? radius * holeRadius / 100f : 0;
        float ring = radius - inner;
        float mid = inner + ring / 2f;
        rect.set(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        float angle = rotationAngle;
        for (int i = 0; i < n; i++) {
            float sweep = set.getYVals().get(i).getVal() / sum * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(rect, angle, Math.max(0, sweep - set.getSliceSpace()), false, paint);
            angle += sweep;
        }

        // 图例: 饼图右边, 竖直居中, 一项一行
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(form, paint.getTextSize()) + dp(legend.getYEntrySpace());
        float lx = right + dp(legend.getXEntrySpace());
        float ly = cy - lineHeight * n / 2f;
        for (int i = 0; i < n; i++) {
            float rowTop = ly + i * lineHeight;
            paint.setColor(set.getColor(i));
            canvas.drawRect(lx, rowTop, lx + form, rowTop + form, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels[i], lx + form + dp(5), rowTop + form, paint);
        }

        // 描述文字: 右下角
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(5), getHeight() - dp(5), paint);
    }
}
