/*
 * Shows a list of LocalContact entries as attendee cells, each with a fixed default head image and
 * the contact's trimmed name. getView inflates a cell only when no recycled view is given and
 * keeps its views in a ViewHolder stored in the tag. The isSelect flag decides whether each cell's
 * finish mark is hidden.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.utils.Utils;

import java.util.ArrayList;

/**
 * 参会人员图片显示adapter
 */

public class MeetingDatailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LocalContact> from;
    /**
     * Starts true and no method here changes it, so every cell hides item_finish.
     */
    private boolean isSelect = true;

    public MeetingDatailsAdapter(Context context , ArrayList<LocalContact> from){
        this.context = context;
        this.from = from;
    }
    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return from == null ? 0 : from.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the LocalContact at index i itself, not its position.
        return from.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i ;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_three, null);

            holder.tv_name = (TextView)convertView.findViewById(R.id.item_member_name);
            holder.tv_title = (TextView)convertView.findViewById(R.id.item_member_tx);
            holder.img_head = (ImageView)convertView.findViewById(R.id.item_member_img);
            holder.item_finish = (ImageView)convertView.findViewById(R.id.item_finish);
            holder.layout_frame = (FrameLayout)convertView.findViewById(R.id.item_member_Frame);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isSelect){
            holder.item_finish.setVisibility(View.INVISIBLE);
        }else {
            holder.item_finish.setVisibility(View.VISIBLE);
        }

        // Every cell is reset to the same touxiang image on each bind.
        holder.img_head.setImageDrawable(context.getResources().getDrawable(R.mipmap.touxiang));

        // The name is filled only when the contact name is non-null and the contact number is
        // non-empty, and tv_title is then hidden; a non-null name with a null number throws here.
        if (from.get(i).getContact_name() != null
                && from.get(i).getContact_number().length() > 0) {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_title.setVisibility(View.INVISIBLE);
            // All three branches set the same trimmed name; for example, "  Ann " becomes "Ann".
            if (Utils.isChinese(from.get(i).getContact_name())) {
                String sb = from.get(i).getContact_name().trim();
                holder.tv_name.setText(sb);

            } else if (Utils.isEnglish(from.get(i).getContact_name())) {
                String sb = from.get(i).getContact_name().trim();
                holder.tv_name.setText(sb);
            } else {
                String sb = from.get(i).getContact_name().trim();
                holder.tv_name.setText(sb);
            }
        }

        return convertView;
    }
    /**
     * Caches a cell's views so that a recycled convertView skips the findViewById calls.
     */
    class ViewHolder {
        ImageView img_head;
        ImageView item_finish;
        FrameLayout layout_frame;
        TextView tv_title;
        TextView tv_name;
    }
}
