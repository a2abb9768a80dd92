/*
 * Stand-in for okhttplib (com.okhttplib), written from the app's calls: what to send, built through
 * HttpInfo.Builder(); OkHttpUtil sends it.
 */
package com.okhttplib;

import com.okhttplib.bean.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class HttpInfo {
    final String url;
    final List<UploadFileInfo> uploadFiles;

    private HttpInfo(Builder builder) {
        url = builder.url;
        uploadFiles = builder.uploadFiles;
    }

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Keeps only the URL and upload files; okhttplib's builder also takes parameters, headers and
     * more.
     */
    public static class Builder {
        private String url;
        private final List<UploadFileInfo> uploadFiles = new ArrayList<>();

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addUploadFile(UploadFileInfo info) {
            uploadFiles.add(info);
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }
}
