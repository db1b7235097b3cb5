/*
 * A vertical letter index that draws A to Z and "#" in equal slots and highlights the touched
 * slot. It maps each touch height to a slot, notifies the listener only when the slot changes, and
 * shows that letter in an optional TextView. Lifting or cancelling the touch clears the highlight
 * and hides the TextView.
 */
package com.elnemex.huibao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条: A-Z 和 "#" 自上而下排开,
 * 手指按到哪个字母就回调监听并在 TextView 里显示这个字母, 抬起时隐藏
 */
public class SideBar extends View {

    /**
     * 27 entries; their order defines the slot index used by drawing and touch.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTauchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTauchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is chosen and nothing is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTauchingLetterChangedListener(OnTauchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 px gives 20 px per slot.
        float slot = (float) getHeight() / LETTERS.length;
        // 70% of the smaller of slot height and view width, so letters fit both ways.
        paint.setTextSize(Math.min(slot, getWidth()) * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            // The baseline sits three quarters down each slot; slot 2 at 20 px draws at y = 55.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y = 45 in a 540 px view gives 45/540*27 = 2.25, which truncates to 2 ("C").
        // Truncation toward zero also maps a point just above the top to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Out-of-range slots are ignored. Firing only on a change gives one callback per
                // letter, not one per move event.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Redraws every time so the highlight follows the touch or clears.
        invalidate();
        // Always consuming the event keeps the following moves coming to this view.
        return true;
    }
}
