package com.elnemex.huibao.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享、登录实现类
 */
public class WXEntryActivity extends WXCallbackActivity {//WXCallbackActivity 完成了所有回调代码
}
