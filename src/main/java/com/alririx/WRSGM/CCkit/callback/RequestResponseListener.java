/*
 * Adapts NoHttp's OnResponseListener: onStart and onFinish do nothing, so subclasses only have to
 * implement onSucceed and onFailed.
 */
package com.alririx.WRSGM.CCkit.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public abstract class RequestResponseListener<T> implements OnResponseListener<T> {

    @Override
    public void onStart(int what) {

    }

    @Override
    public abstract void onSucceed(int what, Response<T> response);

    @Override
    public abstract void onFailed(int what, Response<T> response);

    @Override
    public void onFinish(int what) {

    }
}
