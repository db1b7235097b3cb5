/*
 * Feeds an ExpandableListView with contact groups and their contacts; child holds each group's
 * contacts, keyed by group position. Group rows show the group name and its contact count. Child
 * rows show a contact's name and number, an 未激活 label for unregistered contacts, and a checkbox
 * whose visibility follows isSelect. A checkbox click writes the new state into the LocalContact's
 * check_state and broadcasts it within the app, and each rebind reads check_state back, which
 * restores the checkbox on recycled rows.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.GroupInfo;
import com.elnemex.huibao.bean.LocalContact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 这是可展开的ListView的扩展类
 */

public class ListContactAdapter extends BaseExpandableListAdapter {
    /**
     * Indexed by group position; its size sets the number of groups.
     */
    private ArrayList<GroupInfo> group;// 组
    /**
     * Keys are group positions that match indexes in group, and a missing key counts as an empty
     * group. The LocalContact objects are shared with the caller, and their check_state is changed
     * here.
     */
    private HashMap<Integer, ArrayList<LocalContact>> child;// 子
    private Context context;
    /**
     * When false, checkboxes are made INVISIBLE, so they keep their layout space but cannot be
     * tapped.
     */
    private boolean isSelect;
    /**
     * Action of the broadcast sent, inside the app, on every checkbox click; receivers must register
     * this same string.
     */
    private String ACTION_CHECK = "选中的组员";

    public ListContactAdapter(Context context, ArrayList<GroupInfo> group,
            HashMap<Integer, ArrayList<LocalContact>> child, boolean isSelect) {
        super();
        this.context = context;
        this.group = group;
        this.child = child;
        this.isSelect = isSelect;
    }

    /**
     * groupPosition代表第几组， 一共几个值(ExpandableListView中的组元素列表)
     */
    @Override
    public int getGroupCount() {
        return group.size();
    }

    /**
     * getChildCount 子元素个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Both getGroupView and the list go through this, so a group with no entry in child shows
        // 0 and gets no child rows, and getChildView never reads a missing list.
        return child.get(groupPosition) == null ? 0 : child.get(groupPosition).size();
    }

    /**
     * getGroup 获取组元素,表示组元素,（一般就是一个父Item元素）
     */
    @Override
    public Object getGroup(int groupPosition) {
        return child.get(groupPosition);
    }

    /**
     * 获得子元素对象
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    /**
     * getGroupId 组ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 子元素ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only childPosition is used, so children of different groups share ids; for example, the
        // first child of every group has id 0.
        return childPosition;
    }

    /**
     * 组元素是否稳定
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 根据组ID得到组视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contactgroup, null);
            // 定义一个ViewHolder,将视图保存在多个控件上
            holder = new ViewHolder();
            // 绑定数据:
            holder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
            holder.btn_number = (Button) convertView.findViewById(R.id.penson_number);
            // 绑定标签
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so the count button is visible whatever state a recycled row held.
        holder.btn_number.setVisibility(View.VISIBLE);

        // 赋值一下
        holder.tv_group.setText(group.get(groupPosition).getStrgroup_name());
        // Shows the group's contact count; a group with no entry in child counts 0.
        holder.btn_number.setText(getChildrenCount(groupPosition) + "");
        // 进行返回View
        return convertView;
    }

    /**
     * 根据组ID和子元素ID得到子视图项目
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // Declared final so that the checkbox listener can read this row's checkbox.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company, null);
            // 定义一个ViewHolder,将视图保存在多个控件上
            holder = new ViewHolder();
            // 绑定数据:
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.is_reg = (TextView) convertView.findViewById(R.id.is_reg);

            holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.check_box.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind, so a recycled row always follows the current isSelect.
        if (isSelect) {
            holder.check_box.setVisibility(View.VISIBLE);
        } else {
            holder.check_box.setVisibility(View.INVISIBLE);
        }

        Log.e("=00000===" + childPosition, "" +
                        child.get(groupPosition).get(childPosition).getCheck_state());
        // Restores the checkbox from the model: "0" unchecks it and "1" checks it, while any other
        // value leaves it as it was; a null check_state throws.
        if (child.get(groupPosition).get(childPosition).getCheck_state().equals("0")) {
            holder.check_box.setChecked(false);
        } else if (child.get(groupPosition).get(childPosition).getCheck_state().equals("1")) {
            holder.check_box.setChecked(true);
        }

        holder.title.setText(child.get(groupPosition).get(childPosition).getContact_name());
        holder.phone.setText(child.get(groupPosition).get(childPosition).getContact_number());

        // Only an is_reg of "0" shows 未激活; other values hide the label with GONE, so it takes no
        // space.
        if (child.get(groupPosition).get(childPosition).getIs_reg().equals("0")) {
            Log.e("is_reg====111111==", "" + child.get(groupPosition).get(childPosition).getIs_reg());
            holder.is_reg.setText("未激活");
            holder.is_reg.setVisibility(View.VISIBLE);
        } else {
            holder.is_reg.setVisibility(View.GONE);
        }

        // 复选框点击时记录选中状态，并广播选中的组员
        holder.check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles itself before calling the click listener, so isChecked
                // already gives the new state.
                if (holder.check_box.isChecked()) {
                    // For a check, the broadcast carries state "0" and check_state "1"; for an
                    // uncheck it carries state "1" and check_state "0". position is the child's
                    // index within its own group, sent as text.
                    Intent intent = new Intent(ACTION_CHECK);
                    intent.putExtra("state", "0");
                    child.get(groupPosition).get(childPosition).setCheck_state("1");
                    child.get(groupPosition).get(childPosition).setCheck_state("1");
                    intent.putExtra("position", String.valueOf(childPosition));
                    intent.putExtra("name", child.get(groupPosition).get(childPosition).getContact_name());
                    intent.putExtra("phone", child.get(groupPosition).get(childPosition).getContact_number());
                    intent.putExtra("check_state", child.get(groupPosition).get(childPosition).getCheck_state());

                    Log.e( "=====1111111=======",""+  child.get(groupPosition).get(childPosition).getCheck_state());

                    // setPackage limits delivery to receivers in this app's own package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } else if (!holder.check_box.isChecked()) {
                    Intent intent = new Intent(ACTION_CHECK);
                    intent.putExtra("state", "1");
                    child.get(groupPosition).get(childPosition).setCheck_state("0");
                    intent.putExtra("position", String.valueOf(childPosition));
                    intent.putExtra("name", child.get(groupPosition).get(childPosition).getContact_name());
                    intent.putExtra("phone", child.get(groupPosition).get(childPosition).getContact_number());
                    intent.putExtra("check_state", child.get(groupPosition).get(childPosition).getCheck_state());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });

        // 进行返回View
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive item clicks from the list.
        return true;
    }

    /**
     * One holder type serves both row kinds: group rows fill tv_group and btn_number, and child
     * rows fill the other four fields.
     */
    class ViewHolder {
        public CheckBox check_box;
        public TextView phone;
        public TextView is_reg;
        public TextView title;
        public Button btn_number;
        public TextView tv_group;
    }
}
