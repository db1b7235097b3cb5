// Stand-in (replacement) for the UMeng share SDK's Weibo callback screen: the share service
// starts it to hand back a share result; with no share service here it just closes once started.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
