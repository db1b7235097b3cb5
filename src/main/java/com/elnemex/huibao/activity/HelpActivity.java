/*
 * Runs the about-and-help screen. initTopbar builds the top bar, sends every row and popup button
 * to this activity's single onClick switch, and shows the installed version name. It also inflates
 * two full-screen popups once and reuses them: one offers an update that the server has reported,
 * the other confirms logout. Confirming an update shows a spinner, arms a ten-second timer that
 * dismisses it, and downloads the file from APK_URL, which only getVersion fills. The file is
 * installed only when its package name and signing certificates equal this app's. Logout clears
 * the shared Constants login fields and the landing flag, then posts the saved session to the
 * server.
 */
package com.elnemex.huibao.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.elnemex.huibao.MyApplication;
import com.elnemex.huibao.R;
import com.elnemex.huibao.base.BaseActivity;
import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.fragment.topbar.LiwyTop;
import com.elnemex.huibao.utils.InstallUtils;
import com.elnemex.huibao.utils.MyOkHttpRequest;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the rows and both popups' buttons all reach one onClick,
 * which tells them apart by view id.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_service);
        // context is an inherited field that the request and install helpers below receive; it is
        // set before initTopbar, so it is ready before any click can arrive.
        context = this;
        initTopbar();
    }

    //退出登录
    private View popExit;
    /**
     * Created once in initTopbar and shown when the logout row is tapped; its cancel button and
     * its backdrop view both dismiss it.
     */
    private PopupWindow ExitPopWindow;
    //检查新版本
    private View popVersion;
    /**
     * Shown only from getVersion's success callback, after tv_remark has been filled with the
     * remark text; the cancel, backdrop and confirm buttons each dismiss it.
     */
    private PopupWindow VersionPopWindow;
    private TextView tv_remark;

    private TextView tv_Vertical;
    /**
     * Stays null until the user confirms an update; both the download completion callback and the
     * ten-second EndSchedule timer check for null before dismissing it, so either one may close it
     * first.
     */
    private KProgressHUD hud;
    private void initTopbar() {
        liwyTop = (LiwyTop) findViewById(R.id.liwytop);
        configTop = getDefConfigTop();
        configTop.setBackgroundColor(Color.parseColor("#ffffff"));
        configTop.setTitleTextColor(Color.parseColor("#666666"));
        initLiwyTop("",  "关于和帮助", " ");
        liwyTop.setOnLeftClickListener(new LiwyTop.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_help).setOnClickListener(this);  //帮助
        findViewById(R.id.rl_feedback).setOnClickListener(this);  //意见反馈
        findViewById(R.id.rl_version).setOnClickListener(this);  //版本更新
        findViewById(R.id.tv_website).setOnClickListener(this);  //官网
        findViewById(R.id.tv_setvice).setOnClickListener(this);  //服务条款
        findViewById(R.id.rl_logout).setOnClickListener(this);  //退出登录
        // rl_service opens the terms page inside the app, while tv_service below places a phone
        // call; see the matching cases in onClick.
        findViewById(R.id.rl_service).setOnClickListener(this);  //服务条款
        findViewById(R.id.tv_service).setOnClickListener(this);  //服务条款

        tv_Vertical= (TextView) findViewById(R.id.tv_Vertical);
        String version = get_Version();
        // Prefixes the versionName, so a versionName of 2.1.0 is shown as v2.1.0.
        tv_Vertical.setText("v"+version);

        //检查新版本
        popVersion = getLayoutInflater().inflate(R.layout.pop_version_date, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, so the
        // rl_select_dismiss backdrop in its layout catches taps around the dialog; the final true
        // makes the popup focusable.
        VersionPopWindow = new PopupWindow(popVersion,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popVersion.findViewById(R.id.tv_cancel).setOnClickListener(this);
        popVersion.findViewById(R.id.tv_determine).setOnClickListener(this);
        popVersion.findViewById(R.id.rl_select_dismiss).setOnClickListener(this);
        tv_remark = (TextView) popVersion.findViewById(R.id.tv_remark);

        //退出登录
        popExit = getLayoutInflater().inflate(R.layout.pop_version_exit, null);
        ExitPopWindow = new PopupWindow(popExit,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popExit.findViewById(R.id.tv_cancel_exit).setOnClickListener(this);
        popExit.findViewById(R.id.tv_determine_exit).setOnClickListener(this);
        popExit.findViewById(R.id.rl_select_dismiss_exit).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Views from both inflated popups report here too, so ids must not repeat across the
        // screen layout and the two popup layouts, or two cases would merge.
        switch (v.getId()){
            case R.id.tv_cancel:    //取消更新
                VersionPopWindow.dismiss();

                break;
            case R.id.rl_version:   //版本更新
                getVersion();
                break;
            case R.id.rl_feedback:
                Intent itfeedback = new Intent(this,OpinionActivity.class);
                startActivity(itfeedback);
                break;
            case R.id.rl_help:
                Intent ithelp = new Intent(this,HuiBaoAboutActivity.class);
                ithelp.putExtra("conversion","rl_help");
                startActivity(ithelp);
                break;
            case R.id.rl_logout:
                View parent1 = findViewById(R.id.content_giving);
                // The parent view supplies the window token; because the popup is full-screen,
                // Gravity.TOP with offsets of -1 still covers the whole window.
                ExitPopWindow.showAtLocation(parent1, Gravity.TOP, -1, -1);
                break;
            case R.id.tv_website:
                Toast.makeText(this, "功能完善中", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_setvice:
                Toast.makeText(this, "功能完善中", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_service:
                // ACTION_CALL dials at once without a confirmation step and needs the CALL_PHONE
                // permission; finish closes this screen after the call has been started.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
                        "tel:" + "4000000000"));
                startActivity(intent);
                finish();
                break;
            case R.id.rl_service:
                Intent itService = new Intent(this,HuiBaoAboutActivity.class);
                itService.putExtra("conversion","tv_service");
                startActivity(itService);
                break;
            case R.id.rl_select_dismiss://关闭更新popupwindow
                VersionPopWindow.dismiss();
                break;
            case R.id.tv_determine:
                //开始更新
                hud = KProgressHUD.create(HelpActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setMaxProgress(100)
                        .setDetailsLabel("请等待，正在下载...")
                        .show();
                // The spinner is shown before download() is called, and the update popup is
                // dismissed only after that call.
                hud.setProgress(90);
                download();
                VersionPopWindow.dismiss();
                break;

            case R.id.rl_select_dismiss_exit://关闭退出登录popupwindow
                ExitPopWindow.dismiss();
                break;
            case R.id.tv_cancel_exit:    //取消退出
                ExitPopWindow.dismiss();
                break;
            case R.id.tv_determine_exit:
                logout();
                break;

            default:
                break;
        }
    }

    /**
     * Calls clearOut first, which already opens LoginActivity and finishes this screen, then posts
     * the saved session to the logout endpoint; only on errorCode 0 does the callback write the
     * landing flag again, call exit and stopService on MyApplication, and finish.
     */
    private void logout(){
        // clearOut() empties Constants.SESSION, so keep it for the request
        String session = Constants.SESSION;
        clearOut();
        RequestParams params = new RequestParams();
        params.addFormDataPart("session", session);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/user/logout", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int errorCode) {
                // Any other errorCode, and onHttpFailure, leave the already-cleared local state as
                // it is; stopService runs only on success.
                if (errorCode == 0) {
                    Log.e("登出==", "onSuccess:======= "+s.toString());
                    /**
                     * landing为“”表示未登录
                     */
                    editor.putString("landing", "");
                    editor.commit();
                    String landing = sharedPreferences
                            .getString("landing", "");
                    Log.e("登出==", "landing:=sharedPreferences====== "+landing.toString());
                    MyApplication.getInstance().exit();
                    MyApplication.getInstance().stopService();
                    finish();
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }
    /**
     * Empties each login string in Constants and sets XMPP_PORT to -1, since that field is a
     * number; commit writes the landing flag synchronously, so the read just below sees the new
     * value.
     */
    private void clearOut() {
        Constants.SESSION = "";
        Constants.PHONE = "";
        Constants.USER_ID = "";
        Constants.PIC_URL ="";
        Constants.XMPP_IP = "";
        Constants.XMPP_PORT = -1;
        Constants.USER_PWD = "";
        Constants.USER_NAME = "";
        Constants.DISPLAYNAME="";
        Constants.IDCARD ="";
        /**
         * landing为“”表示未登录
         */
        editor.putString("landing", "");
        editor.commit();
        String landing = sharedPreferences
                .getString("landing", "");
        // The value is read back only for logging.
        Log.e("登出==", "landing:=sharedPreferences====== "+landing.toString());
        Intent itfeedback = new Intent(HelpActivity.this,
                LoginActivity.class);
        startActivity(itfeedback);
        MyApplication.getInstance().exit();
        finish();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String get_Version() {
        // Flag 0 asks for no extra package data, because only versionName is read.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;

    }

    //版本号、版本号描述
    private void getVersion(){
        // Sends the current versionName and Constants.APP_NAME; the errorCode the server returns
        // decides between showing the update popup (0) and the "already latest" toast (1), and any
        // other code does nothing.
        String version = get_Version();
        Log.e("版本更新==", "version:======= "+version.toString());
        RequestParams params = new RequestParams();
        params.addFormDataPart("version_number", version);
        params.addFormDataPart("app_name", Constants.APP_NAME);
        MyOkHttpRequest.getOkHttpPost(context, "https://api.example:81/version/getNewVersion", params, new MyOkHttpRequest.OkHttpRequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String s, int errorCode) {
                if (errorCode == 0) {   //有新版本更新
                    Log.e("版本更新==", "onSuccess:======= "+s.toString());
                    JSONObject obj = null;
                    try {
                        // Expects a body such as {"obj":{"url":...,"remark":...}}; a missing key
                        // throws JSONException, which is only printed, so the popup stays hidden
                        // and APK_URL keeps its earlier value.
                        obj = new JSONObject(s.toString()).getJSONObject("obj");
                        String url = obj.getString("url");
                        String remark = obj.getString("remark");
                        Log.e("版本更新==", "url:======= "+url.toString());
                        tv_remark.setText(remark);
                        // Stored so that the later tv_determine click can download it; that
                        // confirm button is reachable only through the popup shown on the next
                        // line.
                        APK_URL = url;
                        View parent = (View) findViewById(R.id.content_giving);
                        VersionPopWindow.showAtLocation(parent, Gravity.TOP, -1, -1);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (errorCode == 1) { //没有新版本
                    Toast.makeText(HelpActivity.this, "当前已经是最高版本", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onHttpFailure(int errorCode, String msg) {

            }
        });

    }

    //指定好apk下载之后的保存位置
    public String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CLOUDAPK";
    /**
     * Stays empty until a successful getVersion response sets it; CACHE_FILE_PATH above is
     * computed once, when the activity object is created, under the external storage root.
     */
    public String APK_URL = "";

    public String APK_NAME = "云之信";

    private String TAG = "HelpActivity";

    /**
     * Arms the ten-second spinner timeout first, then hands the URL, the target directory and the
     * file name to InstallUtils and starts the transfer with downloadAPK. Progress is only logged,
     * and onFail does not close the spinner, so in that case the timer closes it.
     */
    public void download() {
        EndSchedule();
        new InstallUtils(context, APK_URL, CACHE_FILE_PATH, APK_NAME, new InstallUtils.DownloadCallBack() {

            @Override
            public void onStart() {
                Log.i(TAG, "onStart");
                Log.e("CACHE_FILE_PATH======","===="+CACHE_FILE_PATH);
            }

            @Override
            public void onComplete(String path) {
                Log.i(TAG, "onComplete:" + path);
                Log.e("path======","===="+path);
                // Installs only when the downloaded archive passes isSignedAsThisApp; otherwise
                // only a log line is written.
                if (isSignedAsThisApp(path)) {
                    InstallUtils.installAPK(context, path);
                } else {
                    Log.i(TAG, "onFail: package or signature does not match " + path);
                }
                if (hud != null) {
                    hud.dismiss();
                }

            }

            @Override
            public void onLoading(long total, long current) {
                Log.i(TAG, "onLoading:-----total:" + total + ",current:" + current);
            }

            @Override
            public void onFail(Exception e) {
                Log.i(TAG, "onFail:" + e.getMessage());
            }
        }).downloadAPK();

    }

    /**
     * Reads the archive at path and returns true only when it declares this app's package name and
     * its signatures equal those of the installed app. An unreadable file (a null result), an
     * archive without signatures, a different package name or a different signing key each give
     * false.
     */
    private boolean isSignedAsThisApp(String path) {
        PackageManager manager = getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals compares element by element in order, and Signature.equals compares
            // the raw certificate bytes, so both the count and the order of certificates must
            // match.
            return own != null && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Created when the activity object is constructed, on its thread, so the posted Runnable runs
     * on the main thread, where the spinner can be dismissed.
     */
    public  Handler  handler = new Handler();
    /**
     * Posts a dismissal 10000 ms (ten seconds) ahead; the Runnable is never removed from handler,
     * so it still fires after onComplete has already dismissed hud.
     */
    public void  EndSchedule(){

        handler.postDelayed(new  Runnable() {
            @Override
            public void run() {
                if (hud != null) {
                    hud.dismiss();
                }
            }
        }, 10000);
    }


}
