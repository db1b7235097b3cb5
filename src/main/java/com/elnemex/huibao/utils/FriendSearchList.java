/*
 * Holds one contact or friend search entry as nine plain string fields. Only name and number have
 * getters here, so the other seven values can be set but not read back through this class.
 */
package com.elnemex.huibao.utils;

/**
 * 通讯录或好友搜索的一项：姓名、号码等
 */
public class FriendSearchList {
    private String name;
    private String number;
    /**
     * No initial value is given, so this and the other fields stay null until their setter runs.
     */
    private String check_state;
    private String sex;
    private String true_name;
    private String id;
    private String memo;
    private String pic;
    private String added;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAdded(String added) {
        this.added = added;
    }
}
