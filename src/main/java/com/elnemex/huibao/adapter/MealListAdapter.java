/*
 * Feeds a list view with meal plans. Each row shows a plan's name, its length followed by 分钟, and
 * its price followed by 元. getView inflates item_list_meal only when no recycled row is offered,
 * and it caches the three text views in a ViewHolder set as the row's tag, so recycled rows skip
 * the lookups.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.utils.MealList;

import java.util.ArrayList;

/**
 * 套餐列表: 名称, 时长, 价格
 */
public class MealListAdapter extends BaseAdapter {
    private ArrayList<MealList> arrMeal;
    private LayoutInflater mInflater;

    /**
     * Stores a reference to the caller's list, so later changes to that list appear after
     * notifyDataSetChanged.
     */
    public MealListAdapter(ArrayList<MealList> arrMeal, Context context) {
        this.arrMeal = arrMeal;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrMeal.size();
    }

    @Override
    public Object getItem(int position) {
        return arrMeal.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_meal, null);
            viewHolder.tv_meal_name = (TextView) convertView.findViewById(R.id.tv_meal_name);
            viewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_time_length);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MealList meal = arrMeal.get(position);
        viewHolder.tv_meal_name.setText(meal.getMeal_name());
        // A time length of 30 is shown as 30分钟, and a price of 9.9 as 9.9元.
        viewHolder.tv_time_length.setText(meal.getTime_length() + "分钟");
        viewHolder.tv_price.setText(meal.getPrice() + "元");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_meal_name;
        TextView tv_time_length;
        TextView tv_price;
    }
}
