/*
 * Stand-in for okhttplib (com.okhttplib), written from the app's calls: hands uploads on to OkHttp
 * as a multipart POST, each file under its field name, and reports progress and the answer to the
 * file's ProgressCallback on the main thread.
 */
package com.okhttplib;

import android.os.Handler;
import android.os.Looper;

import com.okhttplib.bean.UploadFileInfo;
import com.okhttplib.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    /** The tag names the caller for cancelling; nothing here cancels. */
    public static OkHttpUtil getDefault(Object requestTag) {
        return new OkHttpUtil();
    }

    public void doUploadFileAsync(final HttpInfo info) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (UploadFileInfo file : info.uploadFiles) {
            File f = new File(file.getFilePathWithName());
            body.addFormDataPart(file.getInterfaceParamName(), f.getName(), new ProgressBody(f, file.getProgressCallback()));
        }
        Request request = new Request.Builder().url(info.url).post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                respond(info, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody answer = response.body()) {
                    respond(info, answer.string());
                }
            }
        });
    }

    private void respond(HttpInfo info, String bodyStr) {
        for (UploadFileInfo file : info.uploadFiles) {
            ProgressCallback callback = file.getProgressCallback();
            if (callback != null) {
                mMain.post(() -> callback.onResponseMain(bodyStr, info));
            }
        }
    }

    /** The file's bytes, reporting each change of percentage. */
    private final class ProgressBody extends RequestBody {
        private final File file;
        private final ProgressCallback callback;

        ProgressBody(File file, ProgressCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            int lastPercent = -1;
            try (Source source = Okio.source(file)) {
                for (long n; (n = source.read(sink.getBuffer(), 8192)) != -1; ) {
                    sink.flush();
                    written += n;
                    int percent = total == 0 ? 100 : (int) (written * 100 / total);
                    if (callback != null && percent != lastPercent) {
                        lastPercent = percent;
                        long done = written;
                        mMain.post(() -> callback.onProgressMain(percent, done, total, done == total));
                    }
                }
            }
        }
    }
}
