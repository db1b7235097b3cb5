/*
 * Shows the signed-in user's friends in a list and filters that list as the user types. When the
 * view is created, initData binds an adapter to the empty arrList and calls getFriendList, which
 * fills arrList from the server and overlays contact-book names. Each edit of the filter box
 * either clears and reloads arrList (empty input) or builds ALLFriendDate from arrList by prefix
 * matching and shows that instead. Both paths share arrList, so the local filter only sees what
 * the last server response put there.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MyFriendsAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment {

    private View view;
    private Context context;
    /**
     * Full friend list from the server; getFriendList appends to it, so it must be cleared before
     * any reload to avoid duplicates.
     */
    private ArrayList<FriendList> arrList;
    private ListView list_record;
    /**
     * Results of the latest filter pass; rebuilt from scratch on every non-empty keystroke.
     */
    public ArrayList<FriendList> ALLFriendDate = new ArrayList<>();
    private MyFriendsAdapter adapter;
    private EditText AddFriend;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        initData();
    }

    private void initData() {
        // The adapter is bound to this empty list before the request starts, so the response only
        // has to fill arrList and call notifyDataSetChanged.
        arrList = new ArrayList<FriendList>();
        AddFriend = (EditText) view.findViewById(R.id.filter_edit);
        list_record = (ListView) view.findViewById(R.id.contact_list);
        adapter = new MyFriendsAdapter(arrList, getActivity());
        list_record.setAdapter(adapter);//适配
        getFriendList("");
        AddFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this watcher again, but on that pass the text already equals
                // the filtered string, so it is not reset twice; the cursor is moved to the end
                // because setText would otherwise leave it at the start.
                String editable = AddFriend.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    AddFriend.setText(str);
                    AddFriend.setSelection(str.length());
                }
                String StrInput = AddFriend.getText().toString().trim();
                // Clearing the filter rebinds an adapter over the emptied arrList and fetches the
                // whole list again; the search input sent is always empty, so filtering itself
                // never goes to the server.
                if (StrInput.equals("")) {
                    arrList.clear();
                    adapter = new MyFriendsAdapter(arrList, getActivity());
                    list_record.setAdapter(adapter);
                    getFriendList("");
                } else {
                    getFriendsDateChanes(StrInput);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //输入新的筛选好友数据展示
    public void getFriendsDateChanes(String s){
        // Prefix match against each friend's name and phone with spaces removed. Example: input
        // "13" and phone "138 0000" gives "1380000", whose first two characters equal "13", so it
        // matches. A friend matching on both name and phone is added twice, and the name-matched
        // copy keeps the space-free name.
        ALLFriendDate.clear();
        for (int t = 0; t < arrList.size(); t++) {
            int lengthInput= s.length();
            Log.e("好友搜索=比对====","lengthInput==="+lengthInput);
            String numberStr=arrList.get(t).getPhone().toString().trim().replace(" ","");
            String name=arrList.get(t).getName();
            String nameStr=name.replace(" ","");
            // The length check keeps substring inside the string; a name shorter than the input
            // simply cannot match.
            if(nameStr.length()>=lengthInput){
                String lastNumber = nameStr.substring(0, lengthInput);
                if(s.equals(lastNumber)){
                    FriendList call = new FriendList();
                    call.setName(nameStr);
                    call.setPhone(numberStr);
                    call.setAdded("local");
                    ALLFriendDate.add(call);
                }

            }
            if(numberStr.length()>=lengthInput){
                String lastNumber = numberStr.substring(0, lengthInput);
                if(s.equals(lastNumber)){
                    FriendList call = new FriendList();
                    call.setName(name);
                    call.setPhone(numberStr);
                    call.setAdded("local");
                    ALLFriendDate.add(call);
                }
            }
        }
        // From here the adapter field points at the filtered list until the input is emptied
        // again.
        adapter = new MyFriendsAdapter(ALLFriendDate, getActivity());
        list_record.setAdapter(adapter);//适配
    }


    private void getFriendList(String input) {
        Log.e("好友列表====","好友列表=====");
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        // One request for page 1 with up to 1000 rows; no further pages are fetched.
        params.addFormDataPart("Page", 1);
        params.addFormDataPart("Page_size",1000);
        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://server.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("好友搜索=====","status==="+status);
                // Only status 0 is handled; other statuses and HTTP failures leave the list as it
                // was.
                if (status==0){
                    try {
                        JSONObject json=new JSONObject(s.toString());
                        JSONArray array=json.getJSONArray("obj");
                        for (int i=0;i<array.length();i++){
                            FriendList call=new FriendList();
                            JSONObject jo=(JSONObject)array.get(i);
                            Log.e("好友搜索=====","jo=333==="+jo.toString());
                            // getString throws if a key is absent, which ends the loop early; rows
                            // already added stay in arrList and are not shown until the next
                            // notify.
                            String id=jo.getString("id");
                            String name=jo.getString("name");
                            String phone=jo.getString("phone");
                            String pic=jo.getString("pic");
                            String true_name=jo.getString("true_name");
                            String memo=jo.getString("memo");
                            String sex=jo.getString("sex");
                            // Default state "0", replaced below when a contact-book entry has the
                            // same phone.
                            call.setCheck_state("0");
                            call.setSex(sex);
                            call.setTrue_name(true_name);
                            call.setId(id);
                            call.setMemo(memo);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        // Entries from index 2 onward are compared with every friend; the first
                        // two entries are skipped. Phones must be exactly equal, with no space
                        // stripping, for the contact name and state to replace the server values.
                        if (Constants.marrSortList != null && Constants.marrSortList.size() > 2) {//用通讯录中的姓名和状态覆盖号码相同的好友
                            for (int p = 2; p < Constants.marrSortList.size(); p++) {
                                for (int a = 0; a < arrList.size(); a++) {
                                    if (Constants.marrSortList.get(p).getContact_number().equals(arrList.get(a).getPhone())) {
                                        arrList.get(a).setName(Constants.marrSortList.get(p).getContact_name());
                                        arrList.get(a).setPhone(Constants.marrSortList.get(p).getContact_number());
                                        arrList.get(a).setCheck_state(Constants.marrSortList.get(p).getCheck_state());
                                    }
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }
}
