/*
 * Sends a form POST through okhttpfinal and passes start and failure events straight to the
 * caller's callback. The reply body is parsed as JSON, and for every status its integer status is
 * handed with the raw body to callBack.onSuccess. Status -9 first opens LoginActivity, and any
 * status other than 0, -9 or 1 then toasts the body's result text. A body that is not JSON or
 * lacks status is only printed, so the caller hears neither success nor failure.
 */
package com.elnemex.huibao.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.elnemex.huibao.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己封装一个网络请求库
 */

public class MyOkHttpRequest {

    public static void getOkHttpPost(final Context context , String url , RequestParams params, final OkHttpRequestCallBack callBack) {
        HttpRequest.post(url, params, new StringHttpRequestCallback() {

            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                callBack.onHttpFailure(errorCode,msg);
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("xqw请求数据的返回",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 0){
                        callBack.onSuccess(s,status);
                    }else if (status  == -9){
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK lets the login screen start even when the given context is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        callBack.onSuccess(s,status);
                    }else if (status == 1){
                        callBack.onSuccess(s,status);
                    }else {
                        callBack.onSuccess(s,status);
                        // This is read after the callback has run, so a missing result field only
                        // skips the toast.
                        String result = jsonObject.getString("result");
                        Toast.makeText(context,result , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public interface OkHttpRequestCallBack{
        void onStart();
        void onSuccess(String s,int status);
        void  onHttpFailure(int errorCode, String msg);
    }

}
