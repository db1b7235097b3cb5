/*
 * Mirrors the XMPP connection state into the shared flag Constants.isXMPP and logs each event. The
 * flag becomes false when the connection closes, drops with an error or fails to reconnect, and
 * true after a successful reconnect.
 */
package com.elnemex.huibao.service;

import android.util.Log;

import com.elnemex.huibao.bean.Constants;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 监听XMPP连接是否掉线：断开时把Constants.isXMPP置为false，MyService重新登录时会重新开启XMPP服务
 */
public class XMPPConnec implements ConnectionListener {
    private static final String TAG = "XMPPConnec";

    @Override
    public void connectionClosed() {
        Log.e(TAG, "连接关闭");
        Constants.isXMPP = false;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(TAG, "连接异常断开 " + e);
        Constants.isXMPP = false;
    }

    @Override
    public void reconnectingIn(int seconds) {
        // Only logs; the flag keeps its value while waiting to reconnect.
        Log.e(TAG, seconds + "秒后重连");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.e(TAG, "重连成功");
        Constants.isXMPP = true;
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "重连失败 " + e);
        Constants.isXMPP = false;
    }
}
