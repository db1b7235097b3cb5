package com.elnemex.huibao.utils;

/**
 * 通讯录名对：姓名和号码
 */
public class FriendSearchList {
    private String name;
    private String number;

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
