/*
 * Turns a list of contacts into rows that show a name, a phone number and an "inactive" label when
 * the registration flag is "0". In selector mode each row also shows a checkbox. Clicking a
 * checkbox writes the new check state back into the same list object that was passed in and sends
 * a broadcast limited to this app's package, carrying the row's position, name, phone and states.
 * The list is held by reference, so the caller and getContacts see the same changed items.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.SortModel;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {
    /**
     * May be null for getCount, which then reports zero rows, but getItem, getView and setContacts
     * all dereference it.
     */
    private ArrayList<SortModel> list;
    private Context mContext;
    /**
     * True shows each row's checkbox; false makes it INVISIBLE, which hides it but keeps its
     * space, so rows line up in both modes.
     */
    private boolean isSelsector;
    /**
     * Action of the broadcast sent, inside the app, on every checkbox click. Receivers must register
     * for this exact string.
     */
    private String ACTION_CHECK = "选中的组员";
    public CompanyAdapter(Context mContext, ArrayList<SortModel> list, boolean  isSelsector) {
        this.mContext = mContext;
        this.list = list;
        this.isSelsector = isSelsector;
    }

    public ArrayList<SortModel> getContacts() {
        return list;
    }

    /**
     * 替换列表数据
     */
    public void setContacts(ArrayList<SortModel> contacts) {
        // The list is swapped but notifyDataSetChanged is not called, so the caller must trigger
        // the refresh; contacts must be non-null because the next line calls size().
        this.list = contacts;
        Log.e("param=========" + list.size(), "=========astName===666666=======" + list.toString());
    }

    @Override
    public int getCount() {

        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Standard row recycling: views are looked up once and kept in a ViewHolder stored as the
        // row's tag, so every later bind must set every view state again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_local, null);
            viewHolder.tvTitle = convertView.findViewById(R.id.title);

            viewHolder.tvLetter = convertView.findViewById(R.id.catalog);
            viewHolder.tv_phone = convertView.findViewById(R.id.phone);
            viewHolder.is_reg = convertView.findViewById(R.id.is_reg);

            viewHolder.layout_linear = convertView.findViewById(R.id.item_contacts_local_layout);

            viewHolder.check_press = convertView.findViewById(R.id.item_contacts_local_img);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // Only "0" shows the label; any other value hides it. Both branches are needed because a
        // recycled row may still show the label from an earlier item.
        if (list.get(position).getIs_reg().equals("0")) {
            viewHolder.is_reg.setText("未激活");
            viewHolder.is_reg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.is_reg.setVisibility(View.GONE);
        }
        if (viewHolder.tvLetter != null)
            viewHolder.tvLetter.setVisibility(View.GONE);
        if(isSelsector){
            viewHolder.check_press.setVisibility(View.VISIBLE);
        }else {
            viewHolder.check_press.setVisibility(View.INVISIBLE);
        }

        // Only "0" and "1" set the box; any other value leaves whatever state the recycled
        // checkbox had.
        if (list.get(position).getCheck_state().equals("0")) {
            viewHolder.check_press.setChecked(false);

        } else if (list.get(position).getCheck_state().equals("1")) {
            viewHolder.check_press.setChecked(true);
        }
        // A new listener is set on each bind so that it captures this bind's position and holder.
        viewHolder.check_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs, so isChecked is already the new
                // state. The "state" extra carries the opposite code: ticking a box sends state
                // "0" with check_state "1".
                if (viewHolder.check_press.isChecked()) {
                    Intent check = new Intent(ACTION_CHECK);
                    check.putExtra("state", "0");
                    list.get(position).setCheck_state("1");
                    check.putExtra("position", String.valueOf(position));
                    check.putExtra("name", list.get(position).getName());
                    check.putExtra("phone", list.get(position).getSortphone());
                    check.putExtra("check_state", list.get(position).getCheck_state());
                    Log.e("=====1111111=list======" + position, "======" + list.get(position).getCheck_state());
                    // Setting the package limits delivery to receivers in this app.
                    check.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(check);
                } else if (!viewHolder.check_press.isChecked()) {
                    Intent check = new Intent(ACTION_CHECK);
                    check.putExtra("state", "1");
                    list.get(position).setCheck_state("0");
                    check.putExtra("position", String.valueOf(position));
                    check.putExtra("name", list.get(position).getName());
                    check.putExtra("phone", list.get(position).getSortphone());
                    check.putExtra("check_state", list.get(position).getCheck_state());
                    check.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(check);

                }
            }
        });
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        viewHolder.tv_phone.setText(this.list.get(position).getSortphone());

        return convertView;
    }


    class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tv_phone;
        FrameLayout layout_linear;
        CheckBox check_press;
        TextView is_reg;

    }
}
