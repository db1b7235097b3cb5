/*
 * Shows the user's consumption bill records (bill_type 2) as a paged list with pull-to-refresh and
 * load-more. getFirstCallList fetches page 1, builds a BillListAdapter over arrList and swaps in
 * an empty-state text when no rows come back. getCallList fetches a later page, appends its rows
 * to the same arrList and notifies the adapter. onRefresh clears the rows and refetches page 1,
 * and onLoadMore advances page. Both end the pull gesture right after sending the request rather
 * than when the response arrives.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.BillListAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.ResponseState;
import com.elnemex.huibao.view.CallList;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */

public class ConsumptionFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    private View view;
    private PullToRefreshLayout ptrl;
    private PullableListView list_record;
    private ArrayList<CallList> arrList;
    /**
     * Current page number: reset to 1 on refresh and incremented before each load-more request.
     */
    public int page;
    private TextView tv;
    /**
     * Set in onViewCreated and read in the first-page callback to build the adapter.
     */
    private Context context;
    public BillListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_consumption,null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // context must be assigned before getFirstCallList runs, since its callback passes it to
        // the adapter.
        context = getActivity();
        page = 1;
        getFirstCallList(2);
    }
    private void init() {
        tv = (TextView) view.findViewById(R.id.tv);
        // This fragment receives both refresh and load-more callbacks from the pull layout.
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.father_view);
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);

        View RecordsOfConsumpti = getActivity().getLayoutInflater().inflate(R.layout.records_of_consumpti, null);
        // The footer is added here, before the callback calls setAdapter.
        list_record.addFooterView(RecordsOfConsumpti);

        arrList = new ArrayList<>();
    }

    /**
     * Requests one page of 20 bills with bill_type fixed at "2"; each item's consume_time,
     * time_length, week and date_time become a CallList appended to arrList.
     */
    private void getCallList(int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", "2");//账单类型
        params.addFormDataPart("page", page+"");
        params.addFormDataPart("page_size", "20");
        HttpRequest.post("https://api.example:81/account/bill", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    state.setState(json.getInt("status"));
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            CallList call = new CallList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("账单记录消费列表=====", "jo=222===" + jo.toString());
                            String consume_time = jo.getString("consume_time");
                            String time_length = jo.getString("time_length");
                            String week = jo.getString("week");
                            String date_time = jo.getString("date_time");

                            call.setTime_length(time_length);
                            call.setConsume_time(consume_time);
                            call.setWeek(week);
                            call.setDate_time(date_time);
                            arrList.add(call);
                        }
                        // adapter is still null if the first page has not returned yet; the rows
                        // still land in arrList and appear once the adapter is built over that
                        // list.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (state.getState() == -9) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Always asks for page 1; the only callers pass bill_type 2.
     */
    private void getFirstCallList(int bill_type) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", bill_type+"");//账单类型
        params.addFormDataPart("page", "1");
        params.addFormDataPart("page_size", "20");
        HttpRequest.post("https://api.example:81/account/bill", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    state.setState(json.getInt("status"));
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            CallList call = new CallList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("账单记录消费列表=====", "jo=222===" + jo.toString());
                            String consume_time = jo.getString("consume_time");
                            String time_length = jo.getString("time_length");
                            String week = jo.getString("week");
                            String date_time = jo.getString("date_time");

                            call.setTime_length(time_length);
                            call.setConsume_time(consume_time);
                            call.setWeek(week);
                            call.setDate_time(date_time);
                            arrList.add(call);
                        }
                        // A new adapter wrapping arrList replaces any earlier one each time page 1
                        // loads.
                        adapter = new BillListAdapter(arrList, context, 2);
                        list_record.setAdapter(adapter);
                        // With no rows, the pull layout is hidden and the text view shown; nothing
                        // here switches them back.
                        if (arrList.size() == 0) {
                            ptrl.setVisibility(View.INVISIBLE);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else if (state.getState() == -9) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Old rows are cleared and the adapter notified first, so the list empties before the new
        // page 1 request goes out.
        arrList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        getFirstCallList(2);
        // The refresh indicator is finished right after the request is sent, before any data
        // arrives.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request, so the first load-more after page 1 asks for page 2.
        page++;
        Log.e("上拉加载===", "page====" + page);
        getCallList(page);
        // As with refresh, the load-more indicator finishes without waiting for the response.
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
