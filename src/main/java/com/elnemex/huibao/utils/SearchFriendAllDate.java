/*
 * Loads the user's contact groups and friend list from the server into two static lists that every
 * call shares. Each method starts an asynchronous POST through MyOkHttpRequest and returns its
 * list at once, before the reply is handled. The caller therefore receives whatever an earlier
 * reply left, which is empty at first. When a status-0 reply later arrives, the callback clears
 * that same list object and refills it, so code that kept the returned reference sees the new
 * entries only from then on.
 */
package com.elnemex.huibao.utils;

import android.content.Context;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendAllDate {
    /**
     * The list is refilled in place rather than replaced, which is what lets a reference returned
     * earlier pick up later results.
     */
    private   static  ArrayList<SortModel> localcon = new ArrayList<SortModel>();
    private static ArrayList<FriendList> arrList = new ArrayList<>();

    public static ArrayList<SortModel> getEnterpriseData(Context context) {
        RequestParams params = new RequestParams();
        // The session is read from Constants.SESSION when the method is called, and is_manage is
        // sent as 0.
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("is_manage", "0");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/contact/getGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Other statuses leave the old contents untouched; MyOkHttpRequest has already
                    // opened login for -9, or toasted the result text for statuses other than 0,
                    // -9 and 1.
                    if (status == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        // The list is cleared only after obj is found, so a reply without obj
                        // keeps the previous list, while a missing key inside the loop leaves a
                        // partly rebuilt one.
                        localcon.clear();
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<LocalContact> localContacts = new ArrayList<>();
                            JSONObject jarry = (JSONObject) array.get(i);
                            JSONArray jarryContacts = jarry.getJSONArray("contacts");
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(jarry.getString("group_id"));
                            groupinfo.setStrgroup_name(jarry.getString("group_name"));
                            groupinfo.setStrgroup_manager(jarry.getString("manage"));
                            // Contacts of all groups go into one flat list in group order, then
                            // contact order, so a person in two groups appears twice; for example,
                            // groups of 3 and 2 contacts give 5 entries.
                            for (int j = 0; j < jarryContacts.length(); j++) {
                                LocalContact contacts = new LocalContact();
                                SortModel sor = new SortModel();
                                JSONObject jsonContacts = (JSONObject) jarryContacts.get(j);
                                sor.setName(jsonContacts.getString("name"));
                                sor.setSortphone(jsonContacts.getString("number"));
                                sor.setCheck_state("0");
                                contacts.setGroup_id(jarry.getString("group_id"));
                                contacts.setGroup_name(jarry.getString("group_name"));
                                contacts.setGroup_number(jarry.getString("com_telnumber"));
                                contacts.setGroup_parent_id(jarry.getString("group_parent_id"));
                                contacts.setGroup_manager(jarry.getString("manage"));
                                contacts.setContact_name(jsonContacts.getString("name"));
                                contacts.setContact_number(jsonContacts.getString("number"));
                                contacts.setContact_id(jsonContacts.getString("id"));
                                contacts.setCheck_state("0");
                                localContacts.add(contacts);
                                localcon.add(sor);
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
        // Returns before the request completes; on HTTP failure the list stays as it was and the
        // caller is not told.
        return localcon;
    }

    public static ArrayList<FriendList> getFriendList(Context context) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", "");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String s, int status) {
                // Only status 0 is parsed; any other reply leaves the previous friends in place.
                if (status == 0) {
                    try {
                        JSONObject json = new JSONObject(s);
                        JSONArray array = json.getJSONArray("obj");
                        // Clearing happens after obj is read, so a reply without obj keeps the old
                        // list.
                        arrList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            // All seven fields are required; a missing one throws, which stops the
                            // loop and leaves only the friends parsed so far.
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
        // Same early return as getEnterpriseData: the list reflects the last processed reply, not
        // this request.
        return arrList;
    }
}
