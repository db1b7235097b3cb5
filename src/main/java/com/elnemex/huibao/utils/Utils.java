package com.elnemex.huibao.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void showCustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
