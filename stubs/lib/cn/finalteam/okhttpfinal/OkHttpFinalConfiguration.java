// Stand-in (replacement) for the OkHttpFinal library's OkHttpFinalConfiguration: only the members the app calls.
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

public class OkHttpFinalConfiguration {

    final OkHttpClient okHttpClient;

    private OkHttpFinalConfiguration(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public static class Builder {

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(new OkHttpClient());
        }
    }
}
