/*
 * Stand-in for okhttplib (com.okhttplib): upload progress and the answer, both on the main thread.
 * bodyStr is null when no answer came (the request failed).
 */
package com.okhttplib.callback;

import com.okhttplib.HttpInfo;

public interface ProgressCallback {
    void onProgressMain(int percent, long bytesWritted, long totalBytes, boolean done);

    void onResponseMain(String bodyStr, HttpInfo info);
}
