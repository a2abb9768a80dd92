/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), written from the app's calls and CCKit's needs:
 * creates request queues and text requests.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;

public class NoHttp {
    /** Nothing to set up: this stand-in keeps no cache, cookies or settings. */
    public static void initialize(Context context) {
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    /** The body read as text in the charset the answer names, UTF-8 when it names none. */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(byte[] body, String charset) throws IOException {
                return new String(body, charset);
            }
        };
    }
}
