/*
 * Small shared helpers: a short toast, one shared FinalHttp client, and whole-string character
 * class checks.
 */
package com.elnemex.huibao.utils;

import android.content.Context;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;

public class Utils {

    /**
     * Created once at class load and handed to every caller, so settings changed on it affect all
     * users.
     */
    private static final FinalHttp FINAL_HTTP = new FinalHttp();

    public static void showCustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 共用的 FinalHttp */
    public static FinalHttp getFinalHttp() {
        return FINAL_HTTP;
    }

    /** 全是汉字 */
    public static boolean isChinese(String str) {
        // Null and empty strings give false because the pattern needs at least one character. Only
        // the basic CJK range is accepted.
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /** 全是英文字母 */
    public static boolean isEnglish(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }

    /** 全是数字 */
    public static boolean isNumber(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
