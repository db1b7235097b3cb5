/*
 * Shows the company directory as departments with expandable member lists, and lets the user pick
 * one contact either to store for the screen that opened it or to start a meeting with. onCreate
 * builds the top bar, then initData looks up the views and calls getCompanyGroupList, whose
 * response fills group, child (keyed by department position) and the flat localcon list used for
 * searching. Typing in filter_edit swaps the department tree for a flat result list, which
 * setSearchContacts fills from contactsTemp. Taps and context menu choices reset the shared
 * Constants.marrSortList to two blank entries and append the chosen contact. A tap then opens
 * MeetingStartActivityTwo, while a menu choice goes through call, which sends every entry from
 * index 2 on to the meeting start endpoint and opens MeetingOperaActivity once a meeting id comes
 * back.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.CompanyAdapteTwor;
import com.elnemex.huibao.adapter.ListContactAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Department tree. Its visibility also tells the selection handlers whether a pick came from
     * the tree or from the search results.
     */
    private ExpandableListView list_contact;
    private ListContactAdapter adapter;
    private ArrayList<GroupInfo> group;
    /**
     * Members of each department, keyed by the department's position in group, so
     * child.get(groupPosition) in the click handlers finds the right list; both are filled in the
     * same loop pass.
     */
    private HashMap<Integer, ArrayList<LocalContact>> child;
    private ArrayList<LocalContact> marrayItem;
    /**
     * Stays empty within this activity; it is only sent as the "pdMeeting" extra when
     * MeetingStartActivityTwo is opened.
     */
    private ArrayList<LocalContact> listNote = new ArrayList<>();
    private String contlist_number;
    /**
     * Last contact chosen in the tree, set by a tap or by opening its context menu, and read later
     * by onContextItemSelected and onClick, which get no row from the framework.
     */
    private String contact_number;
    private String contact_name;
    private String contlist_name;
    private EditText filter_edit;
    /**
     * Current search result; positions in contact_list and the saved "MenuItem" position index
     * into it, so it must be the list last handed to smAapter.
     */
    private ArrayList<SortModel> contactsTemp;
    /**
     * The "pay" intent extra; when non-empty, a tree tap stores the contact for the caller and
     * closes the screen instead of starting a meeting.
     */
    private String pay;
    /**
     * Flat list of every member of every department, the input to each search.
     */
    private ArrayList<SortModel> localcon;
    private CompanyAdapteTwor smAapter;
    private String netType;
    /**
     * Reused for each parsed contact; each iteration assigns a new SortModel before adding it to
     * localcon.
     */
    private SortModel sor;
    private EditText company_edit;
    private TextView tv_cancel;
    private ListView cont_list;
    private ImageView img_back;
    private ListView contact_list;
    private TextView tv_metting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_company_two);
        initTopbar();
        // initData must run before initEvent, because initEvent registers listeners on
        // list_contact, a view that initData looks up.
        initData();
        initEvent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 公司通讯录的点击事件
     */
    private void initEvent() {
        // A tap on a department member either hands the contact back to the caller or starts a
        // meeting with that contact alone.
        list_contact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // A non-empty "pay" extra means the screen was opened to pick a contact: name,
                // number and id are written to the "GivingTime" preferences, and the screen
                // closes.
                if (pay != null && !pay.equals("")) {
                    Log.e(child.get(groupPosition).get(childPosition).getContact_name() + "=====name=====", "=====phone======" + child.get(groupPosition).get(childPosition).getContact_number());
                    //新建一个SharedPreferences
                    SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    //往sharedPreferences文件中存入数据
                    edit.putString("getContact_name", child.get(groupPosition).get(childPosition).getContact_name());
                    edit.putString("getContact_number", child.get(groupPosition).get(childPosition).getContact_number());
                    edit.putString("getContact_id",child.get(groupPosition).get(childPosition).getContact_id());
                    //提交所有存入的数据
                    edit.commit();

                    finish();
                } else {
                    // Without "pay", the tapped contact becomes the only meeting participant.
                    contact_name = child.get(groupPosition).get(childPosition).getContact_name();
                    contact_number = child.get(groupPosition).get(childPosition).getContact_number();
                    if (list_contact.getVisibility() == View.VISIBLE) {
                        // Entries 0 and 1 of Constants.marrSortList are placeholders, here the
                        // same blank object added twice. call reads participants only from index 2
                        // on, so the chosen contact must come third.
                        Constants.marrSortList.clear();
                        LocalContact local = new LocalContact();

                        Constants.marrSortList.add(0, local);
                        Constants.marrSortList.add(1, local);

                        LocalContact localContact = new LocalContact();
                        localContact.setContact_name(contact_name);
                        localContact.setContact_number(contact_number);
                        localContact.setCheck_state("1");
                        Constants.marrSortList.add(localContact);
                        // Closing this screen after starting the next one means that the back
                        // button from the meeting screen does not return here.
                        Intent intent = new Intent(context, MeetingStartActivityTwo.class);
                        intent.putParcelableArrayListExtra("pdMeeting", listNote);
                        startActivity(intent);
                        finish();
                    } else {
                        if (list_contact.getVisibility() == View.VISIBLE) {

                            Log.e("exp", "66onContextItemSelected===33333==" + contact_name);
                            Log.e("exp", "77onContextItemSelected: " + contact_number);
                            LocalContact localContact = new LocalContact();
                            localContact.setContact_name(contact_name);
                            localContact.setContact_number(contact_number);
                            localContact.setCheck_state("1");
                            Constants.marrSortList.add(localContact);

                        } else if (contact_list.getVisibility() == View.VISIBLE) {
                            int MenuItem = sharedPreferences.getInt("MenuItem", 0);
                            contlist_name = contactsTemp.get(MenuItem).getName();
                            contlist_number = contactsTemp.get(MenuItem).getSortphone();
                            Log.e("exp", "66onContextItemSelected:===44444==== " + contlist_name);
                            Log.e("exp", "77onContextItemSelected: " + contlist_number);
                            LocalContact localContact = new LocalContact();
                            localContact.setContact_name(contlist_name);
                            localContact.setContact_number(contlist_number);
                            localContact.setCheck_state("1");
                            Constants.marrSortList.add(localContact);
                        }
                        turnToActivity(MeetingOperaActivity.class);
                    }
                }
                // Returning false reports the child click as not handled by this listener.
                return false;
            }
        });
        // Long-pressing a member records it in contact_name and contact_number before the menu
        // opens, because onContextItemSelected receives only the chosen item and reads the contact
        // from these fields.
        list_contact.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                long packed = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
                // Group headers get no menu; only child rows do.
                if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    contact_name = child.get(ExpandableListView.getPackedPositionGroup(packed)).get(ExpandableListView.getPackedPositionChild(packed)).getContact_name();
                    contact_number = child.get(ExpandableListView.getPackedPositionGroup(packed)).get(ExpandableListView.getPackedPositionChild(packed)).getContact_number();
                    // Item ids 0 ("record") and 1 ("don't record") are mapped by
                    // onContextItemSelected to is_record "1" and "0".
                    menu.add(0, 0, 0, "录音");
                    menu.add(0, 1, 0, "不录音");
                }
            }
        });
    }

    /**
     * 菜单项 0: 录音发起会议; 1: 不录音发起会议
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Resets the participant list to two blank placeholders before appending the choice, so a
        // new menu choice never carries contacts over from an earlier one.
        Constants.marrSortList.clear();
        Constants.marrSortList.add(new LocalContact());
        Constants.marrSortList.add(new LocalContact());
        switch (item.getItemId()) {
            case 0: {
                // The visible list tells where the menu was opened. The tree uses the fields set
                // when its menu opened, and the search list uses the position saved under
                // "MenuItem" to index contactsTemp.
                if (list_contact.getVisibility() == View.VISIBLE) {
                    Log.e("exp", "66onContextItem===0000===" + contact_name);
                    Log.e("exp", "77onContextItemSelected: " + contact_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contact_name);
                    localContact.setContact_number(contact_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                } else if (contact_list.getVisibility() == View.VISIBLE) {
                    // getInt falls back to position 0 when no position was saved.
                    int MenuItem = sharedPreferences.getInt("MenuItem", 0);
                    contlist_name = contactsTemp.get(MenuItem).getName();
                    contlist_number = contactsTemp.get(MenuItem).getSortphone();
                    Log.e("exp", "66onContex==0000111111======" + contlist_name);
                    Log.e("exp", "77onContextItemSelected: " + contlist_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contlist_name);
                    localContact.setContact_number(contlist_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                }
                // Menu item 0 starts a recorded meeting.
                call("1");
            }
            break;
            case 1: {
                if (list_contact.getVisibility() == View.VISIBLE) {
                    Log.e("exp", "66onContextItemSelected: " + contact_name);
                    Log.e("exp", "77onContextItemSelected: " + contact_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contact_name);
                    localContact.setContact_number(contact_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                } else if (contact_list.getVisibility() == View.VISIBLE) {
                    int MenuItem = sharedPreferences.getInt("MenuItem", 0);
                    contlist_name = contactsTemp.get(MenuItem).getName();
                    contlist_number = contactsTemp.get(MenuItem).getSortphone();
                    Log.e("exp", "66onContextItemSelected: " + contlist_name);
                    Log.e("exp", "77onContextItemSelected: " + contlist_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contlist_name);
                    localContact.setContact_number(contlist_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                }
                // Menu item 1 starts an unrecorded meeting.
                call("0");
            }
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Starts a meeting with the participants in Constants.marrSortList, skipping its first two
     * placeholder entries. is_record is "1" to record and "0" not to.
     */
    private void call(String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONArray arraycontacts = new JSONArray();
        // Starting at 2 skips the placeholders: a list of blank, blank, contact gives a
        // one-element JSON array holding that contact's name and number, and a list of only two
        // entries sends an empty array.
        for (int i = 2; i < Constants.marrSortList.size(); i++) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", Constants.marrSortList.get(i).getContact_name());
                js.put("number", Constants.marrSortList.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.addFormDataPart("json", arraycontacts.toString());
        params.addFormDataPart("start_type", "1");
        params.addFormDataPart("is_record", is_record);

        // The choice is also committed as is_record in the "user" preferences before the request
        // is made, so it is stored whatever the server answers.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();

        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int ret) {
                Log.e("haha", "onSuccess: " + ret);
                Log.e("haha", "onSuccess: " + response);
                // Only ret 0 counts as success; other codes, parse errors and HTTP failures leave
                // the screen as it is.
                if (ret == 0) {
                    try {
                        obj = new JSONObject(response.toString());
                        // The meeting id sits inside "obj", which is read as a string and parsed a
                        // second time.
                        obj1 = new JSONObject(obj.getString("obj"));
                        // The id is set in the shared Constants.Meeting_Id before the switch, so
                        // it is already in place when MeetingOperaActivity starts.
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        turnToActivity(MeetingOperaActivity.class);

                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });


    }

    /**
     * Reads the "pay" extra, creates the empty collections, looks up the views and starts loading
     * the directory. It then wires the search box and the search result list.
     */
    private void initData() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The cancel button stays hidden until something is typed.
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        pay = getIntent().getStringExtra("pay");
        // These collections must exist before getCompanyGroupList's success callback appends to
        // them.
        group = new ArrayList<>();
        child = new HashMap<>();
        localcon = new ArrayList<>();
        list_contact = (ExpandableListView) findViewById(R.id.list_contact);
        contact_list = (ListView) findViewById(R.id.contact_list);
        filter_edit = (EditText) findViewById(R.id.filter_edit);

        // The tree and localcon are filled in the success callback of this request; a search run
        // before that finds no contacts.
        getCompanyGroupList();

        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_cancel.setVisibility(View.VISIBLE);
                String editable = filter_edit.getText().toString();
                // Edinpute.stringFilter may remove characters. If it changed the text, the
                // filtered text is written back with the cursor at its end, and that setText fires
                // this listener again with the filtered text.
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    filter_edit.setText(str);
                    filter_edit.setSelection(str.length());
                }
                String inputString = s.toString();
                // Any non-empty text shows the flat result list in place of the tree. Clearing the
                // box restores the tree and hides the cancel button again.
                if (inputString.length() > 0) {
                    contact_list.setVisibility(View.VISIBLE);
                    list_contact.setVisibility(View.GONE);
                    Log.e("localcon====", localcon.toString() + "");
                    // A fresh adapter over all of localcon is created on every change, and
                    // setSearchContacts then narrows it. setSearchContacts relies on smAapter
                    // being set here first.
                    smAapter = new CompanyAdapteTwor(context, localcon, false);
                    contact_list.setAdapter(smAapter);
                    /**
                     * 如果有内容则进行过滤排版
                     */
                    setSearchContacts(inputString, true, localcon);
                } else {
                    list_contact.setVisibility(View.VISIBLE);
                    contact_list.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String name;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on a search result starts a meeting with that contact alone, laid out as
                // for a tree tap: two placeholders, then the contact taken from contactsTemp at
                // the tapped position.
                Constants.marrSortList.clear();
                LocalContact local = new LocalContact();

                Constants.marrSortList.add(0, local);
                Constants.marrSortList.add(1, local);

                contlist_name = contactsTemp.get(position).getName();
                contlist_number = contactsTemp.get(position).getSortphone();

                Log.e("exp", "66onContextItemSelected: " + contlist_name);
                Log.e("exp", "77onContextItemSelected: " + contlist_number);
                LocalContact localContact = new LocalContact();
                localContact.setContact_name(contlist_name);
                localContact.setContact_number(contlist_number);
                localContact.setCheck_state("1");
                Constants.marrSortList.add(localContact);
                Intent intent = new Intent(context, MeetingStartActivityTwo.class);
                intent.putParcelableArrayListExtra("pdMeeting", listNote);
                startActivity(intent);
                finish();
            }
        });
        contact_list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Saves the long-pressed position under "MenuItem", because onContextItemSelected
                // and onClick get no position for this list and read it back from
                // sharedPreferences.
                editor.putInt("MenuItem", ((AdapterView.AdapterContextMenuInfo) menuInfo).position).commit();
                menu.add(0, 0, 0, "录音");
                menu.add(0, 1, 0, "不录音");
            }
        });
    }


    /**
     * Fills contactsTemp with the members of chilsContact that match getText by phone prefix or by
     * name, and then refreshes smAapter with it.
     */
    public void setSearchContacts(String getText, boolean isAppend, ArrayList<SortModel> chilsContact) {
        ArrayList<SortModel> contactsShow = chilsContact;
        contactsTemp = new ArrayList<>();
        // The query type chooses the name rule below. Type 0 (blank text) skips matching, and
        // contactsTemp then refers to the same list as chilsContact rather than a copy.
        int workType = getWordType(getText);
        Log.e("workType====", workType + "");
        if (workType == 0) {
            contactsTemp = contactsShow;
        } else {
            Log.e("gaga", "setSearchContacts: " + contactsShow.size());
            // Names and the query are both compared as uppercased pinyin, so letter queries can
            // match names in Chinese characters.
            String getTextPY = PingYinUtil.getPingYin(getText).toUpperCase();
            for (int i = 0; i < contactsShow.size(); i++) {
                String name = contactsShow.get(i).getName();
                // Spaces are removed before matching. For the query "138", the number "138 0000
                // 1111" becomes "13800001111", whose first three characters equal "138", so the
                // contact is added. The query itself is not trimmed, so one with a leading space
                // never matches a number.
                String number = contactsShow.get(i).getSortphone().replace(" ", "");
                name = name.replace(" ", "");
                if (number.length() >= getText.length()) {
                    String subPhone = number.substring(0, getText.length());
                    if (getText.equals(subPhone)) {
                        contactsTemp.add(contactsShow.get(i));
                    }
                }
                String namePY = PingYinUtil.getPingYin(name).toUpperCase();

                // Types 1 and 3 need the name to contain the query text. Type 2 (letters only)
                // matches when the name's pinyin starts with the query's pinyin, or when the
                // uppercased getFirstSpell result for the name contains the uppercased query.
                boolean condition1 = (workType == 1 && name.contains(getText));
                boolean condition2 = (workType == 2 && (namePY.startsWith(getTextPY) || PingYinUtil.getFirstSpell(name).toUpperCase().contains(getText.toUpperCase())));
                boolean condition3 = (workType == 3 && (name.contains(getText)));
                if (condition1 || condition2 || condition3) {
                    contactsTemp.add(contactsShow.get(i));
                }

            }
        }
        // smAapter must already exist, which the TextWatcher ensures before it calls here.
        smAapter.setContacts(contactsTemp);
        smAapter.notifyDataSetChanged();
    }

    /**
     * 判断输入的是中文还是英文
     *
     * @return 0:输入数据为空;1:非英文字母开头;2:纯英文;3:英文开头的混合输入
     */
    private int getWordType(String str) {
        // For example, null or "  " gives 0. "张三" and "13" give 1, because the first character is
        // not A to Z. " ab " is trimmed and uppercased to "AB" and gives 2, and "ab1" gives 3 once
        // the loop reaches '1'.
        if (str == null || TextUtils.isEmpty(str.trim())) {
            return 0;
        }
        str = str.trim().toUpperCase();
        char ch = str.charAt(0);
        // Only the ASCII letters A to Z count as English, so any other first character, such as a
        // digit or a Chinese character, gives type 1.
        if (ch < 'A' || ch > 'Z') {
            return 1;
        } else {
            for (int i = 0; i < str.length(); i++) {
                ch = str.charAt(i);
                if (ch < 'A' || ch > 'Z') {
                    return 3;
                }
            }
        }
        return 2;
    }


    /**
     * Loads the directory from the group list endpoint with is_manage "0". It fills group, child
     * and localcon the way getCompanyGroupList does, and also copies each group's id, name,
     * telephone number, parent id and manager onto its contacts.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("is_manage", "0");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/contact/getGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int ret) {
                Log.e("gaga", "onSuccess: 成功" + response);
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // The response is parsed before ret is checked, so a body that is not JSON
                    // ends in the catch whatever the code is.
                    if (ret == 0) {
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<LocalContact> local = new ArrayList<>();
                            JSONObject jarry = (JSONObject) array.get(i);
                            JSONArray jarryContacs = jarry.getJSONArray("contacts");
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(jarry.getString("group_id"));
                            groupinfo.setStrgroup_name(jarry.getString("group_name"));
                            groupinfo.setStrgroup_manager(jarry.getString("manage"));
                            group.add(groupinfo);
                            // Each member is recorded twice: as a LocalContact for the tree, and
                            // as a SortModel in localcon for searching.
                            for (int p = 0; p < jarryContacs.length(); p++) {
                                LocalContact contacts = new LocalContact();
                                sor = new SortModel();
                                JSONObject jsonContacts = (JSONObject) jarryContacs.get(p);
                                sor.setName(jsonContacts.getString("name"));
                                sor.setSortphone(jsonContacts.getString("number"));
                                sor.setIs_reg(jsonContacts.getString("is_reg"));
                                sor.setCheck_state(0 + "");
                                contacts.setGroup_id(jarry.getString("group_id"));
                                contacts.setGroup_name(jarry.getString("group_name"));
                                contacts.setGroup_number(jarry.getString("com_telnumber"));
                                contacts.setGroup_parent_id(jarry.getString("group_parent_id"));
                                contacts.setGroup_manager(jarry.getString("manage"));
                                contacts.setContact_name(jsonContacts.getString("name"));
                                contacts.setContact_number(jsonContacts.getString("number"));
                                contacts.setContact_id(jsonContacts.getString("id"));
                                contacts.setIs_reg(jsonContacts.getString("is_reg"));
                                contacts.setCheck_state(0 + "");
                                local.add(contacts);
                                localcon.add(sor);
                            }

                            Log.e("exp", "111onSuccess: " + localcon.size());
                            // Key i equals this group's position in group, since group gains
                            // exactly one entry per pass.
                            child.put(i, local);
                        }
                        // The adapter is set only after all groups are read; a JSONException part
                        // way through leaves the tree without a new adapter.
                        adapter = new ListContactAdapter(context, group, child, false);
                        list_contact.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

    /**
     * 获取实时企业通讯录架构
     */
    private void getCompanyGroupList() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        // An empty version_time is sent with the session.
        params.addFormDataPart("version_time", "");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/contact/getCompanyGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int ret) {
                Log.e("gaga", "获取企业通讯录架构称======" + "" + response);
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // version_time and company_name are read before the ret check, so a response
                    // that lacks either ends in the catch below and nothing is shown.
                    String version_time = json.getString("version_time");
                    String company_name = json.getString("company_name");
                    Log.e("00000=======", "company_name========= " + company_name);
                    if (ret == 0) {
                        JSONArray array = json.getJSONArray("department");
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<LocalContact> local = new ArrayList<>();
                            JSONObject jarry = (JSONObject) array.get(i);
                            String department_id = jarry.getString("id");
                            String department_name = jarry.getString("name");
                            String department_mod_type = jarry.getString("mod_type");
                            Log.e("11111111=======", "department_name========= " + department_name);
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(department_id);
                            groupinfo.setStrgroup_name(department_name);
                            // The department's mod_type is stored in the group's manager slot.
                            groupinfo.setStrgroup_manager(department_mod_type);
                            group.add(groupinfo);
                            JSONArray jarryContacs = jarry.getJSONArray("contacts");

                            for (int p = 0; p < jarryContacs.length(); p++) {
                                LocalContact contacts = new LocalContact();
                                JSONObject jsonContacts = (JSONObject) jarryContacs.get(p);
                                // Every key read here must be present, because getString throws on
                                // a missing key and the catch then ends the whole parse before the
                                // adapter is set, even for keys such as head_url and sex whose
                                // values are not used.
                                String contacts_id = jsonContacts.getString("id");
                                String contacts_name = jsonContacts.getString("name");
                                String contacts_number = jsonContacts.getString("number");
                                String contacts_head_url = jsonContacts.getString("head_url");
                                String contacts_sex = jsonContacts.getString("sex");
                                String contacts_is_reg = jsonContacts.getString("is_reg");
                                String contacts_mod_type = jsonContacts.getString("mod_type");
                                Log.e("22222222=======", "contacts_name========= " + contacts_name);
                                contacts.setContact_name(contacts_name);
                                contacts.setContact_number(contacts_number);
                                contacts.setContact_id(contacts_id);
                                contacts.setIs_reg(contacts_is_reg);
                                contacts.setCheck_state(0 + "");
                                local.add(contacts);
                                sor = new SortModel();
                                sor.setName(contacts_name);
                                sor.setSortphone(contacts_number);
                                sor.setIs_reg(contacts_is_reg);
                                sor.setCheck_state(0 + "");
                                // localcon collects members from all departments in department
                                // order, which is the order search results appear in.
                                localcon.add(sor);
                            }

                            Log.e("exp", "111onSuccess:======" + localcon.size());
                            // Key i equals this department's position in group, which is what the
                            // click handlers' child.get(groupPosition) relies on.
                            child.put(i, local);
                        }
                        adapter = new ListContactAdapter(context, group, child, false);
                        // The adapter is created only after every department has been read; until
                        // then list_contact shows nothing.
                        list_contact.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

    //头部bar
    private void initTopbar() {
        // liwyTop and configTop are inherited fields: the bar gets a white background and grey
        // title text.
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {

            @Override
            public void onClick(View v) {
                // The left button of the bar closes the screen.
                finish();
            }
        });
        // Sets the bar's title to "company directory".
        initLiwyTop("", "企业通讯录", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Clearing the text makes the TextWatcher restore the tree and hide the result
                // list.
                filter_edit.setText("");
                tv_cancel.setVisibility(View.GONE);
                break;
            // Unlike onContextItemSelected, these two buttons append to Constants.marrSortList
            // without resetting it, so call sends whatever already follows the first two entries,
            // plus this contact.
            case R.id.tv_no_recording:
                if (list_contact.getVisibility() == View.VISIBLE) {
                    Log.e("exp", "66onContextItemSelected: " + contact_name);
                    Log.e("exp", "77onContextItemSelected: " + contact_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contact_name);
                    localContact.setContact_number(contact_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                } else if (contact_list.getVisibility() == View.VISIBLE) {

                    int MenuItem = sharedPreferences.getInt("MenuItem", 0);
                    contlist_name = contactsTemp.get(MenuItem).getName();
                    contlist_number = contactsTemp.get(MenuItem).getSortphone();
                    Log.e("exp", "66onContextItemSelected: " + contlist_name);
                    Log.e("exp", "77onContextItemSelected: " + contlist_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contlist_name);
                    localContact.setContact_number(contlist_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                }
                // The no-recording button sends is_record "0".
                call("0");
                break;
            case R.id.tv_recording:
                if (list_contact.getVisibility() == View.VISIBLE) {
                    Log.e("exp", "66onContextItemSelected: " + contact_name);
                    Log.e("exp", "77onContextItemSelected: " + contact_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contact_name);
                    localContact.setContact_number(contact_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                } else if (contact_list.getVisibility() == View.VISIBLE) {
                    // The search list's pick is the position saved under "MenuItem" when its
                    // context menu last opened.
                    int MenuItem = sharedPreferences.getInt("MenuItem", 0);
                    contlist_name = contactsTemp.get(MenuItem).getName();
                    contlist_number = contactsTemp.get(MenuItem).getSortphone();
                    Log.e("exp", "66onContextItemSelected: " + contlist_name);
                    Log.e("exp", "77onContextItemSelected: " + contlist_number);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contlist_name);
                    localContact.setContact_number(contlist_number);
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                }
                // The recording button sends is_record "1".
                call("1");
                break;
        }
    }

}
