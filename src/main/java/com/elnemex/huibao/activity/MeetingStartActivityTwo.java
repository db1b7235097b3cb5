/*
 * Drives the screen where a user builds a call participant grid and then starts a work call. Every
 * method shares the global list Constants.marrSortList. Indexes 0 and 1 back the two "add" tiles,
 * and real participants start at index 2. Adding, editing, deleting and clearing all change that
 * list in place and then refresh the grid adapter. The start button posts entries 2 and up to the
 * server and opens MeetingOperaActivity with the returned meeting id. onCreate must run initData
 * before any onResume, because onResume refreshes the adapter that initData creates.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.adapter.MeetingRightAwayAdapter;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the edit and clear popups and the clear button. Grid, touch and
 * start-button clicks use their own anonymous listeners.
 */
public class MeetingStartActivityTwo extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    /**
     * Participants passed in by the launching screen under "pdMeeting". They are copied into the
     * shared list once in initData.
     */
    private ArrayList<LocalContact> pdMeeting;
    private MeetingRightAwayAdapter adapter;
    /**
     * Holds the contacts most recently returned by a picker screen. It is replaced on each result
     * and never read by the grid.
     */
    private ArrayList<LocalContact> arrMember;
    private TextView tvNumber;
    private Button ibn_start;
    private LinearLayout lin_start;
    private View popPhone;// 点击九个中间12345678弹出编辑窗口
    private View popClearPhone;// 点击清除按钮弹出电话选择
    private PopupWindow PhonePopWindow;
    private PopupWindow ClearPhonePopWindow;
    private EditText ed_phone;
    private EditText ed_name;
    /**
     * Is true in normal mode and false in delete mode, where grid items show a delete mark. It is
     * passed to the adapter on each state change.
     */
    public boolean isSelect = true;
    private TextView tv_my;
    /**
     * The three account time values are parsed as integers here and as floats below. Only the
     * integer sum reaches the UI.
     */
    private int int_sys;
    private int int_give;
    private int int_my;
    private float f_sys;
    private float f_give;
    private float f_my;
    private TextView tv_time;
    /**
     * Dropdown shown under the top bar that displays the total available minutes in tv_time.
     */
    private View optionView;
    private PopupWindow selectPopupWindow;
    private LinearLayout lin_jiantou;
    private LinearLayout lin_tobar;
    /**
     * Its checked state chooses the "is_record" value ("1" or "0") sent when the call starts.
     */
    private CheckBox box_record;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingstart);
        initTopbar();
        initData();
        initTopbarTime();
    }

    /**
     * Posts the session to the account endpoint and shows the sum of the three time lengths in the
     * dropdown. For example, sys 30, give 10 and my 5 shows "45分钟". Non-zero status codes and HTTP
     * failures leave tv_time unchanged.
     */
    private void getTimeData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addFormDataPart("session", Constants.SESSION);
        //发送请求
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/account/myAccountInfomation", requestParams, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                // A status code of 0 means success. The payload is read from the "obj" object.
                if (statusCode == 0) {
                    try {
                        JSONObject obj1 = new JSONObject(s.toString());
                        Log.e("onSuccess=====", s + "");
                        JSONObject jsonObject = obj1.getJSONObject("obj");
                        String sys_time_length = jsonObject.getString("sys_time_length");
                        String give_time_length = jsonObject.getString("give_time_length");
                        String my_time_length = jsonObject.getString("my_time_length");
                        f_sys = Float.parseFloat(sys_time_length);
                        f_give = Float.parseFloat(give_time_length);
                        f_my = Float.parseFloat(my_time_length);
                        // Each length string is parsed twice. The int parse is the one used for
                        // the displayed total.
                        int_sys = Integer.parseInt(sys_time_length);
                        int_give = Integer.parseInt(give_time_length);
                        int_my = Integer.parseInt(my_time_length);
                        int int_time = int_sys + int_give + int_my;
                        tv_time.setText(int_time + "分钟");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Builds the time dropdown and starts the request that fills it. tv_time must exist before
     * getTimeData runs, because the success callback writes to it.
     */
    private void initTopbarTime() {
        optionView = getLayoutInflater().inflate(R.layout.option, null);
        lin_jiantou = (LinearLayout) findViewById(R.id.lin_jiantou_weeting_time);
        lin_tobar = (LinearLayout) findViewById(R.id.lin_tobar);
        tv_time = (TextView) optionView.findViewById(R.id.tv_time);
        // Focusable with outside touch enabled. The background drawable is set as well so that
        // touches outside dismiss the popup.
        selectPopupWindow = new PopupWindow(optionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        getTimeData();
        lin_jiantou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored under lin_tobar so the dropdown spans the width below the top bar.
                selectPopupWindow.showAsDropDown(lin_tobar);
            }
        });

    }


    /**
     * Configures the inherited top bar: a white background, grey title text, the title "工作通话", and
     * a left button that closes the screen.
     */
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "工作通话", "");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Log.e("haha", "onResume==marr11111===" + Constants.marrSortList.size());
        Log.e("haha", "onResume==marr11111=2222==" + Constants.marrSortList.toString());
    }

    /**
     * Runs after onCreate and again on each return to this screen. It rebinds tvNumber and
     * refreshes the grid so edits made elsewhere to the shared list appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        tvNumber = (TextView) findViewById(R.id.meeting_oper);
        if (Constants.marrSortList.size() - 2 == 0) {
            // With only the two placeholder tiles, size - 2 gives "0人".
            tvNumber.setText(Constants.marrSortList.size() - 2 + "人");
        } else {
            tvNumber.setText(Constants.marrSortList.size() - 1 + "人");
        }
        // The adapter was built over the shared list in initData, so this only redraws the list's
        // current contents.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends any passed-in participants to the shared list. It then wires the grid, the edit
     * popup, the clear popup, delete mode and the start button.
     */
    private void initData() {
        pdMeeting = this.getIntent().getParcelableArrayListExtra("pdMeeting");
        // A null or empty extra adds nothing. Entries are appended after whatever the shared list
        // already holds.
        if (pdMeeting != null && pdMeeting.size() > 0) {
            for (int i = 0; i < pdMeeting.size(); i++) {
                Constants.marrSortList.add(pdMeeting.get(i));
            }
        }
        lin_start = (LinearLayout)findViewById(R.id.lin_start);
        ibn_start = (Button) findViewById(R.id.meeting_start_ibn);
        gridView = (GridView) findViewById(R.id.meeting_start_gridview);
        tv_my = (TextView) findViewById(R.id.meeting_oper_txMe);
        tv_my.setText(Constants.DISPLAYNAME);//显示自己的名字
        arrMember = new ArrayList<LocalContact>();

        // The adapter gets the shared list itself, so later add, remove and set calls on
        // Constants.marrSortList show up after a notifyDataSetChanged.
        adapter = new MeetingRightAwayAdapter(Constants.marrSortList, this, isSelect, "0");
        gridView.setAdapter(adapter);

        popClearPhone = getLayoutInflater().inflate(R.layout.pop_clear_phone_list_date, null);
        // Full-screen focusable popup asking the user to confirm clearing all participants. The
        // same layout pattern backs the edit popup below.
        ClearPhonePopWindow = new PopupWindow(popClearPhone, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popClearPhone.findViewById(R.id.tv_cancel_clear).setOnClickListener(this);
        popClearPhone.findViewById(R.id.tv_determine_clear).setOnClickListener(this);
        popClearPhone.findViewById(R.id.rl_phone_dismiss_clear).setOnClickListener(this);

        findViewById(R.id.meeting_clear).setOnClickListener(this);

        popPhone = getLayoutInflater().inflate(R.layout.pop_phone_list_date, null);
        PhonePopWindow = new PopupWindow(popPhone, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popPhone.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popPhone.findViewById(R.id.tv_determine).setOnClickListener(this);
        popPhone.findViewById(R.id.rl_phone_dismiss).setOnClickListener(this);
        ed_phone = (EditText) popPhone.findViewById(R.id.ed_phone);
        ed_name = (EditText) popPhone.findViewById(R.id.ed_name);
        box_record = (CheckBox) findViewById(R.id.box_record);
        // Filters the name field through Edinpute.stringFilter as the user types.
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = ed_name.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                // setText runs only when filtering changed the text. The cursor is then put back
                // at the end so typing continues naturally.
                if (!editable.equals(str)) {
                    ed_name.setText(str);
                    ed_name.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private ImageView item_finish;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                item_finish = (ImageView) view.findViewById(R.id.item_finish);//编辑的枭叉
                // Position 0 opens the local contact picker with request code 189. The result is
                // handled in onActivityResult.
                if (position == 0) {
                    Intent intent = new Intent(MeetingStartActivityTwo.this, AddLocalContactActivity.class);
                    intent.putExtra("type", "1x1");
                    intent.putExtra("false", true);
                    startActivityForResult(intent, 189);
                    isSelect = true;
                } else if (position == 1) {
                    Intent intent = new Intent(MeetingStartActivityTwo.this, MeetingaddMember.class);
                    intent.putExtra("meetingType", "2x2");
                    startActivityForResult(intent, 103);
                    isSelect = true;
                } else {
                    View parent1 = findViewById(R.id.lin_start);
                    Log.e("  marrSortList======", "" + Constants.marrSortList);
                    // Fills the edit popup with the tapped participant. Setting ed_name also runs
                    // the name filter above.
                    ed_phone.setText(Constants.marrSortList.get(position).getContact_number());//点击的电话号码
                    ed_name.setText(Constants.marrSortList.get(position).getContact_name());//点击的名字
                    // The tapped position is saved to preferences so the edit popup's confirm
                    // button knows which entry to replace. It is saved before the branch, even
                    // when the entry is then deleted.
                    SharedPreferences sp = getSharedPreferences("marrSortList", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("marrSortList", position);
                    edit.commit();
                    // A visible delete mark means delete mode. The tap removes that participant
                    // instead of opening the editor.
                    if (item_finish.getVisibility() == View.VISIBLE) {
                        Constants.marrSortList.remove(position);
                        isSelect = false;
                        adapter.setItemState(MeetingStartActivityTwo.this, isSelect);
                    } else {
                        PhonePopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                    }
                }
            }
        });


        // A long press on any item enters delete mode. Starting the call is also blocked: the
        // start button stops taking clicks and turns grey.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            private ImageView item_delete;

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                isSelect = false;
                adapter.setItemState(MeetingStartActivityTwo.this, isSelect);
                ibn_start.setClickable(false);
                ibn_start.setBackgroundColor(getResources().getColor(R.color.pay_gray));
                return true;
            }
        });

        // Lifting a finger on the surrounding layout leaves delete mode and restores the start
        // button's click and drawable.
        lin_start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float buttom =gridView.getBottom();
                float top =gridView.getTop();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    float y = motionEvent.getY();
                    if (y> buttom||y<buttom){
                        isSelect = true;
                        adapter.setItemState(MeetingStartActivityTwo.this, isSelect);
                        ibn_start.setClickable(true);
                        ibn_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit));
                    }
                }
                // Returns true, so this layout consumes every touch it receives.
                return true;
            }
        });

        ibn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than two entries means at least one real participant beyond the two
                // placeholder tiles. Otherwise the user is asked to add people.
                if (Constants.marrSortList.size()>2) {
                    boolean checked = box_record.isChecked();
                    Log.e("checked======", "'" + checked);
                    if (checked) {
                        Log.e("checked===11111===", "'" + checked);
                        submit("1");
                    } else {
                        submit("0");
                    }
                }else{
                    Toast.makeText(MeetingStartActivityTwo.this, "请添加人员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends entries from index 2 onward as a JSON array of name/number objects, along with the
     * session, start_type "1" and the recording flag. On status 0 it stores the returned
     * meeting_id in Constants.Meeting_Id and opens MeetingOperaActivity.
     */
    private void submit(String is_record) {
        RequestParams requestParams = new RequestParams();
        requestParams.addFormDataPart("session", Constants.SESSION);
        JSONArray arraycontacts = new JSONArray();
        Log.e("haha","submit: "+Constants.marrSortList.size());
        // Starting at 2 skips the two add tiles. For example, a list of size 5 sends the entries
        // at 3 indexes: 2, 3 and 4.
        for (int i = 2; i < Constants.marrSortList.size(); i++) {
            JSONObject js = new JSONObject();
            try {
                js.put("name", Constants.marrSortList.get(i).getContact_name());
                js.put("number", Constants.marrSortList.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        requestParams.addFormDataPart("json", arraycontacts.toString());
        requestParams.addFormDataPart("start_type", "1");
        requestParams.addFormDataPart("is_record", is_record);
        // The recording choice is also saved under "is_record" in the "user" preferences, where
        // other screens can read it.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();
        MyOkHttpRequest.getOkHttpPost(this, "https://api.example:81/meeting/meetingStart", requestParams, new MyOkHttpRequest.OkHttpRequestCallBack() {
            public JSONObject obj1;
            JSONObject obj = null;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int statusCode) {
                Log.e("haha","onSuccess: "+statusCode);
                Log.e("haha","onSuccess: "+s);

                if (statusCode == 0) {
                    try {
                        obj = new JSONObject(s.toString());
                        // "obj" is read as a string and parsed again as a JSON object before the
                        // meeting id is taken from it. JSON errors are dropped silently and no
                        // navigation happens.
                        obj1 = new JSONObject(obj.getString("obj"));
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        turnToActivity(MeetingOperaActivity.class);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {
            }
        });
    }

    /**
     * Merges contacts returned by either picker into the shared list. It then removes duplicate
     * numbers and rebinds the adapter. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("arrMember====", "" + arrMember.size());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 189:
                    // Code 189 returns contacts under "addMember". Code 103 below uses
                    // "addMemberDialog". The handling is otherwise the same.
                    arrMember = data.getParcelableArrayListExtra("addMember");
                    Log.e("arrMember====", "" + arrMember.size());
                    for (int i = 0; i < arrMember.size(); i++) {
                        // The user's own number is dropped with a toast. The i-- makes the loop
                        // recheck the element that shifted into slot i.
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {//判断添加是不是自己
                            arrMember.remove(i);
                            i--;
                            Toast.makeText(MeetingStartActivityTwo.this, "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        if (arrMember != null && arrMember.size() > 0) {
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    // Pairwise duplicate scan from index 2 that keeps the first occurrence of each
                    // number. For example, [tile, tile, A:111, B:222, C:111] finds C at j=4
                    // matching A, shows "111不能重复添加" and removes C. The j-- then rechecks whatever
                    // shifted into j.
                    for (int i = 2; i < Constants.marrSortList.size(); i++) {
                        for (int j = i + 1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())) {
                                Toast.makeText(MeetingStartActivityTwo.this, Constants.marrSortList.get(j).getContact_number() + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                                j--;
                            }
                        }
                    }
                    Log.e("haha", "onActivityResult: "+Constants.marrSortList.size());
                    // Rebinds the adapter to the updated shared list with the current delete-mode
                    // flag.
                    adapter.setAdapter(MeetingStartActivityTwo.this, Constants.marrSortList, isSelect, "0");
                    tvNumber.setText(Constants.marrSortList.size() + "人");
                    break;
                case 103:
                    // Same flow as code 189, using the member picker's "addMemberDialog" extra.
                    arrMember = data.getParcelableArrayListExtra("addMemberDialog");
                    for (int i = 0; i < arrMember.size(); i++) {
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {//判断拨打是不是自己
                            arrMember.remove(i);
                            i--;
                            Toast.makeText(MeetingStartActivityTwo.this, "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        if (arrMember != null && arrMember.size() > 0) {
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    // Same first-occurrence dedupe by number as above, starting past the two
                    // tiles.
                    for (int i = 2; i < Constants.marrSortList.size(); i++) {
                        for (int j = i + 1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())) {
                                Toast.makeText(MeetingStartActivityTwo.this, Constants.marrSortList.get(j).getContact_number() + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                                j--;
                            }
                        }
                    }
                    Log.e("haha", "66onActivityResult: "+Constants.marrSortList.size());
                    adapter.setAdapter(MeetingStartActivityTwo.this, Constants.marrSortList, isSelect, "0");
                    tvNumber.setText(Constants.marrSortList.size() + "人");
                    break;
            }
        }

    }

    /**
     * Resets the shared list to just two placeholders so the next launch starts empty. The same
     * LocalContact instance fills both slots.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.marrSortList.clear();
        LocalContact localContact = new LocalContact();
        Constants.marrSortList.add(0, localContact);
        Constants.marrSortList.add(1, localContact);
        Log.e("haha", "onKeyDown: "+Constants.marrSortList.size());
    }
    /**
     * Handles the edit popup (outside tap, confirm, cancel) and the clear flow (open, outside tap,
     * cancel, confirm).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_phone_dismiss://点击编辑弹窗外界
                PhonePopWindow.dismiss();
                break;
            case R.id.tv_determine://编辑弹窗的确定按钮
                SharedPreferences sp = getSharedPreferences("marrSortList", Context.MODE_PRIVATE);
                // Reads the position saved by the last grid tap. It defaults to 0 if nothing was
                // saved.
                int marrSortListPosition = sp.getInt("marrSortList", 0);
                String phone = ed_phone.getText().toString().trim();
                String name = ed_name.getText().toString().trim();
                // An empty number or the user's own number is rejected with a toast and leaves the
                // popup open.
                if (phone.equals("")) {
                    Toast.makeText(MeetingStartActivityTwo.this, "拨打号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.equals(Constants.PHONE)) {
                    Toast.makeText(MeetingStartActivityTwo.this, "不能拨打本机", Toast.LENGTH_SHORT).show();
                } else {
                    // Copies the old entry's check, call, talk and selected-talk state into a new
                    // LocalContact with the edited name and number. The new contact replaces the
                    // old one at the same position, so only name and number change.
                    String check_state = Constants.marrSortList.get(marrSortListPosition).getCheck_state();
                    int call_status = Constants.marrSortList.get(marrSortListPosition).getCall_status();
                    int talk_status = Constants.marrSortList.get(marrSortListPosition).getTalk_status();
                    int selete_talk = Constants.marrSortList.get(marrSortListPosition).getSelete_talk();
                    LocalContact localcontact = new LocalContact();
                    localcontact.setCheck_state(check_state);
                    localcontact.setCall_status(call_status);
                    localcontact.setTalk_status(talk_status);
                    localcontact.setSelete_talk(selete_talk);
                    localcontact.setContact_name(name);
                    localcontact.setContact_number(phone);
                    Constants.marrSortList.set(marrSortListPosition, localcontact);
                    PhonePopWindow.dismiss();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_cancel://编辑弹窗取消按钮
                PhonePopWindow.dismiss();
                break;
            // Shows the clear-confirmation popup over the start layout.
            case R.id.meeting_clear://点击清除按钮
                View parent1 = findViewById(R.id.lin_start);
                ClearPhonePopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                break;
            case R.id.rl_phone_dismiss_clear://点击清除弹窗外界
                ClearPhonePopWindow.dismiss();
                break;
            case R.id.tv_cancel_clear://清除弹窗的取消按钮
                ClearPhonePopWindow.dismiss();
                break;
            case R.id.tv_determine_clear://清除弹窗的确定按钮
                // Confirming a clear rebuilds the two placeholder slots that indexes 0 and 1 rely
                // on, then resets the shown count to "0人".
                Constants.marrSortList.clear();
                LocalContact localContact = new LocalContact();
                Constants.marrSortList.add(0, localContact);
                Constants.marrSortList.add(1, localContact);
                adapter.notifyDataSetChanged();
                tvNumber.setText("0人");
                ClearPhonePopWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
