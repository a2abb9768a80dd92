/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp): the outcome of one request. Every answer the server
 * gave, whatever its status code, succeeds; a request that got none fails with the exception.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final T result;
    private final Headers headers;
    private final long networkMillis;
    private final Exception exception;

    Response(T result, int responseCode, long networkMillis, Exception exception) {
        this.result = result;
        this.headers = new Headers(responseCode);
        this.networkMillis = networkMillis;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }

    /** This stand-in keeps no cache. */
    public boolean isFromCache() {
        return false;
    }

    public Exception getException() {
        return exception;
    }
}
