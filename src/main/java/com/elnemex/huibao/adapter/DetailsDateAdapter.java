/*
 * Binds meeting notes to rows showing subject, start time, duration, member count and up to two
 * participant names. Rows that have a recording also get a play button. That button's listener
 * creates its own MediaPlayer, streams the recording from a URL built from the note's path, and
 * toggles play and pause on alternate clicks. A background thread follows playback while it runs.
 * The holder also keeps the current player, so a later bind of the recycled row can release a
 * player that the old listener still owns. Data comes from the four-argument constructor or from
 * refresh. With only the one-argument constructor the list stays empty until refresh is called.
 */
package com.elnemex.huibao.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.huibao.R;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.MeetingNote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会议详情
 */

public class DetailsDateAdapter extends BaseAdapter {
    Context context;
    ArrayList<MeetingNote> note_end;
    private ArrayList<LocalContact> listNote;
    /**
     * Participant lists keyed by row position, read with the same index as note_end.
     */
    private HashMap<Integer, ArrayList<LocalContact>> member_end;
    private String name1 = "";
    private String meetingType;

    public DetailsDateAdapter(Context context) {
        this.context = context;
    }

    public DetailsDateAdapter(Context context, ArrayList<MeetingNote> note_end, HashMap<Integer, ArrayList<LocalContact>> member_end, String meetingType) {
        this.context = context;
        this.note_end = note_end;
        this.member_end = member_end;
        this.meetingType = meetingType;
    }

    /**
     * Replaces the references without copying and redraws the list.
     */
    public void refresh(Context context, ArrayList<MeetingNote> note_end, HashMap<Integer, ArrayList<LocalContact>> member_end, String meetingType) {
        this.context = context;
        this.note_end = note_end;
        this.member_end = member_end;
        this.meetingType = meetingType;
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
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Views are found once and cached in the tag. Every branch below sets both states of a
        // view because rows are recycled.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_notes_list_date, null);

            holder.call_type = view.findViewById(R.id.call_type);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_meeting = view.findViewById(R.id.tv_meeting);
            holder.rl_persion_1 = view.findViewById(R.id.rl_persion_1);
            holder.rl_persion = view.findViewById(R.id.rl_persion);
            holder.call_type_time = view.findViewById(R.id.call_type_time);
            holder.tv_time_presion = view.findViewById(R.id.tv_time_presion);
            holder.img_1 = view.findViewById(R.id.img_1);
            holder.img_12 = view.findViewById(R.id.img_12);
            holder.img_3 = view.findViewById(R.id.img_3);
            holder.img_4 = view.findViewById(R.id.img_4);
            holder.img_5 = view.findViewById(R.id.img_5);
            holder.img_6 = view.findViewById(R.id.img_6);

            holder.img_record = view.findViewById(R.id.img_start);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (note_end.get(pos).getMne_subject() == null || note_end.get(pos).getMne_subject().equals("")) {
            holder.call_type.setText("工作电话");
        } else {
            holder.call_type.setText(note_end.get(pos).getMne_subject());
        }
        if (note_end.get(pos).getMne_startTime() == null || note_end.get(pos).getMne_startTime().equals("")) {
            holder.tv_time.setText("未知");
        } else {
            holder.tv_time.setText(note_end.get(pos).getMne_startTime());
        }

        // A missing length shows as a zero duration, in the same hours:minutes:seconds shape as
        // real values.
        if (note_end.get(pos).getMne_lengthTime() == null || note_end.get(pos).getMne_lengthTime().equals("")) {
            holder.call_type_time.setText("00:00:00");
        } else {
            holder.call_type_time.setText(note_end.get(pos).getMne_lengthTime());
        }
        // A null member count shows as zero people.
        if (note_end.get(pos).getMembers() != null) {
            holder.tv_time_presion.setText("人数：" + note_end.get(pos).getMembers() + "人");
        } else {
            holder.tv_time_presion.setText("人数：0" + "人");

        }

        Log.e("组员========" + pos, "=======33333====0000===" + note_end.get(pos).getHas_record());
        // "0" hides both the play button and its label; any other value shows them. getHas_record
        // must not be null here.
        if (note_end.get(pos).getHas_record().equals("0")) {
            holder.img_record.setVisibility(View.GONE);
            holder.tv_meeting.setVisibility(View.GONE);

        } else {
            holder.img_record.setVisibility(View.VISIBLE);
            holder.tv_meeting.setVisibility(View.VISIBLE);
        }
        // When the list is null or empty, none of the participant views are updated in this bind.
        ArrayList<LocalContact> localContacts = member_end.get(pos);
        if (localContacts != null && localContacts.size() != 0) {
            // The local display name is written into the first slot of both layouts, so the
            // current user always appears beside the listed contacts.
            holder.img_1.setText(Constants.DISPLAYNAME);
            holder.img_5.setText(Constants.DISPLAYNAME);
            // One contact uses the single-person layout. Two contacts use the group layout with
            // img_4 hidden. Three or more use the group layout and show only the first two names.
            if (localContacts.size() == 1) {
                holder.rl_persion_1.setVisibility(View.VISIBLE);
                holder.rl_persion.setVisibility(View.GONE);
                holder.img_6.setText(localContacts.get(0).getContact_name());
            } else if (localContacts.size() == 2) {
                holder.rl_persion_1.setVisibility(View.GONE);
                holder.rl_persion.setVisibility(View.VISIBLE);
                holder.img_4.setVisibility(View.GONE);
                holder.img_12.setText(localContacts.get(0).getContact_name());
                holder.img_3.setText(localContacts.get(1).getContact_name());

            } else if (localContacts.size() >= 3) {
                holder.rl_persion_1.setVisibility(View.GONE);
                holder.rl_persion.setVisibility(View.VISIBLE);
                holder.img_12.setText(localContacts.get(0).getContact_name());
                holder.img_3.setText(localContacts.get(1).getContact_name());
            }
        }

        // The player and its flags live in this listener. Each bind creates a new listener, so
        // playback state is not shared between binds: a rebind of the row releases the player of
        // the previous bind, which could no longer be paused.
        if (holder.mediaPlayer != null) {
            holder.mediaPlayer.release();
            holder.mediaPlayer = null;
            holder.img_record.setImageResource(R.mipmap.yuyin_bofang);
        }
        holder.img_record.setOnClickListener(new View.OnClickListener() {
            // Each listener owns its own player and flags. StopPlay turns false after a load
            // failure and stays false for this listener. isClick true means the next click plays,
            // and false means it pauses.
            MediaPlayer mediaPlayer;
            private Boolean StopPlay = true;
            public int time;
            public int average;
            Boolean isClick = true;

            @Override
            public void onClick(View v) {
                // Once loading has failed, clicks only reset the icon and show the missing-file
                // message.
                if (StopPlay) {
                    if (isClick) {//bofang

                        isClick = false;
                        // With no player, a new one is created, given the URL and prepared in the
                        // background. Otherwise the existing paused player is resumed from where
                        // it stopped.
                        if (mediaPlayer == null) {

                            // The player is stored in the holder as well, so the next bind of this
                            // row can release it.
                            holder.mediaPlayer = mediaPlayer = new MediaPlayer();
                            try {

                                if (note_end.size() != 0) {
                                    String record_url = note_end.get(pos).getRecord_url();
                                    Log.e("luyin_url====start==", "" + record_url);
                                    // The note stores a relative path, which is appended to a
                                    // fixed server base.
                                    record_url = "https://huibao.example:81/" + record_url;
                                    mediaPlayer.setDataSource(record_url);
                                    // Prepared in the background, so a slow network does not block the
                                    // screen; playback starts once it is ready.
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start();
                                            int time = mp.getDuration();
                                            // A non-positive duration counts as a missing recording.
                                            if (time <= 0) {
                                                Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // One hundredth of the duration in milliseconds; for
                                            // example, 250000 ms gives 2500.
                                            average = time / 100;
                                        }
                                    });
                                    // A recording that fails to load takes the error branch from then on.
                                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
                                            StopPlay = false;
                                            mp.release();
                                            holder.img_record.setImageResource(R.mipmap.yuyin_bofang);
                                            return true;
                                        }
                                    });
                                    mediaPlayer.prepareAsync();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
                                StopPlay = false;
                                mediaPlayer.release();
                                return;
                            }
                        } else {

                            mediaPlayer.start();
                        }

                        // The error callback normally arrives after prepareAsync returns, so right
                        // after a first click StopPlay is usually still true and the stop icon is
                        // shown.
                        if (StopPlay) {
                            Log.e("StopPlay====", "" + StopPlay);
                            holder.img_record.setImageResource(R.mipmap.stop_selected);
                        } else {
                            Log.e("return====", "" + StopPlay);
                            holder.img_record.setImageResource(R.mipmap.yuyin_bofang);
                        }
                        // Resetting isClick lets the next click play again. The finished player is
                        // released, so that click prepares a new one and replays from the beginning.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isClick = true;
                                mp.release();
                                mediaPlayer = null;
                                holder.mediaPlayer = null;
                            }
                        });
                        //启动一个子线程，轮询播放进度
                        final MediaPlayer player = mediaPlayer;
                        new Thread() {
                            public void run() {
                                try {
                                    do {
                                        player.getCurrentPosition();
                                    } while (player.isPlaying() && player.getCurrentPosition() <= time);
                                } catch (IllegalStateException e) {
                                    // released by a rebind of the row or at completion: polling ends
                                }
                            }
                        }.start();

                    } else {//暂停
                        // The next click takes the play branch, where start() resumes this same
                        // paused player.
                        isClick = true;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        holder.img_record.setImageResource(R.mipmap.yuyin_bofang);
                    }
                } else {
                    // The play icon is restored so the row no longer looks active.
                    holder.img_record.setImageResource(R.mipmap.yuyin_bofang);
                    Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    class ViewHolder {
        public LinearLayout lin_tubiao;
        public TextView call_type;
        public TextView tv_time;
        public TextView tv_meeting;
        public TextView tv_time_presion;
        public TextView call_type_time;//时间
        public RelativeLayout rl_persion;
        public RelativeLayout rl_persion_1;
        public ImageView img_record;

        public TextView img_1;
        public TextView img_5;
        public TextView img_3;
        public TextView img_12;
        public TextView img_6;
        public ImageView img_4;
        /**
         * Set when playback starts, and cleared at completion or when a later bind releases it.
         */
        public MediaPlayer mediaPlayer;
    }
}
