// Stand-in (replacement) for the OkHttpFinal library's StringHttpRequestCallback: the body as a String.
package cn.finalteam.okhttpfinal;

public class StringHttpRequestCallback extends BaseHttpRequestCallback<String> {

    @Override
    protected void onSuccess(String s) {
    }
}
