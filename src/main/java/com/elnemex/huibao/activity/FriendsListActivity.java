/*
 * Lists the signed-in user's friends from a list endpoint in pages of four, in a
 * MESSRefreshListView with an empty-state text. init loads page 1 through getFirstCallList, which
 * parses the rows into arrList and installs a new adapter. Pull-down clears the list and reloads
 * page 1, and the loading listener increments page and calls getCallList, which appends to the
 * same arrList and notifies the adapter. Both request methods send the session, an empty input and
 * the page size, and both read the same friend fields.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.FriendsListAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;
import com.elnemex.huibao.view.MESSRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MESSRefreshListView lv_call;
    public FriendsListAdapter adapter;
    private ArrayList<FriendList> arrList;
    /**
     * 1-based; reset to 1 on refresh and incremented before each further page is requested.
     */
    public int page;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        context=this;
        initTopbar();
        init();
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("","好友列表","");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void init() {
        TextView tv = (TextView) findViewById(R.id.tv);
        lv_call = (MESSRefreshListView) findViewById(R.id.setting_calllist_lv);
        // The ListView shows this TextView in place of rows whenever the adapter has none.
        lv_call.setEmptyView(tv);
        arrList = new ArrayList<>();
        adapter = new FriendsListAdapter(arrList, context);
        lv_call.setAdapter(adapter);
        page = 1;
        // An empty input string is sent, and the first page is requested without a query term.
        getFirstCallList("");

        lv_call.setOnRefreshListener(new MESSRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows before the reload so page 1 is not appended twice;
                // onRefreshComplete runs right after the request is sent, not when it returns.
                arrList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getFirstCallList("");
                lv_call.onRefreshComplete();
            }
        });

        lv_call.setOnLoadingListener(new MESSRefreshListView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // Incremented before the request, so the first load asks for page 2, which pairs
                // with the first page loaded at startup.
                page++;
                Log.e("上拉加载===", "page====" + page);
                getCallList("", page);
            }
        });
        lv_call.setOnItemClickListener(this);

    }

    private void getCallList(String input, int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", "" + page);
        // The page size must match getFirstCallList's value of 4; otherwise page 2 would not begin
        // right after the first four rows.
        params.addFormDataPart("Page_size", 4);

        MyOkHttpRequest.getOkHttpPost(context, "https://api.service.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                // Non-zero statuses and failures add nothing, and page keeps its incremented
                // value.
                if (status == 0) {
                    try {
                        JSONObject obj = new JSONObject(s.toString());
                        JSONArray array = obj.getJSONArray("obj");
                        // Each object gives id, name, phone, pic and true_name, with true_name
                        // stored as the memo; unlike the search screen, no "added" field is read.
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("好友搜索=====", "jo=333===" + jo.toString());
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            call.setId(id);
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });

    }

    private void getFirstCallList(String input) {
        Log.e("好友列表====", "好友列表=====");
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        // Always page 1, whatever the page field holds.
        params.addFormDataPart("Page", 1);
        params.addFormDataPart("Page_size", 4);

        MyOkHttpRequest.getOkHttpPost(context, "https://api.service.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("好友搜索=====", "status===" + status);
                if (status == 0) {
                    try {
                        JSONObject obj = new JSONObject(s.toString());
                        JSONArray array = obj.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("好友搜索=====", "jo=333===" + jo.toString());
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            call.setId(id);
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        // A new adapter over the same arrList replaces the one made in init
                        // instead of notifying it.
                        adapter = new FriendsListAdapter(arrList, context);
                        lv_call.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
    }

}
