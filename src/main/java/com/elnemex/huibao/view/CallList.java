/*
 * Holds one call record as twenty String fields with plain getters and setters. Nothing is parsed,
 * converted or checked: each value comes back exactly as it was set. An unset field stays null,
 * and toString prints it as the text null.
 */
package com.elnemex.huibao.view;

/**
 * 通话记录的Bean
 */

public class CallList {
    //呼出人名称
    private String cost_nick;

    /**
     * The accessors for cost_name and cost_pic sit after toString rather than beside the other
     * cost field.
     */
    private String cost_name;
    private String cost_pic;
    //星期
    private String week;
    /**
     * Stored as the given text; the class does no date parsing, so any ordering or formatting must
     * parse it first.
     */
    private String date_time;
    private String charge_id;
    private String charge_time;
    private String valid_end_time;
    /**
     * Kept as text as well, so arithmetic on the price needs a parse by the caller.
     */
    private String price;
    /**
     * A String, not a boolean; whatever text is set is returned unchanged.
     */
    private String is_time_out;
    private String remain_length;
    private String recharge_status;
    private String consume_time;
    private String time_length;
    private String add_id;
    private String add_name;
    private String add_nick;
    private String add_pic;
    private String create_time;
    /**
     * Its accessors, like those of week and date_time, sit after toString.
     */
    private String move_length;

    public String getCost_nick() {
        return cost_nick;
    }

    /**
     * Setters store the reference with no null or format check, so a later set simply replaces the
     * earlier value.
     */
    public void setCost_nick(String cost_nick) {
        this.cost_nick = cost_nick;
    }

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getCharge_time() {
        return charge_time;
    }

    public void setCharge_time(String charge_time) {
        this.charge_time = charge_time;
    }

    public String getValid_end_time() {
        return valid_end_time;
    }

    public void setValid_end_time(String valid_end_time) {
        this.valid_end_time = valid_end_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIs_time_out() {
        return is_time_out;
    }

    public void setIs_time_out(String is_time_out) {
        this.is_time_out = is_time_out;
    }

    /**
     * Like time_length and move_length, a length kept as text with no unit attached by this class.
     */
    public String getRemain_length() {
        return remain_length;
    }

    public void setRemain_length(String remain_length) {
        this.remain_length = remain_length;
    }

    public String getRecharge_status() {
        return recharge_status;
    }

    public void setRecharge_status(String recharge_status) {
        this.recharge_status = recharge_status;
    }

    public String getAdd_id() {
        return add_id;
    }

    public void setAdd_id(String add_id) {
        this.add_id = add_id;
    }

    public String getAdd_name() {
        return add_name;
    }

    public void setAdd_name(String add_name) {
        this.add_name = add_name;
    }

    public String getAdd_nick() {
        return add_nick;
    }

    public void setAdd_nick(String add_nick) {
        this.add_nick = add_nick;
    }

    public String getAdd_pic() {
        return add_pic;
    }

    public void setAdd_pic(String add_pic) {
        this.add_pic = add_pic;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getConsume_time() {
        return consume_time;
    }

    public void setConsume_time(String consume_time) {
        this.consume_time = consume_time;
    }

    /**
     * Returns exactly what setTime_length stored; no total or remainder is computed from the other
     * length fields.
     */
    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    /**
     * Prints all twenty fields in declaration order, with unset ones as null, which shows in a log
     * which values a record actually received.
     */
    @Override
    public String toString() {
        return "CallList{" +
                "cost_nick='" + cost_nick + '\'' +
                ", cost_name='" + cost_name + '\'' +
                ", cost_pic='" + cost_pic + '\'' +
                ", week='" + week + '\'' +
                ", date_time='" + date_time + '\'' +
                ", charge_id='" + charge_id + '\'' +
                ", charge_time='" + charge_time + '\'' +
                ", valid_end_time='" + valid_end_time + '\'' +
                ", price='" + price + '\'' +
                ", is_time_out='" + is_time_out + '\'' +
                ", remain_length='" + remain_length + '\'' +
                ", recharge_status='" + recharge_status + '\'' +
                ", consume_time='" + consume_time + '\'' +
                ", time_length='" + time_length + '\'' +
                ", add_id='" + add_id + '\'' +
                ", add_name='" + add_name + '\'' +
                ", add_nick='" + add_nick + '\'' +
                ", add_pic='" + add_pic + '\'' +
                ", create_time='" + create_time + '\'' +
                ", move_length='" + move_length + '\'' +
                '}';
    }

    public String getCost_name() {
        return cost_name;
    }

    public void setCost_name(String cost_name) {
        this.cost_name = cost_name;
    }

    public String getMove_length() {
        return move_length;
    }

    public void setMove_length(String move_length) {
        this.move_length = move_length;
    }

    public String getCost_pic() {
        return cost_pic;
    }

    public void setCost_pic(String cost_pic) {
        this.cost_pic = cost_pic;
    }

    /**
     * Returns null until setWeek is called; the week is never derived from date_time.
     */
    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
