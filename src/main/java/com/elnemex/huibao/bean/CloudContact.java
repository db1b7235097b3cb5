/*
 * Holds one cloud address-book contact, with its selection flag and an index letter used for
 * grouping.
 */
package com.elnemex.huibao.bean;

import com.elnemex.huibao.utils.PingYinUtil;

/**
 * 云通讯录联系人
 * sortLetters 随 setName 取名字拼音的首字母 (大写), 不是字母时为 "#"
 */
public class CloudContact {
    private String id;
    private String name;
    private String phone;
    /**
     * Stays # until setName is called.
     */
    private String sortLetters = "#";
    private String check_state = "0"; // "1" 选中, "0" 未选中

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Takes the first character of the upper-cased pinyin. For example, pinyin zhang gives Z,
        // while a result that is empty or starts with a digit gives #.
        String first = PingYinUtil.getPingYin(name).trim().toUpperCase();
        if (first.length() > 0 && first.substring(0, 1).matches("[A-Z]")) {
            sortLetters = first.substring(0, 1);
        } else {
            sortLetters = "#";
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }
}
