/*
 * Lists "transfer in" bill records (bill_type 3) in a pull-to-refresh list, 20 rows per page.
 * onViewCreated runs init to find views and add the footer, then getFirstCallList loads page 1 and
 * creates the adapter over arrList. Pulling down clears arrList and reloads page 1; pulling up
 * increments page and getCallList appends the next page to the same list. Both requests write to
 * the shared arrList, and only the first load creates or replaces the adapter.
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
import com.elnemex.huibao.view.MESSRefreshListView;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntoFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private Context context;

    private MESSRefreshListView lv_call;
    private ArrayList<CallList> arrList;
    private PullableListView list_record;
    /**
     * Page number last requested by load-more; reset to 1 on refresh.
     */
    public int page;
    /**
     * Null until the first load succeeds; getCallList checks for that.
     */
    public BillListAdapter adapter;
    private PullToRefreshLayout ptrl;
    private TextView tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_into, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        init();
        page = 1;
        getFirstCallList(3);
    }

    private void init() {
        tv = (TextView) view.findViewById(R.id.tv);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.father_view));
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        // This fragment handles both pull-down refresh and pull-up load-more.
        ptrl.setOnRefreshListener(this);
        View RecordsOfConsumpti = getActivity().getLayoutInflater().inflate(R.layout.records_of_consumpti, null);
        // The footer is added here, before getFirstCallList sets the adapter.
        list_record.addFooterView(RecordsOfConsumpti);
        arrList = new ArrayList<CallList>();
    }

    /**
     * 账单记录转入列表
     */
    private void getCallList(int page) {
        // Appends one page to arrList. bill_type is fixed to "3" here, matching what callers pass
        // to getFirstCallList.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", "3");
        params.addFormDataPart("page", page + "");
        params.addFormDataPart("page_size", "20");
        HttpRequest.post("https://server.example:81/account/bill", params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("转入列表==", "onSuccess:======= " + o.toString());
                ResponseState state = new ResponseState();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    state.setState(json.getInt("status"));
                    // Only status 0 adds rows; -9 and every other status leave the list unchanged.
                    if (state.getState() == 0) {
                        JSONArray array = json.getJSONArray("obj");

                        for (int i = 0; i < array.length(); i++) {
                            CallList call = new CallList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("账单记录转入列表=====", "jo=333===" + jo.toString());
                            String cost_name = jo.getString("cost_name");
                            String cost_nick = jo.getString("cost_nick");
                            call.setCost_nick(cost_nick);
                            String move_length = jo.getString("move_length");
                            String cost_pic = jo.getString("cost_pic");
                            String week = jo.getString("week");
                            String date_time = jo.getString("date_time");
                            call.setCost_name(cost_name);
                            call.setMove_length(move_length);
                            call.setCost_pic(cost_pic);
                            call.setWeek(week);
                            call.setDate_time(date_time);
                            arrList.add(call);
                        }
                        Log.e("账单记录转入列表=====", arrList.toString() + "");
                        // The first load may not have finished yet, so there may be no adapter to
                        // notify.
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
     * 账单记录转入列表第一次加载
     */
    private void getFirstCallList(int bill_type) {
        // Always asks for page 1 whatever page holds, and binds a new BillListAdapter over arrList
        // each time it succeeds.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", bill_type + "");
        params.addFormDataPart("page", "1");
        params.addFormDataPart("page_size", "20");
        HttpRequest.post("https://server.example:81/account/bill", params, new BaseHttpRequestCallback() {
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
                            Log.e("账单记录转入列表=====", "jo=333===" + jo.toString());
                            String cost_name = jo.getString("cost_name");
                            String move_length = jo.getString("move_length");
                            String cost_pic = jo.getString("cost_pic");
                            String cost_nick = jo.getString("cost_nick");
                            String week = jo.getString("week");
                            String date_time = jo.getString("date_time");
                            call.setCost_name(cost_name);
                            call.setMove_length(move_length);
                            call.setCost_nick(cost_nick);
                            call.setCost_pic(cost_pic);
                            call.setWeek(week);
                            call.setDate_time(date_time);
                            arrList.add(call);
                        }
                        Log.e("账单记录转入列表=====", arrList.toString() + "");
                        adapter = new BillListAdapter(arrList, context, 3);
                        list_record.setAdapter(adapter);//适配
                        // An empty first page hides the list and shows the tv message view
                        // instead.
                        if (arrList.size() == 0) {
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

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // arrList is cleared and the adapter told at once, so the old rows disappear before the
        // new page arrives.
        arrList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        getFirstCallList(3);
        // Called right after starting the request, so the refresh indicator stops before the
        // response is in.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Example: after two load-mores page is 3, so the third 20-row page is requested and
        // appended.
        page++;
        Log.e("上拉加载===", "page====" + page);
        getCallList(page);
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
