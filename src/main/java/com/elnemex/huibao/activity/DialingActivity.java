/*
 * Runs a dial pad: keypad taps build a number in a text field that the system keyboard can't edit.
 * The number is then either called directly through the phone app or, after a record/no-record
 * choice in a popup, added to the shared contact list and sent to the server to start a meeting.
 * onCreate sets the context first, then builds the top bar and the keypad, and then creates the
 * popup whose buttons feed back into the same onClick dispatcher. Shared state lives in Constants
 * (session, own phone number, contact list, meeting id) and in the inherited preferences editor,
 * which carries a long-press flag for the zero key.
 */
package com.elnemex.huibao.activity;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨号
 */

public class DialingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Record-or-not dialog for the recording call. It is created once in initData, shown by the
     * recording call button, and dismissed by the cancel area or after the server starts the
     * meeting.
     */
    private PopupWindow RecordingPopWindow;
    /**
     * Holds the number being dialed. Its text changes only through setNumber, setAddNumber and
     * setClear, because input type is set to none.
     */
    private EditText tv_phone;
    /**
     * Backspace icon. It is shown whenever a character is appended and re-evaluated by clearNumer
     * after each deletion.
     */
    private ImageView iv_shanchu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialing);
        // Assigned before the top bar and keypad are built because the toasts and the HTTP request
        // in the click paths use it.
        context = this;
        initTopbar();
        initData();
    }

    private void initData() {
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_phone.getWindowToken(), 0);
        // TYPE_NULL stops the field from opening a soft keyboard when touched, so digits arrive
        // only from the on-screen keypad.
        tv_phone.setInputType(InputType.TYPE_NULL);
        findViewById(R.id.iv_dialing_0).setOnClickListener(this);
        //长按监听
        findViewById(R.id.iv_dialing_0).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on zero stores a flag and appends "+". Returning true consumes the
                // gesture, so the click handler for the same key is not also dispatched for that
                // press.
                editor.putString("LongClick", "LongClick");
                editor.commit();
                setAddNumber("+");
                return true;
            }
        });
        findViewById(R.id.iv_dialing_1).setOnClickListener(this);
        findViewById(R.id.iv_dialing_2).setOnClickListener(this);
        findViewById(R.id.iv_dialing_3).setOnClickListener(this);
        findViewById(R.id.iv_dialing_4).setOnClickListener(this);
        findViewById(R.id.iv_dialing_5).setOnClickListener(this);
        findViewById(R.id.iv_dialing_6).setOnClickListener(this);
        findViewById(R.id.iv_dialing_7).setOnClickListener(this);
        findViewById(R.id.iv_dialing_8).setOnClickListener(this);
        findViewById(R.id.iv_dialing_9).setOnClickListener(this);
        findViewById(R.id.iv_dialing_c).setOnClickListener(this);
        findViewById(R.id.iv_dialing_j).setOnClickListener(this);
        findViewById(R.id.iv_dianhua_2).setOnClickListener(this);
        findViewById(R.id.iv_dianhua_1).setOnClickListener(this);
        iv_shanchu = (ImageView) findViewById(R.id.iv_shanchu);
        iv_shanchu.setOnClickListener(this);
        // Inflated without a parent and shown full screen. The focusable flag (true) lets the
        // popup take touches, and rl_select_dismiss acts as its cancel area.
        View recording = getLayoutInflater().inflate(R.layout.pop_lu_date, null);
        RecordingPopWindow = new PopupWindow(recording, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recording.findViewById(R.id.tv_no_recording).setOnClickListener(this);
        recording.findViewById(R.id.tv_recording).setOnClickListener(this);
        recording.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);
        // Sets the backspace icon's initial visibility from whatever text the field starts with.
        clearNumer();
    }

    private void setClear() {
        // Removes the last character of the trimmed text, for example "138" becomes "13". It
        // expects at least one character; clearNumer hides the icon once the field is empty.
        String str = tv_phone.getText().toString().trim();
        str = str.substring(0, str.length() - 1);
        tv_phone.setText(str);
    }

    private void setAddNumber(String string) {
        // Appends after trimming, for example "12" plus "+" gives "12+". The backspace icon
        // becomes visible because the field now has text.
        iv_shanchu.setVisibility(View.VISIBLE);
        String str = tv_phone.getText().toString().trim();
        tv_phone.setText(str + string);
    }

    private void setNumber(String string) {
        // Same steps as setAddNumber: show the backspace icon, then append the key's character to
        // the trimmed text.
        iv_shanchu.setVisibility(View.VISIBLE);
        String str = tv_phone.getText().toString().trim();
        tv_phone.setText(str + string);
    }

    /**
     * Hides the backspace icon only when the trimmed text is empty. Run after each deletion so the
     * icon disappears once the last character is gone.
     */
    private void clearNumer() {
        String str = tv_phone.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            iv_shanchu.setVisibility(View.GONE);
        } else {
            iv_shanchu.setVisibility(View.VISIBLE);
        }
    }

    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        // White bar with grey title. The left button closes the screen.
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("", "拨号", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Keypad keys append their characters, while the call buttons and popup buttons validate
        // the number before acting.
        switch (v.getId()) {
            case R.id.iv_shanchu:
                setClear();
                clearNumer();
                break;
            case R.id.iv_dialing_1:
                setNumber("1");
                break;
            case R.id.iv_dialing_2:
                setNumber("2");
                break;
            case R.id.iv_dialing_3:
                setNumber("3");
                break;
            case R.id.iv_dialing_4:
                setNumber("4");
                break;
            case R.id.iv_dialing_5:
                setNumber("5");
                break;
            case R.id.iv_dialing_6:
                setNumber("6");
                break;
            case R.id.iv_dialing_7:
                setNumber("7");
                break;
            case R.id.iv_dialing_8:
                setNumber("8");
                break;
            case R.id.iv_dialing_9:
                setNumber("9");
                break;
            case R.id.iv_dialing_c:
                setNumber("*");
                break;
            case R.id.iv_dialing_0:
                // Clears the long-press flag, reads it back, and appends "0" only when the stored
                // value is empty.
                editor.putString("LongClick", "");
                editor.commit();
                String LongClick = sharedPreferences.getString("LongClick", "");
                if (LongClick.equals("")) {
                    setNumber("0");
                }
                break;
            case R.id.iv_dialing_j:
                setNumber("#");
                break;
            case R.id.iv_dianhua_1:  //录音
                // The untrimmed text is checked: an empty number or the device's own number
                // (Constants.PHONE) gives a toast. Otherwise the record choice popup is centered
                // over the content view.
                String phone = tv_phone.getText().toString();
                if (phone.equals("")) {
                    Toast.makeText(context, "请输入电话", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constants.PHONE.equals(phone)) {
                        Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
                    } else {
                        View parent = findViewById(R.id.content_giving);
                        RecordingPopWindow.showAtLocation(parent, Gravity.CENTER, -1, -1);
                    }
                }
                break;
            case R.id.iv_dianhua_2:  //正常电话
                String s = tv_phone.getText().toString();
                // Returning here has the same effect as break. A valid number is called directly
                // through ACTION_CALL with a tel: URI, and the screen then closes.
                if (s.equals("")) {
                    Toast.makeText(context, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Constants.PHONE.equals(s)) {
                    Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
                } else {
                    Intent phoneIntent = new Intent(
                            Intent.ACTION_CALL, Uri.parse("tel:" + s));
                    startActivity(phoneIntent);
                    finish();
                }
                break;
            case R.id.rl_select_dismiss://取消
                RecordingPopWindow.dismiss();
                break;
            case R.id.tv_no_recording://不录音
                String s_phone_no = tv_phone.getText().toString();
                if (s_phone_no.equals("")) {
                    Toast.makeText(context, "请输入电话", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constants.PHONE.equals(s_phone_no)) {
                        Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialed number is added to the shared contact list as both name and
                        // number, so call() includes it in the request. "0" means no recording.
                        LocalContact localContact_no = new LocalContact();
                        localContact_no.setContact_name(s_phone_no);
                        localContact_no.setContact_number(s_phone_no);
                        Constants.marrSortList.add(localContact_no);
                        call("0");
                    }
                }
                break;
            case R.id.tv_recording://录音
                String s_phone = tv_phone.getText().toString();
                if (s_phone.equals("")) {
                    Toast.makeText(context, "请输入电话", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constants.PHONE.equals(s_phone)) {
                        Toast.makeText(context, "不能拨打本机", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same as the no-recording path, but it passes "1" so the server is asked
                        // to record.
                        LocalContact localContact = new LocalContact();
                        localContact.setContact_name(s_phone);
                        localContact.setContact_number(s_phone);
                        Constants.marrSortList.add(localContact);
                        call("1");
                    }
                }
                break;
        }
    }

    /**
     * Builds the meeting-start form: session, a JSON array of contacts, a fixed start_type of "1",
     * and the record flag. It posts the form and opens the meeting screen when the reply succeeds.
     */
    private void call(String is_record) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", Constants.SESSION);
        JSONObject js;
        JSONArray arraycontacts = new JSONArray();
        // Starts at index 2, so the first two list entries are never sent. For example, with three
        // entries only the one at index 2 is serialized.
        for (int i = 2; i < Constants.marrSortList.size(); i++) {
            js = new JSONObject();
            try {
                js.put("name", Constants.marrSortList.get(i).getContact_name());
                js.put("number", Constants.marrSortList.get(i).getContact_number());
                arraycontacts.put(js);
            } catch (JSONException e) {
                // A contact whose fields fail to serialize is skipped and the loop continues.
                e.printStackTrace();
            }
        }
        // Sent as one form field that holds the array's string form, for example a list of
        // name/number objects.
        params.addFormDataPart("json", arraycontacts.toString());
        params.addFormDataPart("start_type", "1");
        params.addFormDataPart("is_record", is_record);

        // The record choice is saved in the "user" preferences file and committed synchronously
        // before the request is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                MODE_PRIVATE);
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
            public void onSuccess(String data, int statusCode) {
                Log.e("haha", "onSuccess: " + statusCode);
                Log.e("haha", "onSuccess: " + data);
                // Only a status code of 0 is handled. Other codes, parse errors and HTTP failures
                // leave the popup open with no message.
                if (statusCode == 0) {
                    try {
                        obj = new JSONObject(data.toString());
                        // The "obj" field holds a JSON string, not a nested object, so it is
                        // parsed a second time to reach meeting_id.
                        obj1 = new JSONObject(obj.getString("obj"));
                        // The meeting id is stored globally before the meeting screen opens.
                        Constants.Meeting_Id = obj1.getString("meeting_id");
                        turnToActivity(MeetingOperaActivity.class);
                        RecordingPopWindow.dismiss();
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
     * Injects a key event as if typed. It runs on a new thread because Instrumentation's
     * synchronous send methods wait for the event to be delivered and cannot run on the main
     * thread.
     */
    public void performKeyDown(final int keyCode) {
        iv_shanchu.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 模拟输入字符串数字
     */
    public void performKeyDownString(final String text) {
        // Injects a whole string on a worker thread, then clears the long-press flag. Exceptions
        // are only printed, so a failed injection leaves the field unchanged.
        iv_shanchu.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    Log.e("keyCode====", text + "");
                    inst.sendStringSync(text);
                    editor.putString("LongClick", "");
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
