/*
 * Lists feedback categories fetched from the server below a header row and lets the user pick one.
 * Creation sets up the list and header, then requests the types. Each "obj" entry's code and
 * content become a SuggestionTypes item in arrList, shown by the inner ProblemAdapter. Tapping a
 * data row stores its content under "Tatil" in the "Problem" preferences and finishes, which is
 * where OpinionActivity reads the title from.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.SuggestionTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  常见问题
 */
public class ProblemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Filled only by the suggestionTypes callback; both the adapter and onItemClick index into it.
     */
    private ArrayList<SuggestionTypes> arrList;
    private ProblemAdapter adapter;
    private Button back;
    private Button btn;
    private EditText ed_content;
    private EditText ed_email;
    private EditText ed_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        initTopbar();
        //初始化
        init();
        //数据
        suggestionTypes();
    }
    /**
     * Requested once from onCreate. On flag 0 it parses every entry and binds a new adapter; other
     * flags, HTTP failures and JSON errors leave the list empty.
     */
    private void suggestionTypes() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        MyOkHttpRequest.getOkHttpPost(context, "https://server.example:81/user/suggestionTypes", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String response, int flag) {
                if (flag == 0) {
                    Log.e("意见类型==", "onSuccess:======= " + response.toString());
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        JSONArray array = json.getJSONArray("obj");
                        //将数据循环存到数组总
                        for (int i = 0; i < array.length(); i++) {
                            SuggestionTypes call = new SuggestionTypes();
                            JSONObject jo = (JSONObject) array.get(i);
                            Log.e("意见类型=====", "jo=333===" + jo.toString());
                            // getString throws on a missing key, which ends parsing and skips
                            // binding the adapter.
                            String code = jo.getString("code");
                            String content = jo.getString("content");
                            call.setCode(code);
                            call.setContent(content);
                            arrList.add(call);
                        }
                        //添加到适配器中
                        adapter = new ProblemAdapter(arrList, context);
                        // The header was added in init before any adapter is set, as older
                        // ListView versions require.
                        listView.setAdapter(adapter);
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
        initLiwyTop("", "常见问题", " ");
    }

    /**
     * Must run before suggestionTypes, because its callback fills arrList and sets the adapter on
     * listView.
     */
    public void init() {
        arrList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lv_problem);
        View view_tatil = getLayoutInflater().inflate(R.layout.view_tatil, null);
        // The header takes list position 0, so every data row's position is one higher than its
        // arrList index.
        listView.addHeaderView(view_tatil);
        listView.setOnItemClickListener(this);
     }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored. Example: tapping position 3 reads
        // arrList.get(2).
        if (position!=0){
            String Tatil = arrList.get(position-1).getContent();
            SharedPreferences sp = this.getSharedPreferences("Problem", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("Tatil", Tatil);
            // commit is synchronous, so the title is stored before finish and before
            // OpinionActivity's onRestart reads it.
            edit.commit();

            finish();
        }

    }

    /**
     * 内部适配类。问题
     */
    public class ProblemAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SuggestionTypes> arrList;

        public ProblemAdapter(ArrayList<SuggestionTypes> arrList, Context context) {

            this.arrList = arrList;
            this.context = context;
        }

        /**
         * Reuses convertView when given, taking the cached title view from its tag instead of
         * inflating a new row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_problem, null);
                holder.title = (TextView) view.findViewById(R.id.tv_title);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(arrList.get(position).getContent());
            return view;
        }

        @Override
        public int getCount() {
            // The count covers data rows only; ListView adds the header row on its own.
            return arrList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Holds a row's title view so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
    }


}
