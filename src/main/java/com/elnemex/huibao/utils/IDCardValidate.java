/*
 * Checks an 18-character resident ID number in a fixed order: length, digits, region prefix, birth
 * date, then the MOD 11-2 check character. It returns the message for the first failed check, or
 * an empty string when all checks pass.
 */
package com.elnemex.huibao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验：地区码、出生日期、校验码（ISO 7064 MOD 11-2）
 */
public class IDCardValidate {
    /**
     * Each code is wrapped in commas, so a contains test matches only a whole two-digit code and
     * never a pair that spans two codes.
     */
    private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * @return 号码有效时返回""，否则返回错误原因
     */
    public static String IDCardValidate(String IDStr) throws ParseException {
        // A null argument throws NullPointerException here.
        if (IDStr.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String Ai = IDStr.substring(0, 17);
        if (!Ai.matches("[0-9]+")) {
            return "身份证号码除最后一位外都应为数字";
        }
        if (!AREA_CODES.contains("," + Ai.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        String birthday = Ai.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Parsing is lenient, so "20230230" becomes 2 March. Formatting the date back gives
        // "20230302", which differs from the input, and the date is then rejected.
        Date date = format.parse(birthday);
        if (!format.format(date).equals(birthday) || date.after(new Date()) || birthday.compareTo("19000101") < 0) {
            return "身份证出生日期无效";
        }
        // The weighted sum of the first 17 digits, mod 11, picks the expected last character. A
        // remainder of 0 expects '1' and 2 expects 'X'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (Ai.charAt(i) - '0') * WEIGHTS[i];
        }
        // Upper-casing lets a lowercase 'x' match.
        if (Character.toUpperCase(IDStr.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
            return "身份证校验码错误，不是合法的身份证号码";
        }
        return "";
    }
}
