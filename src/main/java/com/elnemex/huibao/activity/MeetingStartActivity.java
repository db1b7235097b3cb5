/*
 * Sets up a multi-party call. The user gathers contacts into the shared static list
 * Constants.marrSortList, whose first two entries are blank placeholders that the grid shows as
 * add cells. Contacts arrive from the intent, from two picker screens through onActivityResult, or
 * by editing an entry in a phone pop-up, and the picker paths drop the user's own number and
 * duplicates. Long-pressing the grid enters a delete mode that a finger lift on the background
 * ends. Starting opens an option pop-up that also shows the remaining call time; the chosen
 * recording flag is posted with the contact list, and the returned meeting id is stored in
 * Constants before moving on.
 */
package com.elnemex.huibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class MeetingStartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True means normal mode and false means delete mode; it is handed to the adapter so the cells
     * show or hide their delete icons.
     */
    public boolean isSelect = true;
    private Button ibn_start;
    private EditText ed_phone;
    private EditText ed_name;
    private TextView tvNumber;
    private TextView tv_my;
    private GridView gridView;

    private TextView tv_time;
    private ArrayList<LocalContact> arrMember;
    private ArrayList<LocalContact> pdMeeting;
    private MeetingRightAwayAdapter adapter;
    private LinearLayout lin_start;
    private TextView tv;
    private PopupWindow PhonePopWindow;
    private PopupWindow selectPopupWindow;
    private LinearLayout lin_jiantou;
    private View popPhone;
    private View optionView;
    /**
     * The three balances from the account reply, each kept as both int and float; only the sum of
     * the int values is shown.
     */
    private int int_my;
    private int int_give;
    private float f_my;
    private float f_give;
    private int int_sys;
    private float f_sys;
    private CheckBox box_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingstart);
        initTopbar();
        initData();
    }

    /*
     *用来获取可通话时长
     */
    private void getTimeData() {
        // Only the session is sent; the reply's obj holds sys_time_length, give_time_length and
        // my_time_length as strings.
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/account/myAccountInfomation", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {

                if (status == 0) {

                    try {
                        JSONObject obj1 = new JSONObject(s.toString());
                        Log.e("onSuccess=====", "" + s);

                        JSONObject obj2 = obj1.getJSONObject("obj");

                        String sys_time_length = obj2.getString("sys_time_length");
                        String give_time_length = obj2.getString("give_time_length");
                        String my_time_length = obj2.getString("my_time_length");
                        f_sys = Float.parseFloat(sys_time_length);
                        f_give = Float.parseFloat(give_time_length);
                        f_my = Float.parseFloat(my_time_length);
                        int_sys = Integer.parseInt(sys_time_length);
                        int_give = Integer.parseInt(give_time_length);
                        int_my = Integer.parseInt(my_time_length);
                        // The three int balances are added for the label, e.g. 30, 10 and 20 give
                        // a text of 60 followed by the minutes unit.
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

    private void initData() {
        // 获取传过来的联系人
        pdMeeting = getIntent().getParcelableArrayListExtra("pdMeeting");
        // Contacts passed in the intent are appended to the end of the shared list, after whatever
        // entries it already holds.
        if (pdMeeting != null && pdMeeting.size() > 0) {
                for (int i = 0; i < pdMeeting.size(); i++) {
                    Constants.marrSortList.add(pdMeeting.get(i));
                }
        }
        optionView = getLayoutInflater().inflate(R.layout.option, null);
        // tv_time is looked up in the pop-up's own view because the time label lives in the option
        // layout, not the activity layout; it must be bound before getTimeData so the reply has
        // somewhere to write.
        selectPopupWindow = new PopupWindow(optionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tv_time = (TextView) optionView.findViewById(R.id.tv_time);

        lin_jiantou = (LinearLayout) findViewById(R.id.lin_jiantou_weeting_time);
        getTimeData();
        lin_jiantou.setOnClickListener(this);
        tv_my = (TextView) findViewById(R.id.meeting_oper_txMe);
        tv_my.setText(Constants.DISPLAYNAME);
        lin_start = (LinearLayout) findViewById(R.id.lin_start);
        ibn_start = (Button) findViewById(R.id.meeting_start_ibn);
        gridView = (GridView) findViewById(R.id.meeting_start_gridview);
        tv = (TextView) findViewById(R.id.meeting_oper_txMe);
        box_record = (CheckBox) findViewById(R.id.box_record);
        arrMember = new ArrayList<>();
        // The adapter is given the shared list itself, so later edits to Constants.marrSortList
        // appear after notifyDataSetChanged.
        adapter = new MeetingRightAwayAdapter(Constants.marrSortList, context, isSelect, "0");
        gridView.setAdapter(adapter);

        //初始化popWindow
        popPhone = getLayoutInflater().inflate(R.layout.pop_phone_list_date, null);
        // Full-screen focusable pop-up for editing one contact; its cancel, confirm and backdrop
        // clicks go to this activity's onClick.
        PhonePopWindow = new PopupWindow(popPhone, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popPhone.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popPhone.findViewById(R.id.tv_determine).setOnClickListener(this);
        popPhone.findViewById(R.id.rl_phone_dismiss).setOnClickListener(this);
        //手动输入的手机号
        ed_phone = (EditText) popPhone.findViewById(R.id.ed_phone);
        //手动输入的名字
        ed_name = (EditText) popPhone.findViewById(R.id.ed_name);
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If the filter changes the typed name, the cleaned text is written back and the
                // cursor moved to its end; that setText fires this watcher again, which leaves the
                // text alone when the filter no longer changes it.
                String editable = ed_name.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    ed_name.setText(str);
                    //设置新的光标所在位置
                    ed_name.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private ImageView item_finish;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                item_finish = (ImageView) view.findViewById(R.id.item_finish);
                // Positions 0 and 1 are the placeholder cells: 0 opens the local contact picker
                // with request 189 and 1 opens the member picker with 103, and the picked contacts
                // come back through onActivityResult.
                if (position == 0) {
                    Intent intent1 = new Intent(context, AddLocalContactActivity.class);
                    intent1.putExtra("type", "1x1");
                    intent1.putExtra("false", true);
                    startActivityForResult(intent1, 189);
                    isSelect = true;
                } else if (position == 1) {
                    Intent intent2 = new Intent(context, MeetingaddMember.class);
                    intent2.putExtra("meetingType", "2x2");
                    startActivityForResult(intent2, 103);
                    isSelect = true;
                } else {
                    // Any other position is a real contact; its number and name prefill the edit
                    // pop-up whether or not delete mode is on.
                    View parent1 = findViewById(R.id.lin_start);
                    Log.e("  marrSortList======", "" + Constants.marrSortList);

                    ed_phone.setText(Constants.marrSortList.get(position).getContact_number());
                    ed_name.setText(Constants.marrSortList.get(position).getContact_name());
                    // The tapped position is stored under the key marrSortList, which the confirm
                    // branch of onClick reads back to know which entry to replace.
                    editor.putInt("marrSortList", position);
                    editor.commit();
                    //处于删除模式时删除该成员
                    if (item_finish.getVisibility() == View.VISIBLE) {
                        // Delete mode is detected from the cell's delete icon being visible rather
                        // than from isSelect; removing shifts later contacts down one place, and
                        // the adapter is told to stay in delete mode.
                        Constants.marrSortList.remove(position);
                        isSelect = false;
                        adapter.setItemState(context, isSelect);
                    } else {
                        //这个是点击手动添加所弹出的pop
                        PhonePopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                    }
                }
            }
        });

        //长按进入删除模式
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            private ImageView item_delete;

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press on any cell enters delete mode and greys out and disables the start
                // button until a background tap turns it back on; returning true consumes the
                // press so no click follows it.
                isSelect = false;
                adapter.setItemState(context, isSelect);
                ibn_start.setClickable(false);
                ibn_start.setBackgroundColor(getResources().getColor(R.color.pay_gray));
                return true;
            }
        });

        /**
         * 触摸空白区域退出删除模式
         *
         */
        lin_start.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float bottom = gridView.getBottom();
                float top = gridView.getTop();
                // Only the finger lift restores normal mode and re-enables the start button with
                // its normal background.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float y = motionEvent.getY();
                    if (y > bottom || y < bottom) {
                        isSelect = true;
                        adapter.setItemState(context, isSelect);
                        ibn_start.setClickable(true);
                        ibn_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit));
                    }
                }
                // Every touch on lin_start is consumed, not only the lift.
                return true;
            }
        });

        //开始会议
        ibn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // More than two entries means at least one real contact besides the two
                // placeholders, e.g. [blank, blank, A] has size 3 and opens the option pop-up,
                // while [blank, blank] only shows the add-people toast.
                if (Constants.marrSortList.size() > 2) {
                    boolean checked = box_record.isChecked();
                    Log.e("checked===1111===", "=====111111====" + checked);
                    View parent = findViewById(R.id.lin_start);
                    selectPopupWindow.showAtLocation(parent, Gravity.TOP, -1, -1);

                } else {
                    Toast.makeText(context, "请添加人员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提交
     */
    private void submit(String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONArray arraycontacts = new JSONArray();
        Log.e("haha", "submit: " + Constants.marrSortList.size());
        // Starting at index 2 skips the placeholders, so [blank, blank, A, B] sends a JSON array
        // of two objects with name and number for A and B.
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
        params.addFormDataPart("json", arraycontacts.toString());
        params.addFormDataPart("start_type", "1");
        params.addFormDataPart("is_record", is_record);
        // The chosen flag is also saved under is_record in the user preferences, before the
        // request is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_record", is_record);
        editor.commit();
        MyOkHttpRequest.getOkHttpPost(context, "https://hb.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {

            JSONObject obj = null;
            public JSONObject obj1;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);
                if (status == 0) {
                    try {
                        // The reply's obj is read as a string and parsed a second time to reach
                        // meeting_id.
                        obj = new JSONObject(s.toString());

                        obj1 = new JSONObject(obj.getString("obj"));
                        // The id goes into a global so the next screen and the note dialog, which
                        // posts it as meeting_id, can use it.
                        Constants.Meeting_Id = obj1.getString("meeting_id");

                        //跳转到下一个页面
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

    @Override
    protected void onResume() {
        super.onResume();
        tvNumber = (TextView) findViewById(R.id.meeting_oper);
        // If entry 0 holds a real number the list has no placeholders at its front, so two blank
        // entries are inserted there; both slots refer to the same LocalContact object.
        if (Constants.marrSortList.get(0).getContact_number() != null) {
            // 补回两个占位对象
            Log.e("haha", "onResume==marr11111===" + Constants.marrSortList.size());
            LocalContact localContact = new LocalContact();
            Constants.marrSortList.add(0, localContact);
            Constants.marrSortList.add(1, localContact);
        }

        // The count leaves out the two placeholders, e.g. a list of size 5 shows 3 people.
        tvNumber.setText((Constants.marrSortList.size() - 2) + "人");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("arrMember====", "" + arrMember.size());
        switch (requestCode) {
            case 189:
                if (resultCode == RESULT_OK) {
                    arrMember = data.getParcelableArrayListExtra("addMember");
                    Log.e("arrMember====", "" + arrMember.size());
                    // When an entry has the user's own number it is removed and i is stepped back,
                    // so the entry that shifted into index i is checked next, e.g. [own, A]
                    // removes own and then checks A at index 0.
                    for (int i = 0; i < arrMember.size(); i++) {
                        // 判断是否本机号码
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(context, "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember != null && arrMember.size() > 0) {
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    //去重
                    for (int i = 2; i < Constants.marrSortList.size(); i++) {
                        for (int j = i + 1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())) {
                                Toast.makeText(context, Constants.marrSortList.get(j).getContact_number() + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                            }
                        }
                    }
                    Log.e("haha", "onActivityResult: " + Constants.marrSortList.size());
                    // The adapter is reloaded with the merged list in its current mode.
                    adapter.setAdapter(context, Constants.marrSortList, isSelect, "0");
                    // onActivityResult runs before onResume, which rewrites this label with the
                    // placeholders left out.
                    tvNumber.setText(Constants.marrSortList.size() + "人");
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    // Same handling as request 189, except that the contacts arrive under the
                    // addMemberDialog extra.
                    arrMember = data.getParcelableArrayListExtra("addMemberDialog");
                    for (int i = 0; i < arrMember.size(); i++) {
                        // 判断是否本机号码
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(context, "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember != null && arrMember.size() > 0) {
                            Constants.marrSortList.add(arrMember.get(i));
                        }
                    }
                    //去重
                    for (int i = 2; i < Constants.marrSortList.size(); i++) {
                        for (int j = i + 1; j < Constants.marrSortList.size(); j++) {
                            if (Constants.marrSortList.get(i).getContact_number().equals(Constants.marrSortList.get(j).getContact_number())) {
                                Toast.makeText(context, Constants.marrSortList.get(j).getContact_number() + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                            }
                        }
                    }
                    Log.e("haha", "66onActivityResult: " + Constants.marrSortList.size());
                    adapter.setAdapter(context, Constants.marrSortList, isSelect, "0");
                    tvNumber.setText(Constants.marrSortList.size() + "人");
                }
                break;
            default:
                break;
        }
    }

    // TopBar
    private void initTopbar() {
        // Top bar with a white background, grey title text and the multi-party call title; its
        // left button only closes the screen.
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "多人通话", "");

        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 点击退出时销毁所占数据
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets the shared list to just the two placeholders before finishing, so the next
        // visit starts empty; the key event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constants.marrSortList.clear();
            LocalContact localContact = new LocalContact();
            Constants.marrSortList.add(0, localContact);
            Constants.marrSortList.add(1, localContact);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction performs the same reset, so the list is left with its two placeholders
        // however the screen closes.
        Constants.marrSortList.clear();

        LocalContact localContact = new LocalContact();
        Constants.marrSortList.add(0, localContact);
        Constants.marrSortList.add(1, localContact);
        Log.e("haha", "onKeyDown: " + Constants.marrSortList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击弹窗取消按钮
            case R.id.tv_cancel:
                PhonePopWindow.dismiss();
                break;
            //点击弹窗确定按钮
            case R.id.tv_determine:
                // Falls back to 0, the first placeholder slot, when no position has been stored.
                int marrSortListPosition = sharedPreferences.getInt("marrSortList", 0);
                //获取手动输入手机框里面的电话
                String phone = ed_phone.getText().toString().trim();
                String name = ed_name.getText().toString().trim();
                // An empty trimmed number, or the user's own number, only shows a toast and keeps
                // the pop-up open.
                if (phone.equals("")) {
                    Toast.makeText(context, "拨打号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //手动添加号码不能拨打本机
                    if (phone.equals(Constants.PHONE)) {
                        Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
                    } else {
                        // A fresh contact copies the check, call, talk and selete states of the
                        // entry being edited and takes the typed name and number; set replaces it
                        // in place, so the list size and order stay the same.
                        String check_state = Constants.marrSortList.get(marrSortListPosition).getCheck_state();
                        int call_status = Constants.marrSortList.get(marrSortListPosition).getCall_status();
                        int talk_status = Constants.marrSortList.get(marrSortListPosition).getTalk_status();
                        int selete_talk = Constants.marrSortList.get(marrSortListPosition).getSelete_talk();
                        LocalContact localContact = new LocalContact();
                        localContact.setCheck_state(check_state);
                        localContact.setCall_status(call_status);
                        localContact.setTalk_status(talk_status);
                        localContact.setSelete_talk(selete_talk);
                        localContact.setContact_name(name);
                        localContact.setContact_number(phone);
                        Constants.marrSortList.set(marrSortListPosition, localContact);
                        PhonePopWindow.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // 无录音
            case R.id.tv_no_recording:
                // The two recording choices call submit with 0 for no recording and 1 for
                // recording.
                submit("0");
                break;
            // 有录音
            case R.id.tv_recording:
                submit("1");
                break;
            // 点击弹窗外区域消失
            case R.id.rl_phone_dismiss:
                PhonePopWindow.dismiss();
                break;
            case R.id.lin_jiantou_weeting_time:
                Log.e("haha", "onKey======Down: " + Constants.marrSortList.size());

                View parent = findViewById(R.id.lin_start);

                // The arrow row opens the same option pop-up as the start button, without the
                // start button's member-count check.
                selectPopupWindow.showAtLocation(parent, Gravity.TOP, -1, -1);

                break;
            default:
                break;
        }
    }
}
