/*
 * Carries a numeric state and a type string from a server reply, with plain getters and setters.
 */
package com.elnemex.huibao.bean;

/**
 * 服务器返回的状态
 */
public class ResponseState {
    private int state;
    private String type;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
