/*
 * Exercises the minutes-and-money screens under Robolectric: buying packages, the total-assets and
 * bill screens, giving minutes to a colleague, SMS subscription and invoice applications. Screens
 * are opened directly with open() or reached through next() and waitForNext() after a click.
 * Meanwhile post() and account() change and read server state directly, so what the UI shows can
 * be checked against the account's my_time_length and give_time_length. buy() and give() are the
 * shared UI paths, and pull(), scroll() and billTab() drive the bill tabs. Purchases only succeed
 * after backend.setBillingPaid(true), which unpaid() switches off again after every test.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.activity.BillDetailsActivity;
import com.elnemex.huibao.activity.CompanyContacTimetActivity;
import com.elnemex.huibao.activity.DetailsActivity;
import com.elnemex.huibao.activity.GivingActivity;
import com.elnemex.huibao.activity.IntoActivity;
import com.elnemex.huibao.activity.IntoDetailsActivity;
import com.elnemex.huibao.activity.RoliOutDetailsActivity;
import com.elnemex.huibao.activity.SettingBill;
import com.elnemex.huibao.activity.SettingClock;
import com.elnemex.huibao.activity.SettingFengyun;
import com.elnemex.huibao.activity.SettingMeal;
import com.elnemex.huibao.activity.SettingRecord;
import com.elnemex.huibao.activity.SettingTotalAssets;
import com.elnemex.huibao.activity.TimeActivity;
import com.elnemex.huibao.activity.ToppDetailsActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.ConsumptionFragment;
import com.elnemex.huibao.fragment.IntoFragment;
import com.elnemex.huibao.fragment.RollOutFragment;
import com.elnemex.huibao.fragment.TopUpFragment;
import com.elnemex.huibao.pay.PayActivity;
import com.elnemex.huibao.view.PullToRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Call minutes and money. */
public class MoneyTest extends AppTest {

    /**
     * Runs after every test so that a test which turned billing on does not leave purchases
     * succeeding in the next one.
     */
    @After
    public void unpaid() {
        backend.setBillingPaid(false);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first loads have been started.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The account fields sit under "obj" in the response; the tests read my_time_length and
     * give_time_length from it.
     */
    private static JSONObject account(String session) throws Exception {
        return post("/account/myAccountInfomation", "session", session).getJSONObject("obj");
    }

    /** Buys package number meal (1-based) through the packages screen and PayActivity. */
    private static PayActivity buy(int meal) {
        SettingMeal meals = open(SettingMeal.class);
        AdapterView<?> grid = (AdapterView<?>) meals.findViewById(R.id.setting_meal_lv);
        // The grid must hold its three packages before a click, or the position would not be
        // backed by an item yet.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Converts the 1-based package number to a list position, so buy(2) clicks position 1.
        grid.performItemClick(null, meal - 1, meal - 1);
        PayActivity pay = next(PayActivity.class);
        // Returns right after pressing pay without waiting; callers wait on isFinishing or on the
        // state label themselves.
        pay.findViewById(R.id.tv_pay).performClick();
        return pay;
    }

    @Test
    public void totalAssetsShowsPartsAndLinks() {
        SignInTest.login(newUser("abc123"), "abc123");
        SettingTotalAssets assets = open(SettingTotalAssets.class);
        TextView total = (TextView) assets.findViewById(R.id.tv_consumption);
        // A new user's assets screen is expected to read 100 minutes once its load completes.
        waitFor(() -> "100分钟".equals(total.getText().toString()));
        assets.findViewById(R.id.rl_top_up).performClick();
        next(SettingMeal.class);
        assets.findViewById(R.id.rl_bill).performClick();
        next(SettingBill.class);
    }

    @Test
    public void expiredSessionOnAssetsOpensLogin() {
        // An unknown session makes the assets request fail, and the screen is expected to send the
        // user to login.
        Constants.SESSION = "expired";
        open(SettingTotalAssets.class);
        waitForNext(com.elnemex.huibao.activity.LoginActivity.class);
    }

    @Test
    public void packagesArePaidOnlyWhenBillingSaysSo() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        PayActivity pay = buy(1);
        TextView state = (TextView) pay.findViewById(R.id.tv_pay_state);
        // With billing unpaid the screen reports the payment as not completed, and the account
        // gains no minutes.
        waitFor(() -> "支付未完成".equals(state.getText().toString()));
        assertEquals(0, account(Constants.SESSION).getInt("my_time_length"));

        // Once billing reports paid, the same package 1 closes the pay screen and adds 60 minutes.
        backend.setBillingPaid(true);
        pay = buy(1);
        waitFor(pay::isFinishing);
        assertEquals(60, account(Constants.SESSION).getInt("my_time_length"));
    }

    @Test
    public void billTabsShowWhatHappenedAndDetails() {
        SignInTest.login(newUser("abc123"), "abc123");
        backend.setBillingPaid(true);
        // One paid purchase of package 2 gives the top-up tab something to list.
        waitFor(buy(2)::isFinishing);
        SettingBill bill = open(SettingBill.class);
        ViewPager pager = (ViewPager) bill.findViewById(R.id.vp_bill);
        // The bill pager holds four tabs: top-up, consumption, transfer-in and transfer-out.
        assertEquals(4, pager.getAdapter().getCount());
        ListView topUps = (ListView) pager.getChildAt(0).findViewById(R.id.country_lvcountry);
        waitFor(() -> topUps.getAdapter() != null && topUps.getAdapter().getCount() >= 2);
        // Each details screen is opened without extras and must still show the logged-in phone
        // from Constants.PHONE.
        for (Class<? extends android.app.Activity> details : java.util.Arrays.asList(ToppDetailsActivity.class,
                RoliOutDetailsActivity.class, IntoDetailsActivity.class, BillDetailsActivity.class)) {
            TextView phone = (TextView) open(details).findViewById(R.id.tv_get_phone);
            assertEquals(Constants.PHONE, phone.getText().toString());
        }
    }

    /** The user pulls a bill tab's list by dy: up (dy < 0) loads the next page, down refreshes. */
    private static void pull(android.support.v4.app.Fragment tab, int dy) {
        PullToRefreshLayout layout = (PullToRefreshLayout) tab.getView().findViewById(R.id.father_view);
        long t = SystemClock.uptimeMillis();
        // Calls onTouchEvent on the layout itself, so the list inside never sees the gesture. The
        // finger goes down at y=600 and ends at 600+dy, e.g. 100 for dy=-500.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600 + dy, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600 + dy, 0));
    }

    /** The user drags the rows of a bill tab up, to read further down. */
    private static void scroll(android.support.v4.app.Fragment tab) {
        View layout = tab.getView().findViewById(R.id.father_view);
        long t = SystemClock.uptimeMillis();
        // Uses dispatchTouchEvent so the gesture goes through interception to the list rows. It
        // starts at y=300 and moves to 250, 200, 150 and 100 before lifting.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int y = 250; y >= 100; y -= 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** Opens the bills at tab i and returns that tab, of the given kind. */
    private static android.support.v4.app.Fragment billTab(int i, Class<?> kind) {
        // Each call opens a new bill screen. setCurrentItem without smooth scrolling switches the
        // tab at once.
        SettingBill bill = open(SettingBill.class);
        ((ViewPager) bill.findViewById(R.id.vp_bill)).setCurrentItem(i, false);
        for (android.support.v4.app.Fragment f : bill.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        // Fails the test with the requested fragment class when no fragment of that kind is
        // attached.
        throw new AssertionError(kind);
    }

    /** Bill tabs: a pull up after the first page failed; rows scrolled while they refresh (the consumption, transfer-in and transfer-out tabs). */
    @Test
    public void billTabsTakePullsAfterAFailedFirstPage() throws Exception {
        // Two accounts made through the backend, so that gives and calls between them fill the
        // consumption, transfer-in and transfer-out tabs.
        JSONObject colleague = profile(newUser("abc123"), "abc123");
        JSONObject me = profile(newUser("abc123"), "abc123");
        backend.setBillingPaid(true);
        post("/account/recharge", "session", me.getString("session"), "meal_id", "1");
        post("/account/recharge", "session", colleague.getString("session"), "meal_id", "1");
        // Ten rounds, each adding one give each way and one call started and ended by me.
        for (int k = 0; k < 10; k++) {
            post("/account/giveCharge", "session", me.getString("session"), "user_id", colleague.getString("userID"), "give_time", "1");
            post("/account/giveCharge", "session", colleague.getString("session"), "user_id", me.getString("userID"), "give_time", "1");
            String call = new JSONObject(post("/meeting/meetingStart", "session", me.getString("session"), "is_record", "0", "start_type", "1",
                    "json", "[{\"name\":\"刘芳\",\"number\":\"" + colleague.getString("loginname") + "\"}]").getString("obj")).getString("meeting_id");
            post("/meeting/meetingExit", "session", me.getString("session"), "meeting_id", call);
        }
        Class<?>[] tabs = {TopUpFragment.class, ConsumptionFragment.class, IntoFragment.class, RollOutFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // The tab's first page is requested with a bad session so that it fails. The real
            // session is restored before the pull, so the pull-up load after the failure is made
            // with a valid session.
            Constants.SESSION = "expired";
            android.support.v4.app.Fragment failed = billTab(i, tabs[i]);
            Constants.SESSION = me.getString("session");
            pull(failed, -500);
            if (i == 0) {
                continue; // the top-up tab holds too few rows for a second page
            }
            android.support.v4.app.Fragment tab = billTab(i, tabs[i]);
            ListView list = (ListView) tab.getView().findViewById(R.id.country_lvcountry);
            // A freshly opened tab must list 11 rows.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
            // After a pull-down refresh and a scroll while it runs, the count must still be 11, so
            // the refresh may not add the rows a second time.
            pull(tab, 500);
            scroll(tab);
            waitFor(() -> list.getAdapter().getCount() == 11);
        }
    }

    /** Picks the colleague 刘芳 by search and the amount in row `row` of the time list, then gives. */
    private static void give(org.robolectric.android.controller.ActivityController<GivingActivity> screen, int row) {
        GivingActivity giving = screen.get();
        // The add button opens the company directory. Typing "刘" into the filter must narrow it to
        // exactly one hit.
        giving.findViewById(R.id.img_addzensong).performClick();
        CompanyContacTimetActivity directory = next(CompanyContacTimetActivity.class);
        ExpandableListView departments = (ExpandableListView) directory.findViewById(R.id.list_contact);
        waitFor(() -> departments.getExpandableListAdapter() != null);
        ((EditText) directory.findViewById(R.id.filter_edit)).setText("刘");
        ListView hits = (ListView) directory.findViewById(R.id.contact_list);
        waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        hits.performItemClick(null, 0, 0);
        // Picking the hit closes the directory at once.
        assertTrue(directory.isFinishing());
        giving.findViewById(R.id.lin_time).performClick();
        ListView amounts = (ListView) next(TimeActivity.class).findViewById(R.id.lv_problem);
        amounts.performItemClick(null, row, row);
        // Takes the giving screen through pause and resume, as happens when it comes back from the
        // picker screens, before the give button is pressed.
        screen.pause().resume();
        giving.findViewById(R.id.btn_zengsong).performClick();
    }

    @Test
    public void giveMinutesToAColleague() throws Exception {
        String colleague = "13800000012";
        // The colleague is registered first so that the directory search can find them.
        newUser(colleague, "abc123");
        SignInTest.login(newUser("abc123"), "abc123");
        backend.setBillingPaid(true);
        waitFor(buy(2)::isFinishing);

        org.robolectric.android.controller.ActivityController<GivingActivity> screen = Robolectric.buildActivity(GivingActivity.class).setup();
        GivingActivity giving = screen.get();
        TextView left = (TextView) giving.findViewById(R.id.tv_zengsong);
        // After buying package 2, the giving screen shows 200 as the amount that can be given.
        waitFor(() -> "200".equals(left.getText().toString()));
        give(screen, 1);
        // Giving row 1 takes the amount down to 170, so 30 minutes left the account. The
        // colleague's give_time_length of 30 confirms this below.
        waitFor(() -> "170".equals(left.getText().toString()));
        assertEquals(170, account(Constants.SESSION).getInt("my_time_length") + account(Constants.SESSION).getInt("give_time_length"));

        give(screen, 3);
        // Row 3 asks for more than the 170 left. The app shows a toast saying the amount given may
        // not exceed the time remaining, and the totals stay at 170.
        waitFor(() -> "所转赠时长不能大于所剩时长".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(170, account(Constants.SESSION).getInt("my_time_length") + account(Constants.SESSION).getInt("give_time_length"));

        SignInTest.login(colleague, "abc123");
        assertEquals(30, account(Constants.SESSION).getInt("give_time_length"));
        ListView into = (ListView) open(IntoActivity.class).findViewById(R.id.country_lvcountry);
        waitFor(() -> into.getAdapter() != null && into.getAdapter().getCount() >= 1);
    }

    @Test
    public void intoRecordsShowOneListAfterTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<IntoActivity> screen = Robolectric.buildActivity(IntoActivity.class).setup();
        // After recreation, rl_fragment must hold exactly one child, so recreating does not stack
        // a second records view.
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.rl_fragment)).getChildCount());
    }

    @Test
    public void smsSubscription() {
        open(SettingFengyun.class).findViewById(R.id.tv_subscription).performClick();
        // Tapping subscribe must start an SMS intent with this fixed recipient and body.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10600000", sms.getDataString());
        assertEquals("M18", sms.getStringExtra("sms_body"));
    }

    @Test
    public void invoiceApplicationAndRecords() {
        SignInTest.login(newUser("abc123"), "abc123");
        backend.setBillingPaid(true);
        waitFor(buy(3)::isFinishing);
        SettingClock clock = open(SettingClock.class);
        EditText money = (EditText) clock.findViewById(R.id.ed_mone);
        // After buying package 3, the amount hint is expected to mention 500.
        waitFor(() -> String.valueOf(money.getHint()).contains("500"));
        // The letterhead, recipient and address fields all get the same text. The later check on
        // ed_rise depends on this text.
        for (int[] field : new int[][]{{R.id.ed_rise}, {R.id.ed_recipient}, {R.id.ed_address}}) {
            ((EditText) clock.findViewById(field[0])).setText("示例科技");
        }
        ((EditText) clock.findViewById(R.id.ed_phone)).setText("13900000000");
        ((EditText) clock.findViewById(R.id.ed_email)).setText("a@b.example");
        // the amount field takes whole yuan: its keyboard drops the point of "500.5"
        CharSequence typed = ((InputFilter) money.getKeyListener()).filter("500.5", 0, 5, new SpannableStringBuilder(), 0, 0);
        // The text passed through the field's own filter is set as the amount; with the point
        // dropped, that is 5005.
        money.setText(typed);
        clock.findViewById(R.id.rl_submit).performClick();
        // That amount is outside the range, so the submit is refused with the range toast.
        assertEquals("输入金额必须大于500元，且小于1000元", ShadowToast.getTextOfLatestToast());
        // 500 is accepted, and the submit leads to the application records.
        money.setText("500");
        clock.findViewById(R.id.rl_submit).performClick();
        SettingRecord records = waitForNext(SettingRecord.class);
        ListView list = (ListView) records.findViewById(R.id.setting_calllist_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Opens the second record, which must still be under review.
        list.performItemClick(null, 1, 1);
        DetailsActivity details = next(DetailsActivity.class);
        assertEquals("审核中", ((TextView) details.findViewById(R.id.tv_state)).getText().toString());

        SettingClock again = open(SettingClock.class);
        EditText rise = (EditText) again.findViewById(R.id.ed_rise);
        // When the form is opened again, it is prefilled with the last letterhead and offers the
        // records link.
        waitFor(() -> "示例科技".equals(rise.getText().toString()));
        TextView recordsLink = (TextView) again.findViewById(R.id.tv_apply);
        assertEquals("申领记录", recordsLink.getText().toString());
        recordsLink.performClick();
        next(SettingRecord.class);
    }

    @Test
    public void invoiceAgainWithTheLastAmountInYuanAndJiao() throws Exception {
        // The session is set directly rather than by logging in through the UI.
        Constants.SESSION = profile(newUser("abc123"), "abc123").getString("session");
        backend.setBillingPaid(true);
        for (int i = 0; i < 3; i++) {
            post("/account/recharge", "session", Constants.SESSION, "meal_id", "3");
        }
        // An earlier application for 500.5 is made through the backend, so the form has a last
        // amount with jiao.
        post("/receipt/apply", "session", Constants.SESSION, "content", "充值", "money", "500.5", "person", "王五",
                "phone", "13900000000", "email", "a@b.example", "letterhead", "示例科技", "address", "示例路1号");
        SettingClock clock = open(SettingClock.class);
        EditText money = (EditText) clock.findViewById(R.id.ed_mone);
        // The expected hint of 999.5 equals three times the 500 of one package-3 purchase, less
        // the 500.5 already applied for.
        waitFor(() -> "500.5".equals(money.getText().toString()) && String.valueOf(money.getHint()).contains("999.5"));
        // Submitting the prefilled 500.5 unchanged must be accepted and lead to the records
        // screen.
        clock.findViewById(R.id.rl_submit).performClick();
        waitForNext(SettingRecord.class);
    }
}
