/*
 * Shows a list of LocalContact entries, one row per contact, with a fixed avatar image and a name
 * or number label. The list comes in through setAdapter, which also replaces the context and asks
 * the list view to redraw; until then getCount reports zero rows. Rows are recycled through a
 * ViewHolder stored as the view's tag.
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
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.utils.Utils;

import java.util.List;

public class AddMemberAdapter extends BaseAdapter {

    private Context context = null;
    private List<LocalContact> marr;

    public AddMemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the context and list by reference, then calls notifyDataSetChanged so the attached
     * list view binds its rows again.
     */
    public void setAdapter(Context context,List<LocalContact> marray){
        this.context = context;
        this.marr = marray;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marr == null ? 0 : marr.size();
    }

    @Override
    public Object getItem(int i) {
        return marr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view,ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.home_item,null);

            viewHolder.ad_iv = (ImageView) view.findViewById(R.id.coupon_ad_iv);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind, and every row shows the same drawable.
        viewHolder.ad_iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.touxiang));

        //显示联系人姓名，没有姓名时显示号码
        if(marr.get(i).getContact_name()!=null&&marr.get(i).getContact_name().length()>1){
            // Reached only when the name is non-null and longer than one character, so a
            // one-character name such as "A" falls to the number branch instead. Each of the three
            // branches below shows the full name unchanged.
            if(Utils.isChinese(marr.get(i).getContact_name())){
                String sb = marr.get(i).getContact_name();
                viewHolder.tv_name.setText(sb);
            }else if(Utils.isEnglish(marr.get(i).getContact_name())){
                String sb = marr.get(i).getContact_name();
                viewHolder.tv_name.setText(sb);
            }else{
                String sb = marr.get(i).getContact_name();
                viewHolder.tv_name.setText(sb);
            }
        }else{
            // tv_name is set from the number only when Utils.isNumber accepts it, else cleared so a
            // recycled row does not keep the previous contact's name.
            if(Utils.isNumber(marr.get(i).getContact_number())){
                String num = marr.get(i).getContact_number();
                viewHolder.tv_name.setText(num);
            }else{
                viewHolder.tv_name.setText("");
            }
        }

        return view;
    }

    /**
     * Views looked up once per inflated row and reused when the row is recycled.
     */
    class ViewHolder {
        public ImageView ad_iv;
        public TextView tv_name;
    }
}
