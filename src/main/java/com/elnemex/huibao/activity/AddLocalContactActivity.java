/*
 * Lets the user pick contacts from three fragments switched by tabs and returns the picks to the
 * caller. Each check or uncheck arrives as a broadcast with action ACTION_CHECK; the receiver adds
 * or removes a LocalContact in marray, resizes the one-row grid of picked members and refreshes
 * the confirm count. Confirm returns marray under "addMember" with RESULT_OK, and back closes with
 * no result list. initData has to run before the receiver is registered, because it sets context
 * and creates marray and the adapter that the receiver uses.
 */
package com.elnemex.huibao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.AddMemberAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.ContactFragment;
import com.elnemex.huibao.fragment.FriendFragment;
import com.elnemex.huibao.fragment.LocalContactFragment;

import java.util.ArrayList;

public class AddLocalContactActivity extends BaseActivity {

    private GridView grid_view;
    /**
     * Holds the contact most recently added by the receiver; a new object is built for each add,
     * so no two entries in marray are the same object.
     */
    private LocalContact local;
    /**
     * Picks made on this screen, in the order they were checked; it feeds the grid adapter and is
     * the list returned on confirm.
     */
    private ArrayList<LocalContact> marray;
    private AddMemberAdapter adapter;
    private TextView tv_localContact;
    private TextView tv_cloudContact;
    private TextView tv_meeting;
    private TextView tv_yes;
    private TextView tv_my_friend;
    private FragmentManager fm;
    private LocalContactFragment f1;
    private ContactFragment f2;
    private FriendFragment f3;
    /**
     * Replaced by a fresh transaction on each tab tap, because a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction transaction;
    private String type;
    private String wuliutype;
    private LinearLayout lin_horscroll;
    private boolean isSelsector;
    public View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact);
        initData();
        registerBoradcastReceiver();
    }

    private BroadcastReceiver mReceiver;
    /**
     * Action the receiver filters on; a sender must use this exact string for its broadcast to
     * reach this screen.
     */
    private String ACTION_CHECK = "选中的组员";

    private void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_CHECK);

        mReceiver = new BroadcastReceiver() {
            private String action;

            @Override
            public void onReceive(final Context context, Intent intent) {
                action = intent.getAction();
                // Reads the extras state, phone, name, check_state and position; state "0" adds a
                // contact, "1" removes one, and any other value changes nothing.
                if (ACTION_CHECK.equals(action)) {
                    String state = intent.getStringExtra("state");
                    // Spaces are stripped so that stored and incoming numbers compare in the same
                    // form, e.g. "12 34" is kept as "1234".
                    String numberStr = intent.getStringExtra("phone").replace(" ", "");
                    String name = intent.getStringExtra("name");
                    String ck_state = intent.getStringExtra("check_state");
                    String position = intent.getStringExtra("position");
                    if (state.equals("0")) {
                        local = new LocalContact();
                        local.setContact_name(name);
                        local.setContact_number(numberStr);
                        local.setCheck_state(ck_state);
                        marray.add(local);
                        Log.e("haha", "===33333===" + String.valueOf(marray));
                        // The count is this screen's picks plus the marrSortList size minus 2;
                        // e.g. 2 picks with 5 entries in marrSortList gives 2 + 3 = 5.
                        tv_yes.setText("确定(" + (marray.size() + (Constants.marrSortList.size() - 2)) + ")");
                        setGridView(marray);
                    } else if (state.equals("1")) {
                        // Looks for entries whose number matches the unchecked one, drops each one
                        // found and rebinds the adapter with the shorter list.
                        for (int i = 0; i < marray.size(); i++) {
                            if (marray.get(i).getContact_number().equals(numberStr)) {
                                marray.remove(i);
                                Log.e("haha", "666onReceive: " + String.valueOf(marray));
                                tv_yes.setText("确定(" + (marray.size() + (Constants.marrSortList.size() - 2)) + ")");

                                adapter.setAdapter(context, marray);
                            }
                        }
                    }
                }
            }
        };
        // Uses the context field that initData sets to this activity; the matching unregister
        // happens in onDestroy.
        context.registerReceiver(mReceiver, myIntentFilter);
    }

    //动态设置gridview宽度
    private void setGridView(ArrayList<LocalContact> m) {
        // With no picks, the grid keeps its current size and adapter data.
        if (marray.size() != 0) {


            int size = marray.size(); // 元素的个数
            int length = 55; // 每个Item的宽度

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density; // 屏幕密度缩放密度

            // Each item takes length dp plus 4 dp, converted to pixels by density; e.g. 3 items at
            // density 2.0 give 3 * 59 * 2 = 354 px of width and 55 * 2 = 110 px per column.
            int gridviewWidth = (int) (size * (length + 4) * density);
            int itemWidth = (int) (length * density);

            // An explicit pixel width, together with no stretching and one column per item, lays
            // all picks out in a single row.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    gridviewWidth, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
            grid_view.setLayoutParams(params);
            grid_view.setColumnWidth(itemWidth);
            grid_view.setHorizontalSpacing(1); // 间距
            grid_view.setStretchMode(GridView.NO_STRETCH);
            grid_view.setNumColumns(size); // 设置数目依赖于元素的size
            adapter.setAdapter(context, m);
        }
    }

    /**
     * Reads the launch extras, binds views and click handlers, creates marray and the adapter, and
     * shows the local-contact fragment first. isSelsector comes from a boolean extra whose key is
     * "false", defaults to false, and is passed to the fragments through setChangeData.
     */
    private void initData() {
        context = this;
        type = getIntent().getStringExtra("type");
        wuliutype = getIntent().getStringExtra("wuliutype");
        isSelsector = getIntent().getBooleanExtra("false", false);
        Log.e("exp", "initData: 33333" + isSelsector);
        grid_view = (GridView) findViewById(R.id.contacts_local_grid);
        marray = new ArrayList<LocalContact>();
        adapter = new AddMemberAdapter(context);
        grid_view.setAdapter(adapter);
        tv_localContact = (TextView) findViewById(R.id.tv_localContact);
        tv_cloudContact = (TextView) findViewById(R.id.tv_cloudContact);
        tv_my_friend = (TextView) findViewById(R.id.tv_my_friend);
        tv_meeting = (TextView) findViewById(R.id.tv_meeting);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        lin_horscroll = (LinearLayout) findViewById(R.id.lin_horscroll);
        tv_localContact.setOnClickListener(lin_click);
        tv_cloudContact.setOnClickListener(lin_click);
        tv_my_friend.setOnClickListener(lin_click);
        tv_meeting.setOnClickListener(lin_click);
        tv_yes.setOnClickListener(lin_click);
        findViewById(R.id.img_back).setOnClickListener(lin_click);
        f1 = new LocalContactFragment();
        f2 = new ContactFragment();
        f3 = new FriendFragment();
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_contact, f1).commit();
        f1.setChangeData(isSelsector);
        // Starting count with no picks yet: the marrSortList size minus 2, e.g. 5 entries give 3.
        tv_yes.setText("确定(" + (Constants.marrSortList.size() - 2) + ")");
    }


    /**
     * One listener serves confirm, back and the three tabs, chosen by view id.
     */
    View.OnClickListener lin_click = new View.OnClickListener() {

        public void onClick(View v) {

            Intent intent = new Intent();
            switch (v.getId()) {
                // Returns the picked list to the caller before closing;
                // putParcelableArrayListExtra requires LocalContact to be Parcelable.
                case R.id.tv_yes:
                    intent.putParcelableArrayListExtra("addMember", marray);
                    Log.e("arrMember=1111===", "" + marray.size());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_localContact:
                    transaction = fm.beginTransaction();
                    tv_localContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.left_blue));
                    tv_localContact.setTextColor(getResources().getColor(R.color.white));
                    tv_cloudContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.right_white));
                    tv_cloudContact.setTextColor(getResources().getColor(R.color.login_logo_text));
                    tv_my_friend.setBackgroundDrawable(getResources().getDrawable(R.mipmap.right_white));
                    tv_my_friend.setTextColor(getResources().getColor(R.color.login_logo_text));
                    // isPhone is true when the local tab is not the current one, so tapping the
                    // tab already shown only restyles the tabs and swaps no fragment. Afterwards
                    // the flags are reset so only the chosen tab's flag is false.
                    if (isPhone) {
                        if (f1.isAdded()) {
                            transaction.hide(f2).hide(f3).show(f1).commit();

                            f1.setChangeData(isSelsector);
                        } else {
                            Log.e("f1====", "f1====");
                            transaction.hide(f2).hide(f3).add(R.id.fragment_contact, f1).commit();
                        }
                    }
                    isPhone = false;
                    isEnterprise = true;
                    isFriend = true;
                    break;
                case R.id.tv_cloudContact:
                    transaction = fm.beginTransaction();
                    tv_cloudContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.right_blue));
                    tv_cloudContact.setTextColor(getResources().getColor(R.color.white));
                    tv_localContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.left_white));
                    tv_localContact.setTextColor(getResources().getColor(R.color.login_logo_text));
                    tv_my_friend.setBackgroundDrawable(getResources().getDrawable(R.mipmap.right_white));
                    tv_my_friend.setTextColor(getResources().getColor(R.color.login_logo_text));
                    if (isEnterprise) {
                        // A fragment is added to the container on its first visit and afterwards
                        // only shown or hidden, so its instance and views survive tab switches.
                        if (f2.isAdded()) {
                            transaction.hide(f1).hide(f3).show(f2).commit();
                            f2.setChangeData(isSelsector);
                        } else {
                            Log.e("f2====", "f2====");
                            transaction.hide(f1).hide(f3).add(R.id.fragment_contact, f2).show(f2).commit();
                            f2.setChangeData(isSelsector);
                        }
                    }
                    isPhone = true;
                    isEnterprise = false;
                    isFriend = true;
                    break;
                case R.id.tv_my_friend:
                    transaction = fm.beginTransaction();
                    tv_cloudContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.left_white));
                    tv_cloudContact.setTextColor(getResources().getColor(R.color.login_logo_text));
                    tv_localContact.setBackgroundDrawable(getResources().getDrawable(R.mipmap.left_white));
                    tv_localContact.setTextColor(getResources().getColor(R.color.login_logo_text));
                    tv_my_friend.setBackgroundDrawable(getResources().getDrawable(R.mipmap.right_blue));
                    tv_my_friend.setTextColor(getResources().getColor(R.color.white));
                    if (isFriend) {
                        if (f3.isAdded()) {
                            transaction.hide(f1).hide(f2).show(f3).commit();
                        } else {
                            transaction.hide(f1).hide(f2).add(R.id.fragment_contact, f3).show(f3).commit();
                        }
                    }
                    isPhone = true;
                    isEnterprise = true;
                    isFriend = false;
                    break;

            }

        }
    };

    /**
     * Tab flags where true means that tab is not the current one. They all start true even though
     * f1 is shown first, so the first tap on the local tab still runs a show transaction.
     */
    private boolean isPhone = true;
    private boolean isEnterprise = true;
    private boolean isFriend = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so broadcasts stop updating this
        // activity's views once it is gone.
        unregisterReceiver(mReceiver);

    }
}
