// Stand-in (replacement) for the UMeng share SDK's WeChat callback screen: the share service
// starts it to hand back a share or login result; with no share service here it just closes once started.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
