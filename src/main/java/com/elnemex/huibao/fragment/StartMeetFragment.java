/*
 * Builds the quick-meeting screen: a grid of participants backed by the shared static list
 * Constants.marrSortList, whose first two slots are placeholder tiles, plus popups for editing one
 * entry, clearing the list and showing the account's minutes. Contacts come from the launching
 * intent in initData and from two picker activities through onActivityResult, which drops the
 * device's own number and repeated numbers before rebinding the adapter. Tapping a tile edits it,
 * long-pressing switches the adapter to delete mode, and touching the surrounding layout switches
 * back. The start button posts every entry from index 2 onward, stores the returned meeting id in
 * Constants and opens the meeting screen.
 */
package com.elnemex.huibao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.elnemex.huibao.activity.AddLocalContactActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingaddMember;
import com.elnemex.huibao.adapter.MeetingRightAwayAdapter;
import com.elnemex.huibao.base.BaseFragment;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.utils.Edinpute;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartMeetFragment extends BaseFragment implements View.OnClickListener {
    private MeetingRightAwayAdapter adapter;
    private LinearLayout lin_start;
    private GridView gridView;
    /**
     * True is the normal mode; false is the delete mode entered by a long press, in which tapping
     * a tile whose delete badge is visible removes it. The value reaches the adapter through
     * setItemState and setAdapter.
     */
    public boolean isSelect = true;
    private TextView tvNumber, tv_my, tv_time, tv_time1;
    private LinearLayout lin_lin, lin_jiantou;
    private CheckBox box_record;
    /**
     * Created empty in initData so that the size log at the top of onActivityResult has a list
     * before any picker result arrives; each result then replaces it.
     */
    private ArrayList<LocalContact> arrMember;

    private Button ibn_start;
    private PopupWindow PhonePopWindow, ClearPhonePopWindow,selectPopupWindow;
    private View popPhone, popClearPhone, rootView, loginwindow;
    private EditText ed_phone, ed_name;
    /**
     * Contacts passed in by the launching activity under the "pdMeeting" extra, appended to the
     * shared list once in initData.
     */
    private ArrayList<LocalContact> pdMeeting;
    private Context context;
    /**
     * The three time buckets from the account-info response; only their integer sum is displayed,
     * in the dropdown popup.
     */
    private int int_sys, int_give, int_my;
    private float f_sys, f_give, f_my;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initTopbar, initData, onResume and the click handlers all look
        // up views through it rather than through getView().
        rootView = inflater.inflate(R.layout.activity_meetingstart_two, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before initTopbar, whose getTimeData call passes this context to the HTTP
        // helper.
        context = view.getContext();
        initTopbar();
        initData();

    }


    private void initTopbar() {
        // The dropdown content is inflated separately from the page; tv_time lives in it, not in
        // rootView.
        loginwindow = getActivity().getLayoutInflater().inflate(R.layout.option, null);
        lin_jiantou = (LinearLayout) rootView.findViewById(R.id.lin_jiantou);
        lin_lin = (LinearLayout) rootView.findViewById(R.id.lin_lin);
        tv_time = (TextView) loginwindow.findViewById(R.id.tv_time);

        // The final true makes the popup focusable, so it takes key and touch input while shown.
        selectPopupWindow = new PopupWindow(loginwindow,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The request is asynchronous, so the popup can be opened before tv_time has been filled
        // in.
        getTimeData();

        lin_jiantou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopupWindow.showAsDropDown(lin_lin);

            }
        });
    }

    private void getTimeData() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/account/myAccountInfomation", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s, int status) {
                // Only status 0 is handled; any other status, and any HTTP failure, leaves tv_time
                // as the layout defines it.
                if (status == 0) {
                    JSONObject obj1;
                    try {
                        obj1 = new JSONObject(s.toString());
                        Log.e("onSuccess=====", "" + s);
                        JSONObject obj = obj1.getJSONObject("obj");
                        String sys_time_length = obj.getString("sys_time_length");
                        String give_time_length = obj.getString("give_time_length");
                        String my_time_length = obj.getString("my_time_length");
                        f_sys = Float.parseFloat(sys_time_length);
                        f_give = Float.parseFloat(give_time_length);
                        f_my = Float.parseFloat(my_time_length);
                        // Each field is also parsed as an int, so the displayed total is a whole
                        // number: 30, 10 and 5 give "45分钟".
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

    @Override
    public void onResume() {
        super.onResume();

        // tvNumber is first bound here; onActivityResult and the clear action write to it and rely
        // on onResume having run at least once.
        tvNumber = (TextView) rootView.findViewById(R.id.meeting_oper);
        Log.e("haha", "onResume==marrSortList====" + Constants.marrSortList.size());

        // An empty list gets the two placeholder slots back before the count is computed; the same
        // LocalContact instance fills both slots.
        if (Constants.marrSortList.size() == 0) {
            Log.e("haha", "onResume==marr11111===" + Constants.marrSortList.size());
            LocalContact local = new LocalContact();
            Constants.marrSortList.add(0, local);
            Constants.marrSortList.add(1, local);
            Log.e("haha", "onResume==marr22222==" + Constants.marrSortList.size());
        }

        // The count is the real contacts plus one: a list of 2 shows "0人", a list of 5 holds three
        // contacts and shows "4人".
        if (Constants.marrSortList.size() - 2 == 0) {
            tvNumber.setText(Constants.marrSortList.size() - 2 + "人");
        } else {
            tvNumber.setText(Constants.marrSortList.size() - 1 + "人");
        }


        // The adapter exists by now because initData runs from onViewCreated, which comes before
        // onResume.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        pdMeeting = getActivity().getIntent().getParcelableArrayListExtra("pdMeeting");
        if (pdMeeting != null && pdMeeting.size() > 0) {
            for (int i = 0; i < pdMeeting.size(); i++) {
                Constants.marrSortList.add(pdMeeting.get(i));
            }
        }
        // positions 0 and 1 of the grid are the two "add member" entries
        if (Constants.marrSortList.size() == 0 || Constants.marrSortList.get(0).getContact_number() != null) {
            Log.e("haha", "onResume==marr11111===" + Constants.marrSortList.size());
            // If the contacts from the intent were appended to an empty list, position 0 holds a
            // real number, so the placeholders are inserted in front; a list already starting with
            // placeholders only has contacts added after them.
            LocalContact local = new LocalContact();
            Constants.marrSortList.add(0, local);
            Constants.marrSortList.add(1, local);
        }

        lin_start = (LinearLayout) rootView.findViewById(R.id.lin_start);
        ibn_start = (Button) rootView.findViewById(R.id.meeting_start_ibn);
        //快速开会
        gridView = (GridView) rootView.findViewById(R.id.meeting_start_gridview);
        tv_my = (TextView) rootView.findViewById(R.id.meeting_oper_txMe);
        tv_my.setText(Constants.DISPLAYNAME);

        arrMember = new ArrayList<LocalContact>();
        // The adapter is given the shared list itself, so any change to Constants.marrSortList
        // shows up after notifyDataSetChanged or setItemState.
        adapter = new MeetingRightAwayAdapter(Constants.marrSortList, getActivity(), isSelect, "0");
        gridView.setAdapter(adapter);


        popPhone = getActivity().getLayoutInflater().inflate(R.layout.pop_phone_list_date, null);
        // The edit popup fills the screen and is focusable; tv_cancel, tv_determine and
        // rl_phone_dismiss all route to this fragment's onClick.
        PhonePopWindow = new PopupWindow(popPhone, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popPhone.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popPhone.findViewById(R.id.tv_determine).setOnClickListener(this);
        popPhone.findViewById(R.id.rl_phone_dismiss).setOnClickListener(this);
        ed_phone = (EditText) popPhone.findViewById(R.id.ed_phone);
        ed_name = (EditText) popPhone.findViewById(R.id.ed_name);
        //record
        box_record = (CheckBox) rootView.findViewById(R.id.box_record);

        //清空
        popClearPhone = getActivity().getLayoutInflater().inflate(R.layout.pop_clear_phone_list_date, null);
        ClearPhonePopWindow = new PopupWindow(popClearPhone, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popClearPhone.findViewById(R.id.tv_cancel_clear).setOnClickListener(this);
        popClearPhone.findViewById(R.id.tv_determine_clear).setOnClickListener(this);
        popClearPhone.findViewById(R.id.rl_phone_dismiss_clear).setOnClickListener(this);
        rootView.findViewById(R.id.meeting_clear).setOnClickListener(this);


        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is run through Edinpute.stringFilter; writing the filtered text back
                // triggers this callback again, which stops once the filter returns the text
                // unchanged.
                String editable = ed_name.getText().toString();
                String str = Edinpute.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    // setText moves the cursor to the start, hence the explicit setSelection to
                    // the end.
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
                // Positions 0 and 1 are the placeholder tiles: each opens a picker with its own
                // request code, 189 or 103, and onActivityResult reads a different extra for each.
                if (position == 0) {
                    Intent intent1 = new Intent(getActivity(), AddLocalContactActivity.class);
                    intent1.putExtra("type", "1x1");
                    intent1.putExtra("false", true);
                    startActivityForResult(intent1, 189);
                    isSelect = true;
                } else if (position == 1) {
                    Intent intent2 = new Intent(getActivity(), MeetingaddMember.class);
                    intent2.putExtra("meetingType", "2x2");
                    startActivityForResult(intent2, 103);
                    isSelect = true;
                } else {
                    View parent1 = rootView.findViewById(R.id.lin_start);
                    Log.e("  marrSortList======", "" + Constants.marrSortList);
                    // Both edit fields are filled from the tapped entry before either branch below
                    // runs, even when that entry is about to be removed.
                    ed_phone.setText(Constants.marrSortList.get(position).getContact_number());
                    ed_name.setText(Constants.marrSortList.get(position).getContact_name());

                    SharedPreferences sp = getActivity().getSharedPreferences("marrSortList",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    // The tapped position is saved so that the confirm button in onClick knows
                    // which entry to replace; commit writes it synchronously before the popup can
                    // be confirmed.
                    edit.putInt("marrSortList", position);
                    edit.commit();

                    // A visible delete badge means the adapter is in delete mode: the entry is
                    // removed and delete mode is set again; otherwise the edit popup opens.
                    if (item_finish.getVisibility() == View.VISIBLE) {
                        Constants.marrSortList.remove(position);
                        isSelect = false;
                        adapter.setItemState(getActivity(), isSelect);
                    } else {

                        PhonePopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                    }

                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            private ImageView item_delete;

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i,
                                           long l) {
                // Switching to delete mode also disables the start button and greys it out, so a
                // meeting cannot start with the list half-edited.
                isSelect = false;
                adapter.setItemState(getActivity(), isSelect);
                ibn_start.setClickable(false);
                ibn_start.setBackgroundColor(getResources().getColor(R.color.pay_gray));

                return true;
            }
        });
        lin_start.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only the grid's bottom edge is used in the test below; the top is read but not
                // compared.
                float y1 = gridView.getBottom();
                float y2 = gridView.getTop();

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        float y = motionEvent.getY();

                        // The condition holds for any finger-up position except one exactly on the
                        // grid's bottom edge, so nearly every touch on the layout leaves delete
                        // mode and re-enables the start button.
                        if (y > y1 || y < y1) {
                            isSelect = true;
                            adapter.setItemState(getActivity(), isSelect);
                            ibn_start.setClickable(true);
                            ibn_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit));
                        }

                        break;
                }
                // Returning true consumes every touch event on lin_start.
                return true;
            }
        });

        // 开始召唤
        ibn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than two entries means at least one real contact after the placeholders: a
                // list of 3 submits one person, a list of 2 shows the toast.
                if (Constants.marrSortList.size() > 2) {
                    boolean checked = box_record.isChecked();
                    Log.e("checked======", "'" + checked);

                    if (checked) {
                        Log.e("checked===11111===", "'" + checked);
                        // The checkbox state becomes the is_record form value, "1" when checked
                        // and "0" otherwise.
                        submit("1");
                    } else {
                        submit("0");
                    }
                } else {
                    Toast.makeText(getActivity(), "请添加人员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 召唤
    private void submit(final String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);

        JSONArray arraycontacts = new JSONArray();
        Log.e("haha", "submit: " + Constants.marrSortList.size());
        // Starting at 2 skips the placeholder slots, so only real contacts go into the JSON array
        // as name/number objects.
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

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The recording choice is also stored in the "user" preferences, committed before the
        // request is sent.
        editor.putString("is_record", is_record);
        editor.commit();

        MyOkHttpRequest.getOkHttpPost(getActivity(), "https://api.example:81/meeting/meetingStart", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            JSONObject obj1, obj = null;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int status) {
                Log.e("haha", "onSuccess: " + status);
                Log.e("haha", "onSuccess: " + s);

                if (status == 0) {
                    try {
                        obj = new JSONObject(s.toString());
                        // The "obj" member is read with getString and parsed again as its own JSON
                        // object before meeting_id is taken from it.
                        obj1 = new JSONObject(obj.getString("obj"));
                        // The meeting id goes into the shared Constants before the meeting screen
                        // opens; a JSONException here is swallowed and no navigation happens.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("arrMember====", "" + arrMember.size());
        // Cancelled pickers return nothing to process; data is dereferenced only for RESULT_OK,
        // and each returned contact must have a non-null number for the equals calls below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    arrMember = data.getParcelableArrayListExtra("addMemberDialog");
                    int i;
                    for (i = 0; i < arrMember.size(); i++) {
                        // The device's own number is dropped with a toast; i-- makes the loop
                        // re-check the element that shifted into the removed slot.
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(getActivity(), "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember == null || arrMember.size() <= 0) {
                            continue;
                        }
                        Constants.marrSortList.add(arrMember.get(i));
                    }
                    int j;
                    // Pairwise pass from index 2 removes later entries whose number repeats an
                    // earlier one, with a toast naming the number; for numbers A, B, A the second
                    // A goes and the list ends A, B.
                    for (i = 2; i < Constants.marrSortList.size(); i++) {
                        for (j = i + 1; j < Constants.marrSortList.size(); j++) {

                            if (Constants.marrSortList.get(i).getContact_number()
                                    .equals(Constants.marrSortList.get(j).getContact_number())) {
                                Toast.makeText(getActivity(), Constants.marrSortList
                                        .get(j).getContact_number()
                                        + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(j);
                            }
                        }
                    }
                    Log.e("haha", "66onActivityResult: " + Constants.marrSortList.size());
                    // The adapter is rebound to the shared list with the current mode rather than
                    // only notified.
                    adapter.setAdapter(getActivity(), Constants.marrSortList, isSelect, "0");
                    // The label shown here is the list size plus one, so a list of 4 entries reads
                    // "5人".
                    tvNumber.setText(Constants.marrSortList.size() + 1 + "人");
                    break;
                case 189:
                    // Same filtering and de-duplication as case 103, for the contacts from
                    // AddLocalContactActivity under the "addMember" extra.
                    arrMember = data.getParcelableArrayListExtra("addMember");
                    Log.e("arrMember====", "" + arrMember.size());
                    for (i = 0; i < arrMember.size(); i++) {
                        if (arrMember.get(i).getContact_number().equals(Constants.PHONE)) {
                            arrMember.remove(i);
                            Toast.makeText(getActivity(), "不能添加本机号码", Toast.LENGTH_SHORT).show();
                            i--;
                            continue;
                        }
                        if (arrMember == null || arrMember.size() <= 0) {
                            continue;
                        }
                        Constants.marrSortList.add(arrMember.get(i));
                    }
                    int m;
                    for (i = 2; i < Constants.marrSortList.size(); i++) {
                        for (m = i + 1; m < Constants.marrSortList.size(); m++) {
                            if (Constants.marrSortList.get(i).getContact_number()
                                    .equals(Constants.marrSortList.get(m).getContact_number())) {
                                Toast.makeText(getActivity(), Constants.marrSortList
                                        .get(m).getContact_number()
                                        + "不能重复添加", Toast.LENGTH_SHORT).show();
                                Constants.marrSortList.remove(m);
                            }
                        }
                    }
                    Log.e("haha", "onActivityResult: " + Constants.marrSortList.size());
                    adapter.setAdapter(getActivity(), Constants.marrSortList, isSelect, "0");
                    tvNumber.setText(Constants.marrSortList.size() + 1 + "人");
                    break;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is static and outlives this fragment, so it is reset to the two placeholder
        // slots for the next screen that uses it.
        Constants.marrSortList.clear();

        LocalContact local=new LocalContact();
        Constants.marrSortList.add(0,local);
        Constants.marrSortList.add(1,local);
        Log.e("haha", "onDestroy========" +Constants.marrSortList.size() );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                PhonePopWindow.dismiss();
                break;
            case R.id.rl_phone_dismiss:
                PhonePopWindow.dismiss();
                break;
            case R.id.tv_determine:
                SharedPreferences sp = getActivity().getSharedPreferences("marrSortList",
                        Context.MODE_PRIVATE);
                // Position stored by the grid tap handler; 0 if none was ever stored.
                int marrSortListPosition = sp.getInt("marrSortList", 0);

                String phone = ed_phone.getText().toString().trim();
                String name = ed_name.getText().toString().trim();
                if (phone.equals("")) {
                    Toast.makeText(getActivity(), "拨打号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.equals(Constants.PHONE)) {
                    Toast.makeText(getActivity(), "不能拨打本机", Toast.LENGTH_SHORT).show();
                } else {
                    // The status fields of the old entry are copied into a fresh LocalContact so
                    // that only the name and number change when it replaces the entry in place.
                    String check_state = Constants.marrSortList
                            .get(marrSortListPosition).getCheck_state();
                    int call_status = Constants.marrSortList
                            .get(marrSortListPosition).getCall_status();
                    int talk_status = Constants.marrSortList
                            .get(marrSortListPosition).getTalk_status();
                    int selete_talk = Constants.marrSortList
                            .get(marrSortListPosition).getSelete_talk();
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
                break;
            case R.id.meeting_clear:
                View parent = rootView.findViewById(R.id.lin_start);
                ClearPhonePopWindow.showAtLocation(parent, Gravity.TOP, -1, -1);
                break;
            case R.id.tv_cancel_clear:
                ClearPhonePopWindow.dismiss();
                break;
            case R.id.rl_phone_dismiss_clear:
                ClearPhonePopWindow.dismiss();
                break;
            case R.id.tv_determine_clear:
                // Clearing keeps the placeholder invariant: the list is rebuilt as the two slots,
                // sharing one instance, and the count reads "0人".
                Constants.marrSortList.clear();
                LocalContact local = new LocalContact();
                Constants.marrSortList.add(0, local);
                Constants.marrSortList.add(1, local);
                adapter.notifyDataSetChanged();
                tvNumber.setText("0人");
                ClearPhonePopWindow.dismiss();
                break;
            default:
                break;
        }
    }

}
