// Stand-in (replacement) for the OkHttpFinal library's HttpRequest: real requests over OkHttp, run off the
// main thread, with every callback delivered on Android's main thread.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class HttpRequest {

    /** 没有收到 HTTP 应答（连不上、超时等）时 onFailure 的 errorCode */
    private static final int NO_RESPONSE = 0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // 表单 POST；有文件时用 multipart/form-data，否则用 application/x-www-form-urlencoded
    public static void post(String url, RequestParams params, final BaseHttpRequestCallback callback) {
        RequestBody body;
        if (params.files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] field : params.fields) {
                form.add(field[0], field[1]);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] field : params.fields) {
                multipart.addFormDataPart(field[0], field[1]);
            }
            for (Object[] part : params.files) {
                File file = (File) part[1];
                multipart.addFormDataPart((String) part[0], file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        }
        Request request = new Request.Builder().url(url).post(body).build();

        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        OkHttpFinal.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(NO_RESPONSE, String.valueOf(e.getMessage()));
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
                            // The raw body text goes to onSuccess whatever the callback's type
                            // parameter is; OkHttpFinal parses the JSON into that type first, so a
                            // callback typed to anything but String gets a String here.
                            callback.onSuccess(text);
                        } else {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }
        });
    }

    // GET 下载，把应答内容写进 target 文件
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();

        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        OkHttpFinal.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                try {
                    if (response.isSuccessful()) {
                        try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                            // The whole body is written in one call and no progress is reported,
                            // whereas OkHttpFinal's download callback also receives progress and
                            // speed updates while the file is being written.
                            sink.writeAll(response.body().source());
                        }
                        done = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final boolean ok = done;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onDone();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }
}
