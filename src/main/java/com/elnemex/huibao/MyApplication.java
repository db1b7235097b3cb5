/*
 * Keeps a process-wide handle to the application, a list of registered activities that can be
 * closed together, and the start and stop of the two background services. onCreate stores the
 * instance, so static callers reach it through getInstance. Activities register through
 * addAllActivity. exit finishes every registered activity that is not already finishing and then
 * empties the list.
 */
package com.elnemex.huibao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnemex.huibao.service.MyService;
import com.elnemex.huibao.service.XMPPServices;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    public static MyApplication instance;
    private List<Activity> activityList = new ArrayList<Activity>();
    private Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 记录打开的activity
     */
    public void addAllActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 当前显示的activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 关闭所有activity
     */
    public void AllAxit() {
        // Activities that are already finishing are skipped. Clearing the list afterwards drops
        // the references to the finished activities.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    public void exit() {
        AllAxit();
    }

    /**
     * 开启登录后运行的服务
     */
    public void startService() {
        // MyService is started before XMPPServices, and stopService stops them in the reverse
        // order.
        startService(new Intent(this, MyService.class));
        startService(new Intent(this, XMPPServices.class));
    }

    public void stopService() {
        stopService(new Intent(this, XMPPServices.class));
        stopService(new Intent(this, MyService.class));
    }
}
