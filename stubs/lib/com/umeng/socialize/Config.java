// Stand-in (replacement) for the UMeng share SDK's Config: settings the app writes; the stand-in shows no
// toast or waiting dialog of its own.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static boolean IsToastTip = true;
    public static Dialog dialog;
}
