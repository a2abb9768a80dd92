/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp): runs requests through HttpURLConnection on its own
 * worker threads, higher priority first, then in the order added. Each request's callbacks are
 * posted to the main looper as onStart, then onSucceed or onFailed, then onFinish; a cancelled
 * request delivers none that are still to come.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.yanzhenjie.nohttp.RequestMethod;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RequestQueue {
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE);

    private final PriorityBlockingQueue<Work<?>> mQueue = new PriorityBlockingQueue<>();
    private final Set<Work<?>> mLive = ConcurrentHashMap.newKeySet();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final AtomicLong mSequence = new AtomicLong();

    /**
     * The worker threads start here, and each runs until it is interrupted; in the library the
     * constructor starts nothing, and start() and stop() run the queue, with
     * NoHttp.newRequestQueue calling start().
     */
    public RequestQueue(int threadCount) {
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread(this::dispatch, "RequestQueue-" + i);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        Work<T> work = new Work<>(what, request, listener, mSequence.getAndIncrement());
        mLive.add(work);
        mQueue.add(work);
    }

    public void cancelBySign(Object sign) {
        for (Work<?> work : mLive) {
            if (sign != null && sign.equals(work.request.mCancelSign)) {
                work.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Work<?> work : mLive) {
            work.cancel();
        }
    }

    private void dispatch() {
        while (true) {
            Work<?> work;
            try {
                work = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (!work.canceled) {
                work.run();
            }
            mLive.remove(work);
        }
    }

    private final class Work<T> implements Comparable<Work<?>> {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        final long sequence;
        volatile boolean canceled;
        volatile HttpURLConnection connection;

        Work(int what, Request<T> request, OnResponseListener<T> listener, long sequence) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Work<?> other) {
            int byPriority = other.request.mPriority.compareTo(request.mPriority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }

        void cancel() {
            canceled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        void run() {
            post(() -> listener.onStart(what));
            Response<T> response = execute();
            post(() -> {
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
            });
            post(() -> listener.onFinish(what));
        }

        private void post(Runnable callback) {
            mMain.post(() -> {
                if (!canceled) {
                    callback.run();
                }
            });
        }

        private Response<T> execute() {
            long start = System.currentTimeMillis();
            int code = 0;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(request.url()).openConnection();
                connection = c;
                c.setConnectTimeout(request.mConnectTimeout);
                c.setReadTimeout(request.mReadTimeout);
                c.setRequestMethod(request.mMethod.name());
                if (request.mMethod == RequestMethod.POST) {
                    byte[] body = request.query().getBytes(UTF_8);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = c.getResponseCode();
                byte[] body = readAll(code >= 400 ? c.getErrorStream() : c.getInputStream());
                Matcher charset = CHARSET.matcher(String.valueOf(c.getContentType()));
                c.disconnect();
                T result = request.parse(body, charset.find() ? charset.group(1) : "UTF-8");
                return new Response<>(result, code, System.currentTimeMillis() - start, null);
            } catch (IOException e) {
                return new Response<>(null, code, System.currentTimeMillis() - start, e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
