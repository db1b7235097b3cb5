/*
 * Lets the user pick a colleague from the company directory, which is fetched from the server and
 * shown as departments with their members, or narrowed by typing a prefix of a name or phone
 * number. onCreate builds the top bar. Then initData finds the views, wires the filter box and
 * starts the directory request. Then initEvent adds the tree's child-click handler, which needs
 * the tree view that initData already found. The request fills group, child and the flat localcon
 * list, and typing swaps the tree for a flat list filtered by setSearchContacts; a pick saves the
 * contact to the "GivingTime" preferences and closes the screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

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

/**
 * 企业通讯录界面
 */

public class CompanyContacTimetActivity extends BaseActivity {
    /**
     * Department tree, shown while the filter box is empty.
     */
    private ExpandableListView list_contact;
    private ListContactAdapter adapter;
    private EditText filter_edit;
    /**
     * Flat search-result list, shown instead of the tree while the filter box holds text.
     */
    private ListView contact_list;
    /**
     * Adapter of the flat list; it is recreated from localcon on every keystroke and then given
     * the filtered list.
     */
    private CompanyAdapteTwor smAapter;
    /**
     * Every contact from every department in one flat list, built alongside child; this is what
     * the search filters.
     */
    private ArrayList<SortModel> localcon;
    /**
     * Latest filter result; click positions in contact_list index into it, so it must be the list
     * the adapter currently shows.
     */
    private ArrayList<SortModel> contactsTemp;
    /**
     * Scratch holder for the contact being parsed; a new object is created for each contact.
     */
    private SortModel sor;
    /**
     * Departments in server order; each one's index is its key in child.
     */
    private ArrayList<GroupInfo> group;
    /**
     * Members per department, keyed by the department's index in group, which equals groupPosition
     * in the tree because both are filled in the same loop from an empty start.
     */
    private HashMap<Integer, ArrayList<LocalContact>> child;
    /**
     * The "pay" extra; when it is non-empty, tapping a tree child selects that contact.
     */
    private String pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_company_two);
        initTopbar();
        initData();
        initEvent();
    }

    private void initEvent() {
        // Tree clicks select a contact only when pay is set and do nothing otherwise; returning
        // false leaves the click unconsumed.
        list_contact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if (pay != null && !pay.equals("")) {
                    Log.e("child====", child.get(groupPosition).get(childPosition).getContact_id() + "");
                    if (child.get(groupPosition).get(childPosition).getContact_id().equals("")) {
                    }
                    // The choice is handed back through the "GivingTime" preferences; commit
                    // writes synchronously, so the values are stored before finish closes the
                    // screen.
                    SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("getContact_name", child.get(groupPosition).get(childPosition).getContact_name());
                    edit.putString("getContact_number", child.get(groupPosition).get(childPosition).getContact_number());
                    edit.putString("getContact_id", child.get(groupPosition).get(childPosition).getContact_id());
                    edit.commit();
                    finish();
                }
                return false;
            }
        });
    }

    private void initData() {
        //是否是馈赠赠送跳转过来
        Intent intent = getIntent();
        pay = intent.getStringExtra("pay");


        // These are created before the request starts, so the response callback always has lists
        // to fill.
        group = new ArrayList<GroupInfo>();
        child = new HashMap<Integer, ArrayList<LocalContact>>();
        localcon = new ArrayList<SortModel>();

        list_contact = (ExpandableListView) findViewById(R.id.list_contact);
        contact_list = (ListView) findViewById(R.id.contact_list);
        filter_edit = (EditText) findViewById(R.id.filter_edit);


        // The request is asynchronous; until the response arrives, localcon is empty and any
        // search shows nothing.
        getCompanyGroupList();//获取群列表
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips whatever Edinpute.stringFilter rejects; setText fires this callback again
                // with the cleaned text, and setSelection puts the cursor at the end so typing
                // continues there.
                String content = filter_edit.getText().toString();
                String str = Edinpute.stringFilter(content.toString());
                if (!content.equals(str)) {
                    filter_edit.setText(str);
                    filter_edit.setSelection(str.length());
                }
                // Uses s, the text as of this callback, to choose between search mode and tree
                // mode.
                String endText = s.toString();

                if (endText.length() > 0) {
                    contact_list.setVisibility(View.VISIBLE);
                    list_contact.setVisibility(View.GONE);

                    Log.e("localcon====", localcon + "");

                    // A fresh adapter over the full localcon is needed because setSearchContacts
                    // reads its candidates from the adapter when isSearch is true, then replaces
                    // the adapter's list with the matches.
                    smAapter = new CompanyAdapteTwor(context, localcon, false);

                    contact_list.setAdapter(smAapter);

                    setSearchContacts(endText, true, localcon);

                } else {
                    // Clearing the box returns to the tree; the flat list keeps its last filter
                    // but is hidden.
                    list_contact.setVisibility(View.VISIBLE);
                    contact_list.setVisibility(View.GONE);


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Positions here index contactsTemp, the filtered list the adapter was last given, not
        // localcon.
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String name;


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("帅选之后的数据源====", contactsTemp.get(position).getId() + "");
                // Same hand-off as a tree child click, but here it happens whether or not pay is
                // set.
                SharedPreferences sp = getSharedPreferences("GivingTime", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("getContact_name", contactsTemp.get(position).getName());
                edit.putString("getContact_number", contactsTemp.get(position).getSortphone());
                edit.putString("getContact_id",contactsTemp.get(position).getId());
                edit.commit();
                finish();


            }
        });
    }

    /**
     * Filters contacts by prefix and pushes the result into smAapter. With isSearch true the
     * candidates come from the adapter's current list and chilsContact is ignored; otherwise
     * chilsContact supplies them. Blank or whitespace-only text (type 0) keeps every candidate.
     */
    public void setSearchContacts(String searchText, boolean isSearch, ArrayList<SortModel> chilsContact) {
        ArrayList<SortModel> contactsShow;

        if (isSearch) {
            contactsShow = smAapter.getContacts();
        } else {
            contactsShow = chilsContact;
        }
        contactsTemp = new ArrayList<>();
        int workType = getWordType(searchText);
        Log.e("workType====", workType + "");
        if (workType == 0) {
            contactsTemp = contactsShow;
        } else {
            Log.e("gaga", "setSearchContacts: " + contactsShow.size());
            String fastSort = PingYinUtil.getPingYin(searchText);
            fastSort = fastSort.toUpperCase();
            // 按姓名前缀或号码前缀匹配
            for (int i = 0; i < contactsShow.size(); i++) {
                // Spaces are removed from both name and number before comparing, so a number
                // stored as "138 0000" matches the search "1380".
                String displayName = contactsShow.get(i).getName();
                String num = contactsShow.get(i).getSortphone();
                num = num.replace(" ", "");
                displayName = displayName.replace(" ", "");
                // A name prefix counts only when it differs from the number prefix of the same
                // length. When the two prefixes are equal, the number check below adds the
                // contact, so each contact is added at most once.
                if (displayName.length() >= searchText.length()) {
                    displayName = displayName.substring(0, searchText.length());
                    if (num.length() >= searchText.length()) {
                        if (num.length() >= searchText.length()) {
                            num = num.substring(0, searchText.length());
                            if (!displayName.equals(num)) {
                                if (searchText.equals(displayName)) {
                                    contactsTemp.add(contactsShow.get(i));
                                }
                            }

                        } else {
                            if (searchText.equals(displayName)) {
                                contactsTemp.add(contactsShow.get(i));
                            }
                        }
                    } else {
                        if (searchText.equals(displayName)) {
                            contactsTemp.add(contactsShow.get(i));
                        }
                    }
                }

                // Number-prefix match. Example: search "13" against "Zhang" with number "138
                // 0000"; the name prefix "Zh" fails, num becomes "13", and the contact is added.
                if (num.length() >= searchText.length()) {

                    num = num.substring(0, searchText.length());
                    if (searchText.equals(num)) {
                        contactsTemp.add(contactsShow.get(i));
                    }

                }
            }
        }
        // The adapter now holds only the matches; because onTextChanged builds a new adapter over
        // localcon before each call, every keystroke filters the full list again.
        smAapter.setContacts(contactsTemp);
        smAapter.notifyDataSetChanged();

    }
    // 0: 空, 1: 非字母开头, 2: 全字母, 3: 字母开头但含其他字符
    private int getWordType(String searchText) {
        int result = 0;
        if (searchText != null && !TextUtils.isEmpty(searchText.trim())) {
            searchText = searchText.trim().toUpperCase();
            if (searchText.charAt(0) >= 'A' && searchText.charAt(0) <= 'Z') {
                result = 2;
                for (int i = 0; i < searchText.length(); i++) {
                    if (searchText.charAt(i) < 'A' || searchText.charAt(i) > 'Z') {
                        result = 3;
                        break;
                    }
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    //获取群列表

    private void getCompanyGroupList() {
        // Sends the session and an empty version_time as form fields.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("version_time", "");

        MyOkHttpRequest.getOkHttpPost(context, "https://contacts.example:81/contact/getCompanyGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int code) {
                Log.e("gaga", "获取企业通讯录架构称======" + response);
                try {
                    // version_time and company_name are required: getString throws JSONException
                    // if either is missing, which skips the whole directory and leaves the tree
                    // without an adapter.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    String version_time = jsonObject.getString("version_time");
                    String company_name = jsonObject.getString("company_name");
                    Log.e("00000=======", "company_name========= " + company_name);

                    // Only code 0 builds the directory; any other code leaves it empty with no
                    // message.
                    if (code == 0) {
                        JSONArray department = jsonObject.getJSONArray("department");
                        for (int i = 0; i < department.length(); i++) {
                            ArrayList<LocalContact> localContacts = new ArrayList<>();
                            JSONObject jarry = (JSONObject) department.get(i);
                            // Each department becomes a GroupInfo, with mod_type stored in its
                            // manager field.
                            String department_id = jarry.getString("id");
                            String department_name = jarry.getString("name");
                            String department_mod_type = jarry.getString("mod_type");
                            Log.e("11111111=======", "department_name========= " + department_name);
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(department_id);
                            groupinfo.setStrgroup_name(department_name);
                            groupinfo.setStrgroup_manager(department_mod_type);
                            group.add(groupinfo);

                            JSONArray contacts = jarry.getJSONArray("contacts");
                            for (int j = 0; j < contacts.length(); j++) {
                                LocalContact contact = new LocalContact();
                                JSONObject jsonContacts = (JSONObject) contacts.get(j);
                                // Every listed key must exist in each contact, or getString throws
                                // and parsing stops, leaving the groups added so far in group but
                                // no adapter set.
                                String contacts_id = jsonContacts.getString("id");
                                String contacts_name = jsonContacts.getString("name");
                                String contacts_number = jsonContacts.getString("number");
                                String contacts_head_url = jsonContacts.getString("head_url");
                                String contacts_sex = jsonContacts.getString("sex");
                                String contacts_is_reg = jsonContacts.getString("is_reg");
                                String contacts_is_mod_type = jsonContacts.getString("mod_type");
                                Log.e("22222222=======", "contacts_name========= " + contacts_name);
                                contact.setContact_name(contacts_name);
                                contact.setContact_number(contacts_number);
                                contact.setContact_id(contacts_id);
                                contact.setIs_reg(contacts_is_reg);
                                contact.setCheck_state("0");
                                localContacts.add(contact);
                                // Each contact is stored twice: as a LocalContact for the tree and
                                // as a SortModel in localcon for search, with check_state starting
                                // at "0" in both.
                                sor = new SortModel();
                                sor.setName(contacts_name);
                                sor.setSortphone(contacts_number);
                                sor.setId(contacts_id);
                                sor.setIs_reg(contacts_is_reg);
                                sor.setCheck_state("0");
                                localcon.add(sor);
                            }
                            Log.e("exp", "111onSuccess: " + localcon.size());
                            // Key i is the index of the GroupInfo just added, as long as group was
                            // empty when the response arrived.
                            child.put(i, localContacts);
                        }
                        // The adapter is attached once, after all departments are parsed.
                        adapter = new ListContactAdapter(context, group, child, false);
                        list_contact.setAdapter(adapter);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, and the tree stays empty.
            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }


    /**
     * Fills the same group, child and localcon structures from the group list request, sent with
     * is_manage "0". Groups come from "obj", and each member's LocalContact also carries its
     * group's id, name, parent id, manage flag and group_number taken from com_telnumber. Results
     * are appended to whatever the lists already hold.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("is_manage", "0");

        MyOkHttpRequest.getOkHttpPost(context, "https://contacts.example:81/contact/getGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int code) {
                Log.e("gaga", "onSuccess: 成功" + response);
                try {
                    JSONObject jsonobj = new JSONObject(response.toString());
                    if (code == 0) {
                        JSONArray obj = jsonobj.getJSONArray("obj");
                        for (int i = 0; i < obj.length(); i++) {
                            ArrayList<LocalContact> localContacts = new ArrayList<>();
                            JSONObject jarry = (JSONObject) obj.get(i);
                            JSONArray contacts = jarry.getJSONArray("contacts");
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(jarry.getString("group_id"));
                            groupinfo.setStrgroup_name(jarry.getString("group_name"));
                            groupinfo.setStrgroup_manager(jarry.getString("manage"));
                            group.add(groupinfo);

                            for (int j = 0; j < contacts.length(); j++) {
                                LocalContact contact = new LocalContact();
                                sor = new SortModel();
                                JSONObject jsonContacts = (JSONObject) contacts.get(j);


                                sor.setName(jsonContacts.getString("name"));
                                sor.setSortphone(jsonContacts.getString("number"));
                                sor.setId(jsonContacts.getString("id"));
                                sor.setIs_reg(jsonContacts.getString("is_reg"));
                                sor.setCheck_state("0");

                                contact.setGroup_id(jarry.getString("group_id"));
                                contact.setGroup_name(jarry.getString("group_name"));
                                contact.setGroup_number(jarry.getString("com_telnumber"));
                                contact.setGroup_parent_id(jarry.getString("group_parent_id"));
                                contact.setGroup_manager(jarry.getString("manage"));
                                contact.setContact_name(jsonContacts.getString("name"));
                                contact.setContact_number(jsonContacts.getString("number"));
                                contact.setContact_id(jsonContacts.getString("id"));
                                contact.setIs_reg(jsonContacts.getString("is_reg"));
                                contact.setCheck_state("0");


                                localContacts.add(contact);

                                localcon.add(sor);
                            }
                            Log.e("exp", "111onSuccess: " + localcon.size());


                            child.put(i, localContacts);
                        }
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
     * liwyTop and configTop are inherited from BaseActivity; the back button just finishes without
     * saving a contact.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initLiwyTop("", "企业通讯录", "");
    }
}
