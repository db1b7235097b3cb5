/*
 * Drives the app's friend screens end to end under Robolectric against the backend that post
 * writes to and backend reads from. Users are registered, named and befriended by direct requests,
 * then a signed-in screen or fragment is built, its list is laid out and read row by row by the
 * phone numbers it shows, and the backend's records are checked after taps. Pictures serves as the
 * device's picture store so that a card saved by savePicture can be read back by the scanner,
 * whose answer scan hands to the screen that asked. Constants holds the signed-in session and the
 * call's member list, which every test shares.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.activity.AddFriendData;
import com.elnemex.huibao.activity.AddNewFriendActivity;
import com.elnemex.huibao.activity.AllFriendsActivity;
import com.elnemex.huibao.activity.AllFriendsAgainActivity;
import com.elnemex.huibao.activity.CodeFriendData;
import com.elnemex.huibao.activity.FriendData;
import com.elnemex.huibao.activity.FriendDataAll;
import com.elnemex.huibao.activity.FriendsActivity;
import com.elnemex.huibao.activity.FriendsListActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingStartActivityTwo;
import com.elnemex.huibao.activity.NoteActivity;
import com.elnemex.huibao.activity.NowFriendsActivity;
import com.elnemex.huibao.activity.SearchFriendActivity;
import com.elnemex.huibao.activity.ZxingActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.CloudLetterNewDateFragment;
import com.elnemex.huibao.fragment.ConstantNewFragment;
import com.elnemex.huibao.view.MESSRefreshListView;
import com.elnemex.huibao.view.PullToRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Friends, between users registered at the backend stand-in. */
public class FriendsTest extends AppTest {
    /**
     * Every user here is made and looked up with this password, because session and id sign in
     * through profile with it.
     */
    private static final String PWD = "abc123";

    /** The call's member list is static in the app: left empty, as a fresh start of the app has it. */
    @After
    public void emptyCallMembers() {
        // Without this, members added by one test stay in the static list, and a later count such
        // as the three members expected in the global search test would include them.
        Constants.marrSortList.clear();
    }

    /** A new user with a nickname and a real name of its own (both hold the phone's last digits). */
    private static String user() throws Exception {
        // The phone number returned by newUser is the login and the key every other helper takes.
        String phone = newUser(PWD);
        // The nickname and real name come from the same phone suffix, so any screen can be checked
        // against nick(phone) or realName(phone); sex "1" is what the cards later show as the
        // label the tests compare.
        post("/user/editPersonalProfile", "session", session(phone), "nickname", nick(phone), "real_name", realName(phone), "sex", "1");
        return phone;
    }

    private static String nick(String phone) {
        // substring(6) keeps everything from index 6 on: for 13800000011 that is "00011", so the
        // nickname is the prefix followed by "00011".
        return "友" + phone.substring(6);
    }

    /**
     * The same suffix under another prefix keeps the real name apart from the nickname, so a test
     * can tell which of the two a screen shows.
     */
    private static String realName(String phone) {
        return "王" + phone.substring(6);
    }

    private static String session(String phone) throws Exception {
        // The session is fetched on every call rather than kept, so a session renewed after
        // backend.dropSessions is what the next request uses, as the lapsed-session tests rely on.
        return profile(phone, PWD).getString("session");
    }

    private static String id(String phone) throws Exception {
        // The backend's friend requests take this user id as friend_id, not the phone number.
        return profile(phone, PWD).getString("userID");
    }

    /** from asks to to be friends, and to agrees (as another device would). */
    private static void befriend(String from, String to) throws Exception {
        // The request carries a greeting and an empty memo, the same fields the app's add screen
        // sends.
        post("/friend/add", "session", session(from), "friend_id", id(to), "hello", "你好", "memo", "");
        // Agreeing from the other side's session completes the pair, so backend.friends lists each
        // user under the other.
        post("/friend/agree", "session", session(to), "friend_id", id(from), "newMemo", "");
    }

    /** count new users, each a friend of me, in the order they were made. */
    private static List<String> friendsOf(String me, int count) throws Exception {
        // The list keeps creation order, so friends.get(i) is the i-th friend made; the tab lists
        // newest first, so with 16 friends friends.get(15) is expected in the top row.
        List<String> friends = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            friends.add(user());
            befriend(me, friends.get(i));
        }
        return friends;
    }

    private static String text(Activity screen, int id) {
        // The cast expects a TextView at that id; a missing view fails with a NullPointerException
        // and any other kind of view with a ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setText on an EditText notifies its text watchers, which is how typing here sets off the
     * search screens' queries without key events.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The friends tab (MainActivity tab 2). */
    private static ConstantNewFragment friendsTab(MainActivity home) {
        // The tab's fragment is only expected among the fragments once showTab(2) has run, so the
        // switch comes before the search.
        home.showTab(2);
        // The fragment is found by its type, not by tag or position, so the order of the tabs in
        // the manager does not matter.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ConstantNewFragment) {
                return (ConstantNewFragment) tab;
            }
        }
        // Failing with an AssertionError names the cause instead of letting a null fragment fail
        // later at getView.
        throw new AssertionError("no friends tab");
    }

    /** Lays the list out as on a tall screen, so every row is drawn. */
    private static void layout(View list) {
        // A ListView makes child views only during layout, so without this measure and layout
        // getChildCount stays at zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // 20000 pixels is far taller than the lists here need (16 rows at most), so every adapter
        // position gets a child and none scroll out of reach.
        list.layout(0, 0, 720, 20000);
    }

    /** The phone numbers the list's rows show, top to bottom. */
    private static List<String> phones(ListView list) {
        // The list is laid out again on every call, because rows added or removed since the last
        // call are only shown after a new layout.
        layout(list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView phone = (TextView) list.getChildAt(i).findViewById(R.id.tv_phone);
            // Rows without a tv_phone view, such as a pull-down header or a group header, are
            // skipped, so the result holds only the numbers of person rows.
            if (phone != null) {
                out.add(phone.getText().toString());
            }
        }
        return out;
    }

    /** The row of the list that shows the phone number. */
    private static View row(ListView list, String phone) {
        // Laying out first makes the search see the rows of the adapter's current data, not the
        // children of an earlier pass.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_phone);
            // The match is on the exact text, so a number that is only a prefix of another does
            // not match it.
            if (shown != null && shown.getText().toString().equals(phone)) {
                return list.getChildAt(i);
            }
        }
        // Throwing here makes a test fail at the row it wanted rather than on a null view later.
        throw new AssertionError(phone + " is not in the list");
    }

    private static void tap(ListView list, String phone) {
        View row = row(list, phone);
        // getPositionForView counts header views as well, so the position handed to the click
        // listener is the one the list itself would report for that row.
        int position = list.getPositionForView(row);
        // performItemClick calls the list's OnItemClickListener directly, as a real tap on that
        // row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Waits for the next activity the app starts, and returns it not run (e.g. the call screen or the dialer). */
    private static Intent started() {
        // peek leaves the intent in place, so the wait only checks that one has been started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // get removes the intent, so a later started() waits for the activity after this one; the
        // activity itself is never created.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The popup a screen showed last. */
    private static View popup() {
        // Returns the content of the most recently shown popup, so the click that shows it must
        // come first; with no popup at all the call fails on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The URL Glide was asked to load into the view. */
    private static Object picture(Activity screen, int id) {
        // Reads by reflection a field named model from the object in the view's tag, so it fails
        // if the tag is empty or its class has no such field.
        return ReflectionHelpers.getField(screen.findViewById(id).getTag(), "model");
    }

    private static Map<String, Object> lastMeeting(String phone) {
        // A meeting added by the last call is expected at the end of the list; with no meetings at
        // all get(-1) throws.
        List<Map<String, Object>> meetings = backend.meetings(phone);
        return meetings.get(meetings.size() - 1);
    }

    // ---- pictures on the device and the scanner --------------------------------------

    /** The device's picture store (MediaStore.Images): a row per picture, listed newest first. */
    public static class Pictures extends ContentProvider {
        /**
         * Index i of this list holds the picture whose id is i + 1, so ids start at 1 and follow
         * the order of insertion.
         */
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started, so Robolectric can register it.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so the caller changing its ContentValues afterwards leaves
            // the stored row as it was.
            rows.add(new ContentValues(values));
            // The new size is the new row's id: the first picture gets uri/1, the second uri/2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection, selection and sort order are ignored; every query returns the same
            // two columns for all rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Counting down from the size lists the newest first: with three pictures the ids come
            // out 3, 2, 1, and rows.get(id - 1) reads each one.
            for (int id = rows.size(); id > 0; id--) {
                cursor.addRow(new Object[]{id, rows.get(id - 1).getAsString(MediaStore.Images.Media.DATA)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PNG, the only kind savePicture writes.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Rows are never removed; zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Rows are never changed; zero rows are reported.
            return 0;
        }
    }

    /**
     * Saves the picture on the device as a camera or gallery app would: a MediaStore row, then its bytes. The row's
     * file is opened through ShadowContentResolver, as Robolectric cannot close a provider's file descriptor on this JDK.
     */
    static void savePicture(Bitmap picture) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // nanoTime in the name keeps the files of separate saves apart, so a later save does not
        // overwrite an earlier picture.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picture" + System.nanoTime() + ".png");
        // The public pictures directory is not created on its own in the test's storage, and
        // FileOutputStream fails if it is missing.
        file.getParentFile().mkdirs();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATA holds the file's path, which Pictures.query hands back as the place to read the
        // picture from.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The suppliers have to be registered before openOutputStream on the next lines, or the
        // resolver has no stream to give for this uri.
        shadowOf(resolver).registerOutputStreamSupplier(uri, () -> open(file, true));
        // The read supplier points at the same file, so whatever reads the picture through the
        // resolver gets the bytes written below.
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> (InputStream) open(file, false));
        OutputStream out = resolver.openOutputStream(uri);
        // PNG is lossless, so the quality of 100 has no effect, and a saved code image reads back
        // pixel for pixel.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing flushes the bytes to the file before any scanner reads it.
        out.close();
    }

    @SuppressWarnings("unchecked")
    private static <T extends java.io.Closeable> T open(File file, boolean write) {
        try {
            // write picks a FileOutputStream, which empties an existing file, and otherwise a
            // FileInputStream; the cast fits whatever Closeable the caller's supplier needs.
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // The checked exception becomes an error, so the supplier lambdas that call open need
            // no try block.
            throw new AssertionError(e);
        }
    }

    /** Saves the user's own card, as ZxingActivity shows it, as a picture on the device. */
    private static void saveCardOf(String phone) throws Exception {
        // The provider is registered under MediaStore's authority, so the insert in savePicture
        // and the scanner's query reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // Signing in as the card's owner makes ZxingActivity show that user's code; tests that
        // scan it sign in as someone else afterwards.
        SignInTest.login(phone, PWD);
        ZxingActivity card = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // The card's image view holds a BitmapDrawable, and its bitmap is saved as the newest
        // picture, which is what the scan reads.
        savePicture(((BitmapDrawable) ((ImageView) card.findViewById(R.id.Id_card)).getDrawable()).getBitmap());
    }

    /** Runs the scanner the screen opened (the CaptureActivity stand-in) and hands its answer back to the screen. */
    private static void scan(Activity screen) {
        // started() consumes the screen's intent, so it is the request the screen made to the
        // scanner, checked on the next line.
        Intent asked = started();
        assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
        // The capture activity is built with the screen's own intent, so it runs with the extras
        // the screen sent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, asked).setup().get();
        // receiveResult matches the intent to the request the screen started, so its
        // onActivityResult gets its own request code with the scanner's result code and data.
        shadowOf(screen).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    // ---- the tests -------------------------------------------------------------------------------

    @Test
    public void friendsTabListsFriendsPagedCountsRequestsAndOpensOne() throws Exception {
        // Sixteen friends are one more than the fifteen rows the tab's first page shows, so
        // loading more has exactly one row to add.
        String me = user();
        List<String> friends = friendsOf(me, 16);
        MainActivity home = SignInTest.login(me, PWD);
        ConstantNewFragment tab = friendsTab(home);
        ListView list = (ListView) tab.getView().findViewById(R.id.country_lvcountry);
        TextView count = (TextView) tab.getView().findViewById(R.id.tv_persion);
        // The count stays hidden while no request is pending, and the list stops at fifteen rows.
        waitFor(() -> phones(list).size() == 15 && count.getVisibility() == View.GONE);
        assertEquals("新朋友", label(tab.getView(), R.id.lin_now_friend));
        assertEquals("添加朋友", label(tab.getView(), R.id.lin_addfriend));
        // The newest friend, made last, heads the list.
        assertEquals(friends.get(15), phones(list).get(0));

        // onLoadMore is called directly, as a pull-up would, to fetch the second page.
        tab.onLoadMore((PullToRefreshLayout) tab.getView().findViewById(R.id.father_view));
        waitFor(() -> phones(list).size() == 16);
        // The one row added is the oldest friend, placed at the bottom.
        assertEquals(friends.get(0), phones(list).get(15));

        String asker = user();
        // A request from a stranger gives the count something to show.
        post("/friend/add", "session", session(asker), "friend_id", id(me), "hello", "你好", "memo", "");
        tab.onRefresh((PullToRefreshLayout) tab.getView().findViewById(R.id.father_view));
        // A refresh reloads only the first page, so the sixteen rows drop back to fifteen while
        // the count shows one request.
        waitFor(() -> "1".equals(count.getText().toString()) && phones(list).size() == 15);
        assertEquals(View.VISIBLE, count.getVisibility());

        // The fourth friend made is tapped, a row from the middle of the list rather than the top.
        tap(list, friends.get(3));
        FriendData card = next(FriendData.class);
        assertEquals(nick(friends.get(3)), text(card, R.id.tv_name));
        assertEquals(friends.get(3), text(card, R.id.tv_phone));
        // Sex was set to "1" in user(), and the card shows the matching label.
        assertEquals("男", text(card, R.id.tv_sex));
    }

    /** After a first page that failed (a lapsed session) pulling up loads the next page; each reload empties the list at once. */
    @Test
    public void friendsTabLoadsMoreAfterAFailedFirstPageAndEmptiesOnReload() throws Exception {
        String me = user();
        List<String> friends = friendsOf(me, 16);
        SignInTest.login(me, PWD);
        // Dropping the sessions after sign-in leaves the app holding a session the backend
        // refuses, so the first page fails.
        backend.dropSessions();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConstantNewFragment tab = friendsTab(home);
        // A fresh session goes straight into Constants, so the following requests succeed without
        // the app signing in again.
        Constants.SESSION = profile(me, PWD).getString("session"); // signed in again
        ListView list = (ListView) tab.getView().findViewById(R.id.country_lvcountry);
        PullToRefreshLayout pull = (PullToRefreshLayout) tab.getView().findViewById(R.id.father_view);
        tab.onLoadMore(pull);
        // Page two of sixteen friends holds only the oldest one, which shows the tab moved on to
        // page two even though page one failed.
        waitFor(() -> phones(list).equals(Arrays.asList(friends.get(0))));

        tab.onRefresh(pull);
        // Checked before any wait: the reload clears the rows as soon as it starts, not when the
        // answer comes.
        assertEquals(0, phones(list).size());
        waitFor(() -> phones(list).size() == 15);

        // back from a friend's card that changed the friends: no row is left that the tab cannot open
        home.getSharedPreferences("newFriend", Context.MODE_PRIVATE).edit().putInt("newFriend", 1).commit();
        tab.onResume();
        // The flag set to 1 makes onResume clear the list and reload it, checked here before the
        // reload's answer arrives.
        assertEquals(0, phones(list).size());
        waitFor(() -> phones(list).size() == 15);
    }

    @Test
    public void friendsListPagesAndAsksFromItsRow() throws Exception {
        String me = user();
        List<String> friends = friendsOf(me, 5);
        SignInTest.login(me, PWD);
        // FriendsListActivity pages four friends at a time, so five friends make a second page of
        // one.
        FriendsListActivity screen = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        MESSRefreshListView list = (MESSRefreshListView) screen.findViewById(R.id.setting_calllist_lv);
        waitFor(() -> phones(list).size() == 4);
        // An idle scroll state at the list's end is what makes the list load the next page.
        list.onScrollStateChanged(list, MESSRefreshListView.SCROLL_STATE_IDLE);
        waitFor(() -> phones(list).size() == 5);

        // a friend ends the friendship elsewhere; the row's button asks them again
        String gone = friends.get(2);
        // The friendship is ended from the friend's session, so the app's list still shows the row
        // while the backend no longer links them.
        post("/friend/delete", "session", session(gone), "friend_id", id(me));
        // The ask button belongs to the row of the former friend, found by number rather than
        // position.
        TextView ask = (TextView) row(list, gone).findViewById(R.id.tv_search);
        ask.performClick();
        waitFor(() -> "已添加".equals(ask.getText().toString()));
        Map<String, String> request = backend.friendRequests().get(backend.friendRequests().size() - 1);
        // The last recorded request must go from me to that friend with the screen's fixed
        // greeting and state "0"; the fields are joined so a single assertion shows them all.
        assertEquals(me + ">" + gone + ">打招呼>0", request.get("from") + ">" + request.get("to") + ">" + request.get("hello") + ">" + request.get("state"));

        // asking one who is still a friend is refused by the stand-in
        row(list, friends.get(0)).findViewById(R.id.tv_search).performClick();
        waitFor(() -> "对方已是您的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The asked label stays with its friend when the row's view is reused (as scrolling does) or bound afresh. */
    @Test
    public void friendsListKeepsTheAskedLabelWithItsFriend() throws Exception {
        String me = user();
        List<String> friends = friendsOf(me, 3);
        SignInTest.login(me, PWD);
        FriendsListActivity screen = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        MESSRefreshListView list = (MESSRefreshListView) screen.findViewById(R.id.setting_calllist_lv);
        waitFor(() -> phones(list).size() == 3);
        // Only friends.get(1) stops being a friend, so only its row can be asked.
        post("/friend/delete", "session", session(friends.get(1)), "friend_id", id(me));
        ListAdapter rows = list.getAdapter(); // 0: the pull-down header, then friends 2, 1, 0
        // Position 2 is friends.get(1) after the header and friends.get(2).
        View row = rows.getView(2, null, list);
        TextView ask = (TextView) row.findViewById(R.id.tv_search);
        ask.performClick();
        waitFor(() -> "已添加".equals(ask.getText().toString()));
        // Binding the same view to position 1, friends.get(2), must clear the label that belonged
        // to the other friend.
        rows.getView(1, row, list);
        assertEquals("添加", ask.getText().toString());
        // A freshly made view for position 2 still shows it as asked, so the label is kept per
        // friend, not per view.
        assertEquals("已添加", ((TextView) rows.getView(2, null, list).findViewById(R.id.tv_search)).getText().toString());
    }

    @Test
    public void findPeopleByNameAndNumberAndAskOnce() throws Exception {
        String me = user();
        String other = user();
        MainActivity home = SignInTest.login(me, PWD);
        // The path goes through the tab's add button and the search screen's button, as a user
        // would reach the find screen.
        friendsTab(home).getView().findViewById(R.id.lin_addfriend).performClick();
        SearchFriendActivity search = next(SearchFriendActivity.class);
        search.findViewById(R.id.lin_tianjian).performClick();
        FriendsActivity find = next(FriendsActivity.class);
        ListView list = (ListView) find.findViewById(R.id.country_lvcountry);

        // The nickname and the number each find exactly the other user, one row each.
        for (String input : new String[]{nick(other), other}) {
            type(find.getWindow().getDecorView(), R.id.filter_edit, input);
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals(Arrays.asList(other), phones(list));
        }

        // The same person is asked twice, to show the backend keeps a single request.
        for (int i = 0; i < 2; i++) {
            row(list, other).findViewById(R.id.tv_search).performClick();
            AddFriendData add = next(AddFriendData.class);
            assertEquals(nick(other), text(add, R.id.tv_name));
            assertEquals(other, text(add, R.id.tv_phone));
            // ed_note fills the memo and ed_note_information the greeting, as the joined check
            // below shows.
            type(add.getWindow().getDecorView(), R.id.ed_note, "小王");
            type(add.getWindow().getDecorView(), R.id.ed_note_information, "我是老同学");
            add.findViewById(R.id.tv_sign_to).performClick();
            if (i == 0) {
                // A successful request closes the add screen.
                waitFor(add::isFinishing);
                assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            } else {
                // The second attempt finds the request already there and shows the toast instead.
                waitFor(() -> ShadowToast.showedToast("好友已存在"));
            }
        }
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        for (Map<String, String> q : backend.friendRequests()) {
            // Only requests sent by me are counted, since other tests' users share the backend.
            if (q.get("from").equals(me)) {
                mine.add(q);
            }
        }
        assertEquals(1, mine.size());
        // The only request must go to other with the greeting typed in the information box and the
        // memo typed in the note box.
        assertEquals(other + "|我是老同学|小王", mine.get(0).get("to") + "|" + mine.get(0).get("hello") + "|" + mine.get(0).get("memo"));
    }

    /** A found row whose view is reused for another person (as scrolling does) shows and opens that person only. */
    @Test
    public void foundRowsShowAndOpenTheirOwnPerson() throws Exception {
        String me = user();
        String friend = user();
        String other = user();
        befriend(me, friend);
        // The shared real name takes my phone's suffix, so no user from another test turns up in
        // the search.
        String shared = "同" + me.substring(6);
        for (String p : new String[]{friend, other}) {
            post("/user/editPersonalProfile", "session", session(p), "real_name", shared);
        }
        SignInTest.login(me, PWD);
        FriendsActivity find = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.country_lvcountry);
        type(find.getWindow().getDecorView(), R.id.filter_edit, shared);
        // The search lists both people, the other first and the friend second.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter rows = list.getAdapter(); // the other, then the friend
        View row = rows.getView(0, null, list);
        TextView add = (TextView) row.findViewById(R.id.tv_search);
        // A view made for the other and bound again to the friend shows the friend as already
        // added.
        rows.getView(1, row, list);
        assertEquals("已添加", add.getText().toString());
        add.performClick();
        // Tapping add on a friend's row starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        rows.getView(0, row, list);
        // Bound back to the other, the same view shows the add label again.
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // That tap opens the add screen for the other, not the friend the view was bound to just
        // before.
        assertEquals(other, text(next(AddFriendData.class), R.id.tv_phone));
    }

    @Test
    public void findPeopleListsTheLastSearchOnlyAndEmptiesOnRefresh() throws Exception {
        String other = user();
        SignInTest.login(user(), PWD);
        FriendsActivity find = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.country_lvcountry);

        // typed on before the first answer came: only the last search's answer is listed
        type(find.getWindow().getDecorView(), R.id.filter_edit, nick(other));
        type(find.getWindow().getDecorView(), R.id.filter_edit, other);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // settle gives any late answer from the first search time to arrive before the check.
        settle();
        assertEquals(Arrays.asList(other), phones(list));

        // a pull to refresh empties the shown list at once, then the answer fills it again
        find.onRefresh((PullToRefreshLayout) find.findViewById(R.id.father_view));
        // Read at once after the refresh, before its answer comes back.
        assertEquals(0, list.getCount());
        waitFor(() -> phones(list).equals(Arrays.asList(other)));
    }

    @Test
    public void theOtherUserSeesTheRequestAndAccepts() throws Exception {
        String asker = user();
        String me = user();
        MainActivity home = SignInTest.login(me, PWD);
        ConstantNewFragment tab = friendsTab(home);
        TextView count = (TextView) tab.getView().findViewById(R.id.tv_persion);
        // No request is pending yet, so the count is hidden.
        waitFor(() -> count.getVisibility() == View.GONE);

        post("/friend/add", "session", session(asker), "friend_id", id(me), "hello", "我是老李", "memo", "");
        tab.onRefresh((PullToRefreshLayout) tab.getView().findViewById(R.id.father_view));
        // A refresh after the request shows one pending request.
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, count.getVisibility());
        // The count sits inside the new-friends entry, which is what tapping on the following line
        // opens.
        assertEquals(R.id.lin_now_friend, ((View) count.getParent()).getId());

        tab.getView().findViewById(R.id.lin_now_friend).performClick();
        NowFriendsActivity requests = next(NowFriendsActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.country_lvcountry);
        waitFor(() -> phones(list).size() == 1);
        View row = row(list, asker);
        assertEquals(nick(asker), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The request's greeting is shown as the row's note.
        assertEquals("我是老李", ((TextView) row.findViewById(R.id.tv_note)).getText().toString());
        row.findViewById(R.id.tv_search).performClick();
        // Agreeing makes the pair friends on the backend on both sides, checked on this line and
        // the next.
        waitFor(() -> backend.friends(me).containsKey(asker));
        assertTrue(backend.friends(asker).containsKey(me));
        assertEquals("已同意", ((TextView) row.findViewById(R.id.tv_search)).getText().toString());

        for (String[] pair : new String[][]{{me, asker}, {asker, me}}) {
            // Each user signs in in turn and must find the other in their own friends tab.
            ListView friends = (ListView) friendsTab(SignInTest.login(pair[0], PWD)).getView().findViewById(R.id.country_lvcountry);
            waitFor(() -> phones(friends).contains(pair[1]));
        }
    }

    /**
     * After a first page that failed (a lapsed session) pulling up loads the next page and a reload empties the list at
     * once; a row whose view is reused for another request (as scrolling does) shows and agrees that request only.
     */
    @Test
    public void requestsLoadMoreAfterAFailedFirstPageAndKeepTheirOwnRows() throws Exception {
        String me = user();
        List<String> askers = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            askers.add(user());
            post("/friend/add", "session", session(askers.get(i)), "friend_id", id(me), "hello", "你好", "memo", "");
        }
        // Agreeing to askers.get(3) beforehand gives one row that already shows as agreed.
        post("/friend/agree", "session", session(me), "friend_id", id(askers.get(3)), "newMemo", "");
        SignInTest.login(me, PWD);
        backend.dropSessions();
        NowFriendsActivity requests = Robolectric.buildActivity(NowFriendsActivity.class).setup().get();
        Constants.SESSION = profile(me, PWD).getString("session"); // signed in again
        ListView list = (ListView) requests.findViewById(R.id.country_lvcountry);
        PullToRefreshLayout pull = (PullToRefreshLayout) requests.findViewById(R.id.father_view);
        requests.onLoadMore(pull);
        // The page after the failed first one holds only the oldest request, so the screen pages
        // four requests at a time.
        waitFor(() -> phones(list).equals(Arrays.asList(askers.get(0))));
        requests.onRefresh(pull);
        assertEquals(0, phones(list).size());
        waitFor(() -> phones(list).size() == 4);

        // Position 3 is askers.get(2), 2 is askers.get(3) and 1 is askers.get(4).
        ListAdapter rows = list.getAdapter(); // 0: the header, then askers 4, 3 (agreed), 2, 1
        View row = rows.getView(3, null, list);
        TextView agree = (TextView) row.findViewById(R.id.tv_search);
        // A view made for askers.get(2) and bound again to the agreed askers.get(3) shows the
        // agreed label.
        rows.getView(2, row, list);
        assertEquals("已同意", agree.getText().toString());
        // Tapping an agreed row must send nothing; the check that askers.get(2) did not become a
        // friend shows the view's first request was not agreed either.
        agree.performClick();
        rows.getView(1, row, list);
        assertEquals("同意", agree.getText().toString());
        // The text color of a row not yet agreed, checked so that color from a bound agreed row
        // does not stay on the reused view.
        assertEquals(0xFF1E88E5, agree.getCurrentTextColor());
        // The tap agrees askers.get(4), the request the view is bound to now.
        agree.performClick();
        waitFor(() -> backend.friends(me).containsKey(askers.get(4)));
        assertFalse(backend.friends(me).containsKey(askers.get(2)));
        // Binding the view again picks up the agreed state from the request itself.
        rows.getView(1, row, list);
        assertEquals("已同意", agree.getText().toString());
    }

    @Test
    public void friendCardChangesMemoCallsAndDeletes() throws Exception {
        String me = user();
        String friend = user();
        befriend(me, friend);
        ListView list = (ListView) friendsTab(SignInTest.login(me, PWD)).getView().findViewById(R.id.country_lvcountry);
        waitFor(() -> phones(list).contains(friend));
        tap(list, friend);
        // The controller is kept so the card's lifecycle can be driven after the memo changes.
        ActivityController<FriendData> controller = Robolectric.buildActivity(FriendData.class, started()).setup();
        FriendData card = controller.get();

        card.findViewById(R.id.rl_note).performClick();
        NoteActivity note = next(NoteActivity.class);
        type(note.getWindow().getDecorView(), R.id.ed_note, "老同学");
        note.findViewById(R.id.tv_sign_to).performClick();
        waitFor(note::isFinishing);
        // The memo is stored on my side of the friendship.
        assertEquals("老同学", backend.friends(me).get(friend));
        // Stopping and restarting the card makes it show the new memo on resume, as coming back
        // from NoteActivity would.
        controller.pause().stop().restart().start().resume();
        assertEquals("老同学", text(card, R.id.tv_note_name));

        // With CALL_PHONE granted, the local call starts an ACTION_CALL intent for the friend's
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.tv_local).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL + " tel:" + friend, dial.getAction() + " " + dial.getData());

        int calls = backend.meetings(me).size();
        card.findViewById(R.id.tv_special_line).performClick();
        popup().findViewById(R.id.tv_recording).performClick();
        // The recorded call creates a meeting on the backend before the call screen opens.
        waitFor(() -> backend.meetings(me).size() > calls);
        assertEquals(MeetingOperaActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("1", lastMeeting(me).get("is_record"));
        assertTrue(lastMeeting(me).get("members").toString().contains(friend));
        // Only the friend is a member.
        assertEquals(1, ((List<?>) lastMeeting(me).get("members")).size());
        // a second call: the friend alone again
        card.findViewById(R.id.tv_special_line).performClick();
        popup().findViewById(R.id.tv_no_recording).performClick();
        waitFor(() -> backend.meetings(me).size() > calls + 1);
        assertEquals(MeetingOperaActivity.class.getName(), started().getComponent().getClassName());
        // The second call still has the friend alone, so members from the first call do not add up
        // in the static list.
        assertEquals(1, ((List<?>) lastMeeting(me).get("members")).size());

        card.findViewById(R.id.tv_sign_clear).performClick();
        // The delete goes through the confirmation popup.
        popup().findViewById(R.id.tv_determine_exit).performClick();
        waitFor(card::isFinishing);
        assertFalse(backend.friends(me).containsKey(friend));
        assertFalse(backend.friends(friend).containsKey(me));
        for (String[] pair : new String[][]{{me, friend}, {friend, me}}) {
            ConstantNewFragment tab = friendsTab(SignInTest.login(pair[0], PWD));
            // Waiting for the adapter makes sure the list was loaded, so an empty list is not
            // taken for a missing friend.
            waitFor(() -> tab.adapter != null);
            assertFalse(phones((ListView) tab.getView().findViewById(R.id.country_lvcountry)).contains(pair[1]));
        }
    }

    @Test
    public void scanningACardOpensThatUserToAddCallAndChangeTheMemo() throws Exception {
        String me = user();
        String other = user();
        // saveCardOf signs in as other, so the saved code is other's card.
        saveCardOf(other);
        MainActivity home = SignInTest.login(me, PWD);

        // "add friend" → scan: not yet a friend
        friendsTab(home).getView().findViewById(R.id.lin_addfriend).performClick();
        SearchFriendActivity search = next(SearchFriendActivity.class);
        search.findViewById(R.id.lin_sao).performClick();
        scan(search);
        CodeFriendData card = waitForNext(CodeFriendData.class);
        // The scanned card shows the nickname, number, sex label and, in the note field, the real
        // name.
        assertEquals(nick(other) + "|" + other + "|男|" + realName(other), text(card, R.id.tv_name) + "|" + text(card, R.id.tv_phone)
                + "|" + text(card, R.id.tv_sex) + "|" + text(card, R.id.tv_note_name));
        // The add button is shown only for someone not yet a friend.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_sign_phone).getVisibility());

        card.findViewById(R.id.tv_local).performClick();
        // Without CALL_PHONE granted here only the number is checked, not the action.
        assertEquals("tel:" + other, started().getData().toString());
        int calls = backend.meetings(me).size();
        card.findViewById(R.id.tv_special_line).performClick();
        popup().findViewById(R.id.tv_recording).performClick();
        waitFor(() -> backend.meetings(me).size() > calls);
        assertEquals("1", lastMeeting(me).get("is_record"));
        assertTrue(lastMeeting(me).get("members").toString().contains(other));
        assertEquals(1, ((List<?>) lastMeeting(me).get("members")).size());
        // a second call, without recording: the friend alone again
        card.findViewById(R.id.tv_special_line).performClick();
        popup().findViewById(R.id.tv_no_recording).performClick();
        waitFor(() -> backend.meetings(me).size() > calls + 1);
        // The call without recording has is_record "0".
        assertEquals("0", lastMeeting(me).get("is_record"));
        assertEquals(1, ((List<?>) lastMeeting(me).get("members")).size());

        card.findViewById(R.id.tv_sign_phone).performClick();
        AddFriendData add = next(AddFriendData.class);
        JSONObject person = post("/friend/detail", "session", session(me), "friend_id", id(other)).getJSONObject("obj");
        // The add screen loads the person's picture from the pic name that friend/detail returns.
        assertEquals("https://img.example:81/pic/users/" + person.getString("pic"), picture(add, R.id.iv_pic));
        add.findViewById(R.id.tv_sign_to).performClick();
        waitFor(add::isFinishing);
        // The other side agrees, so the next scan finds a friend.
        post("/friend/agree", "session", session(other), "friend_id", id(me), "newMemo", "");

        // the recent-calls tab's scan: now a friend; change the memo
        home.showTab(0);
        // The recent-calls tab nests its fragments, so the scan button is looked for among each
        // tab's child fragments.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof CloudLetterNewDateFragment) {
                    f.getView().findViewById(R.id.img_saoyisao).performClick();
                }
            }
        }
        scan(home);
        CodeFriendData friend = waitForNext(CodeFriendData.class);
        // Once the two are friends, the card shows the delete row.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.rl_phone_clear).getVisibility());
        friend.findViewById(R.id.rl_note).performClick();
        NoteActivity note = next(NoteActivity.class);
        // The note screen starts with the card's current note, here the real name.
        assertEquals(realName(other), text(note, R.id.ed_note));
        type(note.getWindow().getDecorView(), R.id.ed_note, "同事");
        note.findViewById(R.id.tv_sign_to).performClick();
        waitFor(note::isFinishing);
        assertEquals("同事", backend.friends(me).get(other));

        // the new-friends screen's scan: delete
        friendsTab(home).getView().findViewById(R.id.lin_now_friend).performClick();
        NowFriendsActivity requests = next(NowFriendsActivity.class);
        requests.findViewById(R.id.lin_sao).performClick();
        scan(requests);
        CodeFriendData again = waitForNext(CodeFriendData.class);
        // This check runs after the memo was changed, and the card still shows the real name in
        // this field.
        assertEquals(realName(other), text(again, R.id.tv_note_name));
        // On this card the delete takes no confirmation popup.
        again.findViewById(R.id.tv_sign_clear).performClick();
        waitFor(() -> !backend.friends(me).containsKey(other));
        assertFalse(backend.friends(other).containsKey(me));
    }

    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // A plain white picture holds no code for the scanner to read.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        savePicture(blank);
        SignInTest.login(user(), PWD);
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        search.findViewById(R.id.lin_sao).performClick();
        scan(search);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // The failed scan opens no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theScannerOpensOnceTheCameraIsAllowed() throws Exception {
        SignInTest.login(user(), PWD);
        // Three screens have a scan button, all of which must wait for the camera permission.
        List<Activity> screens = Arrays.asList(Robolectric.buildActivity(SearchFriendActivity.class).setup().get(),
                Robolectric.buildActivity(NowFriendsActivity.class).setup().get(), Robolectric.buildActivity(AddNewFriendActivity.class).setup().get());
        for (Activity screen : screens) {
            // Denied again on each pass, because the previous pass granted it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            screen.findViewById(screen instanceof AddNewFriendActivity ? R.id.btn : R.id.lin_sao).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The grant is delivered with the request code the screen asked with, as the system
            // would.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Once granted, each screen starts the scanner.
            assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void scanningShowsTheCodesText() throws Exception {
        String other = user();
        saveCardOf(other);
        // saveCardOf leaves other signed in, so Constants.USER_ID is other's id and the card's
        // code text is that id with the suffix.
        String code = Constants.USER_ID + "_yzx";
        AddNewFriendActivity screen = Robolectric.buildActivity(AddNewFriendActivity.class).setup().get();
        screen.findViewById(R.id.btn).performClick();
        scan(screen);
        // This screen only shows the decoded text in a toast.
        assertEquals("解析结果:" + code, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendSearchOverPhoneContactsAndTheStandIn() throws Exception {
        String other = user();
        PhoneBook.install();
        // One contact's name begins like every nickname, the other's does not.
        PhoneBook.add("友邻居", "13700001111");
        PhoneBook.add("张三", "13700002222");
        String me = user();
        SignInTest.login(me, PWD);
        AllFriendsActivity search = Robolectric.buildActivity(AllFriendsActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.country_lvcountry);

        type(search.getWindow().getDecorView(), R.id.filter_edit, nick(other));
        // A nickname is looked up on the backend.
        waitFor(() -> phones(list).contains(other));
        type(search.getWindow().getDecorView(), R.id.filter_edit, "友");
        // The shared first character matches the contact and the other user's nickname together,
        // but not the second contact.
        waitFor(() -> phones(list).contains("13700001111") && phones(list).contains(other));
        assertFalse(phones(list).contains("13700002222"));
        type(search.getWindow().getDecorView(), R.id.filter_edit, "137000022");
        // Nine digits match only one contact's number.
        waitFor(() -> phones(list).equals(Arrays.asList("13700002222")));
        type(search.getWindow().getDecorView(), R.id.filter_edit, other);
        waitFor(() -> phones(list).equals(Arrays.asList(other)));

        tap(list, other);
        FriendDataAll card = next(FriendDataAll.class);
        assertEquals(nick(other) + "|" + other, text(card, R.id.tv_name) + "|" + text(card, R.id.tv_phone));
        int calls = backend.meetings(me).size();
        card.findViewById(R.id.tv_special_line).performClick();
        // On this card the special-line call starts at once, with no recording popup.
        waitFor(() -> backend.meetings(me).size() > calls);
        assertEquals(MeetingOperaActivity.class.getName(), started().getComponent().getClassName());
        // is_record is "0" for this call.
        assertEquals("0", lastMeeting(me).get("is_record"));
        assertTrue(lastMeeting(me).get("members").toString().contains(other));
        assertEquals(1, ((List<?>) lastMeeting(me).get("members")).size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.tv_local).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL + " tel:" + other, dial.getAction() + " " + dial.getData());
        // The local call adds no meeting.
        assertEquals(calls + 1, backend.meetings(me).size());
    }

    @Test
    public void friendSearchListsWhatTheBoxHoldsAtOnce() throws Exception {
        String other = user();
        PhoneBook.install();
        PhoneBook.add("张三", "13700002222");
        SignInTest.login(user(), PWD);
        AllFriendsActivity search = Robolectric.buildActivity(AllFriendsActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.country_lvcountry);
        View screen = search.getWindow().getDecorView();

        // a phone contact is listed as soon as it matches, before the stand-in answers
        type(screen, R.id.filter_edit, "张");
        // The contact is checked at once, with no wait, so phone contacts are listed before any
        // backend answer.
        assertEquals(1, list.getCount());

        // typed on before the first answers came: only the last search's answer is added
        type(screen, R.id.filter_edit, nick(other));
        type(screen, R.id.filter_edit, other);
        // Both searches find the same person, so a single row shows the first answer was dropped.
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        assertEquals(Arrays.asList(other), phones(list));

        // four digits or an empty box search nothing: the list empties at once
        for (String input : new String[]{"1370", ""}) {
            type(screen, R.id.filter_edit, input);
            // Checked at once after each input: four digits or an empty box leave the list empty.
            assertEquals(0, list.getCount());
        }
    }

    @Test
    public void globalSearchOverPhoneContactsAndTheCompanyThenCall() throws Exception {
        PhoneBook.install();
        PhoneBook.add("张小明", "13700003333");
        PhoneBook.add("李四", "13700004444");
        String me = user();
        MainActivity home = SignInTest.login(me, PWD);
        friendsTab(home).getView().findViewById(R.id.lin_tianjian).performClick();
        AllFriendsAgainActivity search = next(AllFriendsAgainActivity.class);
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.exlv_search);
        waitFor(() -> { // typed again until the company directory, fetched as the screen opens, has arrived
            // The filter runs only when the text changes, so retyping reruns it after the
            // directory arrives.
            type(search.getWindow().getDecorView(), R.id.filter_edit, "张");
            // Group 1 holds the company directory's matches.
            return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(1) > 0;
        });
        layout(list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.child_phone_tv);
            TextView g = (TextView) list.getChildAt(i).findViewById(R.id.father_tv);
            // Children with a phone view are entries; the rest are group headers, read by their
            // title.
            shown.add(t != null ? t.getText().toString() : g.getText().toString());
        }
        // The phone contacts' header and match come first, then the company directory's header and
        // match.
        assertEquals(Arrays.asList("来自手机通讯录", "13700003333", "来自企业通讯录", "13800000011"), shown);

        type(search.getWindow().getDecorView(), R.id.filter_edit, "zw");
        layout(list);
        // Three children, the company match third.
        assertEquals(3, list.getChildCount());
        View hit = list.getChildAt(2);
        assertEquals("13800000011", ((TextView) hit.findViewById(R.id.child_phone_tv)).getText().toString());
        list.performItemClick(hit, 2, list.getItemIdAtPosition(2));
        MeetingStartActivityTwo call = next(MeetingStartActivityTwo.class);
        // Picking a number closes the search and opens the call screen.
        assertTrue(search.isFinishing());
        assertEquals(3, Constants.marrSortList.size());
        // The picked person ends the static member list, at index 2.
        assertEquals("张伟 13800000011", Constants.marrSortList.get(2).getContact_name() + " " + Constants.marrSortList.get(2).getContact_number());
        int calls = backend.meetings(me).size();
        call.findViewById(R.id.meeting_start_ibn).performClick();
        waitFor(() -> backend.meetings(me).size() > calls);
        // The meeting started from the call screen includes the picked number.
        assertTrue(lastMeeting(me).get("members").toString().contains("13800000011"));
    }
}
