/*
 * Holds one invoice request record as nine string fields with getter and setter pairs. Every field
 * starts null and none is parsed or checked here.
 */
package com.elnemex.huibao.view;

/**
 * 发票申领记录
 */
public class InvoiceList {
    /**
     * Stored as received text; no date parsing happens in this class.
     */
    private String create_time;
    /**
     * The meaning of each audit value is left to callers.
     */
    private String audit_state;
    private String letterhead;
    private String address;
    private String content;
    /**
     * Kept as text, so any arithmetic needs the caller to parse it first.
     */
    private String money;
    private String person;
    private String phone;
    private String email;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAudit_state() {
        return audit_state;
    }

    public void setAudit_state(String audit_state) {
        this.audit_state = audit_state;
    }

    public String getLetterhead() {
        return letterhead;
    }

    public void setLetterhead(String letterhead) {
        this.letterhead = letterhead;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
