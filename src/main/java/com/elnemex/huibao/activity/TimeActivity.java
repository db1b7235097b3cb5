/*
 * Offers a fixed list of gift durations under a header row and saves the chosen number of minutes
 * to the GivingTime preferences before closing. timeGrivd holds the labels shown in the list and
 * timeGrivdto holds the matching values to save. The two arrays are read by the same index, so
 * they must keep the same length and order. Because the header takes list position 0, each click
 * position is shifted back by one to index the arrays.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

/**
 * 赠送给别人的时长选择
 */
public class TimeActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ProblemAdapter adapter;
    private EditText ed_content;
    private Button btn;
    private Button back;
    private ListView listView;
    private EditText ed_qq;
    private EditText ed_email;
    //定义数据数组
    private String[] timeGrivd={"30分钟","60分钟","200分钟","350分钟","750分钟"};
    /**
     * The value saved for each label above, index for index.
     */
    private String[] timeGrivdto={"30","60","200","350","750"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        initTopbar();
        init();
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
        initLiwyTop("", "赠送时长", " ");
    }


    public void init() {
        //获取listView实例
        listView=(ListView) findViewById(R.id.lv_problem);
        View view_tatil=getLayoutInflater().inflate(R.layout.view_time, null);
        // The header occupies position 0, which shifts every adapter row down by one in click
        // positions.
        listView.addHeaderView(view_tatil);
        //设置条目点击事件
        listView.setOnItemClickListener(this);
        //创建适配器
        adapter=new ProblemAdapter();
        //适配器绑定数据
        listView.setAdapter(adapter);

    }


    //Item条目点击事件   保存选中的时长（第0项是头部）
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Header taps are ignored. Example: tapping the third row, position 3, saves
        // timeGrivdto[2], which is "200".
        if(position!=0){
            String Time=timeGrivdto[position-1];
            SharedPreferences sp = getSharedPreferences("GivingTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("GivingTime",Time);
            // commit writes synchronously, so the value is stored before finish() returns to the
            // previous screen.
            edit.commit();
            finish();
        }
    }

    //创建一个适配器
    public class ProblemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count follows the label array; the header is added by the ListView and is
            // not counted here.
            return timeGrivd.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; click handling reads the arrays by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View layout;
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so each row view is inflated
            // and searched only once.
            if(convertView==null){
                holder=new ViewHolder();
                layout=getLayoutInflater().inflate(R.layout.list_problem, null);
                holder.title=(TextView) layout.findViewById(R.id.tv_title);
                layout.setTag(holder);
            }else{
                layout=convertView;
                holder=(ViewHolder) layout.getTag();
            }
            holder.title.setText(timeGrivd[position]);
            return layout;

        }

    }

    class ViewHolder{
        TextView title;
    }
}
