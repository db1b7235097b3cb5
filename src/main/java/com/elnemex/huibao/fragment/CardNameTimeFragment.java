/*
 * Fills a card with the user's display name, an avatar and today's date with its weekday. After
 * the view is inflated and kept in a field, onViewCreated calls init to look up the views and set
 * the name and picture, then getTime to write the date line. The avatar falls back to a bundled
 * image when Constants.PIC_URL is empty.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.utils.CommonUtils;
import com.elnemex.huibao.utils.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardNameTimeFragment extends BaseFragment {


    private TextView tvYears;
    private View view;
    private TextView tv_name;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the field because init looks up its views through this field rather than the
        // parameter passed to onViewCreated.
        view = inflater.inflate(R.layout.card_fragment, null);

        return view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because getTime writes into tvYears and init is what looks it up.
        init();
        getTime();



    }

    private void init() {
        tvYears = (TextView) view.findViewById(R.id.tv_years);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(Constants.DISPLAYNAME);

        ImageView ivPic = (ImageView) view.findViewById(R.id.iv_pic);

        // PIC_URL only chooses the branch. When it is non-empty, the picture is read from the
        // local album folder using the file name saved under the mFileName key, and is shown with
        // its corners rounded by 100.
        if (Constants.PIC_URL.equals("")) {
            ivPic.setImageResource(R.mipmap.my_head);
        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("mFileName", Context.MODE_PRIVATE);
            String mFileName = sharedPreferences.getString("mFileName", "");
            Glide.with(MyApplication.instance)
                    .load(CommonUtils.ALBUM_PATH + mFileName)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(getActivity(), 100))
                    .into(ivPic);

        }



    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void getTime() {


        // Characters outside A–Z and a–z are copied literally, so only yyyy, MM and dd are
        // replaced; the weekday is appended after the trailing spaces.
        SimpleDateFormat mdsf = new SimpleDateFormat("今天   yyyy年MM月dd日   ");

        Log.e("当前时间====", mdsf.format(new Date()));


        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK always returns one of the seven constants tested below, so week is set
        // before it is logged and shown.
        int day = c.get(Calendar.DAY_OF_WEEK);

        String week = null;

        if (day == Calendar.MONDAY) {
            week = "星期一";
        } else if (day == Calendar.TUESDAY) {
            week = "星期二";
        } else if (day == Calendar.WEDNESDAY) {
            week = "星期三";
        } else if (day == Calendar.THURSDAY) {
            week = "星期四";
        } else if (day == Calendar.FRIDAY) {
            week = "星期五";
        } else if (day == Calendar.SATURDAY) {
            week = "星期六";
        } else if (day == Calendar.SUNDAY) {
            week = "星期日";
        }

        Log.e("当前星期====", week);
        tvYears.setText(mdsf.format(new Date()) + week);

    }


}
