/*
 * Lists CallList records as bill rows whose wording depends on bill_type, which is fixed when the
 * adapter is built: top-up, consumption, transfer in or transfer out. Week and date text are set
 * for every type after the type-specific fields. The list is held by reference, and rows reuse a
 * ViewHolder from the view tag.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.view.CallList;

import java.util.ArrayList;

public class BillListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<CallList> arrCallList;
    private Context context;
    /**
     * Chooses the row format for the adapter's whole life. Values other than 1 to 4 set only week
     * and date.
     */
    private int bill_type;

    /**
     * Sets only the inflater; list, context and bill_type keep their default values.
     */
    public BillListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public BillListAdapter(ArrayList<CallList> arrCallList, Context context, int bill_type) {
        this.bill_type = bill_type;
        this.arrCallList = arrCallList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrCallList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CallList entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_bill, null);
            viewHolder.tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
            viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
            viewHolder.tv_cost_name = (TextView) convertView.findViewById(R.id.tv_cost_name);
            viewHolder.tv_move_length = (TextView) convertView.findViewById(R.id.tv_move_length);
            viewHolder.iv_cost_pic = (ImageView) convertView.findViewById(R.id.iv_cost_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //1为充值 2为消费 3为转入 4为转出
        if (bill_type == 1) {
            // Type 1 example: time_length 30, price 10 and remain_length 120 give "充30分钟", "充10元"
            // and "剩120分钟".
            viewHolder.tv_cost_name.setText("充" + arrCallList.get(position).getTime_length() + "分钟");
            viewHolder.tv_move_length.setText("充" + arrCallList.get(position).getPrice() + "元");
            viewHolder.tv_left_time.setText("剩" + arrCallList.get(position).getRemain_length() + "分钟");
        } else if (bill_type == 2) {
            // Types 2 to 4 hide the remaining-time view and never make it visible again. Since
            // bill_type is the same for every row of this adapter, a recycled row never needs it
            // restored.
            viewHolder.tv_left_time.setVisibility(View.GONE);
            viewHolder.tv_cost_name.setText(arrCallList.get(position).getTime_length() + "分钟");
            // Shows getConsume_time() as returned, with no unit suffix.
            viewHolder.tv_move_length.setText(arrCallList.get(position).getConsume_time());
        } else if (bill_type == 3) {
            viewHolder.tv_left_time.setVisibility(View.GONE);
            // Type 3 puts getCost_nick() before the inbound word, and type 4 puts getAdd_nick()
            // after the outbound word. Both show move_length in minutes.
            viewHolder.tv_cost_name.setText(arrCallList.get(position).getCost_nick() + "转入");
            viewHolder.tv_move_length.setText(arrCallList.get(position).getMove_length() + "分钟");
        } else if (bill_type == 4) {
            viewHolder.tv_left_time.setVisibility(View.GONE);
            viewHolder.tv_cost_name.setText("转给" + arrCallList.get(position).getAdd_nick());
            viewHolder.tv_move_length.setText(arrCallList.get(position).getMove_length() + "分钟");
        }

        viewHolder.tv_week.setText(arrCallList.get(position).getWeek());
        viewHolder.tv_date_time.setText(arrCallList.get(position).getDate_time());
        return convertView;
    }

    class ViewHolder {
        private TextView tv_left_time;
        private TextView tv_week;
        private TextView tv_date_time;
        private TextView tv_cost_name;
        private TextView tv_move_length;
        private ImageView iv_cost_pic;
    }
}
