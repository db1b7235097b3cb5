// Stand-in (replacement) for the UMeng share SDK's SHARE_MEDIA: the platforms the app offers, each with the
// name the share board shows and the key it reports as SnsPlatform.mShowWord.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信", "umeng_socialize_text_weixin_key"),
    WEIXIN_CIRCLE("微信朋友圈", "umeng_socialize_text_weixin_circle_key"),
    QQ("QQ", "umeng_socialize_text_qq_key");

    public final String label;
    public final String showWord;

    SHARE_MEDIA(String label, String showWord) {
        this.label = label;
        this.showWord = showWord;
    }
}
