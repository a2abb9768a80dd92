// Stand-in for NoHttp (com.yanzhenjie.nohttp): what a response's headers tell the app, its status code.
package com.yanzhenjie.nohttp;

public class Headers {
    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
