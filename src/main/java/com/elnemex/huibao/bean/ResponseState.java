package com.elnemex.huibao.bean;

/**
 * 服务器返回的状态
 */
public class ResponseState {
}
