// Stand-in (replacement) for the PermissionsChecker library, over ContextCompat and ActivityCompat.
package com.werb.permissionschecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks runtime permissions for one Activity. isLackPermissions must run first, since
 * requestPermissions asks for the array it stored, under request code 0. hasAllPermissionsGranted
 * reads grant results, and showDialog links to the app's settings page.
 */
public class PermissionChecker {

    public static final int PERMISSION_REQUEST_CODE = 0;

    private final Activity activity;
    private String[] permissions;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /** true if any of them is not granted; they are kept for requestPermissions() */
    public boolean isLackPermissions(String[] permissions) {
        this.permissions = permissions;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** tells that permissions are missing and offers the app's settings page */
    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("缺少权限")
                .setMessage("请在设置中打开所需权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
