/*
 * Shows the phone's address-book contacts as a pinyin-sorted, letter-indexed list with live
 * search. A tapped contact is either returned to the caller, collected into a multi-select list,
 * or used to start a meeting call. Contacts are read from the Contacts provider only once
 * READ_CONTACTS is held. They are converted into sort models, sorted, merged with selections
 * already stored in Constants.marrSortList from index 2 onward, and bound to a SortAdapter. A
 * broadcast receiver keeps the selected-members list and its horizontal grid in step with check
 * toggles sent from elsewhere. The search box sets isType, which tells the click handlers whether
 * a position refers to the full list or to the search results.
 */
package com.elnemex.huibao.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.AddMemberAdapter;
import com.elnemex.huibao.adapter.SortAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.utils.PingYinUtil;
import com.elnemex.huibao.view.CharacterParser;
import com.elnemex.huibao.view.PinyinComparator;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;
import com.elnemex.huibao.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in initData as the pull-to-refresh listener and as the click listener of the
 * cancel button; the context-menu and permission callbacks below drive calls and contact loading.
 */
public class LocalContactActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private EditText mClearEditText;
    /**
     * Members picked in multi-select mode: the receiver adds and removes entries, setGridView lays
     * them out in the horizontal grid, and tv_yes returns them as the addMember extra.
     */
    private ArrayList<LocalContact> marray;
    private ArrayList<LocalContact> marrayItem;
    private Context context;
    private ImageView img_back;
    private TextView tv_yes, tv_cancel;
    private LinearLayout lin_horscroll;
    /**
     * Multi-select flag read from the boolean extra keyed false; it shows or hides lin_horscroll,
     * is passed to every SortAdapter, and sends row clicks to the meeting branch.
     */
    private boolean isSelsect;

    /**
     * gridview
     */
    private GridView grid_view;
    private AddMemberAdapter gridviewAdapter;
    /**
     * Char_listview
     */
    private PullableListView sortListView;
    /**
     * Intent extra checked on row clicks; with multi-select off, the values 6x6 and 7x7 return the
     * tapped contact to the caller.
     */
    private String wuliutype;
    private CharacterParser characterParser;
    /**
     * After initEvent, filterDateList points at this same list object, so sorting one sorts the
     * other and a list position indexes both.
     */
    private List<SortModel> SourceDateList;
    private List<SortModel> filterDateList; //过渡
    /**
     * Rows matched by the latest non-blank search; row and context-menu positions index this list
     * while a search is shown.
     */
    private List<SortModel> contactsTemp; //存储搜索到的数据
    private PinyinComparator pinyinComparator;
    private PullToRefreshLayout ptrl;

    private LocalContact local;
    /**
     * Written only by getPhone, with the provider's row count.
     */
    private int size;//记录联系人总共数目
    private int READ_CONTACTS_REQUEST_CODE = 11;//读取通讯录的请求码
    private String endText;//保存搜索输入的字符串
    /**
     * first grows by max on each load-more and both are logged on refresh; getPhoneContacts takes
     * no paging arguments.
     */
    private int first = 0, max = 40;
    private View view;
    /**
     * Broadcast action the receiver is registered for; senders must use this exact string.
     */
    private String ACTION_CHECK = "选中的组员";
    private boolean isType = true;//true为第一进入界面为解码的数据，false为搜索到的数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localcontact);
        context = this;
        initTopbar();
        // initData creates marray and gridviewAdapter, so the receiver is registered only
        // afterwards; a broadcast handled earlier would find both null.
        initData();

        registerBoradcastReceiver();
    }

    private BroadcastReceiver mReceiver;

    private void registerBoradcastReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast must carry phone and state extras, since a missing one makes
                // replace or equals throw. Spaces are stripped so the number matches the form
                // stored in marray.
                String numberStr = intent.getStringExtra("phone").replace(" ", "");
                // State 0 adds a member and resizes the grid through setGridView; any other state
                // removes entries with the same stripped number and only refreshes the adapter, so
                // grid width and column count stay as they were.
                if (intent.getStringExtra("state").equals("0")) {
                    local = new LocalContact();
                    local.setContact_name(intent.getStringExtra("name"));
                    local.setContact_number(numberStr);
                    local.setCheck_state(intent.getStringExtra("check_state"));
                    marray.add(local);
                    setGridView(marray);
                } else {
                    for (int i = 0; i < marray.size(); i++) {
                        if (marray.get(i).getContact_number().equals(numberStr)) {
                            marray.remove(i);
                            gridviewAdapter.setAdapter(context, marray);
                        }
                    }
                }
            }
        };
        registerReceiver(mReceiver, new IntentFilter(ACTION_CHECK));
    }

    /**
     * 横向GridView
     */
    private void setGridView(ArrayList<LocalContact> marray) {
        /**
         * 集合判断是否为空
         */
        if (this.marray.size() != 0) {
            // Sizing reads the field list rather than the parameter; an empty list leaves the
            // grid's previous layout unchanged.
            int size = this.marray.size();
            /**
             * 调整间距可以使用
             */
            int length = 55;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // Each column is given 59dp of width for a 55dp item, leaving about 4dp per cell as
            // spacing. Example: 3 members at density 2.0 give a 354px grid with 110px columns.
            int gridviewWidth = (int) (size * (59) * density);
            int itemWidth = (int) (length * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            grid_view.setLayoutParams(params);
            grid_view.setColumnWidth(itemWidth);
            grid_view.setHorizontalSpacing(1);
            grid_view.setStretchMode(GridView.NO_STRETCH);
            // One column per member keeps all members in a single row.
            grid_view.setNumColumns(size);
            gridviewAdapter.setAdapter(context, marray);
        }
    }


    /**
     * Styles the inherited top bar with a white background and a grey title; the left button
     * finishes without setResult, so the caller receives RESULT_CANCELED.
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
        initLiwyTop("", "手机通讯录", " ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // to a destroyed activity.
        unregisterReceiver(mReceiver);
    }

    private void initData() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The cancel button stays hidden until the search box receives text.
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        wuliutype = getIntent().getStringExtra("wuliutype");
        isSelsect = getIntent().getBooleanExtra("false", false);
        Log.e("exp", "initData: " + isSelsect);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        lin_horscroll = (LinearLayout) findViewById(R.id.lin_horscroll);
        grid_view = (GridView) findViewById(R.id.contacts_local_grid);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        sortListView = (PullableListView) findViewById(R.id.country_lvcountry);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.father_view));
        ptrl.setOnRefreshListener(this);
        marray = new ArrayList<LocalContact>();
        Log.e("marray====", "" + marray.toString());
        gridviewAdapter = new AddMemberAdapter(context);
        // The grid adapter is bound before any member exists; setGridView and the receiver later
        // hand it marray.
        grid_view.setAdapter(gridviewAdapter);

        mClearEditText = (EditText) findViewById(R.id.filter_edit);
        sideBar.setTextView(dialog);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        if (isSelsect) {
            lin_horscroll.setVisibility(View.VISIBLE);
        } else {
            lin_horscroll.setVisibility(View.GONE);
        }
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns the whole selection as a parcelable list that the caller reads under the
                // key addMember.
                intent.putParcelableArrayListExtra("addMember", marray);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position comes from whichever list is shown: SourceDateList while isType is
                // true, contactsTemp during a search.
                if (!isSelsect && wuliutype != null && wuliutype.equals("6x6")) {
                    if (isType) {
                        Intent intent = new Intent();
                        intent.putExtra("name", SourceDateList.get(i).getName());
                        intent.putExtra("phone", SourceDateList.get(i).getSortphone());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("name", contactsTemp.get(i).getName());
                        intent.putExtra("phone", contactsTemp.get(i).getSortphone());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (!isSelsect && wuliutype != null && wuliutype.equals("7x7")) {
                    Intent intent = new Intent();
                    intent.putExtra("name", (isType ? SourceDateList : contactsTemp).get(i).getName());
                    intent.putExtra("phone", (isType ? SourceDateList : contactsTemp).get(i).getSortphone());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Constants.marrSortList.clear();
                    LocalContact placeholder = new LocalContact();
                    // Indexes 0 and 1 hold one shared placeholder so the tapped contact lands at
                    // index 2, where call and initEvent begin reading.
                    Constants.marrSortList.add(0, placeholder);
                    Constants.marrSortList.add(1, placeholder);

                    SortModel shown = (isType ? SourceDateList : contactsTemp).get(i);
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(shown.getName());
                    Log.e("getName====", "" + shown.getName());
                    localContact.setContact_number(shown.getSortphone());
                    // Check state 1 is copied back onto the matching row by initEvent, while
                    // freshly loaded rows start at 0.
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                    Intent intent = new Intent(context,
                            MeetingStartActivityTwo.class);
                    startActivity(intent);
                    finish();
                }
            }

        });

        sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 leads to call with is_record 1, and id 1 leads to call with is_record
                // 0.
                menu.add(0, 0, 0, "录音");
                menu.add(0, 1, 0, "不录音");
            }
        });

        sideBarClick();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row index in the adapter that was showing when the menu opened.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        int i = (int) info.id;

        int position = info.position;
        // Saved through the inherited editor; onClick reads it back under the same key.
        editor.putInt("onContextItemSelected", position);
        editor.commit();
        View targetView = info.targetView;
        // Same layout as the row-click path: two placeholders, then the chosen contact at index 2,
        // which is the only entry call sends.
        Constants.marrSortList.clear();
        Constants.marrSortList.add(new LocalContact());
        Constants.marrSortList.add(new LocalContact());

        switch (item.getItemId()) {
            case 0:

                // Non-blank text in the search box means search results are displayed, so the
                // position indexes contactsTemp.
                if (mClearEditText.getText().toString().trim().length() > 0) {
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(contactsTemp.get(position).getName());
                    Log.e("getName====", "" + contactsTemp.get(position).getName());
                    localContact.setContact_number(contactsTemp.get(position).getSortphone());
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                    call("1");
                } else {
                    LocalContact localContact = new LocalContact();
                    localContact.setContact_name(SourceDateList.get(position).getName());
                    Log.e("getName====", "" + SourceDateList.get(position).getName());
                    localContact.setContact_number(SourceDateList.get(position).getSortphone());
                    localContact.setCheck_state("1");
                    Constants.marrSortList.add(localContact);
                    call("1");
                }
                break;

            case 1:

                if (mClearEditText.getText().toString().trim().length() > 0) {
                    LocalContact localContact_no = new LocalContact();
                    localContact_no.setContact_name(contactsTemp.get(position).getName());
                    localContact_no.setContact_number(contactsTemp.get(position).getSortphone());
                    localContact_no.setCheck_state("1");
                    Constants.marrSortList.add(localContact_no);
                    call("0");

                } else {
                    LocalContact localContact_no = new LocalContact();
                    localContact_no.setContact_name(SourceDateList.get(position).getName());
                    localContact_no.setContact_number(SourceDateList.get(position).getSortphone());
                    localContact_no.setCheck_state("1");
                    Constants.marrSortList.add(localContact_no);
                    call("0");
                }

                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void sideBarClick() {
        sideBar.setOnTauchingLetterChangedListener(new SideBar.OnTauchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives the first row under that letter, or -1 when no row
                // has it, in which case the list does not move. The adapter exists only after
                // initEvent has run.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        //通讯录只在已授予READ_CONTACTS时读取，否则授予后读取(onRequestPermissionsResult)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            initEvent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS_REQUEST_CODE) {
            // An empty result array arrives when the request is interrupted and is handled like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initEvent();
            } else {
                //没有权限就没有联系人可显示
                finish();
            }
        }
    }

    /**
     * 在线呼叫接口
     */
    private void call(String is_record) {
        // Builds a form with session, a JSON array of name and number taken from marrSortList
        // entries from index 2 on, start_type 1 and is_record. Example: one contact A with number
        // N yields json [{"name":"A","number":"N"}].
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        JSONArray arraycontacts = new JSONArray();
        // Starting at 2 skips the two placeholder entries that both callers put at the front.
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
        // The choice is also stored under is_record in the user preferences file; this local
        // editor hides the inherited one.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();
        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);
                // On status 0, the obj field is itself a JSON string that is parsed again to get
                // meeting_id, which is stored in Constants.Meeting_Id before MeetingOperaActivity
                // opens. Other statuses, parse errors and HTTP failures leave the screen as it is.
                if (status == 0) {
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
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
    }

    private void initEvent() {
        //获取联系人总数据
        SourceDateList = filledData(getPhoneContacts());
        SourceDateList = filledData(getPhoneContacts());
        filterDateList = new ArrayList<>();
        // filterDateList becomes an alias of SourceDateList, so the sort below orders both and
        // positions in either match the list adapter.
        filterDateList = SourceDateList;
        //对A-Z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        //同步已选中联系人的名称和选中状态
        if (Constants.marrSortList != null && Constants.marrSortList.size() > 2) {
            // Each row whose number equals a selected entry's number takes that entry's name and
            // check state, so contacts chosen earlier reappear marked. The work grows with rows
            // times selections.
            for (int j = 2; j < Constants.marrSortList.size(); j++) {
                for (int i = 0; i < filterDateList.size(); i++) {
                    if (Constants.marrSortList.get(j).getContact_number().
                            equals(filterDateList.get(i).getSortphone())) {
                        filterDateList.get(i).setName(Constants.marrSortList.get(j).getContact_name());
                        filterDateList.get(i).setSortphone(Constants.marrSortList.get(j).getContact_number());
                        filterDateList.get(i).setCheck_state(Constants.marrSortList.get(j).getCheck_state());
                    }
                }
            }
        }
        Log.e("filterDateList====", "" + filterDateList.toString());
        adapter = new SortAdapter(context, filterDateList, isSelsect);
        sortListView.setAdapter(adapter);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit shows the cancel button; it is hidden again only when the trimmed text
                // is empty.
                tv_cancel.setVisibility(View.VISIBLE);
                endText = s.toString();
                if (endText.length() > 0) {
                    isType = false;
                    // Each keystroke filters the full sorted list, not the previous result, so
                    // narrowing and widening the query both work.
                    setSearchContacts(endText, true, filterDateList);
                } else {
                    isType = true;
                    // Empty text builds a new adapter over SourceDateList, replacing the adapter
                    // whose data setSearchContacts had swapped.
                    adapter = new SortAdapter(context, SourceDateList, isSelsect);
                    sortListView.setAdapter(adapter);
                }

                if (mClearEditText.getText().toString().trim().length() == 0) {
                    tv_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void setSearchContacts(String param, boolean isAppend, List<SortModel> chilsContact) {
        // Filters chilsContact into contactsTemp and pushes the result into the current adapter.
        List<SortModel> contactsShow = chilsContact;
        contactsTemp = new ArrayList<>();
        int workType = getWordType(param);
        //若为空字符串
        if (workType == 0) {
            // Input of only spaces shows the whole list; contactsTemp is then that same list
            // object, not a copy.
            contactsTemp = contactsShow;
        } else {
            Log.e("gaga", "setSearchContacts: " + contactsShow.size());
            String pinyinParam = PingYinUtil.getPingYin(param).toUpperCase();
            for (int i = 0; i < contactsShow.size(); i++) {
                String name = contactsShow.get(i).getName();
                //去除空格
                String numberStr = contactsShow.get(i).getSortphone().replace(" ", "");
                name = name.replace(" ", "");
                //从电话号码头部进行截取搜索
                if (numberStr.length() >= param.length()) {

                    String lastNumber = numberStr.substring(0, param.length());
                    if (param.equals(lastNumber)) {
                        contactsTemp.add(contactsShow.get(i));
                    }
                }
                //对姓名进行全拼
                String pinyinName = PingYinUtil.getPingYin(name).toUpperCase();

                boolean isChinss = false;
                //对中文进行模糊搜索
                if (workType == 1 && name.contains(param)) {
                    isChinss = true;
                }
                //对英文姓名进行搜索
                boolean isEnglish = false;
                // Type 2 means letters only; it matches when the name's full pinyin starts with
                // the input's pinyin, or when the getFirstSpell string of the name contains the
                // input, both uppercased.
                if (workType == 2 && (pinyinName.startsWith(pinyinParam) || PingYinUtil.getFirstSpell(name).toUpperCase().contains(param.toUpperCase()))) {
                    isEnglish = true;
                }

                boolean isNumine = false;
                // Type 3 means a leading letter followed by some other character; it matches on a
                // case-sensitive substring of the space-free name.
                if (workType == 3 && name.contains(param)) {
                    isNumine = true;
                }

                if (isChinss || isEnglish || isNumine) {
                    contactsTemp.add(contactsShow.get(i));
                }
            }
        }
        // The existing adapter receives the new list; no adapter is built here, unlike when the
        // box is cleared.
        adapter.setContacts(contactsTemp);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取字符串的类型
     *
     * @param word
     * @return 0：为空字符串,1:中文,2:全英文，3：中文和英文等混合
     */
    private int getWordType(String word) {
        if (word == null || TextUtils.isEmpty(word.trim())) {
            return 0;
        }
        // Examples: " zs " trims to ZS and returns 2; "a1" returns 3 at the digit; "5" returns 1
        // because its first character is not A to Z.
        word = word.trim().toUpperCase();
        if (word.charAt(0) >= 'A' && word.charAt(0) <= 'Z') {
            for (int i = 0; i < word.length(); i++) {
                if (word.charAt(i) >= 'A' && word.charAt(i) <= 'Z') {
                    continue;
                } else {
                    return 3;
                }
            }
            return 2;
        }
        return 1;
    }


    private List<SortModel> filledData(List<LocalContact> mSort) {
        // Turns each LocalContact into a SortModel with check state 0 and a section letter taken
        // from the uppercased first character of characterParser.getSelling for the name.
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < mSort.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(mSort.get(i).getContact_name());
            sortModel.setSortphone(mSort.get(i).getContact_number());
            sortModel.setCheck_state("0");
            // 汉字转换成拼音
            String sortString = characterParser.getSelling(mSort.get(i).getContact_name()).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    private ArrayList<LocalContact> getPhone(int first, int max) {
        // Reads the name and number of each phone row without filtering and records the row count
        // in size.
        ArrayList<LocalContact> listMembers = new ArrayList<>();


        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        ContentResolver cr = getContentResolver();
        // 查询电话号码
        Cursor cursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
        if (cursor.getCount() != 0) {
            // 循环遍历
            while (cursor.moveToNext()) {
                LocalContact con = new LocalContact();
                con.setContact_name(cursor.getString(0));
                con.setContact_number(cursor.getString(1));
                listMembers.add(con);
            }
            size = cursor.getCount();
        }


        return listMembers;
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private ArrayList<LocalContact> getPhoneContacts() {
        // Produces one entry per phone row, so a person with two numbers yields two entries; rows
        // with an empty number are skipped.
        ArrayList<LocalContact> listMembers = new ArrayList<>();
        // 获取手机联系人
        ContentResolver resolver = getContentResolver();
        String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        final int PHONES_DISPLAY_NAME_INDEX = 0;
        final int PHONES_NUMBER_INDEX = 1;
        final int PHONES_PHOTO_ID_INDEX = 2;
        final int PHONES_CONTACT_ID_INDEX = 3;
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                LocalContact con = new LocalContact();
                con.setContact_name(contactName);
                con.setContact_number(phoneNumber);
                listMembers.add(con);
            }

            // The cursor is closed once all rows are read; a null cursor yields an empty list.
            phoneCursor.close();
        }
        return listMembers;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        Log.e("gaga", "onRefresh: " + first + "++++" + max);
        if (first == 0) {
            // Rebuilds and re-sorts the list from a fresh provider read, then notifies the adapter
            // and ends the refresh with code 0.
            SourceDateList = filledData(getPhoneContacts());
        } else {
            SourceDateList = filledData(getPhoneContacts());
        }
        filterDateList = new ArrayList<>();
        filterDateList = SourceDateList;
        //对A-Z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.notifyDataSetChanged();
        pullToRefreshLayout.refreshFinish(0);


    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // first moves forward by max on each call (0, 40, 80 and so on), while the contacts are
        // read again in full.
        first = first + max;
        SourceDateList = filledData(getPhoneContacts());
        filterDateList = new ArrayList<>();
        filterDateList = SourceDateList;
        //对A-Z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        Log.e("filterDateList==1111==", "" + filterDateList);
        adapter.notifyDataSetChanged();
        pullToRefreshLayout.loadmoreFinish(0);
    }


    @Override
    public void onClick(View v) {
        // Reads the position saved by onContextItemSelected, or 0 if none was saved, and uses it
        // only for logging.
        int position = sharedPreferences.getInt("onContextItemSelected", 0);
        Log.e("position====", "" + position);
        switch (v.getId()) {
            case R.id.tv_cancel://清除搜索内容
                // Setting empty text fires onTextChanged, which sets isType back to true and
                // restores the full-list adapter.
                mClearEditText.setText("");
                tv_cancel.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

}
