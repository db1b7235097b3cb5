/*
 * A dialog built from the dialog_call_two layout that closes when its outer layout is touched; it
 * stores the context, network type and recording flag passed to its constructors.
 */
package com.elnemex.huibao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;

/**
 desc:拨打电话点击事件Dialog
 */

@SuppressWarnings("deprecation")
public class CallDialog extends AlertDialog implements View.OnClickListener {
    private RelativeLayout oper;
    /**
     * Stays "0" unless the three-argument constructor passes another value.
     */
    private String is_record = "0";//默认是不录音模式
    private String netType;
    private Context context;
    private TextView tv_start;

    public CallDialog(Context context, String netType) {
        super(context);
        this.context = context;
        this.netType = netType;
    }

    public CallDialog(Context context, String netType, String is_record) {
        super(context);
        this.context = context;
        this.netType = netType;
        this.is_record = is_record;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_two);
        oper = (RelativeLayout) findViewById(R.id.oper);
        // 触摸外层布局时关闭对话框
        oper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancel();
                // Returns false so the touch is not consumed after cancelling.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
