/*
 * Binds FriendList entries to friend rows and lets the user send a friend request straight from a
 * row. getView fills each row through its ViewHolder with a sex icon, the memo or else the name,
 * the phone number, an added label and the avatar. Tapping the label calls AddFriend, which posts
 * the session, the friend id and a greeting to the friend-add endpoint through MyOkHttpRequest.
 * The success callback changes the shared FriendList entry itself, so later binds of that entry
 * keep showing it as added.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.MyOkHttpRequest;
import com.elnemex.huibao.view.FriendList;

import java.util.ArrayList;

public class FriendsListAdapter extends BaseAdapter {
    /**
     * Entries are changed in place by AddFriend, so the added flag persists in the list the caller
     * passed in.
     */
    private ArrayList<FriendList> arrFriendList;
    private LayoutInflater mInflater;
    private Context context;

    public FriendsListAdapter(ArrayList<FriendList> arrFriendList, Context context) {
        super();
        this.arrFriendList = arrFriendList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * arrFriendList stays null here; getCount then reports 0 rows.
     */
    public FriendsListAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrFriendList == null ? 0 : arrFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Declared final so that the click listener can hand this row's tv_search to AddFriend.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_friend_list, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
            viewHolder.iv_cost_pic = (ImageView) convertView.findViewById(R.id.iv_cost_pic);
            viewHolder.iv_man_pic = (ImageView) convertView.findViewById(R.id.iv_man_pic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //添加个判断男女
        if (arrFriendList.get(position).getSex().equals("0")){
            Glide.with(context)
                    .load(R.mipmap.wan)
                    .into(viewHolder.iv_man_pic);
        }else {
            Glide.with(context)
                    .load(R.mipmap.nan)
                    .into(viewHolder.iv_man_pic);
        }

        // The memo takes priority over the name when it is non-null and not empty. For example,
        // memo "A" with name "B" shows A.
        if (arrFriendList.get(position).getMemo() != null && ! arrFriendList.get(position).getMemo().equals("")){
            viewHolder.tv_name.setText(arrFriendList.get(position).getMemo());
        }else {
            viewHolder.tv_name.setText(arrFriendList.get(position).getName());
        }
        viewHolder.tv_phone.setText(arrFriendList.get(position).getPhone());
        // Only the exact string "1" counts as added; any other value shows 添加, and a null added
        // value throws.
        viewHolder.tv_search.setText(arrFriendList.get(position).getAdded().equals("1") ? "已添加" : "添加");
        // A new listener replaces the recycled one on each bind, capturing the current position
        // and this row's label.
        viewHolder.tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("position====", "" + position);
                AddFriend(arrFriendList.get(position), viewHolder.tv_search);
            }
        });
        // Uses the same avatar address pattern as FriendsAdapter, caches every image variant on
        // disk, and shows new_friend if loading fails.
        Glide.with(context).load("https://images.example:81/pic/users/" + arrFriendList.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.new_friend).into(viewHolder.iv_cost_pic);
        return convertView;
    }

    /**
     * 添加好友
     */
    private void AddFriend(final FriendList friend, final TextView tv_search) {
        // The form carries the app-wide Constants.SESSION, the friend's id and a fixed greeting
        // text.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        params.addFormDataPart("friend_id", friend.getId());
        params.addFormDataPart("hello", "打招呼");
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/friend/add", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int code) {
                // Only code 0 marks the friend added and changes the label to "已添加"; other codes
                // and onHttpFailure leave both unchanged. getView shows the mark on each bind.
                if (code == 0) {
                    friend.setAdded("1");
                    tv_search.setText("已添加");
                    Log.e("好友添加==", "onSuccess:======= " + s.toString());
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Caches one row's five child views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private ImageView iv_cost_pic;
        private ImageView iv_man_pic;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_search;

    }
}
