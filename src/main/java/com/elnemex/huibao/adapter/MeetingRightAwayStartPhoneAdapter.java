/*
 * Renders meeting members for a list. Rows 0 and 1 are fixed contacts and add-number entries, and
 * each later row shows the LocalContact at the same index in arrMember. A member row's head icon
 * is first chosen from its position; in mode "1" the call status replaces it with a grey or blue
 * icon and adds a status label. The mutators change fields or list entries and then call
 * notifyDataSetChanged, so the host view binds its visible rows again through getView, which
 * reuses rows through a ViewHolder tag.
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

public class MeetingRightAwayStartPhoneAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private LayoutInflater inflater;// 界面生成器
    private ArrayList<LocalContact> arrMember;
    /**
     * Scratch value for the row being bound; it is written and read within one getView call.
     */
    private int callstate;
    /**
     * Values that updataVoice writes into selete_talk: 1 for a nonzero state argument, 2 for 0.
     */
    private int talk=1,notalk=2;
    private MeetingRightAwayStartPhoneAdapter adapter;
    private boolean itemState;
    private String mode;
    private boolean isSelect;

    public MeetingRightAwayStartPhoneAdapter(ArrayList<LocalContact> arrMember, Context context, boolean isSelect, String mode) {
        this.arrMember = arrMember;
        this.context = context;
        this.isSelect = isSelect;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list, context, select flag and mode together. The list is kept by reference, so
     * the caller's later edits show after the next notifyDataSetChanged.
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
     * Swaps in a new list and mode; with mode "1" the labels and status icons are recomputed from
     * getCall_status on redraw.
     */
    public void upCallstate(Context context, ArrayList<LocalContact> marrSortList,String mode) {
        this.context = context;
        this.arrMember=marrSortList;
        this.mode=mode;
        notifyDataSetChanged();
    }

    /**
     * poistion indexes arrMember directly, and ArrayList.get throws for an out-of-range index.
     * Example: updataVoice(4, 1) sets entry 4's selete_talk to 1.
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
     * The entry stays in the list with status 6, which in mode "1" shows 挂机 with the grey icon;
     * getCount is unchanged.
     */
    public void deleteMember(int position) {
        arrMember.get(position).setCall_status(6);
        notifyDataSetChanged();
    }

    /**
     * The count includes indices 0 and 1, which are drawn as fixed rows, so with 6 entries entries
     * 2 to 5 are the members shown.
     */
    public int getCount() {
        Log.e("haha","getCount11111: " );
        return arrMember.size();
    }

    public Object getItem(int position) {
        return arrMember.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the row index, not the member.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates item_member only when no recycled row is given, and caches the child lookups in
        // a ViewHolder tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_member, null);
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

        // isSelect sets item_finish on every row, and the two fixed rows hide it again below.
        if (isSelect) {
            holder.item_finish.setVisibility(View.INVISIBLE);
        } else {
            holder.item_finish.setVisibility(View.VISIBLE);
        }
        Log.e("haha","getView: "+arrMember.size()+"=========="+position);
        // Positions 0 and 1 ignore the list contents at those indices and show fixed texts and
        // icons with tv_name hidden.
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
            // head colour alternates by row position
            if(position%2==0){
                holder.img_head. setImageDrawable(context.getResources().getDrawable(R.mipmap.item_green));
                // Overrides green with blue when an even position is also divisible by 3.
                // Examples: 2 and 4 are green, 6 and 12 are blue, and odd positions such as 3 and
                // 9 stay yellow.
                if(position%3==0){
                    holder.img_head. setImageDrawable(context.getResources().getDrawable(R.mipmap.item_blue));
                }
            }else{
                holder.img_head. setImageDrawable(context.getResources().getDrawable(R.mipmap.item_yellow));
            }
            Log.e("会场====","getContact_name======"+arrMember.get(position-1 ).getContact_name()+"=========="+position);
            // Mode "0" puts the name into tv_name and hides tv_title. mode must be non-null here.
            if (arrMember.get(position).getContact_name() != null && arrMember.get(position).getContact_name().length() > 0 && mode.equals("0")) {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_title.setVisibility(View.INVISIBLE);
                // All three branches put the same trimmed name into tv_name, so the language
                // checks do not change the output.
                if (Utils.isChinese(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_name.setText(name);
                } else if (Utils.isEnglish(arrMember.get(position).getContact_name())) {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_name.setText(name);
                } else {
                    String name = arrMember.get(position).getContact_name().trim();
                    holder.tv_name.setText(name);
                }
            } else if (arrMember.get(position).getContact_name() != null && arrMember.get(position).getContact_name().length() > 0 && mode.equals("1")) {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_title.setVisibility(View.VISIBLE);
                callstate = arrMember.get(position).getCall_status();
                Log.e("广播接收","==getView==组员的状态====="+callstate);
                // Statuses -1, 0, 1, 2, 3 and 6 get ietm_grey, and 4 and 5 get item_blue. Any
                // other value keeps the position-based icon and leaves tv_name's text as it was.
                if (callstate == -1) {
                    holder.tv_name.setText("拨通中");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
                } else if (callstate == 0) {
                    holder.tv_name.setText("挂机");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
                } else if (callstate == 1) {
                    holder.tv_name.setText("拨通中");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
                } else if (callstate == 2) {
                    holder.tv_name.setText("拨通中");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
                } else if (callstate == 3) {
                    holder.tv_name.setText("拨通中");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
                } else if (callstate == 4) {
                    holder.tv_name.setText("已接通");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.item_blue));
                } else if (callstate == 5) {
                    holder.tv_name.setText("已接通");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.item_blue));
                } else if (callstate == 6) {
                    holder.tv_name.setText("挂机");
                    holder. img_head . setImageDrawable(context.getResources().getDrawable(R.mipmap.ietm_grey));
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
                // 没有名字时号码显示在名字处
                holder.tv_name.setVisibility(View.INVISIBLE);
                // Reached when the name is null or empty, or when mode is neither "0" nor "1";
                // tv_name is hidden, so only the number is seen.
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(arrMember.get(position).getContact_number());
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
