/*
 * Runs a friend search screen: each edit of the filter box clears the shared result list and
 * starts a new search. That search prefix-matches the local contact list, by number for all-digit
 * input or by name otherwise, and posts the query to the remote search endpoint, appending results
 * to the list behind the adapter. clearNo is bumped on every clear so that responses to older
 * searches are dropped. Pull-down refresh restarts at page 1, pull-up requests the next remote
 * page, and tapping a row opens FriendDataAll with that row's fields.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.AllFriendsAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.FriendSearchList;
import com.elnemex.huibao.utils.GetPhoneAndName;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFriendsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener , View.OnClickListener {

    private EditText edAddressFriend;

    private PullToRefreshLayout ptrl;

    /**
     * Wraps arrList directly, so every change to arrList must be followed by notifyDataSetChanged
     * before the list view shows it.
     */
    public AllFriendsAdapter adapter;

    /**
     * Filled by both the local matchers (synchronously) and the network callback (later); emptied
     * on text change, refresh and cancel.
     */
    private ArrayList<FriendList> arrList;

    private Context context;
    private PullableListView list_record;

    /**
     * Page number sent as "Page"; reset to 1 for each new search, and local contact matching runs
     * only when it is 1, so load-more pages add remote results only.
     */
    public int page;

    private int clearNo;//列表清空的次数，清空前发出的搜索结果不再加入列表

    private ImageView ivNotDate;

    /**
     * Loaded once in onCreate and never reloaded, so contacts changed while the screen is open are
     * not matched.
     */
    private List<FriendSearchList> phoneAndName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        context = this;

        phoneAndName = new ArrayList<>();
        phoneAndName.clear();
        // Replaces the list created above; the matchers use whatever getPhoneAndName returns.
        phoneAndName = GetPhoneAndName.getPhoneAndName(context);
        Log.e("phoneAndName====", "" + phoneAndName);
        init();

    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", ("好友搜索"), "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {

        ivNotDate = (ImageView) findViewById(R.id.iv_background);
        ptrl = (PullToRefreshLayout) findViewById(R.id.father_view);
        list_record = (PullableListView) findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);
        arrList = new ArrayList<>();
        adapter = new AllFriendsAdapter(arrList, context);
        list_record.setAdapter(adapter);
        edAddressFriend = (EditText) findViewById(R.id.filter_edit);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        list_record.setOnItemClickListener(this);

        edAddressFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing, bumping clearNo and resetting the page before the new request makes
                // any in-flight response from the previous text fail its clearNo check.
                arrList.clear();
                clearNo++;
                page = 1;
                String StrInput = edAddressFriend.getText().toString().trim();
                // Empty or whitespace-only input sends no request and leaves the list empty.
                if (!StrInput.equals("")) {
                    getCallList(StrInput, page);
                }
                // Shows local matches added synchronously by getCallList; network results call
                // notifyDataSetChanged themselves when they arrive.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // setText("") also fires onTextChanged, which clears the list and bumps clearNo as
                // well.
                edAddressFriend.setText("");
                arrList.clear();
                adapter.notifyDataSetChanged();
                // The list was just cleared, so this branch shows the empty-state image and hides
                // the list.
                if (arrList.size() == 0) {
                    ptrl.setVisibility(View.INVISIBLE);
                    ivNotDate.setVisibility(View.VISIBLE);
                } else {
                    ptrl.setVisibility(View.VISIBLE);
                    ivNotDate.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_back:
                // Hides the soft keyboard before finishing if the input method is active.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                boolean  isOpen= imm.isActive();
                if(isOpen==true){
                    imm.hideSoftInputFromWindow(edAddressFriend.getWindowToken(),0);
                }
                finish();
                break;
        }
    }
    //    #匹配本地通讯录中英文
    public void getLocalDateChanes(String input){
        if (page==1){
            for (int i=0;i<phoneAndName.size();i++){
                int lengthInput = input.length();
                Log.e("好友搜索=====","lengthInput==="+lengthInput);
                String numberStr = phoneAndName.get(i).getNumber().toString().trim().replace(" ", "");
                String nameStr = phoneAndName.get(i).getName().replace(" ", "");
                // Names shorter than the input are skipped, which also keeps substring from
                // throwing.
                if (nameStr.length()>=lengthInput){
                    String lastNumber = nameStr .substring(0,lengthInput);
                    if (input.equals(lastNumber)){
                        FriendList call = new FriendList();
                        call.setName(nameStr);
                        call.setPhone(numberStr);
                        call.setAdded("local");
                        arrList.add(call);
                    }
                }

            }
        }
    }
    //    #匹配本地通讯录中号码
    public void getLocalDate(String input){
        if (page == 1) {
            for (int i=0;i<phoneAndName.size();i++){
                int lengthInput = input.length();
                Log.e("好友搜索=====","lengthInput==="+lengthInput);
                 String numberStr = phoneAndName.get(i).getNumber().toString().trim().replace(" ", "");
                 String name = phoneAndName.get(i).getName();
                if (numberStr.length()>=lengthInput){
                    String lastNumber = numberStr.substring(0,lengthInput);
                    if (input.equals(lastNumber)){
                        FriendList call = new FriendList();
                        call.setName(name);
                        call.setPhone(numberStr);
                        call.setAdded("local");
                        arrList.add(call);
                    }
                 }

            }
        }
    }
    // #网络获取好友
    public void getCallListNetwork(String input,int page){
        // Posts session, query, page number and a fixed page size of 15 as form fields.
        RequestParams params  = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page",page+"");
        params.addFormDataPart("Page_size",15);
        // Captures the clear count at send time; e.g. sent with clearNo 3, if the user types again
        // and clearNo becomes 4, the response compares 3 with 4 and is discarded.
        final int no = clearNo;
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/search", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int i) {
                Log.e("好友搜索=====", "s===" + s.toString());
                // Only responses whose callback int is 0 and that belong to the current search are
                // applied.
                if (i == 0 && no == clearNo) {
                    try {
                        JSONObject jsonObject = new JSONObject(s.toString());
                        // Each element of "obj" must carry all six string keys; a missing key
                        // throws JSONException, so rows parsed before it stay in arrList but
                        // notifyDataSetChanged is not reached.
                        JSONArray ja = jsonObject.getJSONArray("obj");
                        for (int k = 0; k < ja.length(); k++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) ja.get(k);
                            Log.e("好友搜索=====","jo=333==="+jo.toString());
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            String added = jo.getString("added");
                            call.setAdded(added);
                            call.setId(id);
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        adapter.notifyDataSetChanged();
                        // Switches between the list and the empty-state image according to the
                        // combined local and remote result count.
                        if (arrList.size() == 0) {
                            ptrl.setVisibility(View.INVISIBLE);
                            ivNotDate.setVisibility(View.VISIBLE);
                        } else {
                            ptrl.setVisibility(View.VISIBLE);
                            ivNotDate.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int i, String s) {

            }
        });
    }

    //    #搜索好友：纯数字输入需超过4位
    private void getCallList(String input, int page) {
        boolean isNum = input.matches("[0-9]+");
        Log.e("好友搜索=====","只能是数字==="+isNum);
        if (isNum==true) {
            if (input.length()>4){
                getLocalDate(input);//匹配本地通讯录中号码
                getCallListNetwork(input,page);//网络获取好友
            }
        }else {
            getLocalDateChanes(input);//匹配本地通讯录中英文
            getCallListNetwork(input,page);//网络获取好友
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Repeats the same reset as a text change, so a refresh restarts the search from page 1
        // and drops pending responses.
        arrList.clear();
        clearNo++;
        page = 1;
        String StrInput = edAddressFriend.getText().toString().trim();
            if (!StrInput.equals("")) {
                getCallList(StrInput, page);
            }
            adapter.notifyDataSetChanged();
                // The refresh indicator is closed at once, without waiting for the network
                // response.
                pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Increments even when the input is empty, and the next text change resets it to 1;
        // because page is now above 1, only the remote search runs.
        page++;
        Log.e("上拉加载===","page===="+page);
        String StrInput = edAddressFriend.getText().toString().trim();
        if (!StrInput.equals("")) {
            getCallList(StrInput, page);
        }
        // Closed at once; the next page's rows are appended when the response arrives.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Log.e("好友====","position==="+position);
        Intent intentfriend = new Intent(AllFriendsActivity.this, FriendDataAll.class);
        intentfriend.putExtra("name", arrList.get(position).getName());
        intentfriend.putExtra("phone", arrList.get(position).getPhone());
        if (arrList.get(position).getPic() != null) {
            intentfriend.putExtra("pic", arrList.get(position).getPic());
        }
        if (arrList.get(position).getId() != null) {
            intentfriend.putExtra("id", arrList.get(position).getId());
        }
        startActivity(intentfriend);
    }
}
