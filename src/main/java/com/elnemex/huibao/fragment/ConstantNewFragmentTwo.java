/*
 * Shows the user's contact groups from the server in an expandable list and lets the user start a
 * meeting with one chosen contact. getData posts the session to the group-list endpoint, turns
 * each returned group into a GroupInfo in group and its contacts into a list in child, then sets
 * the adapter. Tapping or long-pressing a contact row copies that contact into contact_name and
 * contact_number and opens a two-item context menu. onContextItemSelected rebuilds
 * Constants.marrSortList with two empty placeholders followed by the chosen contact, and call
 * posts every entry after the placeholders with the recording flag. On success, call stores the
 * returned meeting id and opens MeetingOperaActivity; two header rows open the local-contact and
 * friend screens.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.AllFriendsAgainActivity;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.adapter.CompanyAdapteTwor;
import com.elnemex.huibao.adapter.ListContactAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstantNewFragmentTwo extends BaseFragment {

    /**
     * Root of the inflated layout, kept so init and initTopbar can look up child views after
     * onCreateView returns.
     */
    private View view;
    private LinearLayout lin_newcontact;
    private ArrayList<GroupInfo> group;
    /**
     * Maps a group's index in group to that group's contacts; the listeners index it with the
     * list's group and child positions, so keys must follow the same order as group.
     */
    private HashMap<Integer,ArrayList<LocalContact>> child;
    private ExpandableListView list_contact;
    private ListContactAdapter adapter;
    /**
     * Name and number of the last contact picked by a tap or long-press; both listeners write them
     * and onContextItemSelected reads them.
     */
    private String contact_name;
    private String contact_number;
    /**
     * Receives a SortModel copy of every contact across all groups, appended in getData and never
     * cleared here.
     */
    private ArrayList<SortModel> localcon;
    private ArrayList<SortModel> contactsTemp;
    private CompanyAdapteTwor smAapter;
    private ArrayList<String> arrListInt = new ArrayList<>();
    private String contlist_number;
    private String contlist_name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newcontac_tvwo,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The top bar is set up first, then init wires the list; both depend on the view field
        // assigned in onCreateView.
        super.onViewCreated(view, savedInstanceState);
        initTopbar();
        init();
    }

    private void init() {
        // Fresh collections are created before getData because its callback only appends to them,
        // so child keys starting at 0 line up with group indexes.
        group = new ArrayList<>();
        child = new HashMap<>();
        localcon = new ArrayList<>();

        lin_newcontact = (LinearLayout) view.findViewById(R.id.lin_newcontact);
        lin_newcontact.setOnClickListener(btn_click);
        view.findViewById(R.id.lin_tianjian).setOnClickListener(btn_click);

        list_contact = (ExpandableListView) view.findViewById(R.id.list_contact);
        // The request is asynchronous; the list has no adapter and stays empty until the response
        // arrives.
        getData();
        initEvent();
    }

    private void initEvent() {

        list_contact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Looks the contact up by group and child position, then shows the row's context
                // menu; returning false leaves the click unconsumed.
                contact_name = child.get(groupPosition).get(childPosition).getContact_name();
                contact_number = child.get(groupPosition).get(childPosition).getContact_number();

                view.showContextMenu();
                return false;
            }
        });
        list_contact.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The packed position encodes the row type, group and child, so only child rows
                // get menu items and a long-press on a group header shows none. Item id 0 means
                // record and id 1 means no recording.
                long packed = ((ExpandableListView.ExpandableListContextMenuInfo) contextMenuInfo).packedPosition;
                if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    contact_name = child.get(ExpandableListView.getPackedPositionGroup(packed)).get(ExpandableListView.getPackedPositionChild(packed)).getContact_name();
                    contact_number = child.get(ExpandableListView.getPackedPositionGroup(packed)).get(ExpandableListView.getPackedPositionChild(packed)).getContact_number();
                    contextMenu.add(0,0,0,"录音");
                    contextMenu.add(0,1,0,"不录音");
                }
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The shared list is rebuilt on each selection: two empty LocalContact placeholders, then
        // the picked contact. call reads from index 2, so after one pick the list has size 3 and
        // the request carries one contact.
        Constants.marrSortList.clear();
        Constants.marrSortList.add(new LocalContact());
        Constants.marrSortList.add(new LocalContact());
        switch (item.getItemId()) {
            case 0:
                // The contact is added only while the list is visible; otherwise call sends an
                // empty contact array.
                if (list_contact.getVisibility()==View.VISIBLE){
                                Log.e("exp", "66onContextItemSelected: "+contact_name);
                                Log.e("exp", "77onContextItemSelected: "+contact_number);
                                LocalContact localContact = new LocalContact();
                                localContact.setContact_name(contact_name);
                                localContact.setContact_number(contact_number);
                                localContact.setCheck_state("1");
                                Constants.marrSortList.add(localContact);
                }
                // Item 0 maps to is_record "1", matching the server flag where 1 means record.
                call("1");
                break;
            case 1:
                if (list_contact.getVisibility()==View.VISIBLE){
                                Log.e("exp", "66onContextItemSelected: "+contact_name);
                                Log.e("exp", "77onContextItemSelected: "+contact_number);
                                LocalContact localContact = new LocalContact();
                                localContact.setContact_name(contact_name);
                                localContact.setContact_number(contact_number);
                                localContact.setCheck_state("1");
                                Constants.marrSortList.add(localContact);
                }
                // Item 1 maps to is_record "0", no recording.
                call("0");
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * One listener serves both header rows and dispatches on the clicked view's id.
     */
    View.OnClickListener btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lin_newcontact:
                    Intent intent = new Intent(getContext(), LocalContactActivity.class);
                    // Passes a boolean extra named "false" with value false to
                    // LocalContactActivity.
                    intent.putExtra("false",false);
                    getContext().startActivity(intent);
                    break;
                case R.id.lin_tianjian:
                    Intent intentFriends = new Intent(getContext(), AllFriendsAgainActivity.class);
                    getContext().startActivity(intentFriends);
                    break;
            }
        }
    };

    /**
     * 开始会议
     * @param is_record
     */
    private void call(final String is_record){
        // The form carries the session, a JSON array of name/number objects, start_type "1" and
        // the recording flag.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        JSONArray arraycontacts = new JSONArray();
        // Starts at 2 to skip the two placeholder entries added in onContextItemSelected.
        for (int i = 2; i < Constants.marrSortList.size(); i++) {
            JSONObject js = new JSONObject();
            try {
                js.put("name",Constants.marrSortList.get(i).getContact_name());
                js.put("number",Constants.marrSortList.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        params.addFormDataPart("json",arraycontacts.toString());
        params.addFormDataPart("start_type","1");
        params.addFormDataPart("is_record",is_record);//是否录音 1录音 0不录音

        // The recording choice is committed to the "user" preferences under "is_record" before the
        // request is sent, so it is stored whatever the server answers.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();

        // A status of 0 means success. The body's "obj" field is read as a string and parsed again
        // as JSON to get meeting_id, which is stored in Constants.Meeting_Id before the meeting
        // screen opens; a body that fails to parse leaves the user on this screen.
        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);
                if(status == 0){
                    try {
                        obj = new JSONObject(s.toString());
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        turnToActivity(MeetingOperaActivity.class);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onHttpFailure(int i, String s) {

            }
        });
    }

    // 初始化Topbar
    private void initTopbar() {
        // liwyTop and configTop are inherited fields; the bar gets a white background, a grey
        // title and the title "好友".
        liwyTop = (LiwyTop) view.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop(null, "好友", "");
    }

    private void getData() {
        Log.e("getData===", "企业====成功======");
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        // Requests the group list with is_manage "0".
        params.addFormDataPart("is_manage","0");
        MyOkHttpRequest.getOkHttpPost(getActivity(),"https://api.example:81/contact/getGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("gaga", "企业====成功======"+s);

                try {
                    // The body is parsed before the status check, so a non-JSON body throws and is
                    // only printed.
                    JSONObject json = new JSONObject(s.toString());
                    if (status==0){
                        JSONArray array = json.getJSONArray("obj");
                        // Each array element is one group; its index i becomes the child key,
                        // matching its position in group because both are appended in the same
                        // order.
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<LocalContact> localContacts = new ArrayList<>();
                            JSONObject jarry = (JSONObject) array.get(i);
                            JSONArray jarryContacts = jarry.getJSONArray("contacts");

                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(jarry.getString("group_id"));
                            groupinfo.setStrgroup_name(jarry.getString("group_name"));
                            groupinfo.setStrgroup_manager(jarry.getString("manage"));
                            group.add(groupinfo);
                            for (int j = 0; j < jarryContacts.length(); j++) {
                                LocalContact contacts= new LocalContact();
                                SortModel sor = new SortModel();
                                JSONObject jsonContacts = (JSONObject) jarryContacts.get(j);

                                sor.setName(jsonContacts.getString("name"));
                                sor.setSortphone(jsonContacts.getString("number"));
                                sor.setIs_reg(jsonContacts.getString("is_reg"));
                                sor.setCheck_state("0");

                                // The group-level fields are copied into every contact, so each
                                // child row carries its group's id, name, com_telnumber, parent id
                                // and manage value.
                                contacts.setGroup_id(jarry.getString("group_id"));
                                contacts.setGroup_name(jarry.getString("group_name"));
                                contacts.setGroup_number(jarry.getString("com_telnumber"));
                                contacts.setGroup_parent_id(jarry.getString("group_parent_id"));
                                contacts.setGroup_manager(jarry.getString("manage"));

                                contacts.setContact_name(jsonContacts.getString("name"));
                                contacts.setContact_number(jsonContacts.getString("number"));
                                contacts.setContact_id(jsonContacts.getString("id"));
                                contacts.setIs_reg(jsonContacts.getString("is_reg"));
                                // Every contact starts unchecked ("0").
                                contacts.setCheck_state("0");
                                localContacts.add(contacts);

                                localcon.add(sor);

                            }
                            Log.e("exp", "111onSuccess: "+localcon.size());

                            child.put(i, localContacts);
                        }
                        // The adapter is created only after all groups are parsed and is given the
                        // false flag.
                        adapter = new ListContactAdapter(getActivity(),group,child,false);
                        list_contact.setAdapter(adapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHttpFailure(int i, String s) {

            }
        });
    }


}
