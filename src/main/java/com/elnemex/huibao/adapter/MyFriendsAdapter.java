/*
 * Binds FriendList entries to rows that show a name, a phone and a checkbox. getView first
 * restores the checkbox from the entry's check_state and only then attaches a new listener. That
 * listener writes the new check_state back into the shared list and sends the broadcast. The list
 * is held by reference, so the caller sees check_state changes without any extra call.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

/**
 * Checkable friend list. Each toggle writes check_state back into the list entry and broadcasts
 * the change with the ACTION_CHECK action inside this app only. Receivers must register that exact
 * action string.
 */
public class MyFriendsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<FriendList> arrFriendList;
    /**
     * Used as the Intent action for both check and uncheck broadcasts.
     */
    private String ACTION_CHECK = "选中的组员";


    public MyFriendsAdapter(ArrayList<FriendList> arrFriendList, Context context) {
        this.arrFriendList = arrFriendList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return arrFriendList.size();
    }

    @Override
    public Object getItem(final int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        ViewHolder viewHolder= null;
        // No recycled row: inflate item_my_friend and cache its child views in a ViewHolder tag
        // for later binds.
        if (view==null){
            viewHolder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_my_friend,null);
            viewHolder.tvTitle=(TextView)view.findViewById(R.id.title);
            viewHolder.tv_phone=(TextView)view.findViewById(R.id.phone);
            viewHolder.is_reg=(TextView)view.findViewById(R.id.is_reg);
            viewHolder.layout_linear=(FrameLayout)view.findViewById(R.id.item_contacts_local_layout);
            viewHolder.check_press=(CheckBox)view.findViewById(R.id.item_contacts_local_img);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }
        // drop the recycled row's listener so restoring the state does not fire it
        viewHolder.check_press.setOnCheckedChangeListener(null);
        // check_state must be non-null here. Only "0" and "1" set the box; any other value leaves
        // whatever checked state the recycled checkbox had.
        if(arrFriendList.get(position).getCheck_state().equals("0")){
            viewHolder.check_press.setChecked(false);
        }else if(arrFriendList.get(position).getCheck_state().equals("1")){
            viewHolder.check_press.setChecked(true);
        }
        // A fresh listener is created on each bind and captures this call's position, so a
        // recycled row reports the index it currently shows.
        viewHolder.check_press.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // On check the extras carry state "0" and check_state "1"; on uncheck, state
                    // "1" and check_state "0", so state is always the opposite of check_state.
                    // position is sent as a String.
                    Intent intent = new Intent(ACTION_CHECK);
                    intent.putExtra("state","0");
                    // The entry is updated before check_state is copied into the extras, so the
                    // broadcast carries the new value.
                    arrFriendList.get(position).setCheck_state("1");
                    intent.putExtra("position", String.valueOf(position));
                    intent.putExtra("name", arrFriendList.get(position).getName());
                    intent.putExtra("phone", arrFriendList.get(position).getPhone());
                    intent.putExtra("check_state", arrFriendList.get(position).getCheck_state());
                    // setPackage limits delivery to receivers inside this app's package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } else {
                    if (!isChecked) {
                        Intent intent = new Intent(ACTION_CHECK);
                        intent.putExtra("state","1");
                        arrFriendList.get(position).setCheck_state("0");
                        intent.putExtra("position", String.valueOf(position));
                        intent.putExtra("name", arrFriendList.get(position).getName());
                        intent.putExtra("phone", arrFriendList.get(position).getPhone());
                        intent.putExtra("check_state", arrFriendList.get(position).getCheck_state());
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }
            }
        });
        // Name and phone are set on every bind, so a recycled row never keeps the previous entry's
        // texts.
        viewHolder.tvTitle.setText(arrFriendList.get(position).getName());
        viewHolder.tv_phone.setText(arrFriendList.get(position).getPhone());
        return view;
    }

    class ViewHolder {
        TextView tvTitle,tv_phone,is_reg;
        FrameLayout layout_linear;
        CheckBox check_press;
    }

}
