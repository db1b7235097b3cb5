/*
 * Shows the user's profile page: a top bar titled 我的, the phone number and display name taken from
 * Constants, a rounded avatar, and a set of rows that each open another screen. onCreateView
 * inflates the layout and keeps it in view. onViewCreated then runs initTopbar, which sends every
 * row's clicks to onClick and fills the profile once. onResume fills the same profile again, so
 * values in Constants that changed while another screen was open are shown on return. The avatar
 * comes from a local file whose name is kept in SharedPreferences, not from a URL.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elnemex.huibao.activity.GivingActivity;
import com.elnemex.huibao.activity.HelpActivity;
import com.elnemex.huibao.activity.IntoActivity;
import com.elnemex.huibao.activity.InvitationActivity;
import com.elnemex.huibao.activity.SettingBill;
import com.elnemex.huibao.activity.SettingCard;
import com.elnemex.huibao.activity.SettingClock;
import com.elnemex.huibao.activity.SettingData;
import com.elnemex.huibao.activity.SettingMeal;
import com.elnemex.huibao.activity.SettingTotalAssets;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.CommonUtils;
import com.elnemex.huibao.utils.GlideRoundTransform;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view from onCreateView; initTopbar finds every child through this field, so it must be
     * set before onViewCreated runs.
     */
    private View view;
    private TextView tvName, tvPhone;
    private ImageView cirImghead;
    private String photoSavePath;//保存路径
    private String photoSaveName;//图片名
    private String path;//图片全路径

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the root of fragment_mine are
        // not resolved against a container.
        view = inflater.inflate(R.layout.fragment_mine, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopbar();
    }

    private void initTopbar() {
        // liwyTop and configTop are inherited from BaseFragment; both are assigned, and the
        // colours set on configTop, before initLiwyTop is called.
        liwyTop = (LiwyTop) view.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop(null, "我的", "");
        // Each row below sends its clicks to onClick, which picks the screen by view id; a row
        // left out here opens nothing.
        view.findViewById(R.id.layout_total_assets).setOnClickListener(this);
        view.findViewById(R.id.layout_bill).setOnClickListener(this);
        view.findViewById(R.id.layout_examples).setOnClickListener(this);
        view.findViewById(R.id.layout_top_up).setOnClickListener(this);
        view.findViewById(R.id.layout_into).setOnClickListener(this);
        view.findViewById(R.id.layout_invoice).setOnClickListener(this);
        view.findViewById(R.id.layotut_clock_in_sign).setOnClickListener(this);
        view.findViewById(R.id.layout_help).setOnClickListener(this);
        view.findViewById(R.id.layout_invitation).setOnClickListener(this);
        view.findViewById(R.id.layout_data).setOnClickListener(this);
        cirImghead = (ImageView) view.findViewById(R.id.cir_imghead);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvPhone.setText(Constants.PHONE);
        // An empty display name shows a single space rather than nothing; equals is called on the
        // constant, so DISPLAYNAME must not be null.
        if (Constants.DISPLAYNAME.equals("")) {
            tvName.setText(" ");
        } else {
            tvName.setText(Constants.DISPLAYNAME);
        }
        // PIC_URL only decides whether a photo exists: empty shows the bundled my_head image,
        // otherwise the file at ALBUM_PATH plus the name saved under key mFileName in preferences
        // file mFileName is loaded.
        if (Constants.PIC_URL.equals("")) {
            cirImghead.setImageResource(R.mipmap.my_head);
        } else {
            // An absent key gives an empty name, so the load path is then ALBUM_PATH alone.
            SharedPreferences sharedPre2 = getActivity().getSharedPreferences("mFileName", Context.MODE_PRIVATE);
            String mFileName = sharedPre2.getString("mFileName", "");
            Log.e("initTopbar===", "图片地址==" + CommonUtils.ALBUM_PATH + mFileName);
            // Loaded with the application context, cached on disk in all forms and rounded with a
            // radius argument of 40; onResume passes 100 for the same image.
            Glide.with(MyApplication.instance).load(CommonUtils.ALBUM_PATH + mFileName).diskCacheStrategy(DiskCacheStrategy.ALL).transform((new GlideRoundTransform(getActivity(), 40))).into(cirImghead);
            Log.e("Constants.PIC_URL===", "Glide==" + Constants.PIC_URL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to this fragment and also on first show, after onViewCreated has
        // bound these views.
        tvPhone.setText(Constants.PHONE);
        if (Constants.DISPLAYNAME.equals("")) {
            tvName.setText(" ");
        } else {
            tvName.setText(Constants.DISPLAYNAME);
        }
        if (Constants.PIC_URL.equals("")) {
            cirImghead.setImageResource(R.mipmap.my_head);
        } else {
            SharedPreferences sharedPre2 = getActivity().getSharedPreferences("mFileName", Context.MODE_PRIVATE);
            String mFileName = sharedPre2.getString("mFileName", "");
            Log.e("onResume===", "mFileName==" + mFileName);
            Glide.with(MyApplication.instance).load(CommonUtils.ALBUM_PATH + mFileName).diskCacheStrategy(DiskCacheStrategy.ALL).transform((new GlideRoundTransform(getActivity(), 100))).into(cirImghead);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen chosen by view id; other ids do nothing. Most launch through
        // the host activity, the invitation row through the fragment's own startActivity.
        switch (v.getId()) {
            case R.id.layout_data:
                //设置-个人资料
                Intent ItSettingData = new Intent(getActivity(), SettingData.class);
                getActivity().startActivity(ItSettingData);
                break;
            case R.id.layout_total_assets:
                Intent itInformation = new Intent(getActivity(), SettingTotalAssets.class);
                getActivity().startActivity(itInformation);
                break;
            case R.id.layout_bill:
                Intent itBill = new Intent(getActivity(), SettingBill.class);
                getActivity().startActivity(itBill);
                break;
            case R.id.layout_examples:
                Intent itGiving = new Intent(getActivity(), GivingActivity.class);
                getActivity().startActivity(itGiving);
                break;
            case R.id.layout_into:
                Intent itinto = new Intent(getActivity(), IntoActivity.class);
                getActivity().startActivity(itinto);
                break;
            case R.id.layout_top_up:
                Intent itSettingMeal = new Intent(getActivity(), SettingMeal.class);
                getActivity().startActivity(itSettingMeal);
                break;
            // The invoice row opens SettingClock.
            case R.id.layout_invoice:
                Intent itClock = new Intent(getActivity(), SettingClock.class);
                getActivity().startActivity(itClock);
                break;
            case R.id.layotut_clock_in_sign:
                //设置-打卡签到
                Intent InSettingCard = new Intent(getActivity(), SettingCard.class);
                getActivity().startActivity(InSettingCard);
                break;
            case R.id.layout_invitation:
                Intent itCard = new Intent(getActivity(), InvitationActivity.class);
                startActivity(itCard);
                break;
            case R.id.layout_help:
                Intent ithelp = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(ithelp);
                break;
        }
    }
}
