/*
 * Offers a choice of contact source for a meeting. It hides the add-friend and current-friend
 * rows, and opens the company or local contact list when one of the other two rows is tapped,
 * forwarding the selection flag.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;

public class MeetingContactActivity extends BaseActivity {
    private LinearLayout lin_qiyecontact,lin_newcontact,lin_now_friend,lin_addfriend;
    private boolean isSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        initData();
    }

    private void initData() {

        // The selection flag travels under the key "false" with a default of false. It is passed
        // on under the same key, so the next screen reads it the same way.
        isSelect=getIntent().getBooleanExtra("false",false);

        lin_addfriend= (LinearLayout) findViewById(R.id.lin_addfriend);
        lin_now_friend= (LinearLayout) findViewById(R.id.lin_now_friend);
        lin_qiyecontact= (LinearLayout) findViewById(R.id.lin_qiyecontact);
        lin_newcontact= (LinearLayout) findViewById(R.id.lin_newcontact);

        // INVISIBLE hides these rows but keeps their space in the layout, unlike GONE.
        lin_addfriend.setVisibility(View.INVISIBLE);
        lin_now_friend.setVisibility(View.INVISIBLE);

        lin_qiyecontact.setOnClickListener(btn_click);
        lin_newcontact.setOnClickListener(btn_click);

    }

    View.OnClickListener btn_click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.lin_qiyecontact:
                    Intent intent=new Intent(context,CompanyContactActivity.class);
                    intent.putExtra("false",isSelect);
                    startActivity(intent);
                    break;
                case R.id.lin_newcontact:
                    Intent intent1=new Intent(context,LocalContactActivity.class);
                    intent1.putExtra("false",isSelect);
                    startActivity(intent1);
                    break;
            }
        }
    };
}
