/*
 * Lists top-up bill records fetched from a billing endpoint in pages of 20, with pull-down refresh
 * and pull-up load-more. onViewCreated binds the views and requests the first page; that response
 * builds a BillListAdapter over arrList, and later pages append to the same list and notify the
 * adapter. arrList and page are the shared state: refresh clears the list and restarts at page 1,
 * while load-more increments page and fetches that page. Both requests post the session from
 * Constants and copy the same five string fields from each record.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class TopUpFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    //账单列表适配器
    public BillListAdapter adapter;
    /**
     * Page number last requested: set to 1 in onViewCreated and onRefresh, and incremented by
     * onLoadMore before each fetch, so two load-mores request pages 2 and then 3.
     */
    public int page;
    /**
     * Root inflated in onCreateView; init looks up every child view through it.
     */
    private View view;
    /**
     * Made visible, with ptrl hidden, only when a first-page response comes back with zero
     * records.
     */
    private TextView tv;
    //刷新自定义组建控件
    private PullToRefreshLayout ptrl;
    //自定义listview控件
    private PullableListView list_record;
    //上下文
    private Context context;
    /**
     * Backing list handed to the adapter; both request callbacks append to it, so changes show
     * after notifyDataSetChanged.
     */
    private ArrayList<CallList> arrList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_top_up,null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before the request, because it creates arrList, which the response
        // callback appends to.
        init();
        // Assigned before the first request so that the callback's new BillListAdapter receives a
        // non-null context.
        context = getActivity();
        page = 1;
        getFirstCallList(1);
    }

    private void init() {
        tv = (TextView) view.findViewById(R.id.tv);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.father_view));
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);

        View RecordsOfConsumpti = getActivity().getLayoutInflater().inflate(R.layout.records_of_consumpti, null);
        // The footer is added here, before getFirstCallList's callback calls setAdapter.
        list_record.addFooterView(RecordsOfConsumpti);

        arrList = new ArrayList<CallList>();
        list_record.setOnItemClickListener(this);
    }

    /**
     * 点击事件触发
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * http  加载更多账单记录
     */
    private void getCallList(int page) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", "1");
        params.addFormDataPart("page", page + "");
        params.addFormDataPart("page_size", "20");
        // bill_type is fixed at "1" here, whereas getFirstCallList takes it as a parameter.
        HttpRequest.post("https://billing.example:81/account/bill", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("转入列表==", "onSuccess:======= " + o.toString());

                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    // A missing or non-integer status throws JSONException, which is caught below,
                    // so the list stays unchanged.
                    state.setState(json.getInt("status"));
                    // Records are read only for status 0; any other status leaves arrList
                    // untouched.
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            CallList call = new CallList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("账单记录充值列表=====","jo=111==="+jo.toString());
                            // getString throws if any of the five keys is missing, which stops the
                            // loop; records already appended stay in arrList.
                            String time_length = jo.getString("time_length");
                            String price = jo.getString("price");
                            String week = jo.getString("week");
                            String remain_length = jo.getString("remain_length");
                            String date_time = jo.getString("date_time");
                            call.setTime_length(time_length);
                            call.setPrice(price);
                            call.setRemain_length(remain_length);
                            call.setWeek(week);
                            call.setDate_time(date_time);
                            arrList.add(call);
                        }

                        Log.e("账单记录转入列表=====",""+arrList.toString());
                        // The adapter is null until the first-page response arrives; the records
                        // still land in arrList and appear once that adapter is built.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (state.getState() == -9) {
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * http  加载第一页账单记录
     */
    private void getFirstCallList(int bill_type) {

        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", bill_type+"");
        params.addFormDataPart("page","1");
        params.addFormDataPart("page_size", "20");
        HttpRequest.post("https://billing.example:81/account/bill", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("转入列表==", "onSuccess:======= " + o.toString());

                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    state.setState(json.getInt("status"));
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            CallList call = new CallList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("账单记录充值列表=====","jo=111==="+jo.toString());
                            String time_length = jo.getString("time_length");
                            String price = jo.getString("price");
                            String week = jo.getString("week");
                            String date_time = jo.getString("date_time");
                            String remain_length = jo.getString("remain_length");
                                call.setTime_length(time_length);
                                call.setPrice(price);
                                call.setWeek(week);
                                call.setRemain_length(remain_length);
                                call.setDate_time(date_time);
                                arrList.add(call);
                        }

                        Log.e("账单记录充值列表=====","arrList===="+arrList.toString());
                        // A new adapter is built on every first-page load, but always over the
                        // same arrList.
                        adapter = new BillListAdapter(arrList,context,1);
                        list_record.setAdapter(adapter);
                        // With zero records, the list area is hidden and tv is shown instead.
                        if (arrList.size()==0){
                            ptrl.setVisibility(View.INVISIBLE);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else if (state.getState() == -9) {
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 提供下拉刷新方法
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The list is cleared and notified first so old rows vanish at once, before the new first
        // page arrives and is appended.
        arrList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getFirstCallList(1);
        // Resetting page means the next onLoadMore asks for page 2.
        page = 1;
        // This runs right after the request is issued, not from its response callback.
        pullToRefreshLayout.refreshFinish(0);
    }

    /**
     * 提供上拉加载方法
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is incremented before the request, so the first load-more after a refresh fetches
        // page 2.
        page++;
        Log.e("上拉加载===","page===="+page);
        getCallList(page);
        pullToRefreshLayout.loadmoreFinish(0);
    }

}
