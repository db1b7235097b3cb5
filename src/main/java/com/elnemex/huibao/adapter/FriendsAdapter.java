/*
 * Binds a list of FriendList entries to friend rows, each with a name, a phone number, a remote
 * avatar and a label that either shows the friend as added or lets the user add them. getView
 * reads the entry at the given position on every bind and inflates each row view only once,
 * reusing it through a ViewHolder kept in the view's tag. When an entry's added value is 0, the
 * label's click listener starts AddFriendData with that friend's fields as extras.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.AddFriendData;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

/**
 * Friend list adapter. Each row shows name, phone and avatar, plus either an "已添加" label or a tap
 * target that opens AddFriendData. Rows read arrFriendList by position.
 */
public class FriendsAdapter extends BaseAdapter {
    /**
     * Backing data for getCount and getView, stored as passed in and not copied.
     */
    private ArrayList<FriendList> arrFriendList;
    private LayoutInflater mInflater;
    /**
     * Used both to start AddFriendData from a row tap and as the Glide request context.
     */
    private Context context;

    public FriendsAdapter(ArrayList<FriendList> arrFriendList, Context context) {
        super();
        this.arrFriendList = arrFriendList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only the inflater is set here; arrFriendList and context stay null.
     */
    public FriendsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FriendList, so callers index arrFriendList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Looks up the child views only when a new row is inflated; a recycled convertView gets
        // its holder back from the tag, so each row view runs findViewById just once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_friend, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
            viewHolder.iv_cost_pic = (ImageView) convertView.findViewById(R.id.iv_cost_pic);
            viewHolder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_name.setText(arrFriendList.get(position).getName());
        viewHolder.tv_phone.setText(arrFriendList.get(position).getPhone());

        final String addedStr = arrFriendList.get(position).getAdded();
        // added is parsed as a number, so "1" picks the added branch and "0" the add branch; a
        // null or non-numeric value makes parseInt throw NumberFormatException before the row is
        // filled.
        final int addedInt = Integer.parseInt(addedStr);
        if (addedInt == 1) {
            viewHolder.tv_search.setText("已添加");
            // Clearing the listener matters because this row view may be recycled from an entry
            // that had the add listener attached.
            viewHolder.tv_search.setOnClickListener(null);
        } else if (addedInt == 0) {
            viewHolder.tv_search.setText("添加");
            viewHolder.tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener reads arrFriendList when it is tapped, using the captured
                    // position, so it sends whatever entry is at that index at click time.
                    Intent intentAddfriend = new Intent(context, AddFriendData.class);
                    intentAddfriend.putExtra("name", arrFriendList.get(position).getName());
                    intentAddfriend.putExtra("phone", arrFriendList.get(position).getPhone());
                    intentAddfriend.putExtra("pic", arrFriendList.get(position).getPic());
                    intentAddfriend.putExtra("id", arrFriendList.get(position).getId());
                    context.startActivity(intentAddfriend);
                    Log.e("position====", "" + position);
                }
            });
        }
        // The avatar address is a fixed prefix plus the entry's pic name; DiskCacheStrategy.ALL
        // keeps both the source and the resized image on disk, and my_head is shown if loading
        // fails.
        Glide.with(context).load("https://images.example:81/pic/users/" + arrFriendList.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().error(R.mipmap.my_head).into(viewHolder.iv_cost_pic);

        return convertView;
    }

    /**
     * Holds one row's child views so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        private ImageView iv_search;
        private ImageView iv_cost_pic;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_search;

    }
}
