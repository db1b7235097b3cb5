/*
 * Tests starting a multi-party call from the call screen, the start-call tab and the older call
 * screen, and calling from the dial pad, each after a real login. A member picker is handled by
 * building the started activity, driving it, and handing its result intent to the waiting screen
 * with receiveResult. The grid then shows the members plus two add tiles: one member gives 3
 * items, three give 5. Each call is checked against what the backend recorded as the user's last
 * meeting.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnemex.huibao.activity.AddLocalContactActivity;
import com.elnemex.huibao.activity.DialingActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingStartActivity;
import com.elnemex.huibao.activity.MeetingStartActivityTwo;
import com.elnemex.huibao.activity.MeetingaddMember;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.ContactFragment;
import com.elnemex.huibao.fragment.StartMeetFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starting a multi-party call, and the dial pad. */
public class StartCallTest extends AppTest {

    /** A fresh start of the app: the member list is empty until the start-call tab fills in its two tiles. */
    @Before
    public void freshApp() {
        // marrSortList is static, so members left over from an earlier test would otherwise appear
        // as tiles.
        Constants.marrSortList.clear();
        // Contact read and write permissions are granted because a typed member is also saved to
        // the device contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PhoneBook.install();
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be showing before its content view is searched for ids.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the named colleagues in the company tab of the member picker and confirms. */
    private static Intent pickColleagues(Intent started, String... names) {
        assertEquals(AddLocalContactActivity.class.getName(), started.getComponent().getClassName());
        AddLocalContactActivity picker = Robolectric.buildActivity(AddLocalContactActivity.class, started).setup().get();
        // tv_cloudContact switches the picker to its company tab, whose ContactFragment is then
        // found among the picker's fragments.
        picker.findViewById(R.id.tv_cloudContact).performClick();
        idle();
        ContactFragment company = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                company = (ContactFragment) f;
            }
        }
        ExpandableListView groups = (ExpandableListView) company.getView().findViewById(R.id.list_contact);
        // The company list is filled later, so the test waits for its adapter.
        waitFor(() -> groups.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        for (String name : names) {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (name.equals(((LocalContact) adapter.getChild(g, c)).getContact_name())) {
                        // For each match, a child view is made from the adapter and its checkbox
                        // clicked, so the row does not have to be on screen.
                        adapter.getChildView(g, c, false, null, groups).findViewById(R.id.check_box).performClick();
                        idle();
                    }
                }
            }
        }
        // The confirm button counts the selections; three names give 确定(3), so a name that was not
        // found fails here.
        assertEquals("确定(" + names.length + ")", ((TextView) picker.findViewById(R.id.tv_yes)).getText().toString());
        picker.findViewById(R.id.tv_yes).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Types a number (and name) into MeetingaddMember and confirms; returns its result, or null when it stays open. */
    private static Intent typeMember(Intent started, String name, String phone) {
        assertEquals(MeetingaddMember.class.getName(), started.getComponent().getClassName());
        MeetingaddMember add = Robolectric.buildActivity(MeetingaddMember.class, started).setup().get();
        ((EditText) add.findViewById(R.id.meeting_add_member_etuser)).setText(name);
        ((EditText) add.findViewById(R.id.meeting_add_member_etphone)).setText(phone);
        add.findViewById(R.id.meeting_add_member_btnsubmit).performClick();
        // A screen that refuses the input stays open, so null tells the caller that no result
        // exists.
        return add.isFinishing() ? shadowOf(add).getResultIntent() : null;
    }

    private static void clickTile(GridView grid, int position) {
        // The item click listener is run for the position. Position 0 opens the colleague picker
        // and position 1 the screen for typing a number.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The members ("name/number") and is_record of the user's last call, as the stand-in received it. */
    private static String lastCall(String phone) {
        List<Map<String, Object>> calls = backend.meetings(phone);
        // Only the newest meeting is read; the result looks like "[name/number, ...] record 1".
        Map<String, Object> call = calls.get(calls.size() - 1);
        List<String> members = new ArrayList<String>();
        for (Object m : (List<?>) call.get("members")) {
            members.add(((Map<?, ?>) m).get("name") + "/" + ((Map<?, ?>) m).get("number"));
        }
        return members + " record " + call.get("is_record");
    }

    private static void waitForCallScreen() {
        // peekNextStartedActivity leaves the intent in place, so nextStarted can then take it and
        // check its class.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MeetingOperaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void multiPartyCallFromTheCallScreenWithRecording() {
        String phone = newUser("abc123");
        MainActivity home = SignInTest.login(phone, "abc123");
        home.findViewById(R.id.tv_morepeople).performClick();
        ActivityController<MeetingStartActivityTwo> controller = Robolectric.buildActivity(MeetingStartActivityTwo.class, nextStarted()).setup();
        MeetingStartActivityTwo screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.meeting_start_gridview);

        // minutes left: a new user has the 100 system minutes
        screen.findViewById(R.id.lin_jiantou_weeting_time).performClick();
        TextView minutes = (TextView) popup().findViewById(R.id.tv_time);
        waitFor(() -> "100分钟".equals(minutes.getText().toString()));

        screen.findViewById(R.id.meeting_start_ibn).performClick();
        // Starting with no members is refused with 请添加人员 (please add people).
        assertEquals("请添加人员", ShadowToast.getTextOfLatestToast());

        // three colleagues from the company tab of the picker
        clickTile(grid, 0);
        Intent pick = nextStarted();
        Intent picked = pickColleagues(pick, "张伟", "刘芳", "陈静");
        // Pausing before receiveResult and resuming after it mirrors a return from another
        // activity, when the screen refreshes its grid.
        controller.pause();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        controller.resume();
        // Three picked colleagues plus the two add tiles make five items.
        assertEquals(5, grid.getAdapter().getCount());

        // by number: an empty one stays in MeetingaddMember, the own one is refused
        clickTile(grid, 1);
        Intent type = nextStarted();
        // Empty fields keep MeetingaddMember open and show 号码不能为空 (number cannot be empty).
        assertEquals(null, typeMember(type, "", ""));
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
        // The user's own number is refused with 不能添加本机号码 (cannot add own number), and no tile is
        // added.
        shadowOf(screen).receiveResult(type, Activity.RESULT_OK, typeMember(type, "", phone));
        assertEquals("不能添加本机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(5, grid.getAdapter().getCount());
        clickTile(grid, 1);
        type = nextStarted();
        shadowOf(screen).receiveResult(type, Activity.RESULT_OK, typeMember(type, "客户", "13700000077"));
        assertEquals(6, grid.getAdapter().getCount());
        // The typed customer is also saved as the newest entry of the device contacts.
        java.util.List<com.elnemex.huibao.utils.FriendSearchList> book = com.elnemex.huibao.utils.GetPhoneAndName.getPhoneAndName(RuntimeEnvironment.getApplication());
        assertEquals("13700000077", book.get(book.size() - 1).getNumber());

        // remove 陈静: long press, tap her cross, then tap outside the grid to leave the delete mode
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 4);
        clickTile(grid, 4);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP far below the grid, at y 5000 on the root layout, counts as a tap outside
        // and ends delete mode, which lets the start button be clicked again.
        screen.findViewById(R.id.lin_start).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 5000, 0));
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.meeting_start_ibn).isClickable());

        ((android.widget.CheckBox) screen.findViewById(R.id.box_record)).setChecked(true);
        screen.findViewById(R.id.meeting_start_ibn).performClick();
        waitForCallScreen();
        assertEquals("[张伟/13800000011, 刘芳/13800000012, 客户/13700000077] record 1", lastCall(phone));
    }

    @Test
    public void multiPartyCallFromTheStartTabWithoutRecording() {
        String phone = newUser("abc123");
        MainActivity home = SignInTest.login(phone, "abc123");
        // showTab(1) opens the start-call tab, whose StartMeetFragment is then looked up among the
        // home activity's fragments.
        home.showTab(1);
        idle();
        StartMeetFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof StartMeetFragment) {
                tab = (StartMeetFragment) f;
            }
        }
        View view = tab.getView();
        GridView grid = (GridView) view.findViewById(R.id.meeting_start_gridview);
        view.findViewById(R.id.lin_jiantou).performClick();
        TextView minutes = (TextView) popup().findViewById(R.id.tv_time);
        waitFor(() -> "100分钟".equals(minutes.getText().toString()));

        // a member typed, then the list cleared
        clickTile(grid, 1);
        Intent type = nextStarted();
        // The tab's results are delivered through the home activity that hosts it.
        shadowOf(home).receiveResult(type, Activity.RESULT_OK, typeMember(type, "", "13700000066"));
        assertEquals(3, grid.getAdapter().getCount());
        view.findViewById(R.id.meeting_clear).performClick();
        // Clearing asks for confirmation in a popup; afterwards only the two add tiles remain and
        // the counter reads 0人 (0 people).
        popup().findViewById(R.id.tv_determine_clear).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("0人", ((TextView) view.findViewById(R.id.meeting_oper)).getText().toString());

        clickTile(grid, 0);
        Intent pick = nextStarted();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, pickColleagues(pick, "张伟", "刘芳"));
        clickTile(grid, 1);
        type = nextStarted();
        shadowOf(home).receiveResult(type, Activity.RESULT_OK, typeMember(type, "客户", "13700000077"));
        assertEquals(5, grid.getAdapter().getCount());

        view.findViewById(R.id.meeting_start_ibn).performClick();
        waitForCallScreen();
        // The record checkbox was never touched here, so the backend receives record 0.
        assertEquals("[张伟/13800000011, 刘芳/13800000012, 客户/13700000077] record 0", lastCall(phone));
    }

    @Test
    public void olderCallScreenKeepsItsTwoTilesOnResume() {
        // The older call screen starts with only its two tiles and 0人, and one typed member brings
        // it to three tiles and 1人.
        SignInTest.login(newUser("abc123"), "abc123");
        ActivityController<MeetingStartActivity> controller = Robolectric.buildActivity(MeetingStartActivity.class).setup();
        MeetingStartActivity screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.meeting_start_gridview);
        TextView count = (TextView) screen.findViewById(R.id.meeting_oper);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("0人", count.getText().toString());

        // a member typed: the screen pauses for MeetingaddMember and resumes with one member more
        clickTile(grid, 1);
        Intent type = nextStarted();
        Intent typed = typeMember(type, "客户", "13700000077");
        controller.pause();
        shadowOf(screen).receiveResult(type, Activity.RESULT_OK, typed);
        controller.resume();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1人", count.getText().toString());
    }

    /** Opens the dial pad from the recent-calls tab and types the number on its keys. */
    private static DialingActivity dialPad(MainActivity home, String number) {
        home.findViewById(R.id.tv_jianpan).performClick();
        DialingActivity pad = next(DialingActivity.class);
        int[] keys = {R.id.iv_dialing_0, R.id.iv_dialing_1, R.id.iv_dialing_2, R.id.iv_dialing_3, R.id.iv_dialing_4,
                R.id.iv_dialing_5, R.id.iv_dialing_6, R.id.iv_dialing_7, R.id.iv_dialing_8, R.id.iv_dialing_9};
        for (char digit : number.toCharArray()) {
            // digit - '0' maps each character to its key, so '7' presses iv_dialing_7; the number
            // must contain digits only.
            pad.findViewById(keys[digit - '0']).performClick();
        }
        assertEquals(number, ((TextView) pad.findViewById(R.id.tv_phone)).getText().toString());
        return pad;
    }

    @Test
    public void dialPadPhoneCall() {
        MainActivity home = SignInTest.login(newUser("abc123"), "abc123");
        DialingActivity pad = dialPad(home, "13700000088");
        // iv_dianhua_2 places an ordinary phone call: an ACTION_CALL intent for "tel:" plus the
        // number, after which the pad closes.
        pad.findViewById(R.id.iv_dianhua_2).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13700000088"), call.getData());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void dialPadConferenceCallWithAndWithoutRecording() {
        String phone = newUser("abc123");
        // Both recording choices are run for the same user. The member list is cleared and login
        // repeated each round, so the second call does not carry over the first call's member.
        for (String choice : Arrays.asList("record 1", "record 0")) {
            Constants.marrSortList.clear();
            MainActivity home = SignInTest.login(phone, "abc123");
            DialingActivity pad = dialPad(home, "13700000088");
            // iv_dianhua_1 starts a conference call and asks in a popup whether to record it.
            pad.findViewById(R.id.iv_dianhua_1).performClick();
            popup().findViewById(choice.equals("record 1") ? R.id.tv_recording : R.id.tv_no_recording).performClick();
            waitForCallScreen();
            // A dialed number has no name, so the number fills both the name and the number part
            // of the member.
            assertEquals("[13700000088/13700000088] " + choice, lastCall(phone));
        }
    }
}
