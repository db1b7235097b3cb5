// Stand-in (replacement) for the afinal library's FinalHttp: real GET and form POST requests over
// OkHttp, run off the main thread, with every callback delivered on Android's main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns get and post calls into OkHttp requests on the instance's client. onStart is posted to the
 * main thread before the call is enqueued. The OkHttp callback then posts onSuccess with the body
 * text for a 2xx status, or onFailure with the status, or with 0 when the call or the body read
 * fails.
 */
public class FinalHttp {

    /** 没有收到 HTTP 应答（连不上、超时等）时 onFailure 的 errorNo */
    private static final int NO_RESPONSE = 0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client = new OkHttpClient();

    public void get(String url, AjaxCallBack<Object> callBack) {
        send(new Request.Builder().url(url).build(), callBack);
    }

    // application/x-www-form-urlencoded 表单 POST
    public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : params.fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    private void send(Request request, final AjaxCallBack<Object> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(e, NO_RESPONSE, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.onSuccess(text);
                        } else {
                            callBack.onFailure(new IOException(code + " " + message), code, message);
                        }
                    }
                });
            }
        });
    }
}
