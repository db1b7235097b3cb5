/*
 * Robolectric tests drive the real start, sign-in, registration, password, device-change and
 * profile screens. They type into fields and click buttons, then check the toasts, the next
 * started activity, the stored session and what the backend recorded. The helpers type text, fetch
 * a freshly texted verification code and log in; login is also used by StartCallTest to reach the
 * home screen. Some tests overwrite the static Constants.SESSION or take the backend down to reach
 * the error paths. Most tests first make their own user with newUser.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnemex.huibao.activity.EquipmentActivity;
import com.elnemex.huibao.activity.FindPwdActivity;
import com.elnemex.huibao.activity.GuidanceActivity;
import com.elnemex.huibao.activity.GuideActivity;
import com.elnemex.huibao.activity.HuiBaoAboutActivity;
import com.elnemex.huibao.activity.LoginActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.MessageLoginActivity;
import com.elnemex.huibao.activity.ModificationCardActivity;
import com.elnemex.huibao.activity.ModificationNameActivity;
import com.elnemex.huibao.activity.ModificationRealNameActivity;
import com.elnemex.huibao.activity.ModificationSexActivity;
import com.elnemex.huibao.activity.PerfectActivity;
import com.elnemex.huibao.activity.RegisterActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.service.MyService;
import com.elnemex.huibao.service.XMPPServices;

import com.elnemex.huibao.utils.MD5Utils;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-in and profile, through the real screens on the backend stand-in. */
public class SignInTest extends AppTest {

    /**
     * setText fires the field's text watchers just as typing would, but sends no key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the screen's "get code" button and returns the code the stand-in texted. */
    private static String requestCode(android.app.Activity activity, String phone) {
        // The code held before the click is remembered, so the wait ends only on a newly issued
        // code and not on one left over from an earlier request for the same phone.
        String sent = backend.lastCode(phone);
        activity.findViewById(R.id.btn_login_code1).performClick();
        // lastCode is checked for null first because the phone may never have been sent a code.
        waitFor(() -> backend.lastCode(phone) != null && !backend.lastCode(phone).equals(sent));
        return backend.lastCode(phone);
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    static MainActivity login(String phone, String password) {
        // setup runs create, start and resume, so the views exist before anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password_login, password);
        login.findViewById(R.id.btn_login).performClick();
        // The home screen is waited for rather than read at once, since it opens only after the
        // backend has answered the login.
        return waitForNext(MainActivity.class);
    }

    @Test
    public void firstRunGuideOpensLoginAndIsRemembered() {
        // The guide has three pages; pressing the button on its last page opens login and finishes
        // the guide. A second start of the guide then goes straight to GuideActivity.
        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager can hold several page views at once, and each carries a btn. The loop below
        // keeps the visible one instead of relying on child order.
        View button = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        button.performClick();
        next(LoginActivity.class);
        assertTrue(guide.isFinishing());

        // Building the guide a second time shows that the first run was remembered: it finishes at
        // once and starts GuideActivity.
        GuidanceActivity again = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutSavedLoginOpensLogin() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        // Idling two seconds of main-looper time runs the splash screen's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(LoginActivity.class);
    }

    @Test
    public void splashWithSavedLoginSignsInAndOpensHome() throws Exception {
        String phone = newUser("123456");
        login(phone, "123456");
        // Clearing the in-memory session leaves only what login saved, so the splash has to sign
        // in again on its own.
        Constants.SESSION = "";
        // the server cannot be reached: the splash goes on to the login screen
        backend.setDown(true);
        Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForNext(LoginActivity.class);
        backend.setDown(false);

        // With the backend reachable again, the same saved data leads to home and to a fresh
        // session.
        Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForNext(MainActivity.class);
        assertTrue(isSession(Constants.SESSION));
    }

    @Test
    public void loginStoresSessionStartsServicesAndOpensHome() throws Exception {
        String phone = newUser("abc123");
        MainActivity home = login(phone, "abc123");
        assertTrue(home.findViewById(R.id.main_tabs) != null);
        // recreated (e.g. turned), the home screen holds its six tabs once
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(6, again.getSupportFragmentManager().getFragments().size());
        // The session is stored in the "user" preferences and also held in Constants.SESSION, and
        // the two must match.
        String session = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("session", "");
        assertTrue(isSession(session));
        assertEquals(session, Constants.SESSION);
        assertEquals(phone, Constants.PHONE);
        // Started services are read in start order, so MyService must be started before
        // XMPPServices.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), first.getComponent().getClassName());
        assertEquals(XMPPServices.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndNewDeviceAsksForVerification() throws Exception {
        String phone = newUser("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password_login, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal is recognised by a toast containing 密码 (password), and no activity may have
        // been started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("密码"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Recording another device for the user on the backend makes the correct password lead to
        // the device verification screen instead of home.
        post("/user/changeDevice", "loginname", phone, "imei", "another-phone");
        type(login, R.id.login_password_login, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        waitForNext(EquipmentActivity.class);
    }

    @Test
    public void registerThenCompleteProfileThenHome() throws Exception {
        String taken = newUser("abc123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.regist_phone, taken);
        // Typing an already registered number is enough for the screen to report 该手机号已被注册 (number
        // already registered); no button is pressed.
        waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));

        // a 19x number; the phone-state permission is asked for though storage is granted
        String phone = "19" + freePhone().substring(2);
        // The denial has to come before the screen is built, because the screen asks for
        // permissions during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(register).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // The request is recorded as a started activity. It is consumed here so that the later
        // wait finds PerfectActivity and not this intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        type(register, R.id.regist_phone, phone);
        // The wait ends once the screen writes isSubmit 0 to the "user" preferences after checking
        // the number. The default of 1 keeps the wait going while the key is absent.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("isSubmit", 1) == 0);
        type(register, R.id.ed_yanzheng, requestCode(register, phone));
        type(register, R.id.regist_pwd, "pass123");
        type(register, R.id.pdregister_pwd, "pass123");
        register.findViewById(R.id.btn_login1).performClick();
        // Registration signs the user in at once: the profile completion screen opens with a
        // session already set.
        PerfectActivity perfect = waitForNext(PerfectActivity.class);
        assertTrue(backend.isRegistered(phone));
        assertTrue(isSession(Constants.SESSION));
        // Pressing done without filling any field still leads to home.
        perfect.findViewById(R.id.btn_done).performClick();
        next(MainActivity.class);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        String phone = newUser("abc123");
        String other = newUser("abc123");
        MessageLoginActivity screen = Robolectric.buildActivity(MessageLoginActivity.class).setup().get();
        type(screen, R.id.ed_regist_phone, phone);
        type(screen, R.id.regist_phone, requestCode(screen, phone));
        // the code is good for the number it was texted to only
        type(screen, R.id.ed_regist_phone, other);
        screen.findViewById(R.id.btn_submit).performClick();
        // The code was texted for phone, so with other in the number field the screen shows 验证码错误
        // (wrong code). Putting phone back then succeeds with the same code.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ed_regist_phone, phone);
        screen.findViewById(R.id.btn_submit).performClick();
        waitForNext(MainActivity.class);
        assertTrue(isSession(Constants.SESSION));
    }

    @Test
    public void resetPasswordThenLoginWithIt() {
        String phone = newUser("old123");
        FindPwdActivity screen = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(screen, R.id.regist_phone, phone);
        // The code "0" was never issued, so the screen shows 验证码错误. A real code with empty
        // password fields then shows 密码不能为空 (password cannot be empty), so the code is checked
        // before the password.
        type(screen, R.id.ed_yanzheng, "0");
        screen.findViewById(R.id.btn_login1).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ed_yanzheng, requestCode(screen, phone));
        screen.findViewById(R.id.btn_login1).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.regist_pwd, "new456");
        type(screen, R.id.pdregister_pwd, "new456");
        screen.findViewById(R.id.btn_login1).performClick();
        // The screen finishes once the new password is stored, and logging in with it shows that
        // the reset reached the backend.
        waitFor(screen::isFinishing);
        login(phone, "new456");
    }

    @Test
    public void newDeviceLogin() throws Exception {
        String phone = newUser("abc123");
        // After the device change the user has to verify the new device; a texted code on this
        // screen then signs in straight to home.
        post("/user/changeDevice", "loginname", phone, "imei", "another-phone");
        EquipmentActivity screen = Robolectric.buildActivity(EquipmentActivity.class).setup().get();
        type(screen, R.id.ed_regist_phone, phone);
        type(screen, R.id.regist_phone, requestCode(screen, phone));
        screen.findViewById(R.id.btn_submit).performClick();
        waitForNext(MainActivity.class);
        assertTrue(isSession(Constants.SESSION));
    }

    @Test
    public void personalDataChanges() throws Exception {
        String phone = newUser("abc123");
        login(phone, "abc123");
        ModificationNameActivity name = Robolectric.buildActivity(ModificationNameActivity.class).setup().get();
        type(name, R.id.ed_note, "小王");
        name.findViewById(R.id.tv_sign_to).performClick();
        waitFor(name::isFinishing);
        ModificationRealNameActivity realName = Robolectric.buildActivity(ModificationRealNameActivity.class).setup().get();
        type(realName, R.id.ed_note, "王明");
        realName.findViewById(R.id.tv_sign_to).performClick();
        waitFor(realName::isFinishing);
        ModificationSexActivity sex = Robolectric.buildActivity(ModificationSexActivity.class).setup().get();
        sex.findViewById(R.id.tv_female).performClick();
        sex.findViewById(R.id.tv_sign_to).performClick();
        waitFor(sex::isFinishing);
        ModificationCardActivity card = Robolectric.buildActivity(ModificationCardActivity.class).setup().get();
        // This number fails the check digit, so the screen must stay open; the valid number below
        // then closes it.
        type(card, R.id.ed_note, "110101199003071235");
        card.findViewById(R.id.tv_sign_to).performClick();
        // Idling runs any posted work, so a finish triggered by the click would be seen by the
        // next assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!card.isFinishing());
        type(card, R.id.ed_note, "110101199003071233");
        card.findViewById(R.id.tv_sign_to).performClick();
        waitFor(card::isFinishing);
        // The profile is fetched from the backend with the user's own credentials and must show
        // all four changes. Sex "0" is the value the female choice above produced.
        JSONObject profile = profile(phone, "abc123");
        assertEquals("小王|王明|0|110101199003071233", profile.getString("nickname") + "|" + profile.getString("real_name")
                + "|" + profile.getString("sex") + "|" + profile.getString("idcard"));
    }

    @Test
    public void personalDataSendsWhatIsShownAndKeepsWhatTheServerRefused() throws Exception {
        String phone = newUser("abc123");
        login(phone, "abc123");
        // a choice left without submitting is not what a later submit sends
        ModificationSexActivity left = Robolectric.buildActivity(ModificationSexActivity.class).setup().get();
        left.findViewById(R.id.tv_female).performClick();
        left.finish();
        ModificationSexActivity sex = Robolectric.buildActivity(ModificationSexActivity.class).setup().get();
        sex.findViewById(R.id.tv_sign_to).performClick();
        waitFor(sex::isFinishing);
        // The sex stays "1", the value the fresh screen showed, and not the "0" picked on the
        // screen that was left without submitting.
        assertEquals("1", profile(phone, "abc123").getString("sex"));

        // the server no longer takes the session: the phone keeps the old data
        String kept = Constants.DISPLAYNAME + "|" + Constants.SEX + "|" + Constants.IDCARD;
        // The backend does not know this session, so each of the three submits below is refused
        // and sends the user to login.
        Constants.SESSION = "expired";
        ModificationNameActivity name = Robolectric.buildActivity(ModificationNameActivity.class).setup().get();
        type(name, R.id.ed_note, "小王");
        name.findViewById(R.id.tv_sign_to).performClick();
        waitForNext(LoginActivity.class);
        ModificationSexActivity female = Robolectric.buildActivity(ModificationSexActivity.class).setup().get();
        female.findViewById(R.id.tv_female).performClick();
        female.findViewById(R.id.tv_sign_to).performClick();
        waitForNext(LoginActivity.class);
        ModificationCardActivity card = Robolectric.buildActivity(ModificationCardActivity.class).setup().get();
        type(card, R.id.ed_note, "110101199003071233");
        card.findViewById(R.id.tv_sign_to).performClick();
        waitForNext(LoginActivity.class);
        assertEquals(kept, Constants.DISPLAYNAME + "|" + Constants.SEX + "|" + Constants.IDCARD);
    }

    @Test
    public void helpAndTermsPagesLoad() throws Exception {
        // The conversion extra chooses which page the about screen loads. For each of the four
        // values, the last loaded URL is fetched with get and must return HTML.
        for (String conversion : new String[]{"rl_help", "tv_service", "tv_setvice", "tv_website"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuiBaoAboutActivity.class).putExtra("conversion", conversion);
            HuiBaoAboutActivity about = Robolectric.buildActivity(HuiBaoAboutActivity.class, intent).setup().get();
            WebView web = (WebView) about.findViewById(R.id.web);
            assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("<html"));
            // the pages' scripts get no access to the app's files
            assertFalse(web.getSettings().getAllowFileAccess() || web.getSettings().getAllowUniversalAccessFromFileURLs()
                    || web.getSettings().getAllowFileAccessFromFileURLs());
        }
    }

    @Test
    public void unknownSessionOpensLogin() {
        // Even without a login, a session the backend does not know sends the user to login after
        // a profile change.
        Constants.SESSION = "expired";
        ModificationNameActivity name = Robolectric.buildActivity(ModificationNameActivity.class).setup().get();
        type(name, R.id.ed_note, "小王");
        name.findViewById(R.id.tv_sign_to).performClick();
        waitForNext(LoginActivity.class);
    }

    @Test
    public void serviceSignsInAgainWhenSessionIsLost() throws Exception {
        String phone = newUser("abc123");
        login(phone, "abc123");
        String old = Constants.SESSION;
        // Once the backend drops its sessions, starting MyService must sign in again by itself: a
        // new valid session appears and no login screen opens.
        backend.dropSessions();
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        waitFor(() -> !old.equals(Constants.SESSION) && isSession(Constants.SESSION));
        // String.valueOf turns a null intent into "null", so the check passes both when no
        // activity was started and when a different one was.
        assertNotEquals(LoginActivity.class.getName(), String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // the checks go on every 10 minutes after the repair
        String second = Constants.SESSION;
        backend.dropSessions();
        // Advancing the main looper by ten minutes runs the next scheduled check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        waitFor(() -> !second.equals(Constants.SESSION) && isSession(Constants.SESSION));

        // a check that cannot reach the server, or a re-login that is refused, is tried again 10 minutes later
        backend.setDown(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        // A retry counts as the last scheduled task lying at least nine minutes past the current
        // uptime in whole minutes. For example, at uptime minute 25 the task must be at minute 34
        // or later.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMinutes() >= SystemClock.uptimeMillis() / 60000 + 9);
        backend.setDown(false);
        // Changing the password on the backend through its code and password endpoints makes the
        // service's stored password wrong, so its re-login is refused.
        post("/user/getVer", "mobile_number", phone, "verification_code", "1234");
        post("/user/findPassword", "loginname", phone, "password", MD5Utils.md5("other1"));
        backend.dropSessions();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMinutes() >= SystemClock.uptimeMillis() / 60000 + 9);
    }

    @Test
    public void noNetworkIsShown() {
        // With no active network, the login screen shows 当前没有网络连接 (no network connection) during
        // setup.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("当前没有网络连接", ShadowToast.getTextOfLatestToast());
    }
}
