/*
 * Converts each Chinese character of a string to lowercase toneless pinyin with pinyin4j, either
 * as the full syllable or as its first letter. Characters with no pinyin reading are copied
 * unchanged, and both public methods share one conversion loop.
 */
package com.elnemex.huibao.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (小写, 不带声调); 非汉字原样保留
 */
public class PingYinUtil {

    /**
     * 汉字的全拼, 例如 "张三a1" -> "zhangsana1"
     */
    public static String getPingYin(String inputString) {
        return convert(inputString, false);
    }

    /**
     * 汉字的首字母, 例如 "张三a1" -> "zsa1"
     */
    public static String getFirstSpell(String chinese) {
        return convert(chinese, true);
    }

    /**
     * A new output format is built on every call. With WITH_V, ü is written as the letter v.
     */
    private static String convert(String s, boolean firstOnly) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        // A null argument throws NullPointerException here.
        for (char c : s.toCharArray()) {
            String[] py = null;
            try {
                // Returns null for characters that have no pinyin, such as Latin letters and
                // digits, which then go to the else branch.
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (py != null && py.length > 0) {
                // For a character with several readings only the first one is used. In
                // first-letter mode "zhang" contributes only "z".
                sb.append(firstOnly ? py[0].substring(0, 1) : py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
