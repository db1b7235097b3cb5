// Stand-in (replacement) for the afinal library's AjaxCallBack: the callbacks FinalHttp calls on the
// main thread. The app overrides onStart, onSuccess and onFailure and calls super in each.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** t 是应答内容 (String) */
    public void onSuccess(T t) {
    }

    /** errorNo: HTTP 状态码, 没有应答时为 0 */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
