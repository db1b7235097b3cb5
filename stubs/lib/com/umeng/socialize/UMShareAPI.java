// Stand-in (replacement) for the UMeng share SDK's UMShareAPI: ShareAction reports to its listener when it
// hands the share to Android, so there is no activity result to process.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
