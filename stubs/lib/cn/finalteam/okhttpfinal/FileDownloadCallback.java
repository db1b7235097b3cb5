// Stand-in (replacement) for the OkHttpFinal library's FileDownloadCallback, called on the main thread.
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public void onStart() {
    }

    public void onDone() {
    }

    public void onFailure() {
    }
}
