/*
 * Shows a company contact directory, fetched from the server, as an expandable list of
 * departments, with a search box that swaps in a flat filtered list. onViewCreated calls initData,
 * which creates the shared lists, starts the group request and attaches a text watcher. The
 * request callback fills group, child and localcon and then binds ListContactAdapter. Typing shows
 * a ListView backed by CompanyAdapter over localcon and narrows it through setSearchContacts and
 * getWordType, and clearing the text brings the department list back. Check states are copied from
 * Constants.marrSortList by matching phone numbers, and isSelect, set through setChangeData, is
 * handed to each adapter when it is built.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.CompanyAdapter;
import com.elnemex.huibao.adapter.ListContactAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the fragment's view in onViewCreated; the network request and both adapters need
     * it, so it must be set before initData runs.
     */
    private Context context;
    private View view;
    private ExpandableListView list_contact;
    /**
     * Department headers, in the order the server returned them; entries are appended on each
     * successful response and never cleared.
     */
    private ArrayList<GroupInfo> group;
    /**
     * Contacts per department, keyed by the department's index in the response, so child.get(i)
     * lines up with group.get(i) and the keys run from 0 with no gaps, which the index loops in
     * the text watcher depend on.
     */
    private HashMap<Integer, ArrayList<LocalContact>> child;
    /**
     * Only getData writes this; it is replaced with a new list for every group it parses.
     */
    private ArrayList<LocalContact> localContacts;
    private ListContactAdapter adapter;
    /**
     * Passed by value into each adapter's constructor, so calling setChangeData after an adapter
     * exists does not change that adapter.
     */
    private boolean isSelect;
    private LinearLayout lin_tobar;
    private EditText filter_edit;
    private TextView tv_cancel;
    private ListView contact_list;
    /**
     * Result of the latest search; for empty input it is the same list object as the source passed
     * in.
     */
    private ArrayList<SortModel> contactsTemp;
    private String contact_number;
    private String contact_name;
    private CheckBox check_box;
    /**
     * Stays null until the search box first holds text, because it is only created in the
     * non-empty branch of onTextChanged.
     */
    private CompanyAdapter smAapter;
    /**
     * Flat list of every contact from every department, as SortModel entries, which serves as the
     * source for search results.
     */
    private ArrayList<SortModel> localcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own layout_* attributes on its top element are not
        // applied.
        view = inflater.inflate(R.layout.activtiy_company, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData, since initData starts the request that uses context.
        context = view.getContext();
        initData();
    }

    /**
     * 数据源
     */
    private void initData() {
        // Looks up views on the field set in onCreateView, which is the same view passed to
        // onViewCreated.
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        // The lists are created before the request starts, because its callback adds to them and
        // the text watcher reads them.
        group = new ArrayList<GroupInfo>();
        child = new HashMap<Integer, ArrayList<LocalContact>>();
        localcon = new ArrayList<>();
        list_contact = view.findViewById(R.id.list_contact);
        contact_list = view.findViewById(R.id.contact_list);
        filter_edit = view.findViewById(R.id.filter_edit);
        lin_tobar = view.findViewById(R.id.lin_tobar);
        // Stays hidden because nothing in this code makes it visible again.
        lin_tobar.setVisibility(View.GONE);
        //    去网络获取数据
        getCompanyGroupList();
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shown on every change; the check at the end hides it again when the box ends up
                // empty.
                tv_cancel.setVisibility(View.VISIBLE);
                String speChat = Edinpute.stringFilter(filter_edit.getText().toString());
                // Calling setText from inside the watcher fires onTextChanged again with the
                // filtered text, so that nested call does the list switching for the cleaned input
                // before this call carries on.
                if (!filter_edit.getText().toString().equals(speChat)) {
                    filter_edit.setText(speChat);
                    //设置新的光标所在位置
                    filter_edit.setSelection(speChat.length());
                }
                String endText = s.toString();
                if (endText.length() > 0) {
                    for (int i = 0; i < child.size(); i++) {
                        for (int j = 0; j < child.get(i).size(); j++) {
                            if (child.get(i).get(j).getCheck_state().equals("1")) {

                            }
                        }
                    }
                    // Any non-empty input swaps to the flat list and rebuilds CompanyAdapter over
                    // all of localcon, so each keystroke filters from the full list rather than
                    // from the previous result.
                    contact_list.setVisibility(View.VISIBLE);
                    list_contact.setVisibility(View.GONE);
                    smAapter = new CompanyAdapter(context, localcon, isSelect);
                    contact_list.setAdapter(smAapter);
                    // setSearchContacts needs smAapter to exist for non-blank input, which is why
                    // the adapter is created just above.
                    setSearchContacts(endText, true, localcon);
                } else {
                    for (int j = 0; j < localcon.size(); j++) {
                        Log.e("111111111=========" + localcon.size(), "=====111111======" + localcon.get(j).getCheck_state());
                        if (localcon.get(j).getCheck_state().equals("1")) {
                            Log.e("111111111=========" + localcon.size(), "=====222222======" + child.size());
                            for (int i = 0; i < child.size(); i++) {
                                Log.e("111111111=========" + localcon.size(), "=====333333======" + child.get(i).size());
                                for (int k = 0; k < child.get(i).size(); k++) {
                                    Log.e("111111111=========" + child.get(i).get(k).getContact_number(), "=====44444======" + child.get(i).size());
                                    if (child.get(i).get(k).getContact_number().equals(localcon.get(j).getSortphone())) {
                                        Log.e("111111111=========" + child.get(i).get(k).getContact_number(), "=====555555======" + localcon.get(j).getSortphone());
                                    }
                                }
                            }
                        }
                    }
                    // Empty input brings back the department list; the flat list's adapter is
                    // refreshed only when one has already been created.
                    list_contact.setVisibility(View.VISIBLE);
                    contact_list.setVisibility(View.GONE);
                    if (smAapter != null) {
                        smAapter.notifyDataSetChanged();
                    }
                }
                // Reads the field rather than s, so it reflects the text after any filtering done
                // above.
                if (filter_edit.getText().toString().length() == 0) {
                    tv_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Narrows chilsContact to the contacts that match lastName and pushes the result into
     * smAapter. The flag argument is not read. For blank input it only stores the source list in
     * contactsTemp and leaves the adapter as it is.
     */
    public void setSearchContacts(String lastName, boolean flag, ArrayList<SortModel> chilsContact) {
        ArrayList<SortModel> contactsShow = chilsContact;

        this.contactsTemp = new ArrayList<SortModel>();
        int type = getWordType(lastName);
//        type = 0 输入的为空
//        type = 1 输入的不以字母开头（如中文）
//        type = 2 输入的全为英文字母
//        type = 3 输入以字母开头并含有其他字符

        if (type == 0) {
            this.contactsTemp = contactsShow;
        } else {
            // First pass, phone prefix: both the stored number and the input must start the same
            // way after spaces are removed from the number. Example: input "138" against "138
            // 0000" gives "1380000", whose first three characters "138" match, so the contact is
            // added.
            for (int i = 0; i < contactsShow.size(); i++) {
                String name = contactsShow.get(i).getName();
                String number = contactsShow.get(i).getSortphone();
                number = number.replace(" ", "");
                name = name.replace(" ", "");
                // Guards substring, which would throw if the input were longer than the number.
                if (number.length() >= lastName.length()) {
                    String lastNumber = number.substring(0, lastName.length());
                    if (lastName.equals(lastNumber)) {
                        contactsTemp.add(contactsShow.get(i));
                    }
                }
            }

            Log.e("gaga", "setSearchContacts: " + contactsShow.size());

            // Computed once outside the loop because the input does not change from one contact to
            // the next.
            String mustLastName = PingYinUtil.getPingYin(lastName).toUpperCase();

            // Second pass, by name: the input type decides which test applies, and matches are
            // appended after those from the phone pass.
            for (int i = 0; i < contactsShow.size(); i++) {
                String name = contactsShow.get(i).getName();
                String lastNameCache = PingYinUtil.getPingYin(name).toUpperCase();
                boolean nameFlag = false;
                boolean pingYinFlagAll = false;
                boolean pingYinFlag = false;

                // Input that does not start with a letter, such as Chinese, is matched as a plain
                // substring of the raw name.
                if (type == 1) {
                    if (name.contains(lastName)) {
                        nameFlag = true;
                    }
                }
                // Letter-only input matches when the name's uppercased pinyin starts with the
                // input's uppercased pinyin, or when the name's first-letter spelling contains the
                // input, ignoring case.
                if (type == 2) {
                    if (lastNameCache.startsWith(mustLastName)
                            || PingYinUtil.getFirstSpell(name).toUpperCase().contains(lastName.toUpperCase())) {
                        pingYinFlagAll = true;
                    }
                }
                // Input that starts with a letter and has other characters matches only as a
                // case-sensitive substring of the name.
                if (type == 3) {
                    if (name.contains(lastName)) {
                        pingYinFlag = true;
                    }
                }
                //判断输入信息与联系人名字或拼音首字母是否一致
                if (nameFlag || pingYinFlagAll || pingYinFlag) {
                    contactsTemp.add(contactsShow.get(i));
                }
            }

            Log.e("param=========" + lastName, "lastName===5555=======" + contactsTemp.toString());
            // The adapter is pointed at the new result list and redrawn.
            smAapter.setContacts(contactsTemp);
            smAapter.notifyDataSetChanged();
        }
    }

    /**
     * @param word 判断输入的字段是由什么组成
     * @return type = 0 输入的为空
     * type = 1 输入的不以字母开头（如中文）
     * type = 2 输入的全为英文字母
     * type = 3 输入以字母开头并含有其他字符
     */

    private int getWordType(String word) {
        int type = 0;
        if (word != null && !TextUtils.isEmpty(word.trim())) {
            type = 1;
            word = word.trim().toUpperCase();
            char[] cs = word.toCharArray();
            // Trimming above ensures cs has at least one element here, because blank input never
            // enters this block.
            if (cs[0] >= 'A' && cs[0] <= 'Z') {
                type = 2;
                for (int i = 0; i < cs.length; i++) {
                    if (cs[i] >= 'A' && cs[i] <= 'Z') {
                        continue;
                    } else {
                        // One non-letter anywhere after a leading letter is enough for type 3, so
                        // the scan stops there.
                        type = 3;
                        break;
                    }
                }
            }
        }
        return type;
    }

    /**
     * 获取企业通讯录群组
     */
    private void getCompanyGroupList() {
        // Posts the session with an empty version_time.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("version_time", "");
        MyOkHttpRequest.getOkHttpPost(context, "https://contacts.example:81/contact/getCompanyGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json, int status) {
                Log.e("gaga", "获取企业通讯录架构称======" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    // version_time and company_name are read with getString, so a response without
                    // either throws JSONException, and the catch skips all parsing, even when
                    // status is 0.
                    String version_time = jsonObject.getString("version_time");
                    String company_name = jsonObject.getString("company_name");
                    Log.e("00000=======","company_name========= "+company_name);
                    // Departments are only built when the callback reports status 0; any other
                    // status leaves the lists unchanged.
                    if (status == 0) {
                        JSONArray department = jsonObject.getJSONArray("department");
                        for (int j = 0; j < department.length(); j++) {
                            // A fresh list for each department, which becomes that department's
                            // entry in child at index j.
                            ArrayList<LocalContact> localContacts = new ArrayList<LocalContact>();
                            JSONObject jarry = (JSONObject) department.get(j);
                            String department_id = jarry.getString("id");
                            String department_name = jarry.getString("name");
                            String department_mod_type = jarry.getString("mod_type");
                            Log.e("11111111=======","department_name========= "+department_name);
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(department_id);
                            groupinfo.setStrgroup_name(department_name);
                            // The department's mod_type is stored as the group's manager value.
                            groupinfo.setStrgroup_manager(department_mod_type);
                            group.add(groupinfo);
                            JSONArray jarryContacts = jarry.getJSONArray("contacts");
                            for (int i = 0; i < jarryContacts.length(); i++) {
                                LocalContact contacts = new LocalContact();
                                JSONObject jsonContacts = (JSONObject) jarryContacts.get(i);
                                String contacts_id = jsonContacts.getString("id");
                                String contacts_name = jsonContacts.getString("name");
                                String contacts_number = jsonContacts.getString("number");
                                String contacts_head_url = jsonContacts.getString("head_url");
                                String contacts_sex = jsonContacts.getString("sex");
                                String contacts_is_reg = jsonContacts.getString("is_reg");
                                String contacts_mod_type = jsonContacts.getString("mod_type");
                                Log.e("22222222=======","contacts_name========= "+contacts_name);
                                contacts.setContact_name(contacts_name);
                                contacts.setContact_number(contacts_number);
                                contacts.setContact_id(contacts_id);
                                contacts.setIs_reg(contacts_is_reg);
                                // Every contact starts unchecked in both the department list and
                                // the flat search list; the loop below copies saved selections
                                // onto them.
                                contacts.setCheck_state("0");
                                localContacts.add(contacts);
                                final SortModel sor = new SortModel();
                                sor.setName(contacts_name);
                                sor.setSortphone(contacts_number);
                                sor.setIs_reg(contacts_is_reg);
                                sor.setCheck_state("0");
                                localcon.add(sor);
                            }
                            Log.e("exp", "localcon======== "  + localcon.toString());
                            // Saved selections are compared by phone number, starting from index 2
                            // of Constants.marrSortList, so its first two entries are never
                            // matched.
                            if (Constants.marrSortList != null && Constants.marrSortList.size() > 2) {
                                Log.e("localcon=11111=====", "" );
                                for (int k = 2; k < Constants.marrSortList.size(); k++) {
                                    Log.e("localcon=2222=====", "" );
                                    // Scans all of localcon collected so far, not just this
                                    // department, so contacts from earlier departments are checked
                                    // again on each pass.
                                    for (int l = 0; l < localcon.size(); l++) {
                                        Log.e("localcon=3333=====", "" + localcon.get(l).getPhone());
                                        if (Constants.marrSortList.get(k).getContact_number().equals(localcon.get(l).getSortphone())) {
                                            // The flat search list only ever gets "1" here,
                                            // whatever the saved entry's own check state is.
                                            localcon.get(l).setCheck_state("1");
                                            Log.e("localcon=123456=====", "" + localcon.get(l).toString());
                                        }
                                    }
                                    for (int m = 0; m < localContacts.size(); m++) {
                                        //       如果选中部分联系人有转发或复制数据相同就改变状态
                                        if (Constants.marrSortList.get(k).getContact_number().equals(localContacts.get(m).getContact_number())) {
                                            Log.e("localcon=777777=====", "66666666" );
                                            localContacts.get(m).setContact_name(Constants.marrSortList.get(k).getContact_name());
                                            localContacts.get(m).setContact_number(Constants.marrSortList.get(k).getContact_number());
                                            // The department list takes the saved entry's name,
                                            // number and check state, so what it shows follows the
                                            // saved selection rather than the server's data.
                                            localContacts.get(m).setCheck_state(Constants.marrSortList.get(k).getCheck_state());
                                        }
                                    }
                                }
                            }
                            Log.e("exp", "111onSuccess: "  + localcon.size());
                            // Stored only after the saved-selection pass, so the adapter sees the
                            // updated states.
                            child.put(j, localContacts);
                        }
                        // The adapter is rebuilt over the shared group and child lists, with the
                        // value isSelect has at this moment.
                        adapter = new ListContactAdapter(context, group, child,isSelect);
                        // 绑定适配器
                        list_contact.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHttpFailure(int code, String msg) {

            }
        });
    }

    /**
     * Loads groups from a second endpoint and fills the same group, child and localcon structures
     * as getCompanyGroupList, but reads the groups from the obj array, and every contact also
     * carries its group's id, name, number, parent id and manager.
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
            public void onSuccess(String json, int status) {
                Log.e("gaga", "onSuccess: " + "成功" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    if (status == 0) {
                        JSONArray obj = jsonObject.getJSONArray("obj");
                        for (int j = 0; j < obj.length(); j++) {
                            // Writes the localContacts field rather than a local variable, so once
                            // the loop ends the field holds the last group's contacts.
                            localContacts = new ArrayList<LocalContact>();
                            JSONObject jarry = (JSONObject) obj.get(j);
                            JSONArray jarryContacts = jarry.getJSONArray("contacts");
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(jarry.getString("group_id"));
                            groupinfo.setStrgroup_name(jarry.getString("group_name"));
                            groupinfo.setStrgroup_manager(jarry.getString("manage"));
                            group.add(groupinfo);
                            for (int i = 0; i < jarryContacts.length(); i++) {
                                LocalContact contacts = new LocalContact();
                                SortModel sor = new SortModel();
                                JSONObject jsonContacts = (JSONObject) jarryContacts.get(i);
                                String name = jsonContacts.getString("name");
                                String number = jsonContacts.getString("number");
                                String is_reg = jsonContacts.getString("is_reg");
                                sor.setName(name);
                                sor.setSortphone(number);
                                sor.setIs_reg(is_reg);
                                sor.setCheck_state("0");
                                contacts.setGroup_id(jarry.getString("group_id"));
                                contacts.setGroup_name(jarry.getString("group_name"));
                                contacts.setGroup_number(jarry.getString("com_telnumber"));
                                contacts.setGroup_parent_id(jarry.getString("group_parent_id"));
                                contacts.setGroup_manager(jarry.getString("manage"));
                                contacts.setContact_name(jsonContacts.getString("name"));
                                contacts.setContact_number(jsonContacts.getString("number"));
                                contacts.setContact_id(jsonContacts.getString("id"));
                                contacts.setIs_reg(jsonContacts.getString("is_reg"));
                                contacts.setCheck_state("0");
                                localContacts.add(contacts);
                                localcon.add(sor);
                            }
                            Log.e("exp", "localcon======== "  + localcon.toString());
                            // The same saved-selection matching as in getCompanyGroupList: by
                            // phone number, starting from index 2, with "1" forced in the flat
                            // list.
                            if (Constants.marrSortList != null && Constants.marrSortList.size() > 2) {
                                Log.e("localcon=11111=====", "" );
                                for (int k = 2; k < Constants.marrSortList.size(); k++) {
                                    Log.e("localcon=2222=====", "" );
                                    for (int l = 0; l < localcon.size(); l++) {
                                        Log.e("localcon=3333=====", "" + localcon.get(l).getPhone());
                                        if (Constants.marrSortList.get(k).getContact_number().equals(localcon.get(l).getSortphone())) {
                                            localcon.get(l).setCheck_state("1");
                                            Log.e("localcon=123456=====", "" + localcon.get(l).toString());
                                        }
                                    }
                                    for (int m = 0; m < localContacts.size(); m++) {
                                        //       如果选中部分联系人有转发或复制数据相同就改变状态
                                        if (Constants.marrSortList.get(k).getContact_number().equals(localContacts.get(m).getContact_number())) {
                                            localContacts.get(m).setContact_name(Constants.marrSortList.get(k).getContact_name());
                                            localContacts.get(m).setContact_number(Constants.marrSortList.get(k).getContact_number());
                                            localContacts.get(m).setCheck_state(Constants.marrSortList.get(k).getCheck_state());
                                        }
                                    }
                                }
                            }
                            // As with departments, the key is the group's position in the
                            // response, which keeps child lined up with group.
                            child.put(j, localContacts);
                        }

                        adapter = new ListContactAdapter(context, group, child,isSelect);
                        // 绑定适配器
                        list_contact.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailure(int code, String msg) {

            }
        });
    }

    /**
     * Only affects adapters created after this call.
     */
    public void setChangeData(boolean list) {
        isSelect = list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Clearing the text fires onTextChanged with empty input, which switches back to
                // the department list.
                filter_edit.setText("");
                tv_cancel.setVisibility(View.GONE);
                break;
        }
    }
}
