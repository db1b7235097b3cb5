/*
 * Shows a contact list sorted by letter, with a header letter above the first contact of each
 * letter group and an optional check box on each row. Each check box change writes the new state
 * into the SortModel at that position. It also sends a broadcast limited to this app, carrying the
 * position, name, phone and check state, so a receiver elsewhere can track selected members.
 * Section lookups compare the first character of each entry's sort letters, so the list must be
 * ordered by those letters for headers to land on the first row of each group.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.SortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer{
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * When true the check boxes are visible; otherwise they are INVISIBLE, so they still take up
	 * space in the row.
	 */
	private boolean isSelsector;

	    private int flag;
	    private int VISIABLE = 0;
		private int INVISIABLE = 1;
		private int user_id = -1;
		private int check_id = -1;
	   private int check_position = -1;

	/**
	 * The action of the broadcast sent on every check box change; receivers must register for this
	 * same string.
	 */
	private String ACTION_CHECK = "选中的组员";
    private String ACTION_MEMBERDELETE = "删除";
	private String TAG = "SortAdapter";
	private Handler handler;
	public SortAdapter(Context mContext, List<SortModel> list,boolean isSelsector) {
		this.mContext = mContext;
		this.list = list;
		this.isSelsector = isSelsector;
	}
	public List<SortModel> getContacts() {
		return list;
	}

	public void setContacts(List<SortModel> contacts) {
		this.list = contacts;
	}

	public int getCount() {
		// A null list counts as empty.
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		// Every call inflates a new row and ignores the recycled view, so no earlier listener or
		// check state carries over to this row.
		ViewHolder viewHolder = new ViewHolder();
		view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_local, null);
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
		viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		viewHolder.tv_phone = (TextView) view.findViewById(R.id.phone);
		viewHolder.layout_linear = (FrameLayout) view.findViewById(R.id.item_contacts_local_layout);
		viewHolder.check_press = (CheckBox) view.findViewById(R.id.item_contacts_local_img);

		Log.e("拼音查询=====", "position====="+position);
		// For example, with sort letters A, A and B, row 1 has section 'A' (65) and
		// getPositionForSection(65) returns 0. Row 1 therefore hides its header, while rows 0 and
		// 2 show A and B.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		if (isSelsector) {
			viewHolder.check_press.setVisibility(View.VISIBLE);
		}else {
			viewHolder.check_press.setVisibility(View.INVISIBLE);
		}
		// The saved check state is applied before the listener is attached, so restoring it does
		// not send a broadcast.
		if (list.get(position).getCheck_state().equals("0")) {
			viewHolder.check_press.setChecked(false);//还原选中的状态
		}else if (list.get(position).getCheck_state().equals("1")) {
			viewHolder.check_press.setChecked(true);//还原选中的状态
		}
		viewHolder.check_press.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking sends state "0" with check_state "1", and unchecking sends state "1"
				// with check_state "0". The model is updated before check_state is copied into the
				// intent, so the intent carries the new value.
				if(isChecked == true)
				{
					Intent intent = new Intent(ACTION_CHECK);
					// Setting the package limits delivery of the broadcast to receivers in this
					// app.
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("state", "0");
					list.get(position).setCheck_state("1");
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("phone", list.get(position).getSortphone());
					intent.putExtra("check_state", list.get(position).getCheck_state());
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
				}else if(isChecked == false)
				{
					Intent intent = new Intent(ACTION_CHECK);
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("state", "1");
					list.get(position).setCheck_state("0");
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("phone", list.get(position).getSortphone());
					intent.putExtra("check_state", list.get(position).getCheck_state());
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
				}
			}
		});
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tv_phone.setText(this.list.get(position).getSortphone());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView img_icon;
		FrameLayout layout_linear;
		TextView tv_phone;
		CheckBox check_press;
	}

	@Override
	public Object[] getSections() {
		// Returns no section objects, so no section labels are offered for scrolling.
		return null;
	}

	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter; for example, 'B' gives 66.
		// An empty sort string makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose upper-cased first sort letter equals the
		// section code, or -1 if no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private String getAlpha(String s) {
		// Takes the first character after trimming and upper-cases it. A to Z return themselves,
		// so " bob" gives "B", and anything else, such as a digit, gives "#". An empty or
		// all-blank string makes substring throw.
		String sortStr = s.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/** @param user_id
	 *  选择组员复用
	 */
	public void checkMember(int user_id) {
		// Stores the member id and asks the list to redraw.
		this.user_id = user_id;
		notifyDataSetChanged();
	}

	/**
	 * 设置单选
	 *
	 * @param user_id
	 */
	public void checkUser(int user_id, int position) {
		// Records the single-choice position and user id, then asks the list to redraw.
		this.check_position = position;
		this.check_id = user_id;
		notifyDataSetChanged();
	}

}
