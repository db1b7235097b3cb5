/*
 * Loads the user's friend list from the server in a single request and shows it in a ListView
 * through CompanyAdapter. onViewCreated calls initTopbar, which creates the collections, binds the
 * list and starts getFirstCallList. Each friend becomes a SortModel marked registered and
 * unchecked. setChangeData stores a selection flag that is read only when the adapter is built
 * after the response arrives.
 */
package com.elnemex.huibao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.CompanyAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private CompanyAdapter smAapter;
    private ListView lv_my_friend;
    private EditText filter_edit;
    private ArrayList<SortModel> localcon;//联网请求
    private HashMap<Integer, ArrayList<LocalContact>> child;//联网请求
    /**
     * Passed to CompanyAdapter when it is constructed; it must be set through setChangeData before
     * the response is handled to affect the list.
     */
    private boolean isSelect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_friend, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopbar();
    }

    private void initTopbar() {
        // Created anew on each view creation, so a rebuilt view starts from an empty list instead
        // of adding to the old one.
        child = new HashMap<>();
        localcon = new ArrayList<>();
        lv_my_friend = (ListView) view.findViewById(R.id.lv_my_friend);
        filter_edit = (EditText) view.findViewById(R.id.filter_edit);
        getFirstCallList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 获取好友列表
     */
    private void getFirstCallList() {
        RequestParams params = new RequestParams();
        String url = "https://hb.example:81/friend/newlist";
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", "");
        params.addFormDataPart("Page", 1);
        // Asks for page 1 with a page size of 1000; no later page is ever requested, so the list
        // holds only what this page returns.
        params.addFormDataPart("Page_size", 1000);
        MyOkHttpRequest.getOkHttpPost(getActivity(), url, params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json, int status) {
                // A non-zero status leaves the list empty and sets no adapter.
                if (status == 0) {
                    JSONObject jo;
                    JSONArray array;
                    SortModel sor;
                    try {
                        JSONObject jsonObject = new JSONObject(json.toString());
                        array = jsonObject.getJSONArray("obj");
                        // A friend missing name or phone throws JSONException and ends the loop;
                        // entries parsed before it stay in localcon, but no adapter is set.
                        for (int i = 0; i < array.length(); i++) {
                            sor = new SortModel();
                            jo = (JSONObject) array.get(i);
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            sor.setName(name);
                            sor.setPhone(phone);
                            // The phone also fills the sort field, and each entry is marked
                            // registered with "1" and unchecked with "0".
                            sor.setSortphone(phone);
                            sor.setIs_reg("1");
                            sor.setCheck_state("0");
                            localcon.add(sor);
                        }
                        smAapter = new CompanyAdapter(getActivity(), localcon, isSelect);
                        lv_my_friend.setAdapter(smAapter);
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
     * Only stores the flag; an adapter that already exists keeps the value it was built with.
     */
    public void setChangeData(boolean isSelsector) {
        isSelect = isSelsector;
    }

}
