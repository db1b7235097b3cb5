/*
 * Shows a paged list of friend entries from the server, with a fragment inside a header row,
 * pull-down refresh and pull-up load more. Creation wires the list and adapter, then requests the
 * first page. Each successful response's "obj" array is parsed into FriendList items and appended
 * to the shared arrList. Refresh clears that list and reloads page 1, while load more increments
 * page and appends the next page. Leaving through the top-bar back button or the hardware back key
 * first stores 1 under "newFriend" in the "newFriend" preferences.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.NewFriendsAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.FrientFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared by the adapter and both request callbacks; items are only ever appended,
     * and the list is emptied only in onRefresh.
     */
    private ArrayList<FriendList> arrList;
    private TextView tv;
    private Context context;
    private PullToRefreshLayout ptrl;
    private PullableListView list_record;
    /**
     * Replaced by getFirstCallList after every successful first-page response, so the instance
     * bound to the list can change over the screen's life.
     */
    public NewFriendsAdapter adapter;
    /**
     * 1-based page counter; getFirstCallList always sends 1 regardless of this field, and
     * onLoadMore increments it before requesting.
     */
    public int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_now);
        context = this;
        initTopbar();
        init();
    }

    /**
     * Must run after setContentView, since it looks up the top bar view from the inflated layout.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "新朋友", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {

            @Override
            public void onClick(View v) {
                //数据的存储
                SharedPreferences sp = getSharedPreferences("newFriend", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                int i = 1;
                // commit writes synchronously, so the flag is already stored when finish runs on
                // the next line.
                edit.putInt("newFriend", i);
                edit.commit();
                finish();

            }
        });
    }

    private void init() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.father_view);
        list_record = (PullableListView) findViewById(R.id.country_lvcountry);

        // The header is added before the adapter is set below, because older ListView versions
        // reject addHeaderView after setAdapter.
        View Newfriend = getLayoutInflater().inflate(R.layout.frient_fm, null);
        list_record.addHeaderView(Newfriend);
        //添加frgment
        addFrament();
        //上拉加载。下拉刷新

        ptrl.setOnRefreshListener(this);

        tv = (TextView) findViewById(R.id.tv);
        arrList = new ArrayList<>();
        adapter = new NewFriendsAdapter(arrList, context);
        list_record.setAdapter(adapter);
        //设置点击事件
        list_record.setOnItemClickListener(this);
        //每次都加载第一页的数据
        page = 1;
        getFirstCallList("");
    }

    /**
     * Adds a fresh FrientFragment to the framant container; each call would add another instance,
     * and commit applies the transaction asynchronously.
     */
    private void addFrament() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        FrientFragment FrientFm = new FrientFragment();
        ft.add(R.id.framant, FrientFm);
        ft.commit();
    }


    /**
     * Appends one page to arrList and notifies the existing adapter. Page is sent as text and the
     * page size as the number 4. Only flag 0 is handled; other flags and HTTP failures leave the
     * list unchanged.
     */
    private void getCallList(String input, int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", page + "");
        params.addFormDataPart("Page_size", 4);
        MyOkHttpRequest.getOkHttpPost(context, "https://server.example:81/friend/newlist", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int flag) {
                if (flag == 0) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        // getJSONArray throws when "obj" is missing or not an array; the catch
                        // below then drops the whole response.
                        JSONArray array = json.getJSONArray("obj");
                        //将数据循环存到数组总
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("新朋友=====", "jo=333===" + jo.toString());
                            // getString throws on any missing key, so one incomplete entry stops
                            // the loop. Entries added before it stay in arrList, but the adapter
                            // is not notified.
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            // "added" is read only on this path; entries from getFirstCallList
                            // never have it set.
                            String added = jo.getString("added");
                            String hello=jo.getString("hello");
                            String state=jo.getString("state");
                            call.setState(state);
                            call.setHello(hello);
                            call.setAdded(added);
                            call.setId(id);
                            // The server's true_name is stored as the item's memo.
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        //添加到适配器中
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

    /**
     * Same request as getCallList but always for page 1. It does not read "added", and it binds a
     * new adapter instead of notifying the old one.
     */
    private void getFirstCallList(String input) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", 1);
        params.addFormDataPart("Page_size", 4);
        MyOkHttpRequest.getOkHttpPost(context, "https://server.example:81/friend/newlist", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int flag) {
                if (flag == 0) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        JSONArray array = json.getJSONArray("obj");
                        //将数据循环存到数组总
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            String hello=jo.getString("hello");
                            String state=jo.getString("state");
                            call.setState(state);
                            call.setHello(hello);
                            call.setId(id);
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        Log.e("新朋友=====", "jo=arrList===" + arrList.toString());
                        //添加到适配器中
                        adapter = new NewFriendsAdapter(arrList, context);
                        // The new adapter wraps the same arrList, so later load-more notifications
                        // reach it through the adapter field.
                        list_record.setAdapter(adapter);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The list is cleared and notified at once, so it shows empty until the page-1 response
     * arrives.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //清楚缓存数据
        arrList.clear();
        adapter.notifyDataSetChanged();
        //重新嫁在新的缓存数据
        page = 1;
        getFirstCallList("");
        // refreshFinish is called right after the request is started, not when its data arrives,
        // so the indicator closes before the new rows appear.
        pullToRefreshLayout.refreshFinish(0);

    }

    /**
     * Example: after the initial load page is 1. The first pull-up sends Page 2 and the second
     * sends Page 3, each with Page_size 4. A failed request still advances page.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //page加1
        page++;
        //加载更多
        Log.e("上拉加载===", "page====" + page);
        getCallList("", page);
        // Like refresh, the load-more indicator is closed immediately rather than in the response
        // callback.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back writes the same flag as the top-bar button. super.onKeyDown is never called, and
        // every key, back or not, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences sp = getSharedPreferences("newFriend", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            int i = 1;
            edit.putInt("newFriend", i);
            edit.commit();
            finish();
        }
        return false;
    }
}
