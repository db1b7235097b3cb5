package com.elnemex.huibao.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享  逻辑代码均在WBShareCallBackActivity中
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
