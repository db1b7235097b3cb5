/*
 * Drives the recent-calls tab, the three call-record tabs and both call-details screens under
 * Robolectric, against calls seeded over the backend's HTTP endpoints by call and pastCall.
 * fragment finds attached fragments by polling. rows and row read list data without the header
 * offset, and pull feeds raw touch events to PullToRefreshLayout. Navigation is checked by taking
 * the next started-activity intent from the application shadow, which a test may then build into a
 * screen of its own. Playback is observed through the static players and sources lists, which
 * watchPlayers must reset before each tap.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnemex.huibao.activity.AddFriendData;
import com.elnemex.huibao.activity.AllFriendsAgainActivity;
import com.elnemex.huibao.activity.CallRecordActivity;
import com.elnemex.huibao.activity.CompanyContactActivity;
import com.elnemex.huibao.activity.DialingActivity;
import com.elnemex.huibao.activity.InputPhoneActivity;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetingDetails;
import com.elnemex.huibao.activity.MeetingDetailsDate;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingStartActivityTwo;
import com.elnemex.huibao.activity.NowFriendsActivity;
import com.elnemex.huibao.activity.SearchFriendActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.fragment.CloudLetterNewDateFragment;
import com.elnemex.huibao.fragment.ConstantNewFragmentThree;
import com.elnemex.huibao.fragment.MeetingFragment;
import com.elnemex.huibao.fragment.OrderingFragment;
import com.elnemex.huibao.fragment.OverRecordFragment;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Recent calls, call records and call details, on past calls made at the stand-in. */
public class CallRecordsTest extends AppTest {

    /** Starts a call of the signed-in user with these members (name, number, ...) and returns its id. */
    private static String call(String isRecord, String subject, String... members) throws Exception {
        // Members come in name/number pairs, so an odd count throws at members[i + 1]. For example
        // ("A","1","B","2") yields [{"name":"A","number":"1"},{"name":"B","number":"2"}]. Values
        // are inserted without escaping, so they must not hold quotes or backslashes.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < members.length; i += 2) {
            // A comma goes only before the second and later objects, so the array stays valid for
            // any number of pairs, including none.
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(members[i]).append("\",\"number\":\"").append(members[i + 1]).append("\"}");
        }
        JSONObject answer = post("/meeting/meetingStart", "session", Constants.SESSION, "is_record", isRecord, "start_type", "1",
                "json", json.append("]").toString());
        // The obj field holds JSON as a string, so it is parsed a second time to reach meeting_id.
        String id = new JSONObject(answer.getString("obj")).getString("meeting_id");
        // A type 1 remark is what the lists and details show as the call's title. A type 2 remark
        // is shown as its notes, as the details test shows.
        post("/meeting/upLoadMeetingRemark", "session", Constants.SESSION, "meeting_id", id, "type", "1", "remark", subject);
        return id;
    }

    /** A past call: started, then ended. */
    private static String pastCall(String isRecord, String subject, String... members) throws Exception {
        String id = call(isRecord, subject, members);
        // Exiting ends the call. A call left open stays in the in-progress tab, while an ended one
        // goes to the ended tab and the recent list.
        post("/meeting/meetingExit", "session", Constants.SESSION, "meeting_id", id);
        return id;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // A one-element array lets the polling lambda hand its match back, since a lambda can't
        // assign a local.
        final Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // Only top-level fragments and their direct children are searched, each parent ahead
            // of its children. Deeper nesting is never reached.
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                List<Fragment> all = new ArrayList<>(tab.getChildFragmentManager().getFragments());
                all.add(0, tab);
                for (Fragment f : all) {
                    // A fragment without a view is skipped, so callers may call getView() at once.
                    // If several match, the last one found wins.
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = f;
                    }
                }
            }
            // The condition turns true only once a match is stored, so waitFor keeps polling while
            // the tab is still attaching.
            return found[0] != null;
        });
        // The cast holds because only objects passing type.isInstance are stored.
        return (T) found[0];
    }

    /** The list's own adapter (without the header). */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // ListView wraps its adapter once header views exist, so unwrapping makes index 0 the
        // first data row rather than the header.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int i) {
        // A fresh row is built with no convertView, so it is not the row on screen. Clicks on its
        // children still reach the listeners the adapter binds in getView.
        return rows(list).getView(i, null, list);
    }

    private static String text(View view, int id) {
        // Throws if id is missing from the row or is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user pulls the list by dy past the threshold: up (dy < 0) loads the next page, down refreshes. */
    private static void pull(PullToRefreshLayout layout, int dy) {
        // All three events share one timestamp and x = 0. With dy = 500 the finger moves from y
        // 600 to 1100 (refresh); with dy = -500 it moves to y 100 (next page).
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600 + dy, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600 + dy, 0));
    }

    private static void pullUp(PullToRefreshLayout layout) {
        // A 500 px upward drag: the same distance tests use downward to refresh.
        pull(layout, -500);
    }

    /** Waits for the app to start the next activity, checks its class and returns its intent (not started). */
    private static Intent started(Class<?> expected) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // not yet checked. Robolectric only records the intent, so the activity is not created.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Classes are compared by name, since the intent holds only a component.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static int icon(ImageView view) {
        // The drawable's source resource id tells the play icon from the stop icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The media players the app creates, and the data sources it asks for, each 30 s long and ready after preparing ms. */
    private static final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Static and shared by all tests. The listeners stay installed after a test ends, so each test
     * calls watchPlayers before it taps play.
     */
    private static final List<DataSource> sources = new ArrayList<>();

    private static void watchPlayers(int preparing) {
        // Clearing first makes index 0 and the last index refer to players created by the coming
        // tap.
        players.clear();
        sources.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // Each source reports a 30000 ms duration and a preparation delay of preparing ms.
            return new ShadowMediaPlayer.MediaInfo(30000, preparing);
        });
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps play on a slow network (5 s to load): the screen goes on at once, and the recording plays once loaded. */
    private static MediaPlayer playSlowly(View play) {
        watchPlayers(5000);
        // The elapsed-time check fails if the tap itself advanced the clock by the full 5000 ms of
        // preparation.
        long before = SystemClock.uptimeMillis();
        play.performClick();
        assertTrue(SystemClock.uptimeMillis() - before < 5000);
        // Running the main looper for 5 s lets preparation finish and playback start. The last
        // player created is the one this tap made.
        idleFor(5);
        assertTrue(players.get(players.size() - 1).isPlaying());
        return players.get(players.size() - 1);
    }

    private static String contentType(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The recording URL is fetched over a real connection and must answer 200 before its
        // content type is read.
        assertEquals(200, c.getResponseCode());
        return c.getContentType();
    }

    private static PopupWindow popup() {
        // The most recent popup the app showed, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Recent calls tab, 10 a page, members and counts per row, its shortcuts and recording playback. */
    @Test
    public void recentCallsArePagedWithShortcutsAndPlayback() throws Exception {
        String phone = newUser("abc123");
        MainActivity main = SignInTest.login(phone, "abc123");
        // Index i holds call i, so slot 0 is left unused.
        String[] ids = new String[13];
        for (int i = 1; i <= 12; i++) {
            // Odd i gets one member, even i gets two. Only i with i % 4 == 1 is recorded: i = 1, 5
            // and 9. For example i = 9 is odd and 9 % 4 == 1, so it is recorded; i = 11 is odd but
            // 11 % 4 == 3, so it is not.
            ids[i] = i % 2 == 1 ? pastCall(i % 4 == 1 ? "1" : "0", "会议" + i, "成员" + i, freePhone())
                    : pastCall("0", "会议" + i, "成员" + i + "a", freePhone(), "成员" + i + "b", freePhone());
        }
        main.showTab(0);
        // The parent tab fragment is waited for before the recent list nested inside it.
        fragment(main, ConstantNewFragmentThree.class);
        CloudLetterNewDateFragment recent = fragment(main, CloudLetterNewDateFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.country_lvcountry);
        // A downward pull loads the first page: 10 of the 12 calls.
        pull((PullToRefreshLayout) recent.getView().findViewById(R.id.father_view), 500);
        waitFor(() -> rows(list).getCount() == 10);

        // Newest first. Call 12 has two members yet shows 3 people, so the count is one more than
        // the member count. Call 11 with one member shows 2. One- and two-member rows fill
        // different view ids.
        View newest = row(list, 0);
        assertEquals("会议12", text(newest, R.id.call_type));
        assertEquals("人数：3人", text(newest, R.id.tv_time_presion));
        assertEquals("成员12a", text(newest, R.id.img_12));
        assertEquals("成员12b", text(newest, R.id.img_3));
        View second = row(list, 1);
        assertEquals("人数：2人", text(second, R.id.tv_time_presion));
        assertEquals("成员11", text(second, R.id.img_6));

        pullUp((PullToRefreshLayout) recent.getView().findViewById(R.id.father_view));
        // Page two holds the last two calls, 2 and 1, as rows 10 and 11.
        waitFor(() -> rows(list).getCount() == 12);
        View page2 = row(list, 10);
        assertEquals("会议2", text(page2, R.id.call_type));
        assertEquals("成员2a", text(page2, R.id.img_12));
        assertEquals("成员2b", text(page2, R.id.img_3));
        assertEquals("成员1", text(row(list, 11), R.id.img_6));

        // recording: 会议9 (row 3) was recorded, 会议12 (row 0) was not
        assertEquals(View.GONE, newest.findViewById(R.id.img_start).getVisibility());
        // Rows run 12, 11, 10, 9, so row 3 is recorded call 9.
        View recorded = row(list, 3);
        assertEquals("会议9", text(recorded, R.id.call_type));
        ImageView play = (ImageView) recorded.findViewById(R.id.img_start);
        assertEquals(View.VISIBLE, play.getVisibility());
        // No preparation delay, so one idle pass is enough to start playback.
        watchPlayers(0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's recording is requested from the record endpoint by the call's id.
        String url = "https://huibao.example:81/meeting/record?meeting_id=" + ids[9];
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.mipmap.stop_selected, icon(play));
        assertEquals("audio/wav", contentType(url));
        // The clock moves on 100 ms before the second tap, which pauses playback and restores the
        // play icon.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        play.performClick();
        assertTrue(!players.get(0).isPlaying());
        assertEquals(R.mipmap.yuyin_bofang, icon(play));

        // a row opens its details
        list.performItemClick(row(list, 10), 11, 10);
        // Position 11 counts the one header, so it is data row 10 (call 2), whose id must be sent
        // as meeting_recode_id.
        assertEquals(ids[2], started(MeetingDetailsDate.class).getStringExtra("meeting_recode_id"));

        // the shortcuts
        View header = recent.getView();
        // Buttons and screens pair by index. Each click must start exactly its own screen, since
        // started consumes one intent per call.
        int[] buttons = {R.id.tv_morepeople, R.id.tv_jianpan, R.id.lin_newcontact, R.id.lin_addfriend, R.id.lin_qiyecontact,
                R.id.lin_now_friend, R.id.img_saoyisao};
        Class<?>[] screens = {MeetingStartActivityTwo.class, DialingActivity.class, LocalContactActivity.class,
                SearchFriendActivity.class, CompanyContactActivity.class, NowFriendsActivity.class, CaptureActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            header.findViewById(buttons[i]).performClick();
            started(screens[i]);
        }
        assertEquals("新朋友", label(header, R.id.lin_now_friend));
        assertEquals("添加朋友", label(header, R.id.lin_addfriend));
        // The add button belongs to the parent tab fragment, not the recent list.
        fragment(main, ConstantNewFragmentThree.class).getView().findViewById(R.id.lin_tianjian).performClick();
        started(AllFriendsAgainActivity.class);

        // a call ends in the room, which returns home: Android resumes the one home (singleTask), whose list reloads once
        String member = freePhone();
        // The call id and its member are set before the room is built, so the room opens on this
        // live call.
        Constants.Meeting_Id = call("0", "会议13", "成员13", member);
        Constants.marrSortList.add(new LocalContact("成员13", member));
        ActivityController<MeetingOperaActivity> room = Robolectric.buildActivity(MeetingOperaActivity.class).setup();
        room.get().findViewById(R.id.meeting_oper_btnEnd).performClick();
        // Ending asks for confirmation in a popup, and confirming it starts the home screen.
        popup().getContentView().findViewById(R.id.tv_determine_exit).performClick();
        Intent home = started(MainActivity.class);
        room.pause().stop().destroy();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
        // Robolectric does not deliver the intent to the existing instance, so the lifecycle a
        // singleTask relaunch produces is replayed by hand: pause, stop, restart, start, new
        // intent, resume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnNewIntent(main, home);
        instrumentation.callActivityOnResume(main);
        // With 13 calls the first page again holds 10, now headed by call 13.
        waitFor(() -> rows(list).getCount() == 10 && "会议13".equals(text(row(list, 0), R.id.call_type)));
        settle();
        // Rechecked after settling: a second load or an appended page would raise the count above
        // 10.
        assertEquals(10, rows(list).getCount());
        assertEquals("成员13", text(row(list, 0), R.id.img_6));
    }

    /** A refresh empties the list at once; the scan asks for the camera, then opens; the tab keeps one list when the
     * screen is recreated; a recording loads without blocking the screen and its player is released when the row is rebound or done. */
    @Test
    public void recentCallsRefreshScanAndPlayOneRecordingPerRow() throws Exception {
        // One recorded call, so its row has a play button.
        MainActivity main = SignInTest.login(newUser("abc123"), "abc123");
        pastCall("1", "会议1", "成员1", freePhone());
        CloudLetterNewDateFragment recent = fragment(main, CloudLetterNewDateFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.country_lvcountry);
        PullToRefreshLayout layout = (PullToRefreshLayout) recent.getView().findViewById(R.id.father_view);
        pull(layout, 500);
        waitFor(() -> rows(list).getCount() == 1);
        pull(layout, 500);
        // Checked at once after the second pull: the list's count must already match its adapter
        // plus headers. A list counting rows the adapter no longer holds would fail here.
        assertEquals(list.getHeaderViewsCount() + rows(list).getCount(), list.getCount());
        waitFor(() -> rows(list).getCount() == 1);

        // With the camera denied, the scan button must request it instead of opening the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        recent.getView().findViewById(R.id.img_saoyisao).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant result is fed straight to the activity, as Robolectric does not call back on
        // its own.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        started(CaptureActivity.class);

        // A separate MainActivity is set up and then recreated. Each ConstantNewFragmentThree must
        // still hold one child in its container, not a second copy.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : turned.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ConstantNewFragmentThree) {
                assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.container)).getChildCount());
            }
        }

        View row = row(list, 0);
        ImageView play = (ImageView) row.findViewById(R.id.img_start);
        MediaPlayer first = playSlowly(play);
        // Passing the same row back as convertView rebinds it. That must release the first player
        // (END) and reset the icon.
        rows(list).getView(0, row, list);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.mipmap.yuyin_bofang, icon(play));
        MediaPlayer again = playSlowly(play);
        // 30 s is the reported duration, so playback completes and the player must be released.
        idleFor(30);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        // Playing again after release must still work.
        playSlowly(play);
    }

    /** The rows of a call-record tab, waited for until there are n. */
    private static ListView records(CallRecordActivity screen, Class<? extends Fragment> tab, int n) {
        Fragment f = fragment(screen, tab);
        ListView list = (ListView) f.getView().findViewById(R.id.country_lvcountry);
        // Waits until the tab's adapter holds exactly n rows, not at least n.
        waitFor(() -> rows(list).getCount() == n);
        return list;
    }

    /** Opens row i of a call-record list: MeetingDetails with that call's members. */
    private static Intent open(ListView list, int i) {
        // A call-record row opens its details on a row click, not through the list's item click.
        row(list, i).performClick();
        return started(MeetingDetails.class);
    }

    private static void pullUp(CallRecordActivity screen, Class<? extends Fragment> tab) {
        // Targets the layout of the given tab, since each tab has its own list and pager state.
        pullUp((PullToRefreshLayout) fragment(screen, tab).getView().findViewById(R.id.father_view));
    }

    /** Call records, tabs ended / booked / in progress, 3 a page; a page-2 row opens its own members. */
    @Test
    public void callRecordTabsArePagedAndOpenTheirOwnMembers() throws Exception {
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        String[] numbers = new String[6];
        for (int i = 1; i <= 5; i++) {
            // numbers[i] keeps call i's member number for checking the details later.
            pastCall("0", "结束" + i, "已结束" + i, numbers[i] = freePhone());
        }
        for (int i = 1; i <= 4; i++) {
            // book is a backend helper that creates a booking for the user, with one member per
            // booking.
            backend.book(phone, "[{\"name\":\"预约" + i + "\",\"number\":\"" + freePhone() + "\"}]");
        }
        for (int i = 1; i <= 4; i++) {
            // Left open, so these calls appear in the in-progress tab.
            call("0", "进行" + i, "进行中" + i, freePhone());
        }
        CallRecordActivity screen = Robolectric.buildActivity(CallRecordActivity.class).setup().get();

        // Pages hold 3 rows, newest first, so row 0 is ended call 5.
        ListView ended = records(screen, OverRecordFragment.class, 3);
        assertEquals("结束5", text(row(ended, 0), R.id.call_type));
        ArrayList<LocalContact> members = open(ended, 0).getParcelableArrayListExtra("from");
        assertEquals("已结束5", members.get(0).getContact_name());
        pullUp(screen, OverRecordFragment.class);
        ended = records(screen, OverRecordFragment.class, 5);
        // After page two the rows run 5, 4, 3, 2, 1, so row 3 is call 2. This shows the page-two
        // row opens its own members.
        assertEquals("结束2", text(row(ended, 3), R.id.call_type));
        Intent details = open(ended, 3);
        members = details.getParcelableArrayListExtra("from");
        assertEquals(1, members.size());
        assertEquals("已结束2", members.get(0).getContact_name());
        assertEquals(numbers[2], members.get(0).getContact_number());
        // The details screen is built from the recorded intent, as started does not launch it.
        MeetingDetails shown = Robolectric.buildActivity(MeetingDetails.class, details).setup().get();
        assertEquals("结束2", ((TextView) shown.findViewById(R.id.meeting_detail_title)).getText().toString());
        GridView grid = (GridView) shown.findViewById(R.id.meeting_detail_member_grid);
        assertEquals("已结束2", text(grid.getAdapter().getView(0, null, grid), R.id.item_member_name));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Four bookings: 3 on page one, the fourth after a pull up. Rows run newest first, so row
        // 3 is booking 1.
        ListView booked = records(screen, OrderingFragment.class, 3);
        pullUp(screen, OrderingFragment.class);
        booked = records(screen, OrderingFragment.class, 4);
        members = open(booked, 3).getParcelableArrayListExtra("from");
        assertEquals("预约1", members.get(0).getContact_name());
        members = open(booked, 0).getParcelableArrayListExtra("from");
        assertEquals("预约4", members.get(0).getContact_name());

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Rows run 4, 3, 2, 1, so row 0 is in-progress call 4 and row 3 is call 1.
        ListView running = records(screen, MeetingFragment.class, 3);
        assertEquals("进行4", text(row(running, 0), R.id.call_type));
        pullUp(screen, MeetingFragment.class);
        running = records(screen, MeetingFragment.class, 4);
        members = open(running, 3).getParcelableArrayListExtra("from");
        assertEquals("进行中1", members.get(0).getContact_name());
        members = open(running, 0).getParcelableArrayListExtra("from");
        assertEquals("进行中4", members.get(0).getContact_name());
    }

    /** A page that fails to load for want of network loads on the next pull up. */
    @Test
    public void aPageThatFailsToLoadComesOnTheNextPull() throws Exception {
        String phone = newUser("abc123");
        MainActivity main = SignInTest.login(phone, "abc123");
        // 11 ended calls: the ended tab needs several pages of 3, and the recent list needs a
        // second page of 10.
        for (int i = 1; i <= 11; i++) {
            pastCall("0", "结束" + i, "已结束" + i, freePhone());
        }
        for (int i = 1; i <= 4; i++) {
            backend.book(phone, "[{\"name\":\"预约" + i + "\",\"number\":\"" + freePhone() + "\"}]");
        }
        for (int i = 1; i <= 4; i++) {
            call("0", "进行" + i, "进行中" + i, freePhone());
        }
        CallRecordActivity screen = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        records(screen, OverRecordFragment.class, 3);
        // offline is a base helper that runs the pull with no network, so that page fails to load.
        offline(() -> pullUp(screen, OverRecordFragment.class));
        pullUp(screen, OverRecordFragment.class);
        // Rows must run 11, 10, 9, 8, so row 3 is call 8. Had the failed pull still advanced the
        // page, the retry would load 5, 4, 3 and row 3 would be call 5.
        assertEquals("结束8", text(row(records(screen, OverRecordFragment.class, 6), 3), R.id.call_type));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        records(screen, OrderingFragment.class, 3);
        offline(() -> pullUp(screen, OrderingFragment.class));
        pullUp(screen, OrderingFragment.class);
        records(screen, OrderingFragment.class, 4);

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        records(screen, MeetingFragment.class, 3);
        offline(() -> pullUp(screen, MeetingFragment.class));
        pullUp(screen, MeetingFragment.class);
        // Row 3 is the oldest in-progress call, which shows the failed page was loaded rather than
        // skipped.
        assertEquals("进行1", text(row(records(screen, MeetingFragment.class, 4), 3), R.id.call_type));

        CloudLetterNewDateFragment recent = fragment(main, CloudLetterNewDateFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.country_lvcountry);
        PullToRefreshLayout layout = (PullToRefreshLayout) recent.getView().findViewById(R.id.father_view);
        pull(layout, 500);
        waitFor(() -> rows(list).getCount() == 10);
        offline(() -> pullUp(layout));
        pullUp(layout);
        waitFor(() -> rows(list).getCount() == 11);
        // Row 10 is the oldest ended call, loaded on the retry after the offline pull.
        assertEquals("结束1", text(row(list, 10), R.id.call_type));
    }

    /** Details of a past call from the recent calls: members, notes, recording, call the group or one member again. */
    @Test
    public void callDetailsShowMembersAndCallAgain() throws Exception {
        String phone = newUser("abc123");
        MainActivity main = SignInTest.login(phone, "abc123");
        String first = freePhone(), second = freePhone();
        String id = pastCall("1", "周会", "张三", first, "李四", second);
        // A type 2 remark is the notes text the details screen shows.
        post("/meeting/upLoadMeetingRemark", "session", Constants.SESSION, "meeting_id", id, "type", "2", "remark", "下周发版");
        CloudLetterNewDateFragment recent = fragment(main, CloudLetterNewDateFragment.class);
        ListView list = (ListView) recent.getView().findViewById(R.id.country_lvcountry);
        pull((PullToRefreshLayout) recent.getView().findViewById(R.id.father_view), 500);
        waitFor(() -> rows(list).getCount() == 1);
        // Position 1 is data row 0 behind the header.
        list.performItemClick(row(list, 0), 1, 0);
        Intent intent = started(MeetingDetailsDate.class);

        MeetingDetailsDate details = Robolectric.buildActivity(MeetingDetailsDate.class, intent).setup().get();
        GridView grid = (GridView) details.findViewById(R.id.meeting_detail_member_grid);
        // Details load asynchronously, and the grid's adapter is set only once they arrive.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("周会", ((TextView) details.findViewById(R.id.meeting_detail_title)).getText().toString());
        assertEquals("下周发版", ((TextView) details.findViewById(R.id.details_notes)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("张三", text(grid.getAdapter().getView(0, null, grid), R.id.item_member_name));
        assertEquals("李四", text(grid.getAdapter().getView(1, null, grid), R.id.item_member_name));

        // recording
        ImageView play = (ImageView) details.findViewById(R.id.img_start);
        assertEquals(View.VISIBLE, play.getVisibility());
        watchPlayers(0);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details screen asks a different media host from the one the list row uses, with the
        // same path and id.
        assertEquals(DataSource.toDataSource("https://record-media.example:81/meeting/record?meeting_id=" + id),
                shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.mipmap.stop_selected, icon(play));
        play.performClick();
        assertTrue(!players.get(0).isPlaying());

        // call one member with recording
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        assertEquals("电话：" + second, text(pop.getContentView(), R.id.tv_phone));
        assertEquals("录音通话", text(pop.getContentView(), R.id.tv_cancel));
        assertEquals("不录音通话", text(pop.getContentView(), R.id.tv_determine));
        // The meeting count is taken first, so exactly one new meeting must follow the click.
        int before = backend.meetings(phone).size();
        // tv_cancel is the recording option here, so the new meeting must have is_record "1" and
        // only the tapped member.
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        started(MeetingOperaActivity.class);
        List<Map<String, Object>> meetings = backend.meetings(phone);
        assertEquals(before + 1, meetings.size());
        Map<String, Object> again = meetings.get(meetings.size() - 1);
        assertEquals("1", again.get("is_record"));
        assertTrue(again.get("members").toString().contains(second));
        assertTrue(!again.get("members").toString().contains(first));

        // call the group again
        details.findViewById(R.id.meeting_again).performClick();
        // Calling the group again passes every member, in the original order, under pdMeeting.
        ArrayList<LocalContact> group = started(MeetingStartActivityTwo.class).getParcelableArrayListExtra("pdMeeting");
        assertEquals(2, group.size());
        assertEquals(first, group.get(0).getContact_number());
        assertEquals(second, group.get(1).getContact_number());
    }

    /** Both details screens (from the recent calls, from the call records) load the recording without blocking the screen, and release it when closed. */
    @Test
    public void callDetailsLoadTheRecordingWithoutBlockingAndReleaseIt() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        String id = pastCall("1", "周会", "张三", freePhone());
        Intent fromRecent = new Intent(RuntimeEnvironment.getApplication(), MeetingDetailsDate.class).putExtra("meeting_recode_id", id);
        // The call-records path gets its intent by opening ended row 0, the only call.
        Intent fromRecords = open(records(Robolectric.buildActivity(CallRecordActivity.class).setup().get(), OverRecordFragment.class, 1), 0);
        ActivityController<?>[] screens = {Robolectric.buildActivity(MeetingDetailsDate.class, fromRecent).setup(),
                Robolectric.buildActivity(MeetingDetails.class, fromRecords).setup()};
        // hosts pairs by index with screens: each details screen fetches the recording from its
        // own media host.
        String[] hosts = {"record-media.example", "media.example"};
        for (int i = 0; i < screens.length; i++) {
            Activity details = screens[i].get();
            GridView grid = (GridView) details.findViewById(R.id.meeting_detail_member_grid);
            waitFor(() -> grid.getAdapter() != null);
            MediaPlayer player = playSlowly(details.findViewById(R.id.img_start));
            assertEquals(DataSource.toDataSource("https://" + hosts[i] + ":81/meeting/record?meeting_id=" + id), shadowOf(player).getDataSource());
            // Tearing the screen down must release its player, leaving it in END.
            screens[i].pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** Details of an ended call from the call records: add a registered member as friend, invite one who is not, call one with recording. */
    @Test
    public void callDetailsAddFriendInviteAndCall() throws Exception {
        // friend is created as a registered user before the signed-in one; stranger is only a free
        // number.
        String friend = newUser("abc123"), stranger = freePhone();
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        pastCall("0", "对接", "王五", friend, "赵六", stranger);
        CallRecordActivity screen = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        Intent intent = open(records(screen, OverRecordFragment.class, 1), 0);
        MeetingDetails details = Robolectric.buildActivity(MeetingDetails.class, intent).setup().get();
        GridView grid = (GridView) details.findViewById(R.id.meeting_detail_member_grid);
        assertEquals("王五", text(grid.getAdapter().getView(0, null, grid), R.id.item_member_name));

        // a registered member: add as friend
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // For a registered member the popup's tv_determine offers adding as a friend.
        assertEquals("加好友", text(popup().getContentView(), R.id.tv_determine));
        popup().getContentView().findViewById(R.id.tv_determine).performClick();
        Intent add = started(AddFriendData.class);
        assertEquals(friend, add.getStringExtra("phone"));
        AddFriendData addScreen = Robolectric.buildActivity(AddFriendData.class, add).setup().get();
        ((EditText) addScreen.findViewById(R.id.ed_note_information)).setText("我是会上的");
        addScreen.findViewById(R.id.tv_sign_to).performClick();
        // Submitting runs asynchronously, so the test waits for the toast before reading the
        // backend.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last friend request must carry the signed-in phone, the member's phone and the typed
        // note.
        Map<String, String> request = backend.friendRequests().get(backend.friendRequests().size() - 1);
        assertEquals(phone, request.get("from"));
        assertEquals(friend, request.get("to"));
        assertEquals("我是会上的", request.get("hello"));

        // one who is not registered: invite
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // For an unregistered member the same button shows a toast and opens the phone input
        // screen with that number.
        popup().getContentView().findViewById(R.id.tv_determine).performClick();
        assertEquals("对方还未注册", ShadowToast.getTextOfLatestToast());
        assertEquals(stranger, started(InputPhoneActivity.class).getStringExtra("contact_number"));

        // call one member with recording
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Here tv_cancel opens a second popup, whose tv_recording starts the call with recording.
        popup().getContentView().findViewById(R.id.tv_cancel).performClick();
        PopupWindow choice = popup();
        assertNotNull(choice.getContentView().findViewById(R.id.tv_recording));
        int before = backend.meetings(phone).size();
        choice.getContentView().findViewById(R.id.tv_recording).performClick();
        started(MeetingOperaActivity.class);
        List<Map<String, Object>> meetings = backend.meetings(phone);
        assertEquals(before + 1, meetings.size());
        // Exactly one new meeting, recorded, including the tapped member.
        assertEquals("1", meetings.get(meetings.size() - 1).get("is_record"));
        assertTrue(meetings.get(meetings.size() - 1).get("members").toString().contains(friend));
    }
}
