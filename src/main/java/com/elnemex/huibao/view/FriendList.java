/*
 * Carries one friend-list row as string fields set and read through getters and setters. The four
 * status fields start with default values, while the other seven start null.
 */
package com.elnemex.huibao.view;

/**
 * 好友列表的一行: 服务器返回的好友 (或本地联系人) 信息
 * 调用方没设置的字段也有可读的初值 (适配器直接对它们 equals / parseInt)
 */
public class FriendList {
    /**
     * This field and the six after it have no initial value and return null until set.
     */
    private String id;
    private String name;
    private String phone;
    private String pic;
    private String memo;
    private String true_name;
    private String hello;
    /**
     * Because "" is not "0", a row whose sex was never set reads as male under the rule above.
     */
    private String sex = "";          // "0" 女, 其他 男
    /**
     * A value other than the three listed is simply stored; nothing here checks it.
     */
    private String added = "0";       // "1" 已添加, "0" 未添加, "local" 本地联系人
    private String state = "0";       // 好友请求: "1" 已同意, "0" 未同意
    private String check_state = "0"; // "1" 选中, "0" 未选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getHello() {
        return hello;
    }

    public void setHello(String hello) {
        this.hello = hello;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }
}
