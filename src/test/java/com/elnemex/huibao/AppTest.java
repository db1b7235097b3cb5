package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnemex.huibao.utils.AppUtils;
import com.elnemex.huibao.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cn.finalteam.okhttpfinal.OkHttpFinal;
import okhttp3.OkHttpClient;

/** Base of the tests: the backend stand-in runs in-process; screens are driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    /** A fresh start of the app on the device: its id, which the app sends as its IMEI, and the permissions the user granted. */
    @Before
    public void device() {
        com.elnemex.huibao.bean.Constants.marrSortList.clear();
        backend.setDown(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 1000);

    /** A phone number no user has yet. */
    public static String freePhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** GET of a URL on the stand-in, as text. */
    public static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** POST of form fields (name, value, ...) to a path of the stand-in, answered as JSON. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://hb.example:81" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(read(c));
    }

    private static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Registers a new user on this device at the stand-in, as the register screen does, and returns the phone. */
    public static String newUser(String password) {
        return newUser(freePhone(), password);
    }

    public static String newUser(String phone, String password) {
        try {
            post("/user/getVer", "mobile_number", phone, "verification_code", "1234", "app_code", "yunzhixin");
            post("/user/register", "loginname", phone, "password", MD5Utils.md5(password), "verification_code", "1234",
                    "real_name", "", "imei", AppUtils.getPhoneIMEI(RuntimeEnvironment.getApplication()));
            return phone;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in at the stand-in and returns the profile it answers. */
    public static JSONObject profile(String phone, String password) throws Exception {
        JSONObject answer = post("/user/login", "loginname", phone, "password", MD5Utils.md5(password),
                "imei", AppUtils.getPhoneIMEI(RuntimeEnvironment.getApplication()));
        Object obj = answer.get("obj");
        return obj instanceof JSONObject ? (JSONObject) obj : new JSONObject(obj.toString());
    }

    /** Whether the stand-in knows the session. */
    public static boolean isSession(String session) throws Exception {
        return post("/version/postLink", "session", session).getInt("status") == 0;
    }

    /** Lets answers still on their way arrive before the next test sets up its own screens. */
    @After
    public void settle() throws Exception {
        Field client = OkHttpFinal.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((OkHttpClient) client.get(OkHttpFinal.getInstance())).dispatcher();
        for (int i = 0; i < 10 || calls.runningCallsCount() > 0 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, checked to be of the expected class, and started. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The label of a row: its first text. */
    public static String label(View screen, int row) {
        return ((TextView) ((ViewGroup) screen.findViewById(row)).getChildAt(0)).getText().toString();
    }

    /** Waits for the app to start an activity of the given class, and starts it. */
    public static <T extends Activity> T waitForNext(Class<T> expected) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(expected);
    }

    /** Does the step with the network down (the app's requests fail as with no connection) until one has failed and the app heard of it. */
    public void offline(Runnable step) throws Exception {
        Field client = OkHttpFinal.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        OkHttpClient online = (OkHttpClient) client.get(OkHttpFinal.getInstance());
        AtomicInteger failed = new AtomicInteger();
        client.set(OkHttpFinal.getInstance(), online.newBuilder().addInterceptor(chain -> {
            failed.incrementAndGet();
            throw new IOException("network is unreachable");
        }).build());
        try {
            step.run();
            waitFor(() -> failed.get() > 0);
            settle();
        } finally {
            client.set(OkHttpFinal.getInstance(), online);
        }
    }
}
