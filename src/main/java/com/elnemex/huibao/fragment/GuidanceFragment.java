/*
 * Shows one page of a three-page introduction, chosen by the position given through setPosition
 * before the view is created. The last page shows a button that stores a "Guidance" flag in shared
 * preferences, opens LoginActivity and finishes the host activity.
 */
package com.elnemex.huibao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.LoginActivity;
import com.elnemex.huibao.base.BaseFragment;

public class GuidanceFragment extends BaseFragment {

    private View view;
    /**
     * Page images indexed by position, so valid positions are 0 to 2.
     */
    public int[] resIdList = {R.drawable.brochure1, R.drawable.brochure2, R.drawable.brochure3};
    /**
     * Defaults to 0; setPosition must be called before onCreateView or the first image is shown.
     */
    private int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.content_guide_imageview, null);
        ImageView iv_guidance = (ImageView) view.findViewById(R.id.iv_guidance);
        Button btn = (Button) view.findViewById(R.id.btn);
        btn.setVisibility(View.GONE);
        Log.e("position=====", "onCreateView[====" + position);
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        iv_guidance.setBackgroundResource(resIdList[position]);
        if (position == 2) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes the flag synchronously, so it is stored before the activity is
                    // finished.
                    SharedPreferences sp = getActivity().getSharedPreferences("Guidance", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("Guidance", "Guidance");
                    edit.commit();
                    Intent itLogin=new Intent(getActivity(), LoginActivity.class);
                    startActivity(itLogin);
                    // Finishing the guide activity keeps Back from returning to it after login
                    // opens.
                    getActivity().finish();
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setPosition(int position) {
        this.position = position;
    }
}
