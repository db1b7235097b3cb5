/*
 * Binds FriendList entries to rows that show name, phone and an avatar loaded with Glide. The
 * two-argument constructor keeps the list by reference. The one-argument constructor sets only the
 * inflater and leaves the list and context unset. Each row's ViewHolder is kept in the view tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

/**
 * Rows for FriendList entries. getCount calls arrFriendList.size(), so the list must be non-null.
 */
public class AllFriendsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<FriendList> arrFriendList;
    private Context context;

    public AllFriendsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public AllFriendsAdapter(ArrayList<FriendList> arrFriendList, Context context) {
        this.arrFriendList = arrFriendList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FriendList entry.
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
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied from the list.
            convertView = mInflater.inflate(R.layout.item_list_all_friend, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.iv_cost_pic = (ImageView) convertView.findViewById(R.id.iv_cost_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_name.setText(arrFriendList.get(position).getName());
        viewHolder.tv_phone.setText(arrFriendList.get(position).getPhone());
        // The added value only chooses the error placeholder. "local" falls back to
        // iconfont_tongxunlu and any other value to my_head. getAdded() must be non-null because
        // equals is called on it.
        if (arrFriendList.get(position).getAdded().equals("local")) {
            // The URL is a fixed host and users picture path followed by getPic(). Glide caches
            // both source and transformed images on disk, cross-fades the image in and
            // center-crops it to the view.
            Glide.with(context).load("https://media.example:81" + "/pic/users/" + arrFriendList.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().error(R.mipmap.iconfont_tongxunlu).into(viewHolder.iv_cost_pic);
        } else {
            Glide.with(context).load("https://media.example:81" + "/pic/users/" + arrFriendList.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().error(R.mipmap.my_head).into(viewHolder.iv_cost_pic);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView tv_name;
        private TextView tv_phone;
        private ImageView iv_cost_pic;
    }
}
