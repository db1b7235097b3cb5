/*
 * Shows a friends screen whose body is a child CloudLetterNewDateFragment placed in the container
 * view, with a top bar and one add-friend entry. onCreateView keeps the layout in view, then
 * onViewCreated styles the top bar and init wires the click and adds the child only when the
 * container is empty.
 */
package com.elnemex.huibao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.AllFriendsAgainActivity;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class ConstantNewFragmentThree extends BaseFragment {
    private View view;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newcontact_three, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopbar();
        init();
    }

    private void init() {
        view.findViewById(R.id.lin_tianjian).setOnClickListener(btn_click);
        // The child manager ties the embedded fragment to this one, so it is restored along with
        // it.
        FragmentManager fm = getChildFragmentManager();
        //视图重建或恢复时列表已在，不再重复添加
        if (fm.findFragmentById(R.id.container) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        CloudLetterNewDateFragment mFragment1 = new CloudLetterNewDateFragment();
        ft.add(R.id.container, mFragment1);
        ft.commit();
    }

    /**
     * Handles only the add-friend row, opening AllFriendsAgainActivity; other ids do nothing.
     */
    View.OnClickListener btn_click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lin_tianjian://添加好友
                    Intent intentFriends = new Intent(getContext(), AllFriendsAgainActivity.class);
                    getContext().startActivity(intentFriends);
                    break;

            }
        }
    };

    /**
     * Same top bar styling as the list screen: white background, grey title 好友.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) view.findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop(null, "好友", "");
    }

}
