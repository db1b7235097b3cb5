/*
 * Robolectric tests drive the signed-in user's "me" tab and the screens reached from it against
 * the test backend inherited from AppTest. Each test signs up a fresh user with newUser and signs
 * in through SignInTest.login before opening any screen, because the screens read the session that
 * sign-in leaves in Constants. Assertions check both the UI (views, toasts, dialogs, popups) and
 * what the backend recorded (check-ins, invitations, feedback). Network work finishes off the test
 * thread, so results are awaited with waitFor rather than checked right after a click.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.huibao.activity.GivingActivity;
import com.elnemex.huibao.activity.HelpActivity;
import com.elnemex.huibao.activity.InputPhoneActivity;
import com.elnemex.huibao.activity.IntoActivity;
import com.elnemex.huibao.activity.InvitationActivity;
import com.elnemex.huibao.activity.LoginActivity;
import com.elnemex.huibao.activity.MainActivity;
import com.elnemex.huibao.activity.OpinionActivity;
import com.elnemex.huibao.activity.PhotoActivity;
import com.elnemex.huibao.activity.ProblemActivity;
import com.elnemex.huibao.activity.SettingBill;
import com.elnemex.huibao.activity.SettingCard;
import com.elnemex.huibao.activity.SettingClock;
import com.elnemex.huibao.activity.SettingData;
import com.elnemex.huibao.activity.SettingMeal;
import com.elnemex.huibao.activity.SettingTotalAssets;
import com.elnemex.huibao.activity.ZxingActivity;
import com.elnemex.huibao.bean.Constants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.werb.pickphotoview.PickPhotoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab and the screens it opens. */
public class MeTest extends AppTest {

    /**
     * Runs the whole create-start-resume setup with no intent, so it only suits screens that need
     * no extras; screens that read extras are built with their own intent further down.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
        String phone = newUser("abc123");
        // The nickname is set on the server before signing in, so the name shown on the tab must
        // come from the loaded profile and not from anything typed in the app.
        post("/user/editPersonalProfile", "session", profile(phone, "abc123").getString("session"), "nickname", "小李");
        MainActivity home = SignInTest.login(phone, "abc123");
        // showTab only queues the fragment change; idling the main looper lets it commit so the
        // tab's view exists before the search below.
        home.showTab(5);
        shadowOf(Looper.getMainLooper()).idle();
        View me = null;
        // If no MineFragment is attached, me stays null and the first assertion below fails with a
        // NullPointerException instead of a clear message.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.elnemex.huibao.fragment.MineFragment) {
                me = tab.getView();
            }
        }
        assertEquals("小李", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(phone, ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("发票申领", label(me, R.id.layout_invoice));
        // rows and screens are paired by position, so rows[i] must open screens[i]: here the
        // invoice row is expected to open SettingClock and the clock-in row SettingCard.
        // Reordering one array without the other changes what is asserted.
        int[] rows = {R.id.layout_data, R.id.layout_total_assets, R.id.layout_bill, R.id.layout_examples, R.id.layout_into,
                R.id.layout_top_up, R.id.layout_invoice, R.id.layotut_clock_in_sign, R.id.layout_invitation, R.id.layout_help};
        Class<?>[] screens = {SettingData.class, SettingTotalAssets.class, SettingBill.class, GivingActivity.class, IntoActivity.class,
                SettingMeal.class, SettingClock.class, SettingCard.class, InvitationActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes one intent from the application's queue, so each
            // click must start exactly one activity or every later pair is checked against the
            // wrong intent.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void checkInWithPlaceRemarkAndPhotos() throws Exception {
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        // Permission and a last-known GPS fix are set before SettingCard is built, since the
        // screen reads the location while it is being set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<SettingCard> screen = Robolectric.buildActivity(SettingCard.class).setup();
        SettingCard card = screen.get();
        TextView place = (TextView) card.findViewById(R.id.tv_addrstr);
        TextView time = (TextView) card.findViewById(R.id.tv_time);
        // Either the address or the time being filled counts as the screen having finished its
        // location lookup.
        waitFor(() -> place.getText().length() > 0 || time.getText().length() > 0);

        // six pictures on the device; the picker takes up to five
        Robolectric.setupContentProvider(FriendsTest.Pictures.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 6; i++) {
            FriendsTest.savePicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        card.findViewById(R.id.iv_upload).performClick();
        // Robolectric records the picker launch but does not run it, so the test builds
        // PickPhotoActivity itself from the recorded intent and later hands its result back by
        // hand.
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick).setup().get();
        // The picker's views are reached by position: the content root's first child holds the
        // picture list at index 0 and the confirm button at index 1.
        ViewGroup pickerView = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictures = (ListView) pickerView.getChildAt(0);
        for (int i = 0; i < 6; i++) {
            // All six pictures are clicked, one more than the picker accepts, to check the limit.
            pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
        }
        pickerView.getChildAt(1).performClick();
        shadowOf(card).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup thumbnails = (ViewGroup) card.findViewById(R.id.lin_photo);
        // Six children are the five accepted pictures plus the upload tile, which matches the five
        // photos the server is expected to record below.
        assertEquals(6, thumbnails.getChildCount());
        ImageView first = (ImageView) thumbnails.getChildAt(0).findViewById(R.id.iv_upload);
        // Thumbnails load off the main thread, so the test waits for a drawable before tapping it
        // to open the full-size view.
        waitFor(() -> first.getDrawable() != null);
        first.performClick();
        PhotoActivity photo = next(PhotoActivity.class);
        waitFor(() -> ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable() != null);
        ((EditText) card.findViewById(R.id.ed_note)).setText("拜访客户");
        card.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> "签到成功,今天已签到：1次".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful check-in the photo row is back to a single child.
        assertEquals(1, ((android.view.ViewGroup) card.findViewById(R.id.rl_photo)).getChildCount());
        assertEquals("拜访客户", backend.checkins(phone).get(0).get("remark"));
        assertEquals(5, ((java.util.List<?>) backend.checkins(phone).get(0).get("photos")).size());
        // The stored position must begin with 31.23, from the latitude 31.2304 given to the GPS
        // fix above.
        assertTrue(String.valueOf(backend.checkins(phone).get(0).get("dimension")).startsWith("31.23"));

        // A second check-in on the same day must raise the count shown in the toast from 1 to 2.
        card.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> "签到成功,今天已签到：2次".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkInKeepsItsPhotoRowAndEndsItsSpinnerOnFailure() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.png");
        Files.write(photo.toPath(), new byte[]{1});
        // The static selectPaths is filled before the screen is built, so the screen opens with
        // one photo already chosen, a one-byte file in the cache directory.
        SettingCard.selectPaths = new ArrayList<>(Arrays.asList(photo.getPath()));
        ActivityController<SettingCard> screen = Robolectric.buildActivity(SettingCard.class).setup();
        SettingCard card = screen.get();
        EditText remark = (EditText) card.findViewById(R.id.ed_note);
        assertEquals(InputType.TYPE_CLASS_TEXT, remark.getInputType() & InputType.TYPE_MASK_CLASS);
        // back from the background: the photo and the upload tile, once each
        screen.pause().stop().restart().start().resume();
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.lin_photo)).getChildCount());

        // the photo was deleted before sending: the upload fails
        photo.delete();
        card.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed upload the progress dialog must be dismissed, not left spinning.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the session has ended: the sign-in screen opens over a screen without spinner
        Files.write(photo.toPath(), new byte[]{1});
        Constants.SESSION = "expired";
        card.findViewById(R.id.tv_sign_to).performClick();
        waitForNext(LoginActivity.class);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Destroying the screen closes the lifecycle opened by setup.
        screen.pause().stop().destroy();
    }

    @Test
    public void inviteBySmsAndByShare() {
        SignInTest.login(newUser("abc123"), "abc123");
        InvitationActivity invitation = open(InvitationActivity.class);
        invitation.findViewById(R.id.rl_note).performClick();
        InputPhoneActivity input = next(InputPhoneActivity.class);
        ((EditText) input.findViewById(R.id.ed_note)).setText("1234");
        input.findViewById(R.id.tv_sign_to).performClick();
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        String friend = freePhone();
        ((EditText) input.findViewById(R.id.ed_note)).setText(friend);
        input.findViewById(R.id.tv_sign_to).performClick();
        waitFor(() -> "信息已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's latest invitation must be addressed to the number typed in.
        assertEquals(friend, backend.invitations().get(backend.invitations().size() - 1).get("to"));

        invitation.findViewById(R.id.rl_noteWeChat).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share button starts a chooser; the actual ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example:9001/Hb/hb.html"));
    }

    @Test
    public void versionCheckDownloadAndLogout() throws Exception {
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        String session = Constants.SESSION;
        HelpActivity help = open(HelpActivity.class);
        // With the server's version set to 1.0 the app reports it is current; at 1.0.1 it offers
        // an update in a popup instead.
        backend.setData("version.number", "1.0");
        help.findViewById(R.id.rl_version).performClick();
        waitFor(() -> "当前已经是最高版本".equals(ShadowToast.getTextOfLatestToast()));
        backend.setData("version.number", "1.0.1");
        help.findViewById(R.id.rl_version).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_determine).performClick();
        // Confirming the update downloads into CACHE_FILE_PATH under APK_NAME plus ".apk"; a
        // non-zero length shows the download wrote data.
        File apk = new File(help.CACHE_FILE_PATH, help.APK_NAME + ".apk");
        waitFor(() -> apk.length() > 0);

        help.findViewById(R.id.rl_logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_determine_exit).performClick();
        // Logging out must end the old session on the server, which is checked with isSession on
        // the session saved before logout.
        waitFor(() -> !isSession(session));
        next(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no further activity may have been started beyond the sign-in screen taken
        // by next.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void feedbackWithACategory() {
        SignInTest.login(newUser("abc123"), "abc123");
        OpinionActivity opinion = open(OpinionActivity.class);
        opinion.findViewById(R.id.rl_title).performClick();
        ProblemActivity problems = next(ProblemActivity.class);
        ListView list = (ListView) problems.findViewById(R.id.lv_problem);
        // The category list loads from the server, so the test waits until it holds more than two
        // entries before choosing position 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(null, 2, 2);
        // The expected category text is read from the backend's "suggestion.2" entry, the one at
        // the clicked position.
        String category = backend.data("suggestion.2");
        ((EditText) opinion.findViewById(R.id.ed_content)).setText("通话中有回声");
        ((EditText) opinion.findViewById(R.id.ed_email)).setText("a@b.example");
        ((EditText) opinion.findViewById(R.id.ed_qq)).setText("12345");
        opinion.findViewById(R.id.mysetting_btn).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        java.util.Map<String, String> sent = backend.feedback().get(backend.feedback().size() - 1);
        assertEquals("通话中有回声", sent.get("content"));
        assertEquals(category, sent.get("title"));
    }

    @Test
    public void feedbackCountsItsTextAndShowsTheTitleItSends() {
        SignInTest.login(newUser("abc123"), "abc123");
        OpinionActivity opinion = open(OpinionActivity.class);
        EditText content = (EditText) opinion.findViewById(R.id.ed_content);
        TextView left = (TextView) opinion.findViewById(R.id.tv_numblev);
        assertEquals(InputType.TYPE_CLASS_TEXT, content.getInputType() & InputType.TYPE_MASK_CLASS);
        content.setText("通话中有回声");
        // The counter shows characters left out of 400: the six-character text leaves 400 - 6 =
        // 394.
        assertEquals("394", left.getText().toString());
        content.setText(new String(new char[450]).replace('\0', '字'));
        // 450 characters are cut to 400, which leaves the counter at 0.
        assertEquals("400|0", content.length() + "|" + left.getText());

        // a category chosen earlier is shown when the screen opens again, as it is the one sent
        opinion.findViewById(R.id.rl_title).performClick();
        ListView list = (ListView) next(ProblemActivity.class).findViewById(R.id.lv_problem);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(null, 2, 2);
        // A fresh OpinionActivity must still show the category chosen on the earlier instance, so
        // the choice outlives that screen.
        OpinionActivity again = open(OpinionActivity.class);
        assertEquals(backend.data("suggestion.2"), ((TextView) again.findViewById(R.id.tv_title_content)).getText().toString());
    }

    @Test
    public void myQrCardDecodesToMyId() throws Exception {
        SignInTest.login(newUser("abc123"), "abc123");
        // Both the app's and the library's ZxingActivity put the user's code in the Id_card view;
        // each is checked the same way.
        for (Activity card : Arrays.asList(open(ZxingActivity.class), open(com.uuzuche.lib_zxing.activity.ZxingActivity.class))) {
            Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.Id_card)).getDrawable()).getBitmap();
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
            // The bitmap's pixels are decoded with ZXing's MultiFormatReader, and the text read
            // back must be the user id followed by "_yzx".
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
            assertEquals(Constants.USER_ID + "_yzx", text);
        }
    }
}
