/*
 * Downloads a file from a URL into a folder through okhttpfinal and reports start, completion or
 * failure to a caller-supplied callback. A separate static step opens the system installer for a
 * finished file, so callers usually pass the path from onComplete to installAPK.
 */
package com.elnemex.huibao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

/**
 * 下载新版本 apk 到指定目录，并调起系统安装界面
 */
public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    private Context context;
    private String url;
    private String folder;
    private String apkName;
    private DownloadCallBack callBack;

    public InstallUtils(Context context, String url, String folder, String apkName, DownloadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.folder = folder;
        this.apkName = apkName;
        this.callBack = callBack;
    }

    public void downloadAPK() {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named apkName plus ".apk" inside folder; for example, folder "/sdcard/dl"
        // with apkName "app" gives "/sdcard/dl/app.apk".
        final File apk = new File(dir, apkName + ".apk");
        // Each okhttpfinal callback is relayed to the matching DownloadCallBack method.
        HttpRequest.download(url, apk, new FileDownloadCallback() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onDone() {
                // The absolute path is what installAPK expects.
                callBack.onComplete(apk.getAbsolutePath());
            }

            @Override
            public void onFailure() {
                // The failure carries only a message with the URL, not an underlying cause.
                callBack.onFail(new Exception("download failed: " + url));
            }
        });
    }

    /**
     * Works from any Context. The file must lie under a path that the FileProvider configuration
     * exposes, or getUriForFile throws IllegalArgumentException.
     */
    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app.
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-Activity context. The read grant lets the installer
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
