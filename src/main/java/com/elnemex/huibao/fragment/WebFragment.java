/*
 * Shows the fragment_web screen with a white top bar titled "工作" and two tappable rows: one opens
 * WebActivity, the other SettingCard. onViewCreated wires the row clicks first, then configures
 * the top bar, and both steps look up views through the root kept from onCreateView.
 */
package com.elnemex.huibao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.SettingCard;
import com.elnemex.huibao.activity.WebActivity;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class WebFragment extends BaseFragment{
    private View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
        initTopbar();
    }

    private void initTopbar() {
        // liwyTop and configTop are not declared in this class, so they come from BaseFragment;
        // configTop starts from getDefConfigTop and then has its colours overridden.
        liwyTop = (LiwyTop) view.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop(null, "工作", " ");
        // The left-click handler is empty, so tapping the bar's left side does nothing here.
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void init() {
        view.findViewById(R.id.relativeLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itInformation = new Intent(getActivity(), WebActivity.class);
                startActivity(itInformation);
            }
        });

        view.findViewById(R.id.rl_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent InSettingCard = new Intent(getActivity(), SettingCard.class);
                // This row starts its activity through the host activity, whereas the row above
                // calls the fragment's own startActivity.
                getActivity().startActivity(InSettingCard);
            }
        });
    }
}
