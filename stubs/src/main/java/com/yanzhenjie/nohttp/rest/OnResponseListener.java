// Stand-in for NoHttp (com.yanzhenjie.nohttp): a request's callbacks, on the main thread, in this order.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
