/*
 * Binds CloudContact entries to rows with name, phone, an optional checkbox and a letter header.
 * The header shows only on the first row whose sort letter matches. Checking or unchecking a box
 * writes check_state back into the shared list and sends an app-scoped broadcast describing the
 * row. getContacts and setContacts expose and replace that same list by reference, so check
 * changes made here are visible to its holder.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.CloudContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts grouped by sort letter, with optional checkboxes. Check changes are reported as
 * broadcasts with action ACTION_CHECK, kept inside the app.
 */
public class CloudContactAdapter extends BaseAdapter {
    private Context context;
    private List<CloudContact> cloudContact;
    /**
     * Broadcast action used by both directions of the checkbox listener.
     */
    private String ACTION_CHECK = "选中的组员";
    /**
     * Shows checkboxes when true. The two-argument constructor leaves it false, so checkboxes are
     * INVISIBLE.
     */
    private boolean isSelsector;

    public CloudContactAdapter (Context context,
                                ArrayList<CloudContact> cloudList,
                                boolean is_seloctor) {
        this.context = context;
        this.cloudContact = cloudList;
        this.isSelsector = is_seloctor;
    }

    public CloudContactAdapter (Context context, List<CloudContact> cloudList) {
        this.context = context;
        this.cloudContact = cloudList;
    }

    public List<CloudContact> getContacts() {
        return cloudContact;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the rows change only after that
     * call is made.
     */
    public void setContacts(List<CloudContact> contacts) {
        this.cloudContact = contacts;
    }

    @Override
    public int getCount() {
        return (cloudContact == null) ? 0 : cloudContact.size();
    }

    @Override
    public Object getItem(int i) {
        return cloudContact.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_cloudcontact,
                    null);
            viewHolder.cloud_name = (TextView) view.findViewById(R.id.cloud_name);
            viewHolder.cloud_phone = (TextView) view.findViewById(R.id.cloud_phone);
            viewHolder.cloud_checkbox = (CheckBox) view.findViewById(R.id.cloud_checkbox);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.cloud_name.setText(cloudContact.get(i).getName());
        viewHolder.cloud_phone.setText(cloudContact.get(i).getPhone());

        //根据cursor索引值获得lettter的ascii值
        int section = getSectionForPosition(i);
        //若当前位置等于该分组出现的第一个位置，则设置可见并赋值
        if(i == getPositionForSection(section)){
            // Example: with sort letters A, B, B at positions 0 to 2, position 1 gives section 66
            // and getPositionForSection(66) returns 1, so its B header shows. Position 2 also gets
            // 1 back, so its header is hidden.
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(cloudContact.get(i).getSortLetters());
        }else{
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        if (isSelsector) {
            viewHolder.cloud_checkbox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows lay out the same with
            // or without selection.
            viewHolder.cloud_checkbox.setVisibility(View.INVISIBLE);
        }
        //复用的视图可能还带着上一行的监听器，先移除以免误触发
        viewHolder.cloud_checkbox.setOnCheckedChangeListener(null);
        // check_state "0" and "1" set the box. Any other value leaves the checked state the
        // recycled view already had.
        if (cloudContact.get(i).getCheck_state().equals("0")) {
            viewHolder.cloud_checkbox.setChecked(false);
        } else if (cloudContact.get(i).getCheck_state().equals("1")) {
            viewHolder.cloud_checkbox.setChecked(true);
        }

        // Attached after setChecked so the state restore above sends no broadcast. It captures
        // position i, which stays correct because each bind replaces the listener.
        viewHolder.cloud_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent selsect_intent = new Intent(ACTION_CHECK);
                    // The extra named state is "0" on check and "1" on uncheck, the reverse of
                    // check_state. check_state is written to the list first and sent as "1" or
                    // "0".
                    selsect_intent.putExtra("state", "0");
                    cloudContact.get(i).setCheck_state("1");
                    selsect_intent.putExtra("position", String.valueOf(i));
                    selsect_intent.putExtra("name", cloudContact.get(i).getName());
                    selsect_intent.putExtra("phone", cloudContact.get(i).getPhone());
                    selsect_intent.putExtra("check_state", cloudContact.get(i).getCheck_state());
                    // Limits delivery to receivers in this app's own package.
                    selsect_intent.setPackage(context.getPackageName());
                    context.sendBroadcast(selsect_intent);
                } else {
                    if (isChecked == false) {
                        Intent selsect_intent = new Intent(ACTION_CHECK);
                        selsect_intent.putExtra("state", "1");
                        cloudContact.get(i).setCheck_state("0");
                        selsect_intent.putExtra("position", String.valueOf(i));
                        selsect_intent.putExtra("name", cloudContact.get(i).getName());
                        selsect_intent.putExtra("phone", cloudContact.get(i).getPhone());
                        selsect_intent.putExtra("check_state", cloudContact.get(i).getCheck_state());
                        selsect_intent.setPackage(context.getPackageName());
                        context.sendBroadcast(selsect_intent);
                    }
                }

            }
        });
        return view;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first character of the row's sort letters as its char code, for example 66
        // for "B". It is not upper-cased, while getPositionForSection compares upper-cased
        // letters.
        return cloudContact.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans linearly from the top and returns the first row whose upper-cased first sort
        // letter equals section, or -1 when none does. getView calls it for every row it binds.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = cloudContact.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        public TextView cloud_name;
        public TextView cloud_phone;
        public CheckBox cloud_checkbox;
        public TextView tvLetter;
    }
}
