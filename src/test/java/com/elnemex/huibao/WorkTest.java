/*
 * Robolectric tests that drive the signed-in app's work tab and the logistics web app it opens,
 * then call the page bridge "jsObj" by reflection, as the page's links would. Each test checks
 * which activity starts, what the WebView loads and what the backend recorded. started() consumes
 * the next started intent, so its checks must follow the order in which the app starts screens.
 * Fetching the web app's start URL with get() is what signs the user in at the backend's logistics
 * pages. The customer list and the export answer only after that sign-in.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.activity.LocalContactActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MeetingOperaActivity;
import com.elnemex.huibao.activity.SettingCard;
import com.elnemex.huibao.activity.WBShareActivity;
import com.elnemex.huibao.activity.WXEntryActivity;
import com.elnemex.huibao.activity.WebActivity;
import com.elnemex.huibao.activity.WebFriendActivity;
import com.elnemex.huibao.fragment.LogisticalFragment;
import com.elnemex.huibao.fragment.WebFragment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The work tab, the logistics web app and its page bridge, mailing an export, the share callbacks. */
public class WorkTest extends AppTest {
    /**
     * Base of the logistics web app under the backend's /xswl routes; expected URLs are built by
     * appending a path, e.g. WEB_APP + "/user/login?username=" + phone.
     */
    private static final String WEB_APP = "https://app.example:8866/xswl";

    /** The work tab (MainActivity tab 4). */
    private static View workTab(MainActivity home) {
        home.showTab(4);
        // Runs the queued main-looper tasks so the tab's fragment is attached and has a view
        // before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof WebFragment) {
                return tab.getView();
            }
        }
        // Reached only when no attached fragment is a WebFragment.
        throw new AssertionError("no work tab");
    }

    /** Signs in and opens the logistics web app from the work tab. */
    private static WebActivity openWebApp(String phone) {
        // The password must match the one given to newUser in each test.
        workTab(SignInTest.login(phone, "abc123")).findViewById(R.id.relativeLayout2).performClick();
        return next(WebActivity.class);
    }

    private static WebView web(WebActivity screen) {
        return (WebView) screen.findViewById(R.id.web);
    }

    /** Calls a method of the page bridge "jsObj" as the page's script would. */
    private static Object page(WebActivity screen, String method, String... args) throws Exception {
        return page(web(screen), method, args);
    }

    private static Object page(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("jsObj");
        // Every argument is passed as a String, so the lookup finds the public method with exactly
        // args.length String parameters; a wrong count throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Only methods carrying @JavascriptInterface are reachable from the page's script, so a
        // method without it fails here rather than passing silently.
        assertTrue(method + " is not offered to the page", m.isAnnotationPresent(JavascriptInterface.class));
        // Reflection cannot invoke a public method declared in a non-public class from another
        // package unless it is made accessible first.
        m.setAccessible(true);
        // The cast passes the array as the argument list rather than as one Object argument.
        return m.invoke(bridge, (Object[]) args);
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts; a null result fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    @Test
    public void workTabOpensLogisticsAndCheckIn() throws Exception {
        String phone = newUser("abc123");
        View tab = workTab(SignInTest.login(phone, "abc123"));
        tab.findViewById(R.id.relativeLayout2).performClick();
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
        tab.findViewById(R.id.rl_card).performClick();
        assertEquals(SettingCard.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void webAppPageCallsBackIntoTheApp() throws Exception {
        String phone = newUser("abc123");
        WebActivity screen = openWebApp(phone);
        String url = shadowOf(web(screen)).getLastLoadedUrl();
        // The WebView's first load signs in with the user's phone as the username.
        assertEquals(WEB_APP + "/user/login?username=" + phone, url);
        // What the WebView shows: the user's page, signed in at the web app, and its customer sub-page.
        String start = get(url);
        assertTrue(start.contains(phone) && start.contains("jsObj.callContact()") && start.contains("function getContactInfo"));
        assertTrue(backend.logisticsSignIns().contains(phone));
        String customers = get(WEB_APP + "/customer/list?username=" + phone);
        // The rows come from the backend's company directory, with one link per row for a
        // conference call and one for dialling.
        assertTrue(customers.contains("jsObj.callIntent('张伟','13800000011')") && customers.contains("jsObj.getCall('13800000011')"));

        // 电话会议: a conference call with that customer, in the meeting room.
        page(screen, "callIntent", "张伟", "13800000011");
        // peekNextStartedActivity leaves the intent queued, so started() below still receives it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toRoom = started();
        assertEquals(MeetingOperaActivity.class.getName(), toRoom.getComponent().getClassName());
        MeetingOperaActivity room = Robolectric.buildActivity(MeetingOperaActivity.class, toRoom).setup().get();
        GridView members = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        assertEquals(3, members.getAdapter().getCount());
        // The customer sits at adapter position 2 of the three grid entries.
        View member = members.getAdapter().getView(2, null, members);
        assertEquals("张伟", ((TextView) member.findViewById(R.id.item_member_name)).getText().toString());
        List<Map<String, Object>> calls = backend.meetings(phone);
        assertEquals(1, calls.size());
        // call_status is keyed by party number, so this shows the customer was dialled in the one
        // call the user started.
        assertTrue(((Map<?, ?>) calls.get(0).get("call_status")).containsKey("13800000011"));

        // 选择手机联系人: the phone book picker, whose pick goes back to the page.
        PhoneBook.install();
        PhoneBook.add("周杰", "13900000001");
        // Granted so the picker can read the single phone-book entry added above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        page(screen, "callContact");
        Intent asked = started();
        assertEquals(LocalContactActivity.class.getName(), asked.getComponent().getClassName());
        LocalContactActivity picker = Robolectric.buildActivity(LocalContactActivity.class, asked).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // The picker's list may fill after setup, so the test waits until its adapter exists and
        // holds that one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the web screen by hand; the screen then passes
        // "name@number" to the page's getContactInfo.
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("javascript:getContactInfo(\"周杰@13900000001\")", shadowOf(web(screen)).getLastLoadedUrl());
        // callJS returns the same picked contact string that the page was given.
        assertEquals("周杰@13900000001", page(screen, "callJS"));

        // 导出到邮箱: the mail screen, with the export's link.
        page(screen, "exppService", "/customer/export?username=" + phone);
        Intent mail = started();
        assertEquals(WebFriendActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals(WEB_APP + "/customer/export?username=" + phone, mail.getStringExtra("url"));

        // 拨打: a phone call to the customer.
        page(screen, "getCall", "138 0000-0012");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000012", call.getDataString());
    }

    @Test
    public void webAppOpensOutsideLinksInTheBrowserAndLeavesOtherKeys() throws Exception {
        String phone = newUser("abc123");
        WebActivity screen = openWebApp(phone);
        WebView web = web(screen);
        String start = shadowOf(web).getLastLoadedUrl();
        // The user has gone from the start page to the customer list; a link there opens in the WebView, one step on.
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory(WEB_APP + "/customer/list?username=" + phone);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, start));
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        // The link was handled (true), the last loaded URL is still start, and goBack was never
        // called.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // A link to an outside page opens in the browser, away from the page bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/news"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news", browser.getDataString());
        // The outside link goes to an ACTION_VIEW intent and is never loaded in the WebView.
        assertEquals(start, shadowOf(web).getLastLoadedUrl());

        // A volume key is left to the system; back goes a page back.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(screen.isFinishing());
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back is consumed and calls goBack once, without finishing the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logisticsPageStartsAConferenceCall() throws Exception {
        String phone = newUser("abc123");
        MainActivity home = SignInTest.login(phone, "abc123");
        LogisticalFragment logistics = new LogisticalFragment();
        // commitNow attaches the fragment at once, so its view and WebView exist on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, logistics).commitNow();
        WebView web = (WebView) logistics.getView().findViewById(R.id.web);
        String start = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory(WEB_APP + "/customer/list?username=" + phone);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, start));
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        page(web, "callIntent", "张伟", "13800000011");
        MeetingOperaActivity room = waitForNext(MeetingOperaActivity.class);
        GridView members = (GridView) room.findViewById(R.id.meeting_oper_gridview);
        assertEquals(3, members.getAdapter().getCount());
        List<Map<String, Object>> calls = backend.meetings(phone);
        assertEquals(1, calls.size());
        assertTrue(((Map<?, ?>) calls.get(0).get("call_status")).containsKey("13800000011"));
    }

    @Test
    public void mailsAnExportLink() throws Exception {
        String phone = newUser("abc123");
        post("/user/editPersonalProfile", "session", profile(phone, "abc123").getString("session"), "Idcard", "110101199001011234");
        WebActivity web = openWebApp(phone);
        get(shadowOf(web(web)).getLastLoadedUrl());
        // The path arrives wrapped in double quotes, yet the mailed link asserted below has none.
        page(web, "exppService", "\"/customer/export?username=" + phone + "\"");
        WebFriendActivity screen = next(WebFriendActivity.class);
        EditText address = (EditText) screen.findViewById(R.id.ed_note);
        assertEquals("", address.getText().toString());

        // Mails recorded so far, so an empty address can be shown to add none.
        int mails = backend.mails().size();
        screen.findViewById(R.id.tv_sign_to).performClick();
        // With an empty address the screen only shows a toast.
        waitFor(() -> "请输入邮件地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mails, backend.mails().size());

        address.setText("li@example.com");
        screen.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> "信息已导出".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful export the address field is cleared.
        assertEquals("", address.getText().toString());
        Map<String, String> sent = backend.mails().get(backend.mails().size() - 1);
        assertEquals(phone, sent.get("from"));
        assertEquals("li@example.com", sent.get("to"));
        assertEquals(WEB_APP + "/customer/export?username=" + phone, sent.get("link"));
        // The mailed link serves the backend's CSV export, which holds the directory's customer
        // row.
        assertTrue(get(sent.get("link")).contains("张伟,13800000011"));
    }

    @Test
    public void shareCallbackScreensStartAndFinish() {
        Activity weibo = Robolectric.buildActivity(WBShareActivity.class).setup().get();
        // Each share callback screen is already finishing right after setup with a bare intent.
        assertTrue(weibo.isFinishing());
        Activity wechat = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(wechat.isFinishing());
    }
}
