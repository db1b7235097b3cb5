/*
 * Strips every character except ASCII letters, digits, common CJK ideographs and whitespace from
 * the text.
 */
package com.elnemex.huibao.utils;

public class Edinpute {

    /**
     * 过滤输入内容：只保留中文、英文字母、数字和空白，去掉特殊字符
     */
    public static String stringFilter(String str) {
        return str.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5\\s]", "");
    }
}
