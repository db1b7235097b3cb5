package com.elnemex.huibao.bean;

/**
 * 服务器返回的状态
 */
public class ResponseState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
