/*
 * Lists meeting notes as rows showing a subject and a start time, with fixed fallback text when
 * either is null or empty. Clicking a row starts MeetingDetails with that note's fields and the
 * participant list stored under the same position. Data arrives through setUpdata, which replaces
 * the references and redraws. Before that call the adapter has no rows.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.MeetingDetails;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.MeetingNote;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会议详情
 */

public class DetailsAdapter extends BaseAdapter{
    private Context context;
   private ArrayList<MeetingNote> note_end;
    /**
     * Participant lists keyed by row index, so key i must belong to note_end element i.
     */
    private HashMap<Integer, ArrayList<LocalContact>> member_end;
    private String name1 = "";
    private String meetingType;
    public DetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * The lists are kept by reference, not copied. note_end must be non-null here because its size
     * is logged.
     */
    public void setUpdata(Context context, ArrayList<MeetingNote> note_end, HashMap<Integer, ArrayList<LocalContact>> member_end,String meetingType) {
        this.context = context;
        this.note_end = note_end;
        this.member_end = member_end;
        this.meetingType = meetingType;
        Log.e("exp", "setUpdata:++++++ " + note_end.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return note_end == null ? 0 : note_end.size();
    }

    @Override
    public Object getItem(int i) {
        return note_end.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are found once and cached in the row's tag; recycled rows reuse them.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_notes_list_date, null);


            holder.call_type = view.findViewById(R.id.call_type);
            holder.tv_time = view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The same null-or-empty rule is applied again in the click handler, so the row and the
        // details screen show the same default subject.
        if (note_end.get(i).getMne_subject() == null || note_end.get(i).getMne_subject().equals("")) {
            holder.call_type.setText("工作电话");
        } else {
            holder.call_type.setText(note_end.get(i).getMne_subject());
        }
        if (note_end.get(i).getMne_startTime() == null || note_end.get(i).getMne_startTime().equals("")) {
            holder.tv_time.setText("未知");

        } else {
            holder.tv_time.setText(note_end.get(i).getMne_startTime());

        }

        // A new listener is set on each bind so the click uses this bind's index i.
        view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,MeetingDetails.class);
                if (note_end.get(i).getMne_subject() == null || note_end.get(i).getMne_subject().equals("")) {
                    intent.putExtra("subject","工作电话");
                } else {
                    intent.putExtra("subject",note_end.get(i).getMne_subject());
                }
                if (note_end.get(i).getMne_remark() == null || note_end.get(i).getMne_remark().equals("")) {
                    intent.putExtra("remark","暂无纪要");
                } else {
                    intent.putExtra("remark",note_end.get(i).getMne_remark());
                }
                Log.e("=====","传录===="+ note_end.get(i).getIs_record());
                intent.putExtra("title",note_end.get(i).getMne_title());
                intent.putExtra("meeting_id",note_end.get(i).getMne_hid());
                intent.putExtra("startTime",note_end.get(i).getMne_startTime());
                intent.putExtra("endTime",note_end.get(i).getMne_endTime());
                intent.putExtra("is_record",note_end.get(i).getIs_record());
                // A null or empty length is replaced by fixed text, so the details screen always
                // receives a non-empty string.
                if(note_end.get(i).getMne_lengthTime()== null || note_end.get(i).getMne_lengthTime().equals("")){
                    intent.putExtra("lengthTime","未知详情");
                }else{
                    intent.putExtra("lengthTime",note_end.get(i).getMne_lengthTime());
                }

                // HashMap.get returns null for an index with no entry, so such a row passes a null
                // participant list.
                intent.putParcelableArrayListExtra("from",member_end.get(i));
                Log.e("from====",""+member_end.get(i));
                intent.putExtra("meetingType",meetingType);
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        public LinearLayout lin_tubiao;
        public TextView call_type;
        public TextView tv_time;
    }
}
