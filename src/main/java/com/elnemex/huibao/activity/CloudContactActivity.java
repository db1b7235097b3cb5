/*
 * Lists the user's cloud contacts. One GET request in onCreate loads a JSON array into the shared
 * cloudContact list, which is then sorted and wrapped in a new CloudContactAdapter. A search box
 * filters that list through setSearchContacts, which picks its matching rule from getWordType, and
 * a letter side bar scrolls the list to a section. Both search and side bar return early while no
 * adapter has been set. A Handler that receives list-item views toggles each item's checkbox and
 * switches the header text between selection and call wording.
 */
package com.elnemex.huibao.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.CloudContactAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.CloudContact;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.PingYinUtil;
import com.elnemex.huibao.utils.Utils;
import com.elnemex.huibao.view.PinyinComparatorCloud;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;
import com.elnemex.huibao.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudContactActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private SideBar sideBar;
    private TextView tv_sideBar;
    private PullableListView sortListView;
    private EditText mClearEditText;
    private List<CloudContact> cloudContact;
    private CloudContactAdapter adapter;
    private ImageView img_back;
    private TextView tv_metting;
    private int flag = 3;
    private int flag1 = 5;
    private View view;
    private PullToRefreshLayout ptrl;
    // what == 3 shows the item's checkbox for selection, what == 5 hides it again
    Handler handler = new Handler() {
        private CheckBox check_box;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                Log.e("haha", "handleMessage: 进来了");
                // msg.obj has to be a list item view that contains cloud_checkbox; the most
                // recently handled view is kept in the view field.
                view = (View) msg.obj;
                check_box = (CheckBox) view.findViewById(R.id.cloud_checkbox);
                check_box.setVisibility(View.VISIBLE);
                tv_metting.setText("选择联系人");
            } else if (msg.what == 5) {
                view = (View) msg.obj;
                check_box = (CheckBox) view.findViewById(R.id.cloud_checkbox);
                check_box.setVisibility(View.INVISIBLE);
                tv_metting.setText("电话通话");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudcontact);
        initTopbar();
        // initData has to run before initEvent, because it creates cloudContact and finds
        // sortListView, and the request's success callback uses both.
        initData();
        initEvent();
    }

    private void initTopbar() {
        tv_metting = (TextView) findViewById(R.id.tv_addmember);
        img_back = (ImageView) findViewById(R.id.img_connect);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initEvent() {
        String url=Constants.wuliudone + "/user/cloud";
        Utils.getFinalHttp().get(url, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request is only logged. If no adapter has been set, search and side-bar
                // touches keep returning early.
                Log.e("haha", "onFailure: haha" );
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.e("haha", "onSuccess: "+o.toString() );
                try {
                    // The response text must be a JSON array of objects that each carry phone,
                    // name and id. A missing key throws JSONException, which ends parsing but
                    // keeps the contacts already added, and the sort and adapter setup below still
                    // run.
                    JSONArray jarray=new JSONArray(o.toString());
                    for (int i= 0;i<jarray.length();i++){
                        CloudContact contact = new CloudContact();
                        JSONObject jsonObject=jarray.getJSONObject(i);
                        String phone = jsonObject.getString("phone");
                        String name=jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        contact.setId(id);
                        contact.setName(name);
                        contact.setPhone(phone);
                        cloudContact.add(contact);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is sorted in place with PinyinComparatorCloud, and a new adapter over
                // it replaces whatever the list view showed.
                Collections.sort(cloudContact, new PinyinComparatorCloud());
                adapter = new CloudContactAdapter(context, cloudContact);
                sortListView.setAdapter(adapter);

            }
        });

    }

    private void initData() {
        cloudContact = new ArrayList<>();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        tv_sideBar = (TextView) findViewById(R.id.dialog1);
        sortListView = (PullableListView) findViewById(R.id.country_lvcountry);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.father_view));
        ptrl.setOnRefreshListener(this);
        mClearEditText = (EditText) findViewById(R.id.filter_edit);
        sideBar.setTextView(tv_sideBar);
        sideBarClick();

        mClearEditText.addTextChangedListener(new TextWatcher() {

            private String startText = null;
            private String endText = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                endText = s.toString();
                // Any non-empty text, even only spaces, goes to setSearchContacts, where blank
                // text leaves the list unfiltered. Clearing the box instead rebuilds the adapter
                // over the full list, which also undoes the last filter.
                if(endText.length() > 0){
                    // Each search filters the full list.
                    setSearchContacts(endText, false, cloudContact);
                } else{
                    adapter = new CloudContactAdapter(context, cloudContact);
                    sortListView.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                startText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });

    }

    private void sideBarClick() {
        sideBar.setOnTauchingLetterChangedListener(new SideBar.OnTauchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // Only the first character of the touched letter is used, and a result of -1
                // leaves the list where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }

        });

    }
    public void setSearchContacts(String param, boolean isAppend, List<CloudContact> chilsContact) {
        // Nothing is filtered before an adapter exists. With isAppend true the filter narrows what
        // the adapter shows now; with false it starts from chilsContact.
        if (adapter == null) {
            return;
        }
        List<CloudContact> contactsShow;
        if (isAppend) {
            contactsShow = adapter.getContacts();
        } else {
            contactsShow = chilsContact;
        }
        List<CloudContact> contactsTemp = new ArrayList<CloudContact>();

        int workType = getWordType(param);
        // Type 0 (null or blank query) skips filtering: contactsTemp then refers to contactsShow
        // itself, not a copy.
        if(workType == 0){
            contactsTemp = contactsShow;
        } else{
            Log.e("gaga", "setSearchContacts: "+contactsShow.size());
            // Only type 2 uses this uppercased pinyin of the query. Types 1 and 3 instead match
            // the raw query as a case-sensitive substring of the name.
            String pinyinParam = PingYinUtil.getPingYin(param).toUpperCase();
            for(int i = 0; i< contactsShow.size(); i++){
                String name = contactsShow.get(i).getName();
                String pinyinName = PingYinUtil.getPingYin(name).toUpperCase();

                boolean flag1 = false;
                if(workType == 1 && name.contains(param)){
                    flag1 = true;
                }
                boolean flag2 = false;
                if(workType == 2 ){
                    // A letter-only query such as zh matches when the name's pinyin starts with
                    // the query's pinyin, or when the name's first-spell string contains the
                    // query, both compared in upper case. Classification trimmed the query, but
                    // these comparisons use it untrimmed.
                    if(pinyinName.startsWith(pinyinParam) || PingYinUtil.getFirstSpell(name).toUpperCase().contains(param.toUpperCase())){
                        flag2 = true;
                    }
                }
                boolean flag3 = false;
                if(workType == 3 ){
                    if( name.contains(param)){
                        flag3 = true;
                    }
                }

                if(flag1 || flag2 || flag3){
                    contactsTemp.add(contactsShow.get(i));
                }
            }
        }
        // The filtered list replaces the adapter's contents; it is the base of the next search only
        // when isAppend is true.
        adapter.setContacts(contactsTemp);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断输入的特殊字符/数字/汉字/字母
     */
    private int getWordType(String word){
        // Returns 0 for null or blank text, and 1 when the trimmed, uppercased text starts with
        // anything outside A to Z, such as a digit, Chinese character or symbol. It returns 2 when
        // every character is A to Z, and 3 when the text starts with a letter but holds another
        // character. For example, "ab1" becomes "AB1": its first character passes, '1' fails the
        // loop, and 3 is returned.
        if(word == null || TextUtils.isEmpty(word.trim())){
            return 0;
        } else{
            word = word.trim().toUpperCase();
            char firstChar = word.charAt(0);
            // After toUpperCase, lowercase ASCII letters also pass this range check.
            if(firstChar >= 'A' && firstChar <= 'Z'){
                for (int i = 0; i < word.length(); i++) {
                    char c = word.charAt(i);
                    if(c < 'A' || c > 'Z'){
                        return 3;
                    }
                }
                return 2;
            }
        }
        return 1;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }


}
