/*
 * Shows the user's invoice requests in a pull-to-refresh list that loads 20 records per page and
 * opens a detail screen for a tapped row. getFirstCallList asks for page 1 and installs a new
 * ClockAdapter over arrList. getCallList asks for a given page, appends to the same arrList and
 * notifies the existing adapter. Pull-to-refresh clears arrList and resets page to 1 before
 * reloading, while load-more increments page first. Both requests parse the same nine fields from
 * each element of obj into an InvoiceList.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.ClockAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.InvoiceList;
import com.elnemex.huibao.view.MESSRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRecord extends BaseActivity implements AdapterView.OnItemClickListener {
    private MESSRefreshListView lv_call;
    /**
     * Assigned only when a first-page reply is parsed. getCallList calls notifyDataSetChanged on
     * it, so load-more depends on the first page having loaded.
     */
    public ClockAdapter adapter;
    private Context context;
    private String TAG = "SettingRecord";
    /**
     * Page number last requested. Load-more increments it before asking, so after the first page
     * the requests go for 2, then 3, and so on. Refresh sets it back to 1.
     */
    public int page;
    /**
     * Shared by both request callbacks and the adapter. Item clicks read it by position, so its
     * order must match the rows on screen.
     */
    private ArrayList<InvoiceList> arrList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        context=this;
        init();
        // Setting page after init is harmless, because getFirstCallList hardcodes page 1 and does
        // not read this field.
        page = 1;
        initTopbar();
    }
    private void init() {
        TextView tv = (TextView) findViewById(R.id.tv);
        lv_call= (MESSRefreshListView) findViewById(R.id.setting_calllist_lv);
        // The list shows tv in place of rows while its adapter is absent or empty, which covers
        // the time before the first reply and the case of no records.
        lv_call.setEmptyView(tv);
        lv_call.setOnItemClickListener(this);
        getFirstCallList();
        arrList = new ArrayList<>();
        // Refresh empties the shared list before reloading, so page-1 results are not appended
        // after older pages. onRefreshComplete runs as soon as the request call returns, not from
        // its callback.
        lv_call.setOnRefreshListener(new MESSRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                arrList.clear();
                page=1;
                getFirstCallList();
                lv_call.onRefreshComplete();
            }
        });
        lv_call.setOnLoadingListener(new MESSRefreshListView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // The counter advances before the request. If a page fails or returns no items,
                // page stays advanced, and the next load-more asks for the page after it.
                page++;
                Log.e("上拉加载===", "page====" + page);
                getCallList(page);

            }
        });
    }

    /**
     * The parameter hides the page field, and callers pass that field's current value. Parsed rows
     * are appended to arrList and shown through the adapter that getFirstCallList created; this
     * method never creates one.
     */
    private void getCallList(int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("page", page+"");
        params.addFormDataPart("page_size", "20");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.server.example:81/receipt/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                // Only status 0 is parsed. Other statuses, like onHttpFailure, leave the list as
                // it was.
                if (status == 0) {
                    Log.e("发票申领==", "onSuccess:======= " + s.toString());
                    try {
                        InvoiceList call;
                        JSONObject json = new JSONObject(s.toString());
                        JSONArray array = json.getJSONArray("obj");

                        for (int i = 0; i < array.length(); i++) {
                            call = new InvoiceList();
                            // getString throws if any of the nine keys is missing. Rows parsed
                            // before that point stay in arrList, but the catch skips
                            // notifyDataSetChanged, so they appear only on a later redraw.
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("发票申领记录转入列表=====", "jo=333===" + jo.toString());
                            String letterhead = jo.getString("letterhead");
                            String address = jo.getString("address");

                            String content = jo.getString("content");
                            String money=jo.getString("money");
                            String person=jo.getString("person");
                            String  phone=jo.getString("phone");
                            String   email=jo.getString("email");
                            String create_time = jo.getString("create_time");
                            String audit_state = jo.getString("audit_state");

                            call.setCreate_time(create_time);
                            call.setAudit_state(audit_state);
                            call.setLetterhead(letterhead);
                            call.setAddress(address);
                            call.setContent(content);
                            call.setMoney(money);
                            call.setPerson(person);
                            call.setPhone(phone);
                            call.setEmail(email);
                            arrList.add(call);

                        }
                        Log.e("账单记录转入列表=====", "" + arrList.toString());
                        adapter.notifyDataSetChanged();
                    } catch (
                            JSONException e
                            )

                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

    /**
     * Always asks for page 1 whatever the page field holds. It then wraps arrList in a fresh
     * ClockAdapter and sets it on the list, replacing any earlier adapter.
     */
    private void getFirstCallList() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("page", "1");
        params.addFormDataPart("page_size", "20");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.server.example:81/receipt/list", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                if (status == 0) {
                    Log.e("发票申领==", "onSuccess:======= " + s.toString());
                    try {
                        InvoiceList call;
                        JSONObject json = new JSONObject(s.toString());
                        JSONArray array = json.getJSONArray("obj");

                        for (int i = 0; i < array.length(); i++) {
                            call = new InvoiceList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("发票申领记录转入列表=====", "jo=333===" + jo.toString());
                            String letterhead = jo.getString("letterhead");
                            String address=jo.getString("address");

                            String content = jo.getString("content");
                            String money=jo.getString("money");
                            String person=jo.getString("person");
                            String  phone=jo.getString("phone");
                            String   email=jo.getString("email");
                            String create_time = jo.getString("create_time");
                            String audit_state = jo.getString("audit_state");

                            call.setCreate_time(create_time);
                            call.setAudit_state(audit_state);
                            call.setLetterhead(letterhead);
                            call.setAddress(address);
                            call.setContent(content);
                            call.setMoney(money);
                            call.setPerson(person);
                            call.setPhone(phone);
                            call.setEmail(email);
                            arrList.add(call);

                        }
                        Log.e("账单记录转入列表=====", "" + arrList.toString());
                        // Installing a new adapter rather than notifying one lets this path serve
                        // both the first load and a refresh. It also gives getCallList the adapter
                        // it later notifies.
                        adapter = new ClockAdapter(arrList, context);
                        lv_call.setAdapter(adapter);
                    } catch (
                            JSONException e
                            )

                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

    /**
     * White bar with grey title text. The back button finishes the activity and returns to the
     * previous screen.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "发票记录", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                SettingRecord.this.finish();
            }
        });
    }

    /**
     * Example: tapping the first data row arrives as position 1 and reads arrList index 0. Each
     * InvoiceList field is passed to DetailsActivity as a string extra, under the same key name
     * the server reply used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header row, so positions are shifted by one
        int pos=position-1;
        Intent itInformation = new Intent(this, DetailsActivity.class);
        itInformation.putExtra("letterhead",arrList.get(pos).getLetterhead());
        itInformation.putExtra("address",arrList.get(pos).getAddress());
        itInformation.putExtra("content",arrList.get(pos).getContent());
        itInformation.putExtra("money",arrList.get(pos).getMoney());
        itInformation.putExtra("person",arrList.get(pos).getPerson());
        itInformation.putExtra("phone",arrList.get(pos).getPhone());
        itInformation.putExtra("email",arrList.get(pos).getEmail());
        itInformation.putExtra("create_time",arrList.get(pos).getCreate_time());
        itInformation.putExtra("audit_state",arrList.get(pos).getAudit_state());
        startActivity(itInformation);
    }
}
