/*
 * Returns a device identifier that is never null. It prefers the telephony device id and falls
 * back to ANDROID_ID.
 */
package com.elnemex.huibao.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppUtils {

    /**
     * 手机识别码：有权限时取IMEI，否则取ANDROID_ID
     */
    public static String getPhoneIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // 没有读取手机状态的权限（或Android 10以上不再允许），改用ANDROID_ID
        }
        // A missing id and an empty one both fall back. If ANDROID_ID is also null, the result is
        // the empty string.
        if (imei == null || imei.equals("")) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }
}
