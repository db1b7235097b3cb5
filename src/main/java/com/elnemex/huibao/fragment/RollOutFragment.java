/*
 * Shows a paged list of bill records of type 4, fetched by form POST to the account bill endpoint
 * and parsed from JSON into CallList items for a pull-to-refresh list. When the view is created,
 * page 1 is requested, and its response builds a BillListAdapter over arrList. If that first page
 * brings no items, the list is hidden and the tv text view is shown instead. Pulling down clears
 * arrList and requests page 1 again. Pulling up raises the page counter and appends the next page
 * to the same arrList, then notifies the existing adapter.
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

public class RollOutFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    private View view;
    private PullToRefreshLayout ptrl;
    private PullableListView list_record;
    private Context context;
    /**
     * Backing list shared by both request paths; items pile up across pages until onRefresh clears
     * it.
     */
    private ArrayList<CallList> arrList;
    private TextView tv;
    public BillListAdapter adapter;
    /**
     * Last page asked for; reset to 1 on creation and on refresh, and raised before each load-more
     * request.
     */
    public int page;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the view field because init looks up the child views through it, not through the
        // onViewCreated parameter.
        view = inflater.inflate(R.layout.fragment_roll_out,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before the first request because the response callback uses list_record,
        // ptrl and tv and adds into arrList.
        init();
        // The first-page callback passes context to the adapter constructor, so it is assigned
        // before that request goes out.
        context = getActivity();
        page = 1;
        getFirstCallList(4);
    }

    /**
     * Binds the child views, registers this fragment for pull events, adds the footer row and
     * creates the empty arrList.
     */
    private void init() {
        tv = (TextView) view.findViewById(R.id.tv);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.father_view));
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);
        View RecordsOfConsumpti = getActivity().getLayoutInflater().inflate(R.layout.records_of_consumpti, null);
        list_record.addFooterView(RecordsOfConsumpti);
        arrList = new ArrayList<CallList>();
    }

    /**
     * Requests 20 records of the given page and appends them to arrList; bill_type is fixed to 4
     * here, and the parameter page hides the field of the same name.
     */
    private void getCallList(final int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", "4");
        params.addFormDataPart("page", ""+page);
        params.addFormDataPart("page_size", "20");

        HttpRequest.post("https://hb.example:81/account/bill", params, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                super.onSuccess(t);
                ResponseState state = new ResponseState();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t.toString());
                    // Only status 0 leads to parsing obj; -9 and every other status leave the list
                    // unchanged.
                    state.setState(jsonObject.getInt("status"));
                    if (state.getState() == 0) {
                        JSONArray obj = jsonObject.getJSONArray("obj");
                            // Each entry needs all six string keys; getString throws on a missing
                            // one, and the catch below only prints it, so entries parsed before it
                            // stay in arrList.
                            for(int i=0;i<obj.length();i++){
                            CallList callList = new CallList();
                            JSONObject nextObject = (JSONObject) obj.get(i);
                            String add_name = nextObject.getString("add_name");
                            String move_length = nextObject.getString("move_length");
                            String add_pic = nextObject.getString("add_pic");
                            String add_nick = nextObject.getString("add_nick");

                            Log.e("账单=====","add_nick===0000="+add_nick.toString() );
                            String week = nextObject.getString("week");
                            String date_time = nextObject.getString("date_time");


                            callList.setAdd_name(add_name);
                            callList.setMove_length(move_length);
                            callList.setAdd_pic(add_pic);
                            callList.setAdd_nick(add_nick);
                            callList.setWeek(week);
                            callList.setDate_time(date_time);
                            arrList.add(callList);
                        }
                        Log.e("账单记录转入列表=====", "arrList====" + arrList.toString());
                        // adapter stays null until the first-page response arrives, so rows
                        // appended before then appear only once that adapter is built over
                        // arrList.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }else if(state.getState() == -9){


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches page 1 for the given bill type, appends its items, then creates a new adapter over
     * arrList and sets it on the list, so each call replaces the previous adapter.
     */
    private void getFirstCallList(final int bill_type) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("bill_type", ""+bill_type);
        params.addFormDataPart("page", "1");
        params.addFormDataPart("page_size", "20");

        HttpRequest.post("https://hb.example:81/account/bill", params, new BaseHttpRequestCallback() {


            @Override
            protected void onSuccess(Object t) {
                super.onSuccess(t);
                ResponseState state = new ResponseState();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t.toString());
                    state.setState(jsonObject.getInt("status"));
                    if (state.getState() == 0) {
                        JSONArray obj = jsonObject.getJSONArray("obj");
                        for(int i=0;i<obj.length();i++){
                            CallList callList = new CallList();
                            JSONObject nextObject = (JSONObject) obj.get(i);

                            String add_nick = nextObject.getString("add_nick");
                            Log.e("账单=====","add_nick===0000="+add_nick.toString() );
                            String add_name = nextObject.getString("add_name");
                            String move_length = nextObject.getString("move_length");
                            String add_pic = nextObject.getString("add_pic");
                            String week = nextObject.getString("week");
                            String date_time = nextObject.getString("date_time");
                            callList.setAdd_name(add_name);
                            callList.setMove_length(move_length);
                            callList.setAdd_nick(add_nick);
                            callList.setAdd_pic(add_pic);
                            callList.setWeek(week);
                            callList.setDate_time(date_time);
                            arrList.add(callList);
                        }
                        adapter = new BillListAdapter(arrList,context,4);
                        list_record.setAdapter(adapter);
                        // Empty state: when no items arrived, the list is hidden and tv shown;
                        // nothing in this class makes the list visible again.
                        if(arrList.size() == 0){
                            ptrl.setVisibility(View.INVISIBLE);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }else if(state.getState() == -9){


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Clearing and notifying before the new request stops old rows from staying on screen
        // while page 1 reloads.
        arrList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getFirstCallList(4);
        // Resetting to 1 means the next pull-up asks for page 2.
        page = 1;
        // The refresh indicator finishes at once, before the response arrives; the rows update
        // later from the callback.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the request: after the first load page is 1, so the first pull-up requests
        // page 2 and the next one page 3.
        page++;
        Log.e("上拉加载===", "page====" + page);

        // 上拉加载操作
        getCallList(page);

        // 千万别忘了告诉控件加载完毕了哦！
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
