/*
 * Base activity that subclasses extend to share startup work, a top-bar setup helper and
 * navigation shortcuts. onCreate registers the activity with the application object, hides the
 * support action bar, builds a default top-bar config, initialises the HTTP client, opens the
 * "user" preferences with an editor, and shows a toast when no network is active. The initLiwyTop
 * overloads apply a ConfigTop and texts to the liwyTop field, which subclasses must assign first.
 * The "Next" navigation variants also finish this activity so Back does not return to it.
 */
package com.elnemex.huibao.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.fragment.topbar.ConfigTop;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addAllActivity(this);
        context = this;
        /* 隐藏actionBar */
        actionBar = getSupportActionBar();
        actionBar.hide();

        // Assigned up front so initLiwyTop has a non-null config even if a subclass never sets
        // one.
        configTop = getDefConfigTop();
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        // The HTTP client is re-initialised with a default configuration on every activity
        // creation, not once per process.
        OkHttpFinal.getInstance().init(builder.build());
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // One editor per activity, exposed through the public field; its changes persist only
        // after the caller commits or applies them.
        editor = sharedPreferences.edit();

        String type = getCurrentNetType(this);
        // Set here and again in onResume, so an already created activity that comes back to the
        // front also becomes the application's current activity.
        MyApplication.getInstance().setActivity(this);
        // Only the "null" result, meaning no active network, produces anything visible; the other
        // recognised types and the empty result have no effect.
        if (type.equals("null")) {
            Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
        } else if (type.equals("wifi")) {

        } else if (type.equals("2g")) {

        } else if (type.equals("3g")) {

        } else if (type.equals("4g")) {

        }


    }

    /**
     * Public so subclasses use them directly; they hold values only after onCreate has run, and
     * liwyTop is never assigned in this class.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public LiwyTop liwyTop;
    public ConfigTop configTop;
    public Context context;
    private ActionBar actionBar;

    /**
     * 对liwyTop进行初始化设定
     *
     * @param leftBuuton   左侧按钮显示的文本内容
     * @param title        Top中间显示的文本
     * @param rightButton1 右侧第一个按钮显示的文本内容
     */
    public void initLiwyTop(String leftBuuton, String title, String rightButton1) {
        // Requires liwyTop to be set by the subclass beforehand, or setConfig throws a
        // NullPointerException; a null configTop is replaced by a fresh default first.
        if (configTop == null) {
            configTop = getDefConfigTop();
        }
        liwyTop.setConfig(configTop);
        liwyTop.setLiwyTop(leftBuuton, title, rightButton1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setActivity(this);
    }

    /**
     * 对liwyTop进行初始化设定
     *
     * @param leftBuuton   左侧按钮显示的文本内容
     * @param title        Top中间显示的文本
     * @param rightButton1 右侧第一个按钮显示的文本内容
     */
    public void initLiwyTop(ConfigTop config, String leftBuuton, String title, String rightButton1) {
        if (configTop == null) {
            configTop = getDefConfigTop();
        }
        // The config argument, not the configTop field, is what reaches liwyTop; the null check
        // only fills configTop for later three-argument calls.
        liwyTop.setConfig(config);
        liwyTop.setLiwyTop(leftBuuton, title, rightButton1);
    }

    /**
     * 生成一个默认的ConfigTop，避免创建logiwyTop的发生空指针异常
     *
     * @return
     */
    public ConfigTop getDefConfigTop() {
        ConfigTop config = new ConfigTop();
        //默认左侧显示返回箭头图片
        config.setLeftButtonImg(R.mipmap.fanhui);
        return config;
    }

    /**
     * 跳转到下一个activity
     *
     * @param cls 下一个activity的类名（.class）
     */
    public void turnToActivity(Class<?> cls) {
        // Uses the context field, which onCreate sets, so calling this before onCreate passes null
        // to the Intent.
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * 跳转到下一个activity,并且不可再返回;
     *
     * @param cls 下一个activity的类名（.class）
     */
    public void turnToNextActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // finish() after startActivity removes this activity once the target is launched, so Back
        // from the target skips it.
        this.finish();
    }

    /**
     * 跳转到下一个activity,并且传若干个参数过去
     *
     * @param cls
     * @param bundle：与要传过去的参数相关的封装的Bundle
     */
    public void turnToActivity(Class<?> cls, Bundle bundle) {
        // Any exception while building or starting the intent is caught and dropped, so the caller
        // gets no signal that navigation failed.
        try {
            Intent intent = new Intent(context, cls);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * 跳转到下一个activity,并且传若干个参数过去，且不可再返回
     *
     * @param cls
     * @param bundle：与要传过去的参数相关的封装的Bundle
     */
    public void turnToNextActivity(Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent(this, cls);
            intent.putExtras(bundle);
            startActivity(intent);
            // If startActivity throws, control reaches the catch before finish(), so this activity
            // stays open.
            this.finish();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Keeps the last computed type; a call matching no branch returns the previous value, which is
     * the empty string on the first call.
     */
    private String netType = "";

    private String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            netType = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes map by explicit lists: NETWORK_TYPE_EDGE gives "2g", NETWORK_TYPE_HSDPA
            // gives "3g", NETWORK_TYPE_LTE gives "4g", and any unlisted subtype leaves netType
            // unchanged.
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netType = "3g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = "4g";
            }
        }
        return netType;
    }

    /**
     * Static, so the pending-exit flag is shared by every BaseActivity instance.
     */
    private static Boolean isExit = false;

    // 退出按钮
    private void exitBy2Click() {
        // The first call sets the flag, shows the prompt, finishes this activity and schedules a
        // reset after 1000 ms; a second call while the flag is still set closes all registered
        // activities through the application object and ends the process with System.exit(0).
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "双击退出程序", Toast.LENGTH_SHORT).show();
            finish();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the UI thread.
                    isExit = false;// 取消退出
                }
            }, 1000); // 1秒后重置退出标志
        } else {
            MyApplication.getInstance().AllAxit();
            System.exit(0);
        }
    }
}
