// Stand-in (replacement) for the OkHttpFinal library's OkHttpFinal: holds the OkHttp client that HttpRequest uses.
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

public class OkHttpFinal {

    private static final OkHttpFinal INSTANCE = new OkHttpFinal();

    private OkHttpClient okHttpClient = new OkHttpClient();

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public void init(OkHttpFinalConfiguration configuration) {
        okHttpClient = configuration.okHttpClient;
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
