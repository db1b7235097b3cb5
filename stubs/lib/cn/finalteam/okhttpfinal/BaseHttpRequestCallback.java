// Stand-in (replacement) for the OkHttpFinal library's BaseHttpRequestCallback.
// HttpRequest calls these on the main thread; onSuccess gets the response body as a String.
package cn.finalteam.okhttpfinal;

public class BaseHttpRequestCallback<T> {

    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
