/*
 * Shows a friend list in a pull-to-refresh list whose header holds shortcut rows and a count
 * badge. init builds the header and binds an empty adapter over arrList, then getFirstFriendList
 * posts for page 1 of 15 friends. Its success handler fills arrList, rebinds the adapter and
 * chains getCallList, which counts entries with state "0" from a second endpoint into the badge.
 * Pull-down clears arrList and reloads page 1, pull-up raises page and getFriendList appends that
 * page. onResume repeats the page-1 reload when a "newFriend" preference flag is 1, and row taps
 * open a detail screen for the chosen friend.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.AllFriendsAgainActivity;
import com.elnemex.huibao.activity.CompanyContactActivity;
import com.elnemex.huibao.activity.FriendData;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.NowFriendsActivity;
import com.elnemex.huibao.activity.SearchFriendActivity;
import com.elnemex.huibao.adapter.FriendsListAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own item-click and refresh listener, so row taps and both pull gestures all
 * land in this class.
 */
public class ConstantNewFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    private View view;
    private LinearLayout lin_newcontact;
    private LinearLayout lin_addfriend;
    private LinearLayout lin_qiyecontact;
    private PullableListView list_record;
    public FriendsListAdapter adapter;
    /**
     * Backing list shared by the adapter and both list loaders; the loaders only append, and
     * refresh and resume clear it, so arrList index i shows at list position i+1 because of the
     * header.
     */
    private ArrayList<FriendList> arrList;
    /**
     * Last page requested: reset to 1 on a full reload and raised by one per load-more, e.g. two
     * pulls up after a fresh load request pages 2 and then 3.
     */
    public int page;
    /**
     * Gets one "0" per matching entry in getCallList; only its size is used, as the badge number.
     */
    private ArrayList<String> arrListInt = new ArrayList<>();
    private TextView tv_persion;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the field because init and initTopbar look up their views through it rather than
        // through the onViewCreated parameter.
        view = inflater.inflate(R.layout.fragment_newcontact, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopbar();
        init();
    }

    private void init() {
        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.father_view);
        list_record = (PullableListView) view.findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);
        // The header inflated from friend_list carries the shortcut rows and the badge; added with
        // addHeaderView, it takes list position 0, which onItemClick offsets.
        final View friendList = getActivity().getLayoutInflater().inflate(
                R.layout.friend_list, null);
        list_record.addHeaderView(friendList);
        list_record.setOnItemClickListener(this);
        lin_newcontact = (LinearLayout) friendList.findViewById(R.id.lin_newcontact);
        lin_addfriend = (LinearLayout) friendList.findViewById(R.id.lin_addfriend);
        lin_qiyecontact = (LinearLayout) friendList.findViewById(R.id.lin_qiyecontact);
        tv_persion = (TextView) friendList.findViewById(R.id.tv_persion);
        friendList.findViewById(R.id.lin_now_friend).setOnClickListener(btn_click);
        lin_newcontact.setOnClickListener(btn_click);
        lin_addfriend.setOnClickListener(btn_click);
        lin_qiyecontact.setOnClickListener(btn_click);
        friendList.findViewById(R.id.lin_tianjian).setOnClickListener(btn_click);
        arrList = new ArrayList<>();
        adapter = new FriendsListAdapter(arrList, getActivity());
        list_record.setAdapter(adapter);
        page = 1;
        // First load uses an empty search input; the adapter bound above stays empty until the
        // response arrives and is replaced.
        getFirstFriendList("");



    }

    @Override
    public void onResume() {
        super.onResume();
        // When the private "newFriend" preference holds 1, the list is rebuilt from page 1 and the
        // flag is written back to 0 so later resumes skip the reload; any other value, including a
        // missing key (default 0), leaves the list untouched.
        SharedPreferences sp = getActivity().getSharedPreferences("newFriend", Context.MODE_PRIVATE);
        int anInt = sp.getInt("newFriend", 0);
        if (anInt==1) {
            // Clearing and notifying first empties the visible list while the new request is
            // pending, and stops page 1 being appended after the old rows.
            arrList.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getFirstFriendList("");
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("newFriend", 0);
            edit.commit();
        }
    }

    /**
     * One listener serves the five header rows, dispatching on view id to the matching activity;
     * both contact screens get a boolean extra keyed "false" with value false.
     */
    View.OnClickListener btn_click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lin_now_friend://现在好友
                    Intent intentNowfriend = new Intent(getContext(), NowFriendsActivity.class);
                    getContext().startActivity(intentNowfriend);
                    break;
                case R.id.lin_tianjian://添加好友
                    Intent intentFriends = new Intent(getContext(), AllFriendsAgainActivity.class);
                    getContext().startActivity(intentFriends);
                    break;
                case R.id.lin_newcontact://新的通讯录
                    Intent intent = new Intent(getContext(), LocalContactActivity.class);
                    intent.putExtra("false", false);
                    getContext().startActivity(intent);
                    break;
                case R.id.lin_qiyecontact://企业通讯录
                    Intent intent1 = new Intent(getContext(), CompanyContactActivity.class);
                    intent1.putExtra("false", false);
                    getContext().startActivity(intent1);
                    break;
                case R.id.lin_addfriend://添加朋友
                    Intent intentAddfriend = new Intent(getContext(), SearchFriendActivity.class);
                    getContext().startActivity(intentAddfriend);
                    break;
            }
        }
    };


    /**
     * Fetches one page of 15 friends for the given input and appends them to arrList, then
     * notifies the existing adapter, so earlier pages stay in place during load-more. The page
     * parameter shadows the field. A non-zero status or an HTTP failure leaves the list as it was.
     */
    private void getFriendList(String input, final int page){


        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", page + "");
        params.addFormDataPart("Page_size", 15);
        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://server.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(String s, int status) {


                if (status == 0) {
                    JSONArray array = null;
                    try {
                        // Each element of the "obj" array becomes one FriendList; getString throws
                        // on a missing field, which ends the loop in the catch while entries
                        // already added stay in arrList.
                        array = new JSONObject(s.toString()).getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("好友搜索=====", "jo=333===" + jo.toString());
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String sex = jo.getString("sex");
                            call.setSex(sex);
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            String memo = jo.getString("memo");
                            call.setTrue_name(true_name);
                            call.setId(id);
                            call.setMemo(memo);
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
    /**
     * Requests up to 1000 entries from the newlist endpoint in a single page and counts those
     * whose state is "0"; e.g. states "0", "1", "0" give a badge of 2. arrListInt is cleared first
     * so repeated calls don't add up.
     */
    private void getCallList() {
        arrListInt.clear();
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", "");
        params.addFormDataPart("Page", "1");
        params.addFormDataPart("Page_size", 1000);
        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://server.example:81/friend/newlist", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(String s, int status) {

                if (status == 0) {
                    JSONArray array = null;
                    try {
                        array = new JSONObject(s.toString()).getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jo = (JSONObject) array.get(i);
                            String state = jo.getString("state");
                            if (state.equals("0")) {
                                arrListInt.add(state);
                            }
                        }
                        // The badge shows the count only when it is positive; a count of zero
                        // hides it.
                        if (arrListInt.size() > 0&&tv_persion!=null) {
                            tv_persion.setText(arrListInt.size() + "");
                            tv_persion.setVisibility(View.VISIBLE);
                        } else {
                            tv_persion.setVisibility(View.GONE);
                        }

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
     * Loads page 1 (15 entries) and appends to arrList, so callers clear arrList first when
     * reloading. Unlike getFriendList it builds a new adapter and then chains getCallList, so the
     * badge is refreshed after every full reload but not after load-more.
     */
    private void getFirstFriendList(String input){
        Log.e("好友列表====","好友列表=====");
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", 1);
        params.addFormDataPart("Page_size", 15);
        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://server.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {


            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("好友搜索=====", "status==="+status);

                if (status == 0) {
                    JSONArray array = null;
                    try {
                        array = new JSONObject(s.toString()).getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("好友搜索=====", "jo=333===" + jo.toString());
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            String memo = jo.getString("memo");
                            String sex = jo.getString("sex");
                            call.setSex(sex);
                            call.setTrue_name(true_name);
                            call.setId(id);
                            call.setMemo(memo);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        // The new adapter wraps the same arrList and replaces the field, so later
                        // notifyDataSetChanged calls in refresh, resume and load-more reach the
                        // adapter the list is showing.
                        adapter = new FriendsListAdapter(arrList, list_record.getContext());
                        list_record.setAdapter(adapter);
                        getCallList();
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
     * Sets up the inherited liwyTop and configTop with a white background and grey title before
     * initLiwyTop draws the bar titled 好友.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) view.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop(null, "好友", "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header as 0, so taps on it are ignored and position p maps to
        // arrList index p-1; e.g. the first friend is at position 1, index 0.
        if (position>0) {
            position=position-1;
            Log.e("好友====","position==="+(position+1));
            Intent intentfriend=new Intent(getContext(),FriendData.class);
            intentfriend.putExtra("name", arrList.get(position).getName());
            intentfriend.putExtra("sex", arrList.get(position).getSex());
            intentfriend.putExtra("phone", arrList.get(position).getPhone());
            intentfriend.putExtra("pic", arrList.get(position).getPic());
            intentfriend.putExtra("true_name", arrList.get(position).getTrue_name());
            intentfriend.putExtra("memo", arrList.get(position).getMemo());
            intentfriend.putExtra("id", arrList.get(position).getId());
            getContext().startActivity(intentfriend);
        }
    }

    /**
     * Reloads from page 1; refreshFinish(0) is called as soon as getFirstFriendList returns,
     * without waiting for its callback.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        arrList.clear();
        adapter.notifyDataSetChanged();
        page=1;
        getFirstFriendList("");
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // The page number is raised before the request; e.g. after the initial page 1 this asks
        // for page 2.
        page++;
        Log.e("上拉加载===","page===="+page);
        getFriendList("", page);
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
