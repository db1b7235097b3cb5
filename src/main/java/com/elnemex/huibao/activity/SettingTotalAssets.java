/*
 * Shows the user's account minutes as a pie chart split into personal top-up, system gift and
 * gifts from others, plus their total, with links to the top-up and bill screens. onCreate sets up
 * the top bar, starts an asynchronous POST for the three amounts, then builds the chart at once
 * from the still-zero fields. When the server answers with state 0, the callback stores the
 * amounts as floats for slice sizes and as ints for legend labels, writes the total, and calls
 * init() again so the chart is rebuilt from the new values.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 惠宝饼状图
 */
public class SettingTotalAssets extends BaseActivity implements View.OnClickListener {
    private PieChart mChart;
    private String TAG="SettingTotalAssets";
    private PieData mPieData;
    /**
     * Slice sizes for the three sources, filled from the server response; they stay 0 until the
     * response arrives.
     */
    public float f_my;
    public float f_sys;
    public float f_give;
    /**
     * Whole-minute copies of the same three amounts, used in the legend labels and the total.
     */
    public int int_give;
    private int int_my;
    private int int_sys;
    private TextView tv_consumption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_total_assets);
        initTopbar();
        // Runs before init(), but the request is asynchronous, so the first chart drawn by init()
        // uses the default zero values and is replaced when the response arrives.
        getTimeLong();
        init();
    }
    private void initTopbar() {

        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "总资产", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Called both from onCreate and after a successful response; each call looks up the views
     * again, re-registers the click listeners and replaces the chart data with a fresh PieData
     * built from the current fields.
     */
    private void init() {
        context=this;
        tv_consumption=(TextView)findViewById(R.id.tv_consumption);
        mChart = (PieChart) findViewById(R.id.spread_pie_chart);
        findViewById(R.id.rl_top_up).setOnClickListener(this);
        findViewById(R.id.rl_bill).setOnClickListener(this);
        mPieData = getPieData(3, 100);
        mPieData.setValueTextSize(15);
        showChart(mChart, mPieData);
    }

    @Override
    public void onClick(View v) {
        // The top-up row opens SettingMeal and the bill row opens SettingBill; other view ids fall
        // through and do nothing.
        switch (v.getId()){
            case R.id.rl_top_up:
                Intent it_top_up =new Intent(context,SettingMeal.class);
                context.startActivity(it_top_up);
                break;
            case R.id.rl_bill:
                Intent itBill =new Intent(context,SettingBill.class);
                context.startActivity(itBill);
                break;
        }
    }

    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(120f);  //半径
        pieChart.setTransparentCircleRadius(54f); // 半透明圈
        pieChart.setNoDataText(getResources().getString(R.string.no_data));
        pieChart.setDescription(" ");//数据描述
        pieChart.setDrawCenterText(false);  //饼状图中间不添加文字
        pieChart.setDrawHoleEnabled(true);
        // This later call sets the hole radius actually used, replacing the value set above.
        pieChart.setHoleRadius(40f);  //半径
        pieChart.setExtraOffsets(10,10,30,10);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(false);// 禁止手动旋转
        pieChart.setDrawSliceText(false);  //不显示文字
        // Slices are shown as shares of the total rather than raw minutes: for 30, 60 and 10
        // minutes the slices read 30%, 60% and 10%.
        pieChart.setUsePercentValues(true);  //显示成百分比
        pieChart.setData(pieData);
         Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);   //最右边显示
        mLegend.setXEntrySpace(20f);
        mLegend.setYEntrySpace(20f); //设置距离chart图的y距离(上面原点的距离)
        mLegend.setTextSize(15f);
        mLegend.setFormSize(15f);
        pieChart.animateXY(1000, 1000);  //设置动画
        mLegend.setWordWrapEnabled(true);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

    }

    /**
     * 准备数据
     */
    private PieData getPieData(int count, float range) {
        ArrayList<String> xValues = new ArrayList<String>();
        // Labels are matched to slices by index, so this order (personal, system, others) must
        // match the Entry x-indexes 0, 1, 2 below and the colour order.
        xValues.add("个人充值:"+int_my+"分");
        xValues.add("系统赠送:"+int_sys+"分");
        xValues.add("别人赠送:"+int_give+"分");

        ArrayList<Entry> yValues = new ArrayList<Entry>();  //yVals用来表示封装每个饼块的实际数据
        Log.e("f_my====" + f_my, "f_sys====" + f_sys + "f_give====" + f_give);
        //饼块数值
        float quarterly1 = f_my;
        float quarterly2 = f_sys;
        float quarterly3 = f_give;
        // Each Entry takes the slice value and its x-index into xValues.
        yValues.add(new Entry(quarterly1, 0));
        yValues.add(new Entry(quarterly2, 1));
        yValues.add(new Entry(quarterly3, 2));
        //y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");

        pieDataSet.setSliceSpace(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 饼图颜色

        colors.add(Color.rgb(205, 205, 205));
        colors.add(Color.rgb(114, 188, 223));
        colors.add(Color.rgb(255, 123, 124));
        // Colours apply to slices in order: grey for personal, blue for system, red for gifts from
        // others.
        pieDataSet.setColors(colors);

        // 选中态多出的长度
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        // A selection shift of 0 keeps a tapped slice from moving outward.
        pieDataSet.setSelectionShift(0f);
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;
    }
    private void getTimeLong() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        MyOkHttpRequest.getOkHttpPost(context,
                "https://api.example:81/account/myAccountInfomation",
                params,
                new MyOkHttpRequest.OkHttpRequestCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s, int state) {
                        // Only state 0 updates the screen; other states leave the earlier values
                        // shown.
                        if (state == 0) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(s.toString());
                                Log.e("onSuccess=====", "" + s);
                                JSONObject obj = json.getJSONObject("obj");
                                // The three amounts arrive as strings under obj; each is parsed
                                // twice, once as a float for the slice size and once as an int for
                                // the labels and the sum.
                                String sys_time_length = obj.getString("sys_time_length");
                                String give_time_length = obj.getString("give_time_length");
                                String my_time_length = obj.getString("my_time_length");
                                f_sys = Float.parseFloat(sys_time_length);
                                f_give = Float.parseFloat(give_time_length);
                                f_my = Float.parseFloat(my_time_length);
                                int_sys = Integer.parseInt(sys_time_length);
                                int_give = Integer.parseInt(give_time_length);
                                int_my = Integer.parseInt(my_time_length);
                                // Example: 120 system, 30 given and 50 personal minutes add up to
                                // 200, shown as 200分钟.
                                int int_time= int_sys+int_give+int_my;
                                tv_consumption.setText(int_time+"分钟");
                                // Rebuilds the chart now that the fields hold the server's values.
                                init();
                            } catch (JSONException e) {
                                // A malformed body is only logged; the screen keeps its earlier
                                // values.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Network failures are ignored, leaving the zero-valued chart in place.
                    @Override
                    public void onHttpFailure(int errorCode, String msg) {
                    }
                });
    }
}
