/*
 * A single shared instance that returns full pinyin by delegating to PingYinUtil.
 */
package com.elnemex.huibao.view;

import com.elnemex.huibao.utils.PingYinUtil;

/**
 * 汉字转拼音 (小写, 不带声调), 非汉字原样保留
 */
public class CharacterParser {

    /**
     * Built eagerly. It holds no state, so sharing it across callers is harmless.
     */
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 字符串的全拼, 例如 "张三" -> "zhangsan"
     */
    public String getSelling(String chs) {
        return PingYinUtil.getPingYin(chs);
    }
}
