/*
 * Binds SortModel entries to rows showing a name, a sort phone and an inactive label. The list is
 * kept by reference and can be swapped through setContacts, which does not notify the list view.
 * Rows reuse a ViewHolder from the view tag.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.SortModel;

import java.util.ArrayList;

public class CompanyAdapteTwor extends BaseAdapter {
    private ArrayList<SortModel> list = null;
    private Context mContext;
    private String ACTION_CHECK = "选中的组员";
    private boolean isSelsector;

    public CompanyAdapteTwor(Context mContext, ArrayList<SortModel> list, boolean is_seloctor) {
        this.mContext = mContext;
        this.list = list;
        this.isSelsector = is_seloctor;
    }

    public ArrayList<SortModel> getContacts() {
        return list;
    }

    public void setContacts(ArrayList<SortModel> contacts) {
        this.list = contacts;
    }

    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the XML root's layout parameters are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_local_two, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tv_phone = (TextView) view.findViewById(R.id.phone);
            viewHolder.is_reg = (TextView) view.findViewById(R.id.is_reg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // is_reg "0" shows the not-activated label. Every other value hides it with GONE, so a
        // recycled row never keeps the label of an earlier entry. getIs_reg() must be non-null.
        if (list.get(position).getIs_reg().equals("0")) {
            viewHolder.is_reg.setText("未激活");
            viewHolder.is_reg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.is_reg.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        viewHolder.tv_phone.setText(this.list.get(position).getSortphone());


        return view;

    }


    /**
     * Views looked up once per inflated row and reused when the row is recycled.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tv_phone;
        TextView is_reg;
        ImageView img_icon;
    }
}
