/*
 * Shows the phone's contacts as a list grouped by pinyin first letter, with a side bar for jumping
 * to a letter and a search box for filtering. Once READ_CONTACTS is granted, either when the view
 * is created or in the permission callback, initEvent reads every phone row from the contacts
 * provider, wraps each row in a SortModel with a section letter, sorts the list, and merges names
 * and check states from Constants.marrSortList by phone number before binding a SortAdapter. Each
 * edit of the search box classifies the query and narrows the adapter's contacts in
 * setSearchContacts, while an empty box rebinds a new adapter on the full list. The adapter field
 * is shared by the side bar, search and reset paths and stays null until contacts are loaded.
 */
package com.elnemex.huibao.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.SortAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.PingYinUtil;
import com.elnemex.huibao.view.CharacterParser;
import com.elnemex.huibao.view.PinyinComparator;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;
import com.elnemex.huibao.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the pull-to-refresh listener and the cancel button's click listener.
 */
public class LocalContactFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView tv_cancel;
    private SideBar sideBar;
    private TextView dialog;
    private PullableListView sortListView;
    private PullToRefreshLayout ptrl;
    private EditText mClearEditText;
    private View view;
    private Context context;
    /**
     * Row count of the last contacts query, written by getPhone.
     */
    private int size;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * After initEvent, filterDateList refers to this same list object, so sorting or merge edits
     * made through either name show in both.
     */
    private List<SortModel> SourceDateList;
    private List<SortModel> filterDateList;
    /**
     * Latest search result handed to the adapter by setSearchContacts.
     */
    private List<SortModel> contactsTemp;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Passed to getPhone as its page and count arguments.
     */
    private int first = 0;
    private int max = 40;
    private SortAdapter adapter;
    /**
     * Read by every SortAdapter constructor call, so setChangeData must run before initEvent for
     * the first adapter to see it.
     */
    private boolean isSelsector;

    private String wuliutype;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept so that initData can look up the child views.
        view = inflater.inflate(R.layout.fragment_localcontact, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The context is needed by the permission check and the contacts query, so it must be set
        // before initPermission and initData run. The permission request is asynchronous, so
        // initData still runs at once and skips loading while the permission is missing.
        context = view.getContext();
        initPermission();
        initData();
    }

    private String ACTION_CHECK = "选中的组员";

    private void initData() {
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The cancel button stays hidden until the user types.
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sortListView = (PullableListView) view.findViewById(R.id.country_lvcountry);
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.father_view));
        ptrl.setOnRefreshListener(this);
        mClearEditText = (EditText) view.findViewById(R.id.filter_edit);

        // The side bar shows the touched letter in this text view.
        sideBar.setTextView(dialog);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        //设置右侧SideBar 触摸监听
        sideBarClick();

    }

    //设置右侧SideBar 触摸监听
    private void sideBarClick() {
        sideBar.setOnTauchingLetterChangedListener(new SideBar.OnTauchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // No list yet while READ_CONTACTS is not granted.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        // The contacts are read here only once READ_CONTACTS is granted, else after the grant (onRequestPermissionsResult).
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            initEvent();
        }

    }

    private void initEvent() {
        SourceDateList = filledData(getPhone(first, max));


        // After these three lines filterDateList is the same object as SourceDateList, so the sort
        // below also reorders the source list.
        filterDateList = new ArrayList<>();
        filterDateList.clear();
        filterDateList = SourceDateList;
        // 根据a-z进行排序源数据
        Collections.sort(filterDateList, pinyinComparator);
        // Entries from index 2 onward are matched to rows by exact string equality of the phone
        // number, and the first two entries are skipped. Each match copies the stored name, number
        // and check state onto every row with that number.
        if (Constants.marrSortList != null && Constants.marrSortList.size() > 2) {
            for (int j = 2; j < Constants.marrSortList.size(); j++) {
                for (int i = 0; i < filterDateList.size(); i++) {
                    if (Constants.marrSortList.get(j).getContact_number().equals(filterDateList.get(i).getSortphone())) {
                        filterDateList.get(i).setName(Constants.marrSortList.get(j).getContact_name());
                        filterDateList.get(i).setSortphone(Constants.marrSortList.get(j).getContact_number());
                        filterDateList.get(i).setCheck_state(Constants.marrSortList.get(j).getCheck_state());
                    }
                }
            }
        }
        // The adapter is built after the merge so that earlier picks show their stored check
        // state.
        adapter = new SortAdapter(context, filterDateList, isSelsector);
        sortListView.setAdapter(adapter);


        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            public String endText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                tv_cancel.setVisibility(View.VISIBLE);
                // If stringFilter changes the text, setText fires this callback again with the
                // filtered text, and the cursor is moved to the end.
                String editable = mClearEditText.getText().toString();
                String str1 = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str1)) {
                    mClearEditText.setText(str1);
                    mClearEditText.setSelection(str1.length());
                }

                endText = s.toString();
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表

                if (endText.length() > 0) {
                    // The search always starts from the full list, not from the previous result,
                    // so deleting characters widens the result again.
                    setSearchContacts(endText, true, filterDateList);
                } else {
                    // This replaces the adapter field, so later searches call setContacts on this
                    // new adapter.
                    adapter = new SortAdapter(context, SourceDateList, isSelsector);
                    sortListView.setAdapter(adapter);
                }

                // The current box text is checked, not s, because the filter step above may have
                // rewritten it.
                if (mClearEditText.getText().toString().length() == 0) {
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

    /**
     * 拼音首字母查询
     *
     * @param filterStr 查询内容
     * @param isAppend  筛选
     */
    public void setSearchContacts(String filterStr, boolean isAppend, List<SortModel> ChilsContact) {
        Log.e("条件筛选=======", "" + ChilsContact.size());
        List<SortModel> ContactsShow = ChilsContact;
        contactsTemp = new ArrayList<>();
        contactsTemp.clear();
        int workType = getWordType(filterStr);
        Log.e("拼音查询=====", "workType=====" + workType);
        // For a blank or whitespace-only query, contactsTemp simply refers to the whole input
        // list.
        if (workType == 0) {
            contactsTemp = ContactsShow;
        } else {
            // The first pass matches phone number prefixes after removing spaces. For example, the
            // filter 138 matches 138 0000 1111, which becomes 13800001111 with prefix 138. Numbers
            // shorter than the filter are skipped.
            for (int i = 0; i < ContactsShow.size(); i++) {
                String nameStr = ContactsShow.get(i).getName();
                String numberStr = ContactsShow.get(i).getSortphone().replace(" ", "");
                String namereplace = nameStr.replace(" ", "");
                if (numberStr.length() >= filterStr.length()) {
                    String lastNumber = numberStr.substring(0, filterStr.length());
                    if (filterStr.equals(lastNumber)) {
                        Log.e("条件筛选===lastNumber====", "" + lastNumber.toString());
                        contactsTemp.add(ContactsShow.get(i));
                    }
                }
            }
            Log.e("gaga", "setSearchContacts: " + ContactsShow.size());
            String filter = PingYinUtil.getPingYin(filterStr).toUpperCase();
            for (int i = 0; i < ContactsShow.size(); i++) {
                String nameStr = ContactsShow.get(i).getName();
                String py = PingYinUtil.getPingYin(nameStr).toUpperCase();
                // Type 1 needs the name to contain the query. Type 2 needs the name's full pinyin
                // to start with the query, or its initials to contain it, so ZS can match a name
                // whose initials are ZS. Type 3 needs the raw name to contain the query. Both
                // passes append to the result, so a contact that matches by number and by name
                // appears twice.
                boolean isW = workType == 1 && nameStr.contains(filterStr);
                boolean isP = workType == 2 && (py.startsWith(filter) || PingYinUtil.getFirstSpell(nameStr).toUpperCase()
                        .contains(filterStr.toUpperCase()));
                boolean isPY = workType == 3 && nameStr.contains(filterStr);
                if (isPY || isP || isW) {
                    contactsTemp.add(ContactsShow.get(i));
                }
            }
            // The result replaces the adapter's contents in place instead of creating a new
            // adapter.
            adapter.setContacts(contactsTemp);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 判断搜索词的类型
     *
     * @param search 搜索词
     * @return int 类型：1-中文, 2-拼音首字母, 3-拼音, 0-全部联系人
     */
    private int getWordType(String search) {
        // The query is trimmed and upper-cased first. For example, zs gives 2, z3 gives 3, and 138
        // gives 1 because 1 sorts below A, so digit queries are treated like Chinese text.
        int type = 0;
        if (null == search || TextUtils.isEmpty(search.trim()))
            return type;
        search = search.trim().toUpperCase();
        if (search.charAt(0) < 'A' || search.charAt(0) > 'Z')
            return 1;
        boolean isAllEn = true;
        for (int i = 0; i < search.length(); i++) {
            if (search.charAt(i) < 'A' || search.charAt(i) > 'Z') {
                isAllEn = false;
                break;
            }
        }
        return isAllEn ? 2 : 3;
    }

    /**
     * 获取本地通讯录，将联系人数据装载到list<sortModel>
     */
    private List<SortModel> filledData(List<LocalContact> mSort) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < mSort.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(mSort.get(i).getContact_name());
            sortModel.setSortphone(mSort.get(i).getContact_number());
            sortModel.setCheck_state("0");
            //汉字转换成拼音

            String pinyin = characterParser.getSelling(mSort.get(i).getContact_name());
            String sortString = pinyin.substring(0, 1).toUpperCase();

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


    private void initPermission() {

        //先判断有没有权限
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 is matched in onRequestPermissionsResult, and the fragment's own
            // requestPermissions delivers the result to that method.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission is requested. A denial
        // leaves the list empty and the adapter null.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initEvent();
        }
    }


    /**
     * 得到手机通讯录联系人信息
     **/
    private ArrayList<LocalContact> getPhone(int page, int count) {
        // The Phone table has one row per number, so a contact with two numbers yields two
        // entries. The columns are read by their index in the projection: 0 is the name and 1 is
        // the number.
        ArrayList<LocalContact> listMembers = new ArrayList<LocalContact>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] PHONES_PROJECTION = {

                ContactsContract.Contacts.DISPLAY_NAME,     //1.姓名
                ContactsContract.CommonDataKinds.Phone.NUMBER,  //3.电话号码
        };
        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // With no selection and no sort order, every phone row is returned in the provider's
        // default order.
        Cursor cursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            // 游标初始指向查询结果的第一条记录的上方，执行moveToNext函数会判断
            // 下一条记录是否存在，如果存在，指向下一条记录。否则，返回false。
            while (cursor.moveToNext()) {
                LocalContact con = new LocalContact();
                String name = cursor.getString(0);
                con.setContact_name(name);
                String number = cursor.getString(1);
                con.setContact_number(number);

                listMembers.add(con);
            }
            size = cursor.getCount();
        }
        // The cursor is closed even when it returned no rows.
        if (cursor != null) {
            cursor.close();
        }
        return listMembers;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The refresh is reported as finished with code 0 at once, and nothing is reloaded.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // Load-more also finishes at once with code 0 and does not add rows.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * Only the flag is stored, so it affects adapters created after this call.
     */
    public void setChangeData(boolean isSelsector) {
        this.isSelsector = isSelsector;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:

                // Clearing the text fires onTextChanged with an empty string, which rebinds the
                // full list.
                mClearEditText.setText("");
                tv_cancel.setVisibility(View.GONE);
                break;

        }
    }
}
