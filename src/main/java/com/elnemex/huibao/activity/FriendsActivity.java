/*
 * Searches for friends as the user types, then shows the results in a pull-to-refresh list with
 * background artwork when it is empty. Each text change filters the input through
 * Edinpute.stringFilter, clears the list, resets page to 1 and posts the trimmed query to a search
 * endpoint, 15 rows per page. Pull-down repeats page 1, and pull-up asks for the next page,
 * appending to the same arrList behind the adapter. clearNo acts as a generation counter: each
 * request remembers its value when sent, and a response is ignored if the list has been cleared
 * since, so results from an older query never mix with newer ones.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.FriendsAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.elnemex.huibao.view.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
用于显示搜索出来的好友
 */
public class FriendsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private EditText edAddressFriend;
    private TextView tv_cancel;
    /**
     * The activity itself, set in onCreate before init and the request code use it.
     */
    private Context context;
    private ArrayList<FriendList> arrList;
    /**
     * 1-based; reset to 1 on every text change and refresh, and incremented by onLoadMore.
     */
    public int page;
    private int clearNo;//列表清空的次数，清空前发出的搜索结果不再加入列表
    public FriendsAdapter adapter;
    private PullableListView list_record;
    private PullToRefreshLayout ptrl;
    private ImageView ivNotDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        context = this;
        initTopbar();
        init();

    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "添加好友", "");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View view) {
                // isActive() with no view argument reports whether the input method is active; if
                // so, the keyboard tied to the search box is hidden before finishing.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                Log.e("isOpen====", "" + isOpen);//isOpen若返回true，则表示输入法打开
                if (isOpen) {
                    imm.hideSoftInputFromWindow(edAddressFriend.getWindowToken(), 0);
                }
                finish();
            }
        });
    }

    private void init() {
        ivNotDate = (ImageView) findViewById(R.id.iv_background);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.father_view));
        list_record = (PullableListView) findViewById(R.id.country_lvcountry);
        ptrl.setOnRefreshListener(this);
        arrList = new ArrayList<>();
        adapter = new FriendsAdapter(arrList, context);
        list_record.setAdapter(adapter);
        edAddressFriend = (EditText) findViewById(R.id.filter_edit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // Hidden until text is typed; the text watcher shows it again.
        tv_cancel.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires the text watcher below, which on its own clears the list,
                // bumps clearNo and shows the background image.
                edAddressFriend.setText("");
                tv_cancel.setVisibility(View.GONE);
                arrList.clear();
                adapter.notifyDataSetChanged();
                if (arrList.size() == 0) {
                    ptrl.setVisibility(View.INVISIBLE);
                    ivNotDate.setVisibility(View.VISIBLE);
                } else {
                    ptrl.setVisibility(View.VISIBLE);
                    ivNotDate.setVisibility(View.GONE);
                }
            }
        });

        edAddressFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shown on any change, then hidden again further down if the trimmed text is
                // empty.
                tv_cancel.setVisibility(View.VISIBLE);
                String editable = edAddressFriend.getText().toString();

                String str = Edinpute.stringFilter(editable.toString());
                // Replacing the text re-enters onTextChanged. Example with clearNo at n: the
                // nested call clears, sets clearNo to n+1 and searches, then this outer call goes
                // on, sets n+2 and searches again, so only the outer response is kept.
                if (!editable.equals(str)) {
                    edAddressFriend.setText(str);
                    edAddressFriend.setSelection(str.length());
                }
                arrList.clear();
                // Bumping the counter makes every request still in flight stale, so its response
                // is discarded in onSuccess.
                clearNo++;
                adapter.notifyDataSetChanged();
                page = 1;
                // Trimmed, so input made only of spaces counts as empty and sends no request.
                String StrInput = edAddressFriend.getText().toString().trim();
                if (StrInput.equals("")) {
                    ptrl.setVisibility(View.INVISIBLE);
                    ivNotDate.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                } else {
                    getCallList(StrInput, page);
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


    private void getCallList(String input, int page) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("input", input);
        params.addFormDataPart("Page", "" + page);
        // Fifteen rows are requested per page, and onLoadMore advances page by one at a time.
        params.addFormDataPart("Page_size", 15);
        // Captured at send time; for example, a request sent with clearNo 4 is ignored if typing
        // has since raised the counter to 5.
        final int no = clearNo;

        MyOkHttpRequest.getOkHttpPost(context, "https://api.service.example:81/friend/search", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                // Rows are added only for a success status whose generation still matches;
                // otherwise the response is dropped.
                if (status == 0 && no == clearNo) {
                    try {
                        JSONObject obj = new JSONObject(s.toString());
                        JSONArray array = obj.getJSONArray("obj");
                        for (int i = 0; i < array.length(); i++) {
                            FriendList call = new FriendList();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("好友搜索=====", "jo=333===" + jo.toString());
                            // A missing key throws JSONException, which ends the loop; rows added
                            // before it stay in arrList.
                            String id = jo.getString("id");
                            String name = jo.getString("name");
                            String phone = jo.getString("phone");
                            String pic = jo.getString("pic");
                            String true_name = jo.getString("true_name");
                            String added = jo.getString("added");
                            call.setAdded(added);
                            call.setId(id);
                            // The server's true_name is kept as the memo field.
                            call.setMemo(true_name);
                            call.setName(name);
                            call.setPhone(phone);
                            call.setPic(pic);
                            arrList.add(call);
                        }
                        // Switches between the list and the background image depending on whether
                        // any rows exist.
                        adapter.notifyDataSetChanged();
                        if (arrList.size() == 0) {
                            ptrl.setVisibility(View.INVISIBLE);
                            ivNotDate.setVisibility(View.VISIBLE);
                        } else {
                            ptrl.setVisibility(View.VISIBLE);
                            ivNotDate.setVisibility(View.GONE);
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

    }

    /**
     * Works like a text change with the same query: the list is cleared, the generation bumped and
     * page 1 re-requested; refreshFinish is called right away, before the response arrives.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        arrList.clear();
        clearNo++;
        adapter.notifyDataSetChanged();
        page = 1;
        String StrInput = edAddressFriend.getText().toString().trim();
        if (!StrInput.equals("")) {
            getCallList(StrInput, page);
        }
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // clearNo is not bumped, so the next page's rows append to the current ones; page still
        // grows when the query is empty, even though no request is sent.
        page++;
        Log.e("上拉加载===", "page====" + page);
        String StrInput = edAddressFriend.getText().toString().trim();
        if (!StrInput.equals("")) {
            getCallList(StrInput, page);
        }
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
