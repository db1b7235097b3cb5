/*
 * Drives the contact screens under Robolectric: the phone-contact list with its letter bar, search
 * and its pick or select modes, the company directory, the groups tab, the multi-tab member
 * picker, the friends list and the cloud contacts list. Most tests fill a fresh phone book from
 * PEOPLE and grant or deny READ_CONTACTS to choose the permission path. The helpers idle the main
 * looper before reading rows, pick items from the latest AlertDialog and read the calls the
 * backend recorded for a caller. Several tests assert on Constants.marrSortList, a static list
 * shared with the app, which placeholders resets to two empty entries.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.activity.AddLocalContactActivity;
import com.elnemex.huibao.activity.CloudContactActivity;
import com.elnemex.huibao.activity.CompanyContactActivity;
import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetingContactActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.MeetingStartActivityTwo;
import com.elnemex.huibao.bean.CloudContact;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.bean.LocalContact;
import com.elnemex.huibao.bean.SortModel;
import com.elnemex.huibao.fragment.ConstantNewFragmentTwo;
import com.elnemex.huibao.fragment.ContactFragment;
import com.elnemex.huibao.fragment.FriendFragment;
import com.elnemex.huibao.fragment.LocalContactFragment;
import com.elnemex.huibao.fragment.MyFriendFragment;
import com.elnemex.huibao.utils.GetPhoneAndName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Phone contacts, the company directory, groups, the member picker, cloud contacts. */
public class ContactsTest extends AppTest {

    /** One phone contact per initial (two under L and W, four under Z), numbers 13900000001.. in this order. */
    private static final String[] PEOPLE = {"安娜", "白雪", "陈静", "邓超", "冯涛", "高明", "何平", "金鑫", "孔亮", "李娜",
            "刘洋", "马超", "牛勇", "潘悦", "钱程", "任飞", "孙丽", "唐宁", "王芳", "吴敏", "许晴", "杨帆", "张伟", "赵强", "周杰", "郑爽"};

    /**
     * Gives the phone number for PEOPLE index i, counted from one: i = 0 gives 13900000001 and i =
     * 22 gives 13900000023, the numbers the tests assert.
     */
    private static String number(int i) {
        return String.format("139000000%02d", i + 1);
    }

    /**
     * Adds every PEOPLE entry in array order, then grants or denies READ_CONTACTS. Screens started
     * afterwards see this permission state, which decides whether they list contacts at once or
     * request the permission first.
     */
    private static void phoneBook(boolean granted) {
        PhoneBook.install();
        for (int i = 0; i < PEOPLE.length; i++) {
            PhoneBook.add(PEOPLE[i], number(i));
        }
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted adapter updates, layouts and dialogs
        // have taken effect before the next assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row on screen for a list position. */
    private static View row(ListView list, int position) {
        idle();
        // Only rows on screen exist as children, so the position is shifted by the first visible
        // one; a position scrolled off screen makes getChildAt return null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View child(ExpandableListView list, int group, int child) {
        // The group must be expanded first, because a collapsed group's children have no flat
        // position and no row.
        list.expandGroup(group);
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    private static String name(ListView list, int position) {
        // Reads the bound adapter item rather than the on-screen row, so it also works for
        // positions scrolled off screen; the items are cast to SortModel.
        return ((SortModel) list.getAdapter().getItem(position)).getName();
    }

    private static void type(View root, String text) {
        ((EditText) root.findViewById(R.id.filter_edit)).setText(text);
        // Setting the filter text runs the screen's search, and idling lets the filtered adapter
        // settle before counts are read. Looking up the box under root lets the picker test reach
        // one tab's filter.
        idle();
    }

    /** Long-presses a row (or opens the menu a tap opened) and picks the menu item with this title. */
    private static void menu(View row, boolean longPress, String title) {
        // With longPress false, a dialog must already be open, for example from a performItemClick
        // tap; either way the latest AlertDialog is searched.
        if (longPress) {
            row.performLongClick();
        }
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no context menu", menu);
        // Matches each item's toString text against the title, such as 录音 or 不录音. The first match
        // is clicked and the looper idled so the screen's request goes out before returning; no
        // match fails the test.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Touches the letter bar at a letter. */
    private static void touchLetter(View bar, String letter) {
        // Treats the bar as 27 equal bands, A to Z then #, and touches the middle of a band. For
        // Z, at index 25, y = 25.5 × height / 27, about 94% of the way down the bar.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        // Only an ACTION_DOWN at x = 1 is sent; the tests rely on the down event alone to select
        // the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        idle();
    }

    /** The calls the stand-in started for this caller, waiting for the count. */
    private static List<Map<String, Object>> meetings(String phone, int count) {
        // Polls the backend's list for this caller until it holds at least count calls, then reads
        // it again. The tests take get(0) for the first call and get(1) for the second.
        waitFor(() -> backend.meetings(phone).size() >= count);
        return backend.meetings(phone);
    }

    private static String members(Map<String, Object> meeting) {
        // Joins the number of each entry in the call's members list with single spaces and trims
        // the trailing one, so a one-member call equals the bare number, e.g. 13900000003.
        StringBuilder out = new StringBuilder();
        for (Object m : (List<?>) meeting.get("members")) {
            out.append(((Map<?, ?>) m).get("number")).append(' ');
        }
        return out.toString().trim();
    }

    /** The app opened the call room (started, not run here). */
    private static void callScreenOpened() {
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
        // getNextStartedActivity then takes it, and its class must be MeetingOperaActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MeetingOperaActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the requested type held by the support fragment manager.
        // The unchecked cast cannot fail because isInstance was tested first, and no match fails
        // the test instead of returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void placeholders() {
        // Resets the shared static list to two empty LocalContact entries, so contacts a screen
        // adds land from index 2 on; tests that call this expect size 3 after one pick and 5 after
        // three.
        Constants.marrSortList.clear();
        Constants.marrSortList.add(new LocalContact());
        Constants.marrSortList.add(new LocalContact());
    }

    /** The A–Z bar jumps; search by Chinese name, pinyin initials and number; pick one for the web caller (6x6). */
    @Test
    public void phoneContactsLetterBarSearchAndPickOne() {
        phoneBook(true);
        // The false extra set to false gives single-pick mode, and wuliutype 6x6 makes a tap
        // return the contact as the activity result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class)
                .putExtra("false", false).putExtra("wuliutype", "6x6");
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        // All 26 entries are listed in PEOPLE order, which is already sorted by initial. Index 22
        // is the first entry under Z, which must be in the visible range after the Z touch.
        assertEquals(26, list.getAdapter().getCount());
        assertEquals("安娜", name(list, 0));
        assertEquals("张伟", name(list, 22));
        idle();
        assertEquals(0, list.getFirstVisiblePosition());

        touchLetter(screen.findViewById(R.id.sidebar), "Z");
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= 22 && list.getLastVisiblePosition() >= 22);

        // The filter matches Chinese characters, pinyin initials and digits: the character, zw and
        // the full number each leave exactly one row. 13900000010 belongs to PEOPLE index 9,
        // because number adds one.
        type(screen.getWindow().getDecorView(), "张");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张伟", name(list, 0));
        type(screen.getWindow().getDecorView(), "zw");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张伟", name(list, 0));
        type(screen.getWindow().getDecorView(), "13900000010");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李娜", name(list, 0));

        // Tapping filtered row 0 must return that contact's name and phone and finish the screen.
        list.performItemClick(row(list, 0), 0, 0);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("李娜", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("13900000010", shadow.getResultIntent().getStringExtra("phone"));
        assertTrue(screen.isFinishing());
    }

    /** A tap after a search takes the contact shown, not the one at that index of the full list, to MeetingStartActivityTwo. */
    @Test
    public void phoneContactTappedAfterSearchGoesToTheCallScreen() {
        phoneBook(true);
        // Without wuliutype, the tap opens MeetingStartActivityTwo instead of returning a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class).putExtra("false", false);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        type(screen.getWindow().getDecorView(), "zw");
        list.performItemClick(row(list, 0), 0, 0);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingStartActivityTwo.class.getName(), started.getComponent().getClassName());
        // The tapped contact is appended after the list's two existing entries. It must be the
        // filtered one, 13900000023, not PEOPLE index 0, which sits at position 0 of the full
        // list.
        assertEquals(3, Constants.marrSortList.size());
        assertEquals("张伟", Constants.marrSortList.get(2).getContact_name());
        assertEquals("13900000023", Constants.marrSortList.get(2).getContact_number());
    }

    /** The 7x7 caller also gets the contact shown after a search, not the one at that index of the full list. */
    @Test
    public void phoneContactPickedAfterSearchIn7x7Mode() {
        phoneBook(true);
        // Runs the same flow with wuliutype 7x7: the result extras must match the filtered row,
        // not full-list position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class)
                .putExtra("false", false).putExtra("wuliutype", "7x7");
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        type(screen.getWindow().getDecorView(), "zw");
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("张伟", shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals("13900000023", shadowOf(screen).getResultIntent().getStringExtra("phone"));
    }

    /** On a first start the screen asks for the contacts and lists them once granted; refused, it closes. */
    @Test
    public void phoneContactsAskedForBeforeTheyAreRead() {
        phoneBook(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class).putExtra("false", false);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        // With READ_CONTACTS denied, the list gets no adapter and a READ_CONTACTS request is made
        // instead.
        assertNull(list.getAdapter());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The permission is granted on the shadow application before onRequestPermissionsResult is
        // delivered, so both agree when the screen loads; idling lets all 26 rows fill.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(26, list.getAdapter().getCount());

        // phoneBook(false) reinstalls the contacts and denies again, so a new screen repeats the
        // request; answering it with PERMISSION_DENIED must finish the screen.
        phoneBook(false);
        screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }

    /** In select mode several contacts are checked, one is unticked, and the rest come back as addMember. */
    @Test
    public void phoneContactsPickSeveral() {
        phoneBook(true);
        placeholders();
        // The false extra set to true is select mode, which shows the horizontal picked bar and a
        // tick image on each row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class).putExtra("false", true);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_horscroll).getVisibility());
        // Rows 0, 1 and 2 are ticked, then row 1 again, which unticks it and leaves two tiles in
        // the picked grid.
        for (int i : new int[]{0, 1, 2}) {
            row(list, i).findViewById(R.id.item_contacts_local_img).performClick();
            idle();
        }
        row(list, 1).findViewById(R.id.item_contacts_local_img).performClick();
        idle();
        assertEquals(2, ((android.widget.GridView) screen.findViewById(R.id.contacts_local_grid)).getAdapter().getCount());

        // Confirming returns the ticked contacts under addMember in tick order: rows 0 and 2.
        screen.findViewById(R.id.tv_yes).performClick();
        ArrayList<LocalContact> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("addMember");
        assertEquals(2, picked.size());
        assertEquals("安娜", picked.get(0).getContact_name());
        assertEquals("13900000001", picked.get(0).getContact_number());
        assertEquals("陈静", picked.get(1).getContact_name());
    }

    /** A picked contact with a one-letter name and a number with its country code takes no other contact's name in the bar. */
    @Test
    public void phoneContactsPickedBarNamesEachTileAfresh() {
        phoneBook(true);
        // A one-character name with a +86-prefixed number is added after PEOPLE and sorts to
        // position 2.
        PhoneBook.add("爸", "+86 13900000099");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class).putExtra("false", true);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        assertEquals("爸", name(list, 2));
        // Ticking rows 0 and 2 and then row 0 again leaves one tile, for the added contact. Its
        // name text must be empty, not the name the unticked row-0 tile carried.
        for (int i : new int[]{0, 2, 0}) {
            row(list, i).findViewById(R.id.item_contacts_local_img).performClick();
            idle();
        }
        android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.contacts_local_grid);
        assertEquals(1, grid.getAdapter().getCount());
        idle();
        assertEquals("", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A long press offers a call with or without recording; each starts a call with that one contact. */
    @Test
    public void phoneContactCalledWithAndWithoutRecording() throws Exception {
        // Signs in because the menu choice sends a call request that the backend records under
        // this caller's number.
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        phoneBook(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class).putExtra("false", false);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);

        // Long-pressing row 2 and choosing 录音 records one call with is_record 1 whose only member
        // is PEOPLE index 2, 13900000003; the call room must then be launched.
        menu(row(list, 2), true, "录音");
        Map<String, Object> call = meetings(phone, 1).get(0);
        assertEquals("1", call.get("is_record"));
        assertEquals("13900000003", members(call));
        callScreenOpened();

        // After filtering by the character, row 0 is PEOPLE index 9, so the second call must go to
        // 13900000010 and not to row 0 of the full list.
        type(screen.getWindow().getDecorView(), "李");
        menu(row(list, 0), true, "不录音");
        call = meetings(phone, 2).get(1);
        assertEquals("0", call.get("is_record"));
        assertEquals("13900000010", members(call));
    }

    /** Departments with member counts, members not registered marked, calls with and without recording, search. */
    @Test
    public void companyDirectoryGroupsSearchAndCalls() throws Exception {
        // Registers 13800000022 before the signed-in user, so that number exists as an account
        // when the directory is loaded; the later sl search calls it.
        newUser("13800000022", "abc123");
        String phone = newUser("abc123");
        PhoneBook.install();
        PhoneBook.add("安娜", "13900000001");
        SignInTest.login(phone, "abc123");
        // the login screen puts the service line into the phone book
        assertEquals("4000000000", GetPhoneAndName.getPhoneAndName(RuntimeEnvironment.getApplication()).get(1).getNumber());
        CompanyContactActivity screen = Robolectric.buildActivity(CompanyContactActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.list_contact);
        // The adapter is set asynchronously, so the test waits for it before counting the three
        // departments.
        waitFor(() -> groups.getExpandableListAdapter() != null);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("技术部", ((TextView) row(groups, 2).findViewById(R.id.tv_group)).getText().toString());
        // Group rows show the department name and a member count; group 1 must show 3.
        assertEquals("3", ((TextView) row(groups, 1).findViewById(R.id.penson_number)).getText().toString());

        View zhao = child(groups, 2, 0);
        assertEquals("赵强", ((TextView) zhao.findViewById(R.id.title)).getText().toString());
        // The 未激活 label marks unregistered members: it is visible on the first member of group 2
        // and gone on the second.
        assertEquals(View.VISIBLE, zhao.findViewById(R.id.is_reg).getVisibility());
        assertEquals("未激活", ((TextView) zhao.findViewById(R.id.is_reg)).getText().toString());
        assertEquals(View.GONE, child(groups, 2, 1).findViewById(R.id.is_reg).getVisibility());

        menu(child(groups, 2, 0), true, "录音");
        Map<String, Object> call = meetings(phone, 1).get(0);
        assertEquals("1", call.get("is_record"));
        assertEquals("13800000021", members(call));

        // Typing sl shows the flat contact_list of matches, here one; a long press there calls
        // 13800000022 without recording.
        type(screen.getWindow().getDecorView(), "sl");
        ListView found = (ListView) screen.findViewById(R.id.contact_list);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        menu(row(found, 0), true, "不录音");
        call = meetings(phone, 2).get(1);
        assertEquals("0", call.get("is_record"));
        assertEquals("13800000022", members(call));
    }

    /** The groups tab shows the user's groups from the stand-in; a tap on a member offers the call, without recording here. */
    @Test
    public void groupsTabCallsAMember() throws Exception {
        String phone = newUser("abc123");
        MainActivity main = SignInTest.login(phone, "abc123");
        // Tab 3 holds the groups fragment; idling lets the fragment transaction run before the
        // fragment is looked up.
        main.showTab(3);
        idle();
        ConstantNewFragmentTwo tab = fragment(main, ConstantNewFragmentTwo.class);
        ExpandableListView groups = (ExpandableListView) tab.getView().findViewById(R.id.list_contact);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("市场部", ((TextView) row(groups, 1).findViewById(R.id.tv_group)).getText().toString());

        View zhang = child(groups, 1, 0);
        assertEquals("张伟", ((TextView) zhang.findViewById(R.id.title)).getText().toString());
        // A plain tap needs the child's flat position and id, derived from the packed position, to
        // reach the list's click handling. The tap opens the menu itself, so menu is called with
        // longPress false.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        groups.performItemClick(zhang, flat, groups.getItemIdAtPosition(flat));
        menu(zhang, false, "不录音");
        Map<String, Object> call = meetings(phone, 1).get(0);
        assertEquals("0", call.get("is_record"));
        assertEquals("13800000011", members(call));
        callScreenOpened();
    }

    /** A long press on a member offers the call with that member too, here with recording. */
    @Test
    public void groupsTabCallsALongPressedMember() throws Exception {
        String phone = newUser("abc123");
        MainActivity main = SignInTest.login(phone, "abc123");
        main.showTab(3);
        idle();
        ExpandableListView groups = (ExpandableListView) fragment(main, ConstantNewFragmentTwo.class).getView().findViewById(R.id.list_contact);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // Uses the same group and member as the tap test, reached by a long press; choosing 录音
        // must set is_record 1.
        menu(child(groups, 1, 0), true, "录音");
        Map<String, Object> call = meetings(phone, 1).get(0);
        assertEquals("1", call.get("is_record"));
        assertEquals("13800000011", members(call));
    }

    /** Members checked on the phone, company and friends tabs (one unticked) return to MeetingStartActivityTwo. */
    @Test
    public void memberPickerReturnsPickedMembers() throws Exception {
        // Creates the friend first, then makes the two accounts friends with /friend/add and
        // /friend/agree, each checked for status 0, so the friends tab holds exactly one entry.
        String friend = newUser("abc123");
        String phone = newUser("abc123");
        JSONObject me = profile(phone, "abc123");
        JSONObject him = profile(friend, "abc123");
        assertEquals(0, post("/friend/add", "session", me.getString("session"), "friend_id", him.getString("userID"),
                "hello", "", "memo", "").getInt("status"));
        assertEquals(0, post("/friend/agree", "session", him.getString("session"), "friend_id", me.getString("userID"),
                "newMemo", "").getInt("status"));
        SignInTest.login(phone, "abc123");
        // Installs contacts with the permission denied, so the picker must request it, and resets
        // the shared list to two entries.
        phoneBook(false);
        placeholders();

        MeetingStartActivityTwo caller = Robolectric.buildActivity(MeetingStartActivityTwo.class).setup().get();
        android.widget.GridView grid = (android.widget.GridView) caller.findViewById(R.id.meeting_start_gridview);
        idle();
        // Tapping the caller's grid item 0 starts the picker for a result. Its intent is reused to
        // build the picker and later to deliver the result back.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pickerIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(AddLocalContactActivity.class.getName(), pickerIntent.getComponent().getClassName());
        AddLocalContactActivity picker = Robolectric.buildActivity(AddLocalContactActivity.class, pickerIntent).setup().get();

        // the phone tab asks for the contacts first and loads them once they are granted
        LocalContactFragment local = fragment(picker, LocalContactFragment.class);
        ListView phones = (ListView) local.getView().findViewById(R.id.country_lvcountry);
        assertNull(phones.getAdapter());
        // The permission request is checked after a letter-bar touch on the phone tab; granting it
        // and delivering the answer loads all 26 contacts.
        touchLetter(local.getView().findViewById(R.id.sidebar), "Z");
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(26, phones.getAdapter().getCount());
        // Ticks phone rows 0 and 1; row 0 is unticked later, so only row 1 remains picked.
        row(phones, 0).findViewById(R.id.item_contacts_local_img).performClick();
        row(phones, 1).findViewById(R.id.item_contacts_local_img).performClick();
        idle();

        picker.findViewById(R.id.tv_cloudContact).performClick();
        idle();
        // The selected tab's label turns white, and the other two use 0xFF1E88E5.
        assertEquals(0xFFFFFFFF, ((TextView) picker.findViewById(R.id.tv_cloudContact)).getCurrentTextColor());
        assertEquals(0xFF1E88E5, ((TextView) picker.findViewById(R.id.tv_localContact)).getCurrentTextColor());
        assertEquals(0xFF1E88E5, ((TextView) picker.findViewById(R.id.tv_my_friend)).getCurrentTextColor());
        ExpandableListView company = (ExpandableListView) fragment(picker, ContactFragment.class).getView().findViewById(R.id.list_contact);
        waitFor(() -> company.getExpandableListAdapter() != null);
        // Ticks the first member of company group 0 with its check box.
        child(company, 0, 0).findViewById(R.id.check_box).performClick();
        idle();

        picker.findViewById(R.id.tv_my_friend).performClick();
        idle();
        assertEquals(0xFFFFFFFF, ((TextView) picker.findViewById(R.id.tv_my_friend)).getCurrentTextColor());
        View friendTab = fragment(picker, FriendFragment.class).getView();
        ListView friends = (ListView) friendTab.findViewById(R.id.contact_list);
        // The friend list loads asynchronously, so it is awaited until it holds the one friend.
        waitFor(() -> friends.getAdapter().getCount() == 1);
        row(friends, 0).findViewById(R.id.item_contacts_local_img).performClick();
        idle();

        picker.findViewById(R.id.tv_localContact).performClick();
        idle();
        // Back on the phone tab, tapping row 0 again unticks it, and the confirm label counts the
        // three remaining picks.
        row(phones, 0).findViewById(R.id.item_contacts_local_img).performClick();
        idle();
        assertEquals("确定(3)", ((TextView) picker.findViewById(R.id.tv_yes)).getText().toString());

        // The picker's result is read from its shadow, then passed to the caller through
        // receiveResult with the original request intent.
        picker.findViewById(R.id.tv_yes).performClick();
        ArrayList<LocalContact> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("addMember");
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(3, picked.size());
        // Two placeholders plus three picks make five. The picks follow tick order: phone row 1,
        // the company member 13800000001, then the friend, whose number is the phone newUser
        // returned.
        assertEquals(5, Constants.marrSortList.size());
        assertEquals("13900000002", Constants.marrSortList.get(2).getContact_number());
        assertEquals("13800000001", Constants.marrSortList.get(3).getContact_number());
        assertEquals(friend, Constants.marrSortList.get(4).getContact_number());
    }

    /** Company members ticked in a department and after a search reach the picker by broadcasts kept inside the app. */
    @Test
    public void memberPickerCompanyTicksStayInsideTheApp() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        phoneBook(true);
        placeholders();
        // Opens the picker in select mode with the phone book granted and two placeholder entries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLocalContactActivity.class).putExtra("false", true);
        AddLocalContactActivity picker = Robolectric.buildActivity(AddLocalContactActivity.class, intent).setup().get();
        picker.findViewById(R.id.tv_cloudContact).performClick();
        idle();
        View tab = fragment(picker, ContactFragment.class).getView();
        ExpandableListView company = (ExpandableListView) tab.findViewById(R.id.list_contact);
        waitFor(() -> company.getExpandableListAdapter() != null);
        // Ticks one member inside a department and one from the sl search results on the same tab,
        // giving 确定(2).
        child(company, 0, 0).findViewById(R.id.check_box).performClick();
        idle();
        type(tab, "sl");
        row((ListView) tab.findViewById(R.id.contact_list), 0).findViewById(R.id.item_contacts_local_img).performClick();
        idle();
        assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.tv_yes)).getText().toString());
        int ticks = 0;
        // Every broadcast with the tick action 选中的组员 must be addressed to the app's own package,
        // and exactly two must have been sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("选中的组员".equals(sent.getAction())) {
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
                ticks++;
            }
        }
        assertEquals(2, ticks);
    }

    /** A friend ticked on the picker's friends tab is told to the picker inside the app, not to other apps. */
    @Test
    public void pickedFriendIsToldInsideTheAppOnly() throws Exception {
        String friend = newUser("abc123");
        String phone = newUser("abc123");
        assertEquals(0, post("/friend/add", "session", profile(phone, "abc123").getString("session"), "friend_id",
                profile(friend, "abc123").getString("userID"), "hello", "", "memo", "").getInt("status"));
        assertEquals(0, post("/friend/agree", "session", profile(friend, "abc123").getString("session"), "friend_id",
                profile(phone, "abc123").getString("userID"), "newMemo", "").getInt("status"));
        SignInTest.login(phone, "abc123");
        placeholders();
        // Opens the picker with the type extra 1x1 instead of the false flag the other picker
        // tests use.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddLocalContactActivity.class).putExtra("type", "1x1");
        AddLocalContactActivity picker = Robolectric.buildActivity(AddLocalContactActivity.class, pick).setup().get();
        picker.findViewById(R.id.tv_my_friend).performClick();
        idle();
        ListView friends = (ListView) fragment(picker, FriendFragment.class).getView().findViewById(R.id.contact_list);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        row(friends, 0).findViewById(R.id.item_contacts_local_img).performClick();
        idle();
        assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.tv_yes)).getText().toString());
        // The most recent broadcast, sent after the tick, must name the picker's package.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(picker.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    /** MyFriendFragment, the friends list that a picker can hold, lists the people who asked the user, with their numbers. */
    @Test
    public void friendsFragmentListsItsPeople() throws Exception {
        String asker = newUser("abc123");
        String phone = newUser("abc123");
        // Sends the request but never agrees to it, so the asker stays a person who asked the
        // user.
        post("/friend/add", "session", profile(asker, "abc123").getString("session"), "friend_id",
                profile(phone, "abc123").getString("userID"), "hello", "", "memo", "");
        SignInTest.login(phone, "abc123");
        // A bare FragmentActivity hosts the fragment. commitNow attaches it synchronously, so
        // getView is not null on the next lines.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyFriendFragment people = new MyFriendFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, people).commitNow();
        ListView list = (ListView) people.getView().findViewById(R.id.lv_my_friend);
        waitFor(() -> list.getAdapter() != null);
        // The first row's phone field must equal the asker's number as returned by newUser.
        assertEquals(asker, ((TextView) row(list, 0).findViewById(R.id.phone)).getText().toString());
    }

    /** Cloud contacts from the logistics server, sorted under the letter bar, searched afresh on each change. */
    @Test
    public void cloudContactsLetterBarAndSearch() {
        CloudContactActivity screen = Robolectric.buildActivity(CloudContactActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null);
        // Seven contacts arrive; their sort letters in order must read CLLSWZZ.
        assertEquals(7, list.getAdapter().getCount());
        String letters = "";
        for (int i = 0; i < 7; i++) {
            letters += ((CloudContact) list.getAdapter().getItem(i)).getSortLetters();
        }
        assertEquals("CLLSWZZ", letters);
        // A catalog header shows only on the first row of a letter: row 1 starts L, and row 2
        // repeats it without a header.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.catalog).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.catalog).getVisibility());

        // Each change searches the full list again: zq leaves one, z widens to three, and empty
        // text restores all seven instead of filtering the previous result.
        type(screen.getWindow().getDecorView(), "zq");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("赵强", ((CloudContact) list.getAdapter().getItem(0)).getName());
        type(screen.getWindow().getDecorView(), "z");
        assertEquals(3, list.getAdapter().getCount());
        type(screen.getWindow().getDecorView(), "");
        assertEquals(7, list.getAdapter().getCount());
        // Touching S must show that letter in the dialog1 overlay.
        touchLetter(screen.findViewById(R.id.sidebar), "S");
        assertEquals("S", ((TextView) screen.findViewById(R.id.dialog1)).getText().toString());
    }

    /** The chooser opens phone contacts in select mode, and the company directory. */
    @Test
    public void contactSourceChooser() {
        phoneBook(true);
        // With the false extra true, the chooser passes select mode on to the phone-contact
        // screen, whose picked bar and row tick images are visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingContactActivity.class).putExtra("false", true);
        MeetingContactActivity chooser = Robolectric.buildActivity(MeetingContactActivity.class, intent).setup().get();
        chooser.findViewById(R.id.lin_newcontact).performClick();
        LocalContactActivity phones = next(LocalContactActivity.class);
        assertEquals(View.VISIBLE, phones.findViewById(R.id.lin_horscroll).getVisibility());
        assertEquals(View.VISIBLE, row((ListView) phones.findViewById(R.id.country_lvcountry), 0)
                .findViewById(R.id.item_contacts_local_img).getVisibility());
        // The company entry must start CompanyContactActivity.
        chooser.findViewById(R.id.lin_qiyecontact).performClick();
        next(CompanyContactActivity.class);
    }
}
