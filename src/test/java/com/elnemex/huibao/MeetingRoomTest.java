/*
 * Robolectric tests drive the live meeting room (MeetingOperaActivity), its member dialogs and the
 * note and subject screens, checking both the UI and what the backend recorded or pushed.
 * startMeeting fills the shared static Constants.marrSortList with two leading tile entries
 * followed by the members; index, member, cell and tap all depend on members starting at position
 * 2. Member states in the room change only as the backend pushes them over the XMPP connection
 * that signedInWithXmpp opens, and pushed reads those pushes back for the current
 * Constants.Meeting_Id. Sign-in must come before startMeeting, since both the start request and
 * the room use Constants.SESSION.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnemex.huibao.activity.CallDialog;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetChangeActivity;
import com.elnemex.huibao.activity.MeetingCallDialog;
import com.elnemex.huibao.activity.MeetingNoteActivity;
import com.elnemex.huibao.activity.MeetingNoteDialog;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingaddMember;
import com.elnemex.huibao.activity.ThemeActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.service.XMPPServices;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live meeting room, its notes and subject, with the exchange stand-in pushing over prosody. */
public class MeetingRoomTest extends AppTest {

    /** A new user, signed in, with the XMPP service signed in to prosody. */
    private static String signedInWithXmpp() {
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        // Clearing the connection first means the wait below passes only once the service has made
        // a new authenticated connection, not on one left over from an earlier test.
        Constants.connection = null;
        Robolectric.buildService(XMPPServices.class).create().startCommand(0, 1);
        waitFor(() -> Constants.connection != null && Constants.connection.isAuthenticated());
        return phone;
    }

    /** Starts a call with the members (name, number, ...) as the start screens do, and opens the room. */
    private static MeetingOperaActivity startMeeting(String... members) throws Exception {
        // The list is static and shared across tests, so it is cleared before being rebuilt.
        Constants.marrSortList.clear();
        // The same object fills positions 0 and 1, the grid's leading tiles; position 1 is the add
        // tile clicked later, and position 0 is checked to keep its mute mark at 0.
        LocalContact tile = new LocalContact();
        Constants.marrSortList.add(tile);
        Constants.marrSortList.add(tile);
        // Members come as name and number pairs; an odd count makes members[i + 1] run past the
        // end of the array.
        for (int i = 0; i < members.length; i += 2) {
            Constants.marrSortList.add(new LocalContact(members[i], members[i + 1]));
        }
        JSONArray json = new JSONArray();
        // Only entries from position 2 onward are sent, so the tiles never reach the server.
        for (LocalContact c : Constants.marrSortList.subList(2, Constants.marrSortList.size())) {
            json.put(new JSONObject().put("name", c.getContact_name()).put("number", c.getContact_number()));
        }
        // The stored "is_record" flag is set to "0" to agree with the is_record sent in the start
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("is_record", "0").commit();
        JSONObject answer = post("/meeting/meetingStart", "session", Constants.SESSION, "json", json.toString(),
                "start_type", "1", "is_record", "0");
        // The answer's obj is a JSON string, so it is parsed a second time to read meeting_id.
        Constants.Meeting_Id = new JSONObject(answer.getString("obj")).getString("meeting_id");
        // Discards activities started while setting up, so later reads of started activities see
        // only those the room starts.
        drain();
        return Robolectric.buildActivity(MeetingOperaActivity.class).setup().get();
    }

    /** Forgets the activities started so far. */
    private static void drain() {
        // Empties the queue by reading until nothing is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /**
     * The search starts at 2 to skip the two tiles and returns -1 when the number is absent, in
     * which case member passes -1 to get.
     */
    private static int index(String number) {
        for (int i = 2; i < Constants.marrSortList.size(); i++) {
            if (number.equals(Constants.marrSortList.get(i).getContact_number())) {
                return i;
            }
        }
        return -1;
    }

    private static LocalContact member(String number) {
        return Constants.marrSortList.get(index(number));
    }

    /** What a grid cell shows: name and state. */
    private static String cell(Activity room, int i) {
        GridView grid = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        // Passing no recycled view makes the adapter build a fresh cell, so the text reflects the
        // member's current state.
        View v = grid.getAdapter().getView(i, null, grid);
        return ((TextView) v.findViewById(R.id.item_member_name)).getText() + " " + ((TextView) v.findViewById(R.id.item_member_tx)).getText();
    }

    /** Taps a member's cell and returns the member dialog it opens. */
    private static MeetingCallDialog tap(Activity room, String number) {
        GridView grid = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        int i = index(number);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return next(MeetingCallDialog.class);
    }

    private static PopupWindow popup() {
        // The latest popup is tracked by the application shadow, so this returns whichever popup
        // any screen showed last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Ends the call through the room's exit popup. */
    private static void endCall(Activity room) {
        // The end button only opens the exit popup; the call ends when its confirm button is
        // clicked.
        room.findViewById(R.id.meeting_oper_btnEnd).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_determine_exit).performClick();
    }

    private static Map<String, Object> lastMeeting(String phone) {
        // The backend lists the user's meetings in order; the last one is the meeting just
        // started.
        List<Map<String, Object>> all = backend.meetings(phone);
        return all.get(all.size() - 1);
    }

    /** The objs of the exchange's pushes of this method, oldest first. */
    private static List<JSONObject> pushed(String method) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Map<String, String> p : backend.pushes()) {
            JSONObject body = new JSONObject(p.get("body"));
            // The match is a substring search of the obj string for the current meeting id, not a
            // parse of a field.
            if (body.getString("method_type").equals(method) && body.getString("obj").contains(Constants.Meeting_Id)) {
                out.add(new JSONObject(body.getString("obj")));
            }
        }
        return out;
    }

    private static JSONObject detail(String session, String meetingId) throws Exception {
        return post("/meeting/getMeetingListDetail", "session", session, "meeting_record_id", meetingId).getJSONObject("obj");
    }

    @Test
    public void liveMeetingRoom() throws Exception {
        PhoneBook.install();
        String phone = signedInWithXmpp();
        backend.setCallStep(600);
        String zhang = freePhone(), li = freePhone(), wang = freePhone();
        MeetingOperaActivity room = startMeeting("张伟", zhang, "李娜", li);

        // the "calling" notice shows for 3 s
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof CallDialog && notice.isShowing());
        // Advancing the main looper clock by 3 seconds runs the notice's timed dismissal without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(notice.isShowing());

        // each member's state as the exchange reports it: calling, then answered
        waitFor(() -> member(zhang).getCall_status() == 1);
        assertEquals("张伟 拨通中", cell(room, index(zhang)));
        waitFor(() -> member(zhang).getCall_status() == 5 && member(li).getCall_status() == 5);
        assertEquals("张伟 已接通", cell(room, index(zhang)));
        assertEquals("李娜 已接通", cell(room, index(li)));
        waitFor(() -> ((TextView) room.findViewById(R.id.oper_meetingState)).getText().toString().equals("正在进行"));
        waitFor(() -> ((TextView) room.findViewById(R.id.meeting_oper_txMe)).getText().toString().equals("已接通"));

        // mute 张伟: the mute mark lands on his own cell, not on the add tile
        MeetingCallDialog dialog = tap(room, zhang);
        assertEquals("张伟", ((TextView) dialog.findViewById(R.id.call_dialog_name)).getText().toString());
        dialog.findViewById(R.id.call_dialog_novices).performClick();
        waitFor(() -> dialog.isFinishing() && member(zhang).getTalk_status() == 0);
        // Muting sets selete_talk to 2 on the tapped member while tile entry 0 stays 0, which
        // checks the mark is applied at the member's own position.
        assertEquals(2, member(zhang).getSelete_talk());
        assertEquals(0, Constants.marrSortList.get(0).getSelete_talk());
        // pushed lists oldest first, so index 0 is the mute push and index 1 the later unmute
        // push.
        assertEquals(0, pushed("member_talk_status").get(0).getInt("talk_status"));

        // unmute him
        MeetingCallDialog unmute = tap(room, zhang);
        unmute.findViewById(R.id.call_dialog_novices).performClick();
        waitFor(() -> unmute.isFinishing() && member(zhang).getTalk_status() == 1);
        assertEquals(1, member(zhang).getSelete_talk());
        assertEquals(0, Constants.marrSortList.get(0).getSelete_talk());
        assertEquals(1, pushed("member_talk_status").get(1).getInt("talk_status"));

        // he hangs up; redial him
        backend.hangUp(zhang);
        waitFor(() -> member(zhang).getCall_status() == 0);
        assertEquals("张伟 挂机", cell(room, index(zhang)));
        MeetingCallDialog redial = tap(room, zhang);
        redial.findViewById(R.id.call_dialog_againphone).performClick();
        waitFor(() -> redial.isFinishing() && member(zhang).getCall_status() == 5);
        assertEquals("张伟 已接通", cell(room, index(zhang)));
        assertEquals(5, ((Map<?, ?>) lastMeeting(phone).get("call_status")).get(zhang));

        // remove 李娜
        MeetingCallDialog remove = tap(room, li);
        remove.findViewById(R.id.call_dialog_delete).performClick();
        waitFor(() -> index(li) == -1);
        // Three grid cells are the two tiles plus the one member left.
        assertEquals(3, ((GridView) room.findViewById(R.id.meeting_oper_gridview)).getAdapter().getCount());
        // The backend records status 6 for the removed number.
        assertEquals(6, ((Map<?, ?>) lastMeeting(phone).get("call_status")).get(li));

        // add 王芳 by number
        GridView grid = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        // Position 1 is the add tile; clicking it starts MeetingaddMember for a result with
        // request code 108.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity.IntentForResult forResult = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(108, forResult.requestCode);
        // The add screen's intent is also in the application's queue; draining it keeps the later
        // waitForNext from picking it up.
        drain();
        MeetingaddMember add = Robolectric.buildActivity(MeetingaddMember.class, forResult.intent).setup().get();
        ((EditText) add.findViewById(R.id.meeting_add_member_etuser)).setText("王芳");
        ((EditText) add.findViewById(R.id.meeting_add_member_etphone)).setText(wang);
        add.findViewById(R.id.meeting_add_member_btnsubmit).performClick();
        assertTrue(add.isFinishing());
        // The add screen's result is fed back to the room as the system would, and the new member
        // lands at position 3, after the tiles and the one member left.
        shadowOf(room).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(3, index(wang));
        waitFor(() -> member(wang).getCall_status() == 5);
        assertEquals("王芳 已接通", cell(room, index(wang)));
        assertEquals(5, ((Map<?, ?>) lastMeeting(phone).get("call_status")).get(wang));

        // end the call
        endCall(room);
        waitForNext(MeetingNoteActivity.class);
        assertTrue(room.isFinishing());
        // Ending the call empties the member list back to just the two tiles.
        assertEquals(2, Constants.marrSortList.size());
        assertFalse(lastMeeting(phone).get("end_time").toString().isEmpty());
        // Three "status" pushes go out for this meeting; the last carries meet_status 3.
        waitFor(() -> pushed("status").size() == 3);
        assertEquals(3, pushed("status").get(2).getInt("meet_status"));
    }

    @Test
    public void memberWithoutNameAndTheBackKey() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        String zhang = freePhone(), noName = freePhone();
        MeetingOperaActivity room = startMeeting("张伟", zhang, "", noName);

        // a member without a name shows the number, also in a cell last drawn for 张伟
        GridView grid = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        // The nameless member's cell is drawn into the view first built for the other member,
        // checking that a recycled cell shows the number and hides the state line instead of
        // keeping the old values.
        View v = grid.getAdapter().getView(index(noName), grid.getAdapter().getView(index(zhang), null, grid), grid);
        assertEquals(noName, ((TextView) v.findViewById(R.id.item_member_name)).getText().toString());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.item_member_tx).getVisibility());

        // the back key asks first; cancelling keeps the room open
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(popup().isShowing());
        assertFalse(room.isFinishing());
        popup().getContentView().findViewById(R.id.tv_cancel_exit).performClick();
        assertFalse(popup().isShowing());
        assertFalse(room.isFinishing());
    }

    @Test
    public void notesAndSubjectAfterTheCall() throws Exception {
        String phone = signedInWithXmpp();
        backend.setCallStep(300);
        MeetingOperaActivity room = startMeeting("赵敏", freePhone());
        String meetingId = Constants.Meeting_Id;
        waitFor(() -> ((TextView) room.findViewById(R.id.meeting_oper_txMe)).getText().toString().equals("已接通"));

        // notes during the call
        room.findViewById(R.id.meeting_oper_btnNote).performClick();
        PopupWindow notes = popup();
        ((EditText) notes.getContentView().findViewById(R.id.ed_meet)).setText("讨论报价");
        // Saving in the notes popup sends the remark during the call; the popup closes when done.
        notes.getContentView().findViewById(R.id.tv_recording_MeetWindow).performClick();
        waitFor(() -> !notes.isShowing());
        assertEquals("讨论报价", detail(Constants.SESSION, meetingId).getString("meeting_remark"));

        // after the call the notes screen shows them; edit and submit
        endCall(room);
        // The notes screen after the call is filled with the remark saved during it.
        MeetingNoteActivity note = waitForNext(MeetingNoteActivity.class);
        EditText edMeeting = (EditText) note.findViewById(R.id.ed_meeting);
        assertEquals("讨论报价", edMeeting.getText().toString());
        edMeeting.setText("讨论报价 周五签约");
        note.findViewById(R.id.note_submit).performClick();
        waitFor(() -> note.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("讨论报价 周五签约", detail(Constants.SESSION, meetingId).getString("meeting_remark"));

        // the note dialog
        MeetingNoteDialog noteDialog = Robolectric.buildActivity(MeetingNoteDialog.class).setup().get();
        ((EditText) noteDialog.findViewById(R.id.dialog_note_message)).setText("周五签约");
        noteDialog.findViewById(R.id.dialog_note_positiveButton).performClick();
        waitFor(() -> noteDialog.isFinishing());
        assertEquals("周五签约", detail(Constants.SESSION, meetingId).getString("meeting_remark"));

        // the subject, opened as the details screen opens it
        Intent toTheme = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .putExtra("MeetChange", "工作电话").putExtra("meeting_id", meetingId);
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, toTheme).setup().get();
        assertEquals("工作电话", ((EditText) theme.findViewById(R.id.ed_note)).getText().toString());
        ((EditText) theme.findViewById(R.id.ed_note)).setText("季度报价会");
        theme.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> theme.isFinishing());
        assertEquals("季度报价会", detail(Constants.SESSION, meetingId).getString("subject"));
        // The new subject must reach both the meeting detail and the backend's meeting list.
        assertEquals("季度报价会", lastMeeting(phone).get("subject"));

        // edit the notes and share them
        Intent toChange = new Intent(RuntimeEnvironment.getApplication(), MeetChangeActivity.class)
                .putExtra("MeetChange", "周五签约").putExtra("meeting_id", meetingId);
        MeetChangeActivity change = Robolectric.buildActivity(MeetChangeActivity.class, toChange).setup().get();
        EditText edNote = (EditText) change.findViewById(R.id.ed_note);
        assertEquals("周五签约", edNote.getText().toString());
        edNote.setText("周五签约 王经理负责");
        // Clearing started activities first makes the share chooser the next one read.
        drain();
        change.findViewById(R.id.iv_dianhua_2).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share dialog sends the notes; the shared text must start with the edited
        // notes followed by a newline.
        shadowOf(board).clickOnItem(0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("周五签约 王经理负责\n"));
        assertEquals("微信分享成功啦", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> change.isFinishing());
        assertEquals("周五签约 王经理负责", detail(Constants.SESSION, meetingId).getString("meeting_remark"));
        assertEquals("周五签约 王经理负责", lastMeeting(phone).get("meeting_remark"));
    }
    /** The notes and subject fields take text from the keyboard; a submit without network says so and keeps the screen. */
    @Test
    public void notesTakeTextAndSayWhenTheyCannotBeSent() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        // The meeting is started straight through the backend, without the room, so only the note
        // and subject screens are under test.
        JSONObject answer = post("/meeting/meetingStart", "session", Constants.SESSION, "is_record", "0", "start_type", "1",
                "json", "[{\"name\":\"赵敏\",\"number\":\"" + freePhone() + "\"}]");
        Constants.Meeting_Id = new JSONObject(answer.getString("obj")).getString("meeting_id");
        Intent toTheme = new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .putExtra("MeetChange", "工作电话").putExtra("meeting_id", Constants.Meeting_Id);
        Intent toChange = new Intent(RuntimeEnvironment.getApplication(), MeetChangeActivity.class)
                .putExtra("MeetChange", "暂无纪要").putExtra("meeting_id", Constants.Meeting_Id);
        // screens, fields and submits are paired by position; each screen's text field and submit
        // button sit at the same index.
        Activity[] screens = {Robolectric.buildActivity(MeetingNoteActivity.class).setup().get(),
                Robolectric.buildActivity(MeetingNoteDialog.class).setup().get(),
                Robolectric.buildActivity(ThemeActivity.class, toTheme).setup().get(),
                Robolectric.buildActivity(MeetChangeActivity.class, toChange).setup().get()};
        int[] fields = {R.id.ed_meeting, R.id.dialog_note_message, R.id.ed_note, R.id.ed_note};
        int[] submits = {R.id.note_submit, R.id.dialog_note_positiveButton, R.id.tv_sign_to, R.id.tv_sign_to};
        for (int i = 0; i < screens.length; i++) {
            EditText field = (EditText) screens[i].findViewById(fields[i]);
            EditorInfo keyboard = new EditorInfo();
            // onCreateInputConnection fills the EditorInfo the keyboard would get, which shows the
            // field's real input type.
            field.onCreateInputConnection(keyboard);
            assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
            field.setText("周五签约");
            View submit = screens[i].findViewById(submits[i]);
            // Clearing toasts makes sure the failure toast checked below comes from this screen's
            // submit.
            ShadowToast.reset();
            // offline runs the click with the network unavailable, so the submit must fail.
            offline(submit::performClick);
            assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
            assertFalse(screens[i].isFinishing());
        }
    }
}
