/*
 * Runs a live search over two contact sources as the user types: the phone's address book, read
 * once in onCreate, and the company directory, which a server request appends into localcon. Each
 * text change is filtered first. Then getLocalDateChanes fills ALLphoneAndName and chains to
 * getEnterpriseDateChanes for ALLlocalcon, which calls initData to rebuild the two-group
 * expandable list from those same lists. Tapping a result stores it in the shared
 * Constants.marrSortList and opens MeetingStartActivityTwo. The friend-list request and its prefix
 * filter keep their own lists, arrList and ALLFriendDate, which are not among the two groups.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.SearchAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.FriendSearchList;
import com.elnemex.huibao.utils.GetPhoneAndName;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:搜索页面
 */

public class AllFriendsAgainActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private Context context;
    private EditText edAddressFriend;
    /**
     * Replaced in onCreate by the address book result; each search scans it but never changes it.
     */
    private ArrayList<FriendSearchList> phoneAndName;  //通讯录名对
    /**
     * Cleared and refilled on each search; initData maps the first group to this same list object.
     */
    private ArrayList<FriendSearchList> ALLphoneAndName = new ArrayList<>();  //跳转筛选后的通讯录名对
    private HashMap<String, ArrayList<FriendSearchList>> search_map = new HashMap<>();  //上层搜索集合
    /**
     * Group keys in display order; onChildClick indexes this list with groupPosition, so its order
     * must match the adapter's groups.
     */
    private ArrayList<String> parent_search = new ArrayList<>();  //上层搜索数据集合存储（keyValuer）
    private ExpandableListView exlv_search;  //搜索页面搜索 嵌套 ListView (筛选跳转)
    private SearchAdapter myAdapter; //搜索 上层Adapter
    private TextView tv_cancel;  // 取消
    private ImageView ivNotDate;   //  没有数据

    /**
     * Maps each group key to its match list; both the adapter and onChildClick read from it.
     */
    public HashMap<String, ArrayList<FriendSearchList>> map_search = new HashMap<>();  //上层搜索集合
    /**
     * Appended to by the directory callback and never cleared, so it holds every directory contact
     * parsed so far.
     */
    public ArrayList<FriendSearchList> localcon = new ArrayList<>();  //企业 数据
    /**
     * Filled by the success callback of getFriendList.
     */
    public ArrayList<FriendSearchList> arrList = new ArrayList<>();   // 好友数据

    /**
     * Rebuilt on each call to getFriendsDateChanes.
     */
    public ArrayList<FriendSearchList> ALLFriendDate = new ArrayList<>();  //好友数据初筛选
    /**
     * Rebuilt on each search by getEnterpriseDateChanes and shown as the second group.
     */
    public ArrayList<FriendSearchList> ALLlocalcon = new ArrayList<>();  // 企业 数据筛选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search_all);
        context = this;
        initTopbar();
        init();

        phoneAndName = new ArrayList<>();
        phoneAndName.clear();
        // The address book is read only here, so contacts changed on the phone while this screen
        // is open are not searched.
        phoneAndName = GetPhoneAndName.getPhoneAndName(context);  //获取手机通讯录名对 电话


        // Starts the directory request; enterprise matches depend on what the callback has
        // appended to localcon when each search runs.
        getEnterpriseData(context);  //企业通讯录


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * liwyTop and configTop are inherited fields; colours and the back handler are set before
     * initLiwyTop applies the title.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard attached to the search box before closing, when an input
                // method is active.
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(edAddressFriend.getWindowToken(), 0);
                }
                finish();
            }
        });
        initLiwyTop("", "全局搜索", "");
    }

    /**
     * Rebuilds the result list after every search: the two group keys go in a fixed order, each is
     * mapped to its current match list, and a fresh SearchAdapter replaces the old one.
     */
    private void initData() {
        // Clearing first keeps the keys from piling up, since this runs on every non-empty
        // keystroke.
        parent_search.clear();
        String searchData = getIntent().getStringExtra("phoneAndName");
        parent_search.add("来自手机通讯录");
        parent_search.add("来自企业通讯录");
        map_search.put("来自手机通讯录", ALLphoneAndName);

        map_search.put("来自企业通讯录", ALLlocalcon);

        myAdapter = new SearchAdapter(context, parent_search, map_search);
        exlv_search.setAdapter(myAdapter);
        // The count is taken right after setAdapter, while every group is still collapsed, so it
        // equals the number of groups and each one gets expanded without a tap.
        int groupCount = exlv_search.getCount();
        for (int i = 0; i < groupCount; i++) {
            exlv_search.expandGroup(i);
        }
        exlv_search.setOnChildClickListener(this);     //点击事件
    }


    private void init() {
        ivNotDate = (ImageView) findViewById(R.id.iv_background);
        edAddressFriend = (EditText) findViewById(R.id.filter_edit);   //搜索框
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);  //取消
        exlv_search = (ExpandableListView) findViewById(R.id.exlv_search);
        exlv_search.setGroupIndicator(null);   // 去掉默认带的箭头
        // The group list was just cleared, so this always takes the empty branch: the placeholder
        // shows and the list stays hidden until the first search.
        parent_search.clear();//用于填充group数据
        if (parent_search.size() == 0) {
            ivNotDate.setVisibility(View.VISIBLE);
            exlv_search.setVisibility(View.GONE);
        } else {
            ivNotDate.setVisibility(View.GONE);
            exlv_search.setVisibility(View.VISIBLE);

        }

        // Runs on every edit of the search box, including the edits it makes itself.
        edAddressFriend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_cancel.setVisibility(View.VISIBLE);
                final String editable = edAddressFriend.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                // When the filter removed characters, the cleaned text is written back, which
                // fires this watcher again with that text, and the cursor is moved to its end.
                if (!editable.equals(str)) {
                    edAddressFriend.setText(str);
                    //新字符串的长度
                    edAddressFriend.setSelection(str.length());
                }
                // Searches use the trimmed text, so input made only of spaces counts as empty.
                String StrInput = edAddressFriend.getText().toString().trim();
                // Empty input hides the list (INVISIBLE here rather than GONE), shows the
                // placeholder and hides the cancel button.
                if (StrInput.equals("")) {
                    exlv_search.setVisibility(View.INVISIBLE);
                    ivNotDate.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                } else {
                    // Starts the chain of filters; the list itself is rebuilt inside that chain by
                    // initData.
                    getLocalDateChanes(StrInput);  //联系人
                    ivNotDate.setVisibility(View.GONE);
                    exlv_search.setVisibility(View.VISIBLE);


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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:    //搜索界面 点击取消
                // Clearing the box fires the watcher's empty branch; the lines after it then hide
                // the list fully with GONE.
                edAddressFriend.setText("");
                tv_cancel.setVisibility(View.GONE);
                ivNotDate.setVisibility(View.VISIBLE);
                exlv_search.setVisibility(View.GONE);

                break;
        }
    }


    // 获取企业通讯录的数据存放在localcon中
    public ArrayList<FriendSearchList> getEnterpriseData(Context context) {
        // Posts the session with an empty version_time and returns localcon itself; its entries
        // are added by the success callback, not by this method.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("version_time", "");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/contact/getCompanyGroupList", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                JSONObject json;
                try {
                    json = new JSONObject(s.toString());
                    // The body is parsed before the status check, so a malformed body ends in the
                    // catch whatever the status; only status 0 reads the directory.
                    if (status == 0) {

                        String version_time = json.getString("version_time");
                        String company_name = json.getString("company_name");
                        JSONArray array = json.getJSONArray("department");    //部门

                        Log.e("11111111=======", "department_name======= s== " + s.toString());

                        // Each department's contacts are flattened into localcon; the GroupInfo
                        // and LocalContact list built per department stay local to this loop.
                        for (int i = 0; i < array.length(); i++) {

                            ArrayList<LocalContact> localContacts = new ArrayList<>();
                            JSONObject jarry = (JSONObject) array.get(i);
                            String department_id = jarry.getString("id");    //部门ID
                            String department_name = jarry.getString("name");   //部门名字
                            String department_mod_type = jarry.getString("mod_type");   //部门的操作类别

                            Log.e("11111111=======", "department_name========= " + department_name);
                            GroupInfo groupinfo = new GroupInfo();
                            groupinfo.setStrgroup_id(department_id);
                            groupinfo.setStrgroup_name(department_name);
                            groupinfo.setStrgroup_manager(department_mod_type);

                            JSONArray jarryContacts = jarry.getJSONArray("contacts");    //部门下的子类
                            for (int j = 0; j < jarryContacts.length(); j++) {
                                LocalContact contacts = new LocalContact();
                                FriendSearchList sor = new FriendSearchList();
                                JSONObject jsonContacts = (JSONObject) jarryContacts.get(j);
                                // getString throws JSONException on a missing key, which skips the
                                // rest of the response but keeps the contacts already appended.
                                String contacts_id = jsonContacts.getString("id");
                                String contacts_name = jsonContacts.getString("name");
                                String contacts_number = jsonContacts.getString("number");
                                String contacts_head_url = jsonContacts.getString("head_url");
                                String contacts_sex = jsonContacts.getString("sex");
                                String contacts_is_reg = jsonContacts.getString("is_reg");
                                String contacts_mod_type = jsonContacts.getString("mod_type");

                                Log.e("22222222=======", "contacts_name========= " + contacts_name);

                                sor.setName(contacts_name);
                                sor.setNumber(contacts_number);
                                // Every directory contact starts unchecked ("0").
                                sor.setCheck_state("0");

                                contacts.setContact_name(contacts_name);
                                contacts.setContact_number(contacts_number);
                                contacts.setContact_id(contacts_id);
                                contacts.setCheck_state("0");

                                localContacts.add(contacts);
                                localcon.add(sor);
                            }
                        }

                    }
                    Log.e("企业数据===", "localcon=====" + localcon.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
        return localcon;
    }


    /**
     * Posts the session with an empty input and returns arrList; the success callback appends one
     * FriendSearchList per element of the obj array, carrying id, name, phone, sex, pic, true_name
     * and memo.
     */
    public ArrayList<FriendSearchList> getFriendList(final Context context) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", "");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                JSONObject json;
                try {
                    // Unlike the directory callback, the body is parsed only when status is 0.
                    if (status == 0) {
                        json = new JSONObject(s.toString());
                        JSONArray array = json.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            FriendSearchList call = new FriendSearchList();
                            JSONObject jo = (JSONObject) array.get(i);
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
                            call.setNumber(phone);
                            call.setPic(pic);
                            arrList.add(call);

                        }
                        Log.e("好友数据===", "arrList===" + arrList.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
        return arrList;
    }


    /**
     * Rebuilds ALLFriendDate with friends whose space-free name or number starts with the input,
     * then redraws the list. A friend passing both tests is added twice, once with the space-free
     * name and once with the original name.
     */
    public void getFriendsDateChanes(String input) {

        ALLFriendDate.clear();

        for (int i = 0; i < arrList.size(); i++) {
            int lengthInput = input.length();
            Log.e("好友搜索=====", "lengthInput===" + lengthInput);

            String numberStr = arrList.get(i).getNumber().toString().trim().replace(" ", ""); //获取号码字符串，去除空格
            String name = arrList.get(i).getName();
            String nameStr = name.replace(" ", "");
            // Names shorter than the input are skipped, which also keeps substring within range.
            if (nameStr.length() >= lengthInput) {
                String lastNumber = nameStr.substring(0, lengthInput); //取出名字中对应输入位数的字符串
                if (input.equals(lastNumber)) {
                    FriendSearchList call = new FriendSearchList();
                    call.setName(nameStr);
                    call.setNumber(numberStr);
                    call.setAdded("local");
                    ALLFriendDate.add(call);
                }
            }

            if (numberStr.length() >= lengthInput) {
                String lastNumber = numberStr.substring(0, lengthInput); //取出通讯录中对应号码位数对字符串
                if (input.equals(lastNumber)) {

                    FriendSearchList call = new FriendSearchList();
                    call.setName(name);
                    call.setNumber(numberStr);
                    call.setAdded("local");
                    ALLFriendDate.add(call);
                }
            }

        }

        initData();
    }


    /**
     * Classifies the search text: 0 for null or blank, 2 when the trimmed, upper-cased text is all
     * A–Z, 3 when it starts with a letter but holds any other character, 1 otherwise. For example
     * "zhang" gives 2, "ab1" gives 3 and "138" gives 1.
     */
    private int getWordType(String word) {
        int type = 0;
        if (word == null || TextUtils.isEmpty(word.trim())) {
            return 0;
        } else {
            word = word.trim().toUpperCase();
            if (word.charAt(0) >= 'A' && word.charAt(0) <= 'Z') {
                for (int i = 0; i < word.length(); i++) {
                    if (word.charAt(i) >= 'A' && word.charAt(i) <= 'Z') {
                        continue;
                    } else {
                        return 3;// 英文和汉字的混输单词
                    }
                }
                return 2;// 全英文字母单词
            }
            return 1;//如果不是英文字母开头的单词，一律定位到汉字单词
        }
    }


    /**
     * 根据数字或字母模糊检索企业通讯录
     */
    public void getEnterpriseDateChanes(String input) {
        // Same matching as getLocalDateChanes, run over localcon into ALLlocalcon; it ends with
        // initData so both groups show the latest results.
        ALLlocalcon.clear();

        // The watcher passes only trimmed, non-empty text, so type 0 does not arise from it; with
        // type 0 no name flag could be true and only number prefixes would match.
        int workType = getWordType(input);

        String pinyinParam = PingYinUtil.getPingYin(input).toUpperCase();
        for (int i = 0; i < localcon.size(); i++) {
            int lengthInput = input.length();
            Log.e("好友搜索=====", "lengthInput===" + lengthInput);

            String number = localcon.get(i).getNumber().toString().trim();
            String numberStr = number.replace(" ", "");

            String name = localcon.get(i).getName();
            String nameStr = name.replace(" ", "");


            // The space-free number must start with the exact input: input 138 against "138 1234"
            // compares "138" with "138" and matches.
            if (numberStr.length() >= lengthInput) {
                String lastNumber = numberStr.substring(0, lengthInput); //取出通讯录中对应号码位数对字符串
                if (input.equals(lastNumber)) {
                    FriendSearchList call = new FriendSearchList();
                    call.setName(name);
                    call.setNumber(numberStr);
                    call.setAdded("local");
                    ALLlocalcon.add(call);
                }
            }


            String pinyinName = PingYinUtil.getPingYin(name).toUpperCase();
            // Type 1 also covers digits, so input 138 also matches any name containing 138, and a
            // contact is added once for each test it passes.
            boolean match1 = workType == 1 && name.contains(input);//汉字模糊查询
            // For all-letter input the name matches when its full pinyin starts with the input's
            // pinyin, or when its initials from getFirstSpell contain the input, both compared
            // upper-cased; type 3 uses a case-sensitive contains on the raw name.
            boolean match2 = workType == 2 && (pinyinName.indexOf(pinyinParam) == 0 || PingYinUtil.getFirstSpell(name).toUpperCase().contains(input.toUpperCase()));//拼音模糊查询
            boolean match3 = workType == 3 && name.contains(input);//汉字和首字母混输查询
            if (match1 || match2 || match3) {
                FriendSearchList call = new FriendSearchList();
                call.setName(name);
                call.setNumber(numberStr);
                call.setAdded("local");
                ALLlocalcon.add(call);
            }

        }

        initData();
    }

    /**
     * Filters the address book into ALLphoneAndName by number prefix and by name, using
     * getWordType to choose between plain contains and pinyin matching, then chains to the
     * directory filter.
     */
    public void getLocalDateChanes(String input) {
        // Clearing first makes each keystroke's results replace the previous ones.
        ALLphoneAndName.clear();

        int workType = getWordType(input);
        String pinyinParam = PingYinUtil.getPingYin(input).toUpperCase();
        for (int i = 0; i < phoneAndName.size(); i++) {
            int lengthInput = input.length();
            Log.e("好友搜索=====", "lengthInput===" + lengthInput);

            String number = phoneAndName.get(i).getNumber().toString().trim();
            String numberStr = number.replace(" ", "");

            String name = phoneAndName.get(i).getName();
            String nameStr = name.replace(" ", "");


            if (numberStr.length() >= lengthInput) {
                String lastNumber = numberStr.substring(0, lengthInput); //取出通讯录中对应号码位数对字符串
                if (input.equals(lastNumber)) {
                    FriendSearchList call = new FriendSearchList();
                    call.setName(name);
                    call.setNumber(numberStr);
                    call.setAdded("local");
                    ALLphoneAndName.add(call);
                }
            }

            String pinyinName = PingYinUtil.getPingYin(name).toUpperCase();
            boolean match1 = workType == 1 && name.contains(input);//汉字模糊查询
            boolean match2 = workType == 2 && (pinyinName.indexOf(pinyinParam) == 0 || PingYinUtil.getFirstSpell(name).toUpperCase().contains(input.toUpperCase()));//拼音模糊查询
            boolean match3 = workType == 3 && name.contains(input);//汉字和首字母混输查询
            if (match1 || match2 || match3) {
                FriendSearchList call = new FriendSearchList();
                call.setName(name);
                call.setNumber(numberStr);
                call.setAdded("local");
                ALLphoneAndName.add(call);
            }

        }
        // The directory filter runs next and calls initData, so both groups are redrawn once per
        // search.
        getEnterpriseDateChanes(input);
    }


    /**
     * 上层搜索后 点击Item 进行跳转
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        Log.e("好友====", "position===" + childPosition);
        // marrSortList is shared static state read after the jump; the same empty LocalContact
        // fills indices 0 and 1, so the chosen contact lands at index 2.
        Constants.marrSortList.clear();
        LocalContact local = new LocalContact();
        Constants.marrSortList.add(0, local);
        Constants.marrSortList.add(1, local);
        // The key comes from parent_search by groupPosition, so the key order must match the
        // groups the adapter shows.
        String key = parent_search.get(groupPosition);
        String getName = map_search.get(key).get(childPosition).getName();  //点击条目获取数据
        String getNumber = map_search.get(key).get(childPosition).getNumber();  //点击条目获取号码

        LocalContact localContact = new LocalContact();
        localContact.setContact_name(getName);
        localContact.setContact_number(getNumber);
        // Marked "1" (checked), unlike the "0" given to directory contacts.
        localContact.setCheck_state("1");
        Constants.marrSortList.add(localContact);
        //跳转到 MeetingStartActivityTwo
        Intent intent = new Intent(context, MeetingStartActivityTwo.class);
        startActivity(intent);
        // The search screen closes after launching, so going back skips it.
        finish();

        // Returning false leaves the click unconsumed.
        return false;
    }
}
