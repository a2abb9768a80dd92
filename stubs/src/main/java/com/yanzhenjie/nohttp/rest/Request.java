/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp): one HTTP request. Parameters are URL-encoded in the
 * order added, appended to the URL for GET and sent as a form body for POST.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class Request<T> {
    private final String mUrl;
    final RequestMethod mMethod;
    private final List<String[]> mParams = new ArrayList<>();
    int mConnectTimeout = 10000;
    int mReadTimeout = 10000;
    Priority mPriority = Priority.DEFAULT;
    Object mCancelSign;

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    public Request<T> add(String key, String value) {
        mParams.add(new String[]{key, value});
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> setConnectTimeout(int millis) {
        mConnectTimeout = millis;
        return this;
    }

    public Request<T> setReadTimeout(int millis) {
        mReadTimeout = millis;
        return this;
    }

    public Request<T> setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    /** RequestQueue.cancelBySign(sign) cancels the requests that carry this sign. */
    public Request<T> setCancelSign(Object sign) {
        mCancelSign = sign;
        return this;
    }

    /** The address requested: for GET with the parameters appended. */
    public String url() {
        String query = query();
        if (mMethod == RequestMethod.POST || query.isEmpty()) {
            return mUrl;
        }
        if (mUrl.indexOf('?') < 0) {
            return mUrl + "?" + query;
        }
        return mUrl.endsWith("?") || mUrl.endsWith("&") ? mUrl + query : mUrl + "&" + query;
    }

    String query() {
        StringBuilder query = new StringBuilder();
        for (String[] param : mParams) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param[0], UTF_8)).append('=').append(URLEncoder.encode(param[1], UTF_8));
        }
        return query.toString();
    }

    /** The answer's body as T. */
    protected abstract T parse(byte[] body, String charset) throws IOException;
}
