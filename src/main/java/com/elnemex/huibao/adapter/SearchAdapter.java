/*
 * Feeds an expandable list of search results. Each group is a key string from parent_search, and
 * its children are the FriendSearchList entries stored under that key in map_search. Group and
 * child lookups both go through the key at the group position, so every key in parent_search needs
 * a map entry or the lookup hits null. Group rows show the key, and child rows show each entry's
 * name and number.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.utils.FriendSearchList;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<String> parent_search;
	/**
	 * This field is public, so callers can change the results directly; the changes show once the
	 * list is notified.
	 */
	public HashMap<String, ArrayList<FriendSearchList>> map_search;

	public SearchAdapter(Context context, ArrayList<String> parent_search, HashMap<String, ArrayList<FriendSearchList>> map_search) {
		this.context = context;
		this.parent_search = parent_search;
		this.map_search = map_search;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key=parent_search.get(groupPosition);
		return map_search.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the index within its group, so it is unique only inside one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A child row is inflated and its views looked up only when no recycled view is given;
			// otherwise the holder is taken from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.child_item, null);
			holder = new ViewHolder();
			holder.tvChilC = (TextView) convertView.findViewById(R.id.child_tv);
			holder.tvChilCPhone = (TextView) convertView.findViewById(R.id.child_phone_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String key = parent_search.get(groupPosition);
		// Each child row resolves the group key again, then picks the entry by child index.
		String info = map_search.get(key).get(childPosition).getName();
		String getPhone=map_search.get(key).get(childPosition).getNumber();
		Log.e("子item的组件===", "getPhone===" + getPhone);
		holder.tvChilC.setText(info);
		holder.tvChilCPhone.setText(getPhone);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the list stored under the group's key.
		String key = parent_search.get(groupPosition);
		return map_search.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Log.e("获取当前父item的数据===","info==="+parent_search.get(groupPosition));
		return parent_search.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parent_search.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Group rows use their own layout, and the holder is filled only with the group text
			// view.
			convertView = LayoutInflater.from(context).inflate(R.layout.father_item, null);
			holder = new ViewHolder();
			holder.tvFsther = (TextView) convertView.findViewById(R.id.father_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvFsther.setText(parent_search.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by group and child rows: a group holder sets only tvFsther, and a child holder sets
	 * only the two child fields.
	 */
	public class ViewHolder {
		public TextView tvChilC;
		public TextView tvChilCPhone;
		public TextView tvFsther;

	}
}
