/*
 * Lists InvoiceList records, each row showing an audit status label, person, creation time and
 * money amount. The two-argument constructor supplies the records, and they are read by reference.
 * Rows reuse a ViewHolder stored in the view tag.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.view.InvoiceList;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<InvoiceList> arrInvoiceList;
    private Context context;

    /**
     * Sets only the inflater; arrInvoiceList stays null.
     */
    public ClockAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public ClockAdapter(ArrayList<InvoiceList> arrInvoiceList, Context context) {
        this.arrInvoiceList = arrInvoiceList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Logs the size at error level on every call.
        Log.e("消费记录====","sixe==="+arrInvoiceList.size());
        return arrInvoiceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the InvoiceList entry.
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
            convertView = mInflater.inflate(R.layout.item_list_clockl, null);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_amount_numble = (TextView) convertView.findViewById(R.id.tv_amount_numble);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Audit states "0", "1" and "2" map to the in-review, approved and not-approved labels.
        // Any other value sets no text, so tv_state keeps whatever the view already held.
        // getAudit_state() must be non-null.
        if(arrInvoiceList.get(position).getAudit_state().equals("0")){
            viewHolder.tv_state.setText("审核中");
        }else if(arrInvoiceList.get(position).getAudit_state().equals("1")){
            viewHolder.tv_state.setText("审核通过");
        }else if(arrInvoiceList.get(position).getAudit_state().equals("2")){
            viewHolder.tv_state.setText("未通过审核");
        }

        viewHolder.tv_name.setText(arrInvoiceList.get(position).getPerson());
        viewHolder.tv_time.setText(arrInvoiceList.get(position).getCreate_time());
        // getMoney() is shown as returned, with no formatting or currency sign added.
        viewHolder.tv_amount_numble.setText(arrInvoiceList.get(position).getMoney());

        return convertView;
    }

    /**
     * Holds the four text views, which are looked up once per inflated row.
     */
    class ViewHolder {
        private TextView tv_state;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_amount_numble;
    }
}
