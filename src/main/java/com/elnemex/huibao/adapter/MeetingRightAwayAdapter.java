/*
 * Backs a meeting member list: rows 0 and 1 are fixed action rows (contacts and add-number), and
 * each later row shows the LocalContact at the same index in arrMember. The mutators change fields
 * or list entries and then call notifyDataSetChanged, which makes the host view bind its visible
 * rows again through getView. getView reuses recycled rows through a ViewHolder kept as the row's
 * tag. In mode "1" a member with a non-empty name also gets a call-status label derived from
 * getCall_status.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.utils.Utils;

import java.util.ArrayList;

public class MeetingRightAwayAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private LayoutInflater inflater;// 界面生成器
    private ArrayList<LocalContact> arrMember;
    /**
     * Scratch value for the row being bound; it is written and read within the same getView call.
     */
    private int callstate;
    /**
     * Values that updataVoice writes into selete_talk: 1 when its state argument is nonzero, 2
     * when it is 0.
     */
    private int talk=1,notalk=2;
    private MeetingRightAwayAdapter adapter;
    private boolean itemState;
    private String mode;
    private boolean isSelect;

    /**
     * mode chooses the text shown in getView: "0" for names only, "1" for the call-state branch. The
     * caller's list is kept by reference, so later edits to it show after the next
     * notifyDataSetChanged.
     */
    public MeetingRightAwayAdapter(ArrayList<LocalContact> arrMember, Context context, boolean isSelect, String mode) {
        this.arrMember = arrMember;
        this.context = context;
        this.isSelect = isSelect;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list, context, select flag and mode in one call, so the next redraw uses the
     * new data and may take a different text branch in getView.
     */
    public void setAdapter(Context context, ArrayList<LocalContact> arrMember, boolean isSelect, String mode) {
        this.context = context;
        this.arrMember = arrMember;
        this.isSelect = isSelect;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Only isSelect changes; getView hides item_finish on member rows when it is true and shows it
     * when false.
     */
    public void setItemState(Context context, boolean isSelect) {
        this.context = context;
        this.isSelect = isSelect;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list, kept by reference, and a new mode; with mode "1" the status labels are
     * recomputed from each member's getCall_status on redraw.
     */
    public void upCallstate(Context context, ArrayList<LocalContact> marrSortList,String mode) {
        this.context = context;
        this.arrMember=marrSortList;
        this.mode=mode;
        notifyDataSetChanged();
    }

    /**
     * poistion indexes arrMember directly, and ArrayList.get throws IndexOutOfBoundsException when
     * it is out of range. Example: updataVoice(3, 0) sets entry 3's selete_talk to 2.
     */
    public void updataVoice(int poistion,int state){
        if(state==0){
            arrMember.get(poistion).setSelete_talk(notalk);
        }else{
            arrMember.get(poistion).setSelete_talk(talk);
        }
        notifyDataSetChanged();
    }
    /**
     * Marks the entry rather than removing it, so getCount is unchanged; status 6 renders as 挂机
     * when mode is "1".
     */
    public void deleteMember(int position) {
        arrMember.get(position).setCall_status(6);
        notifyDataSetChanged();
    }

    /**
     * The count includes indices 0 and 1, which getView draws as fixed rows. A list of 5 entries
     * shows the two fixed rows plus entries 2 to 4.
     */
    public int getCount() {
        Log.e("haha","getCount11111: " );
        return arrMember.size();
    }

    public Object getItem(int position) {
        return arrMember.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the row index, not the member, when the
     * list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no recycled row; the child views are looked up once
        // here and cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_member_two, null);
            holder=new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_member_tx);
            holder.tv_title = (TextView) convertView.findViewById(R.id.item_member_name);
            holder.img_head = (ImageView) convertView.findViewById(R.id.item_member_img);
            holder.item_finish = (ImageView) convertView.findViewById(R.id.item_finish);
            holder.layout_frame = (FrameLayout) convertView.findViewById(R.id.item_member_Frame);

            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }


        if (!Constants.isD) {
            holder.item_finish.setVisibility(View.VISIBLE);
        }

        // isSelect sets item_finish for every row, and the two fixed rows hide it again below.
        if (isSelect) {
            holder.item_finish.setVisibility(View.INVISIBLE);
        } else {
            holder.item_finish.setVisibility(View.VISIBLE);
        }
        Log.e("haha", "getView=====" + arrMember.size()+"======position===="+position);
        // Positions 0 and 1 ignore what arrMember holds at those indices and show fixed texts and
        // icons, with tv_name hidden.
        if (position == 0) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText("通讯录");
            holder.tv_name.setVisibility(View.INVISIBLE);
            holder.item_finish.setVisibility(View.INVISIBLE);
            holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.add_people));
        } else if (position == 1) {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText("添加号码");
            holder.tv_name.setVisibility(View.INVISIBLE);
            holder.item_finish.setVisibility(View.INVISIBLE);
            holder.img_head.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_phone));
        }else {
            // Member rows always set the head icon, so an icon left by a recycled fixed row is
            // replaced.
            holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.touxiang));
            // mode.equals throws if mode is null. It is reached only for members with a non-empty name.
            if (arrMember.get(position).getContact_name() != null && arrMember.get(position).getContact_name().length() > 0 && mode.equals("0")) {
                holder.tv_name.setVisibility(View.INVISIBLE);
                holder.tv_title.setVisibility(View.VISIBLE);
                // All three branches set the same trimmed name, so the language checks do not
                // change the output.
                if (Utils.isChinese(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                } else if (Utils.isEnglish(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                } else {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                }
            } else if (arrMember.get(position).getContact_name() != null && arrMember.get(position).getContact_name().length() > 0 && mode.equals("1")) {
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_name.setVisibility(View.VISIBLE);
                callstate = arrMember.get(position).getCall_status();
                Log.e("广播接收","==getView==组员的状态====="+callstate);
                // Values -1, 1, 2 and 3 show 拨通中, 4 and 5 show 已接通, and 0 and 6 show 挂机. Any other
                // value leaves tv_name with the text it already had.
                if (callstate == -1) {
                    holder.tv_name.setText("拨通中");
                } else if (callstate == 0) {
                    holder.tv_name.setText("挂机");
                } else if (callstate == 1) {
                    holder.tv_name.setText("拨通中");
                } else if (callstate == 2) {
                    holder.tv_name.setText("拨通中");
                } else if (callstate == 3) {
                    holder.tv_name.setText("拨通中");
                } else if (callstate == 4) {
                    holder.tv_name.setText("已接通");
                } else if (callstate == 5) {
                    holder.tv_name.setText("已接通");
                } else if (callstate == 6) {
                    holder.tv_name.setText("挂机");
                }
                if (Utils.isChinese(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                } else if (Utils.isEnglish(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                } else {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_title.setText(name);
                }
            }else if (Utils.isNumber(arrMember.get(position).getContact_number())) {
                String num=arrMember.get(position).getContact_number();
                holder.tv_title.setText(num);
            }
        }


        return convertView;
    }

    /**
     * Caches one row's child views and is stored as the row's tag, so a recycled row reuses it.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_title;//姓名
        private ImageView img_head,item_finish;
        private FrameLayout layout_frame;
    }

}
