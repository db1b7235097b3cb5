/*
 * Fragment counterpart of the base activity: subclasses get the same liwyTop setup helpers and
 * navigation shortcuts, with launches routed through the hosting activity. onCreateView makes the
 * host window's status and navigation bars translucent on API 19 and above and initialises the
 * HTTP client with a default configuration before delegating to the superclass.
 */
package com.elnemex.huibao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.elnemex.huibao.R;
import com.elnemex.huibao.fragment.topbar.ConfigTop;
import com.elnemex.huibao.fragment.topbar.LiwyTop;

public class BaseFragment extends Fragment {
    public LiwyTop liwyTop;
    public ConfigTop configTop;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
// 4.4以上系统状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            // The flags go on the host activity's window, so they affect the whole activity and
            // stay set after this fragment is gone.
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //导航栏也透明
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        context = getContext();
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        OkHttpFinal.getInstance().init(builder.build());
        // The returned view is whatever the superclass produces; subclasses needing their own
        // layout override this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 对liwyTop进行初始化设定
     *
     * @param leftBuuton   左侧按钮显示的文本内容
     * @param title        Top中间显示的文本
     * @param rightButton1 右侧第一个按钮显示的文本内容
     */
    public void initLiwyTop(String leftBuuton, String title, String rightButton1) {
        // Requires liwyTop to be assigned by the subclass first; configTop falls back to a fresh
        // default when null.
        if (configTop == null) {
            configTop = getDefConfigTop();
        }
        liwyTop.setConfig(configTop);
        liwyTop.setLiwyTop(leftBuuton, title, rightButton1);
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
        // The config argument is the one applied; the null check above only fills the configTop
        // field.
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
        // getActivity() returns null when the fragment is not attached, so these helpers must only
        // run while attached.
        Intent intent = new Intent(getActivity(), cls);
        getActivity().startActivity(intent);
    }

    /**
     * 跳转到下一个activity
     *
     * @param cls 下一个activity的类名（.class）
     */
    public void turnToNextActivity(Class<?> cls) {
        // Nothing is finished here: it launches exactly as turnToActivity does and the host
        // activity stays on the back stack.
        Intent intent = new Intent(getActivity(), cls);
        getActivity().startActivity(intent);
    }

    /**
     * 跳转到下一个activity,并且传若干个参数过去
     *
     * @param cls
     * @param bundle：与要传过去的参数相关的封装的Bundle
     */
    public void turnToActivity(Class<?> cls, Bundle bundle) {
        // Exceptions, including one from a null host activity, are caught and discarded, so a
        // failed launch is silent.
        try {
            Intent intent = new Intent(getActivity(), cls);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * 跳转到下一个activity,并且传若干个参数过去
     *
     * @param cls
     * @param bundle：与要传过去的参数相关的封装的Bundle
     */
    public void turnToNextActivity(Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent(getActivity(), cls);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }

    }
}
