/*
 * Trims a video by running a native command that copies the streams, and reports the result
 * through an RxJava Observable. trimVideo installs a listener that turns callbacks into
 * ExecuteProgress items, runs the command on an io thread, then completes or errors. Reports enter
 * through the static onProgressCallback, which posts a Message to an EventHandler. The handler
 * calls setProgress or setError on the one listener the singleton holds, so each new trim replaces
 * the previous trim's listener.
 */
package com.mx.obnolin.live.api.crop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.IntDef;

import com.mx.obnolin.live.api.utils.DateUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class MxMediaCrop implements IMediaCrop {

    /**
     * Source-only annotation that limits an int to the five STATE_ codes; it marks the state
     * parameter of IFFmpegListener.onProgress.
     */
    @Documented
    @IntDef({
            STATE_INIT,
            STATE_RUNNING,
            STATE_FINISH,
            STATE_ERROR,
            STATE_CANCEL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FFmpegState {
    }

    static {
        // Runs when the class is first initialized, so the native methods runFFmpegCmd and
        // cancelTask can be bound before any use.
        System.loadLibrary("yqffmpeg");
        System.loadLibrary("mxvideo_crop");
    }

    public final static String TAG = "FFMPEG";
    private final static int MAX_DELAY = 600;  //最大延迟600ms

    private static final int STATE_INIT = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FINISH = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_CANCEL = 4;


    private static volatile MxMediaCrop instance;
    private final Context mContext;
    private static EventHandler mEventHandler;

    public static class EventHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the crop instance reachable; if the instance
         * has been collected, handleMessage drops the message.
         */
        private final WeakReference<MxMediaCrop> mWeakReference;

        public EventHandler(MxMediaCrop mxMediaCrop, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(mxMediaCrop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MxMediaCrop mxMediaCrop = mWeakReference.get();
            if (mxMediaCrop == null) {
                return;
            }
            // RUNNING, FINISH and CANCEL become progress updates; any other code, including
            // STATE_INIT and STATE_ERROR, becomes an error.
            switch (msg.what) {
                case STATE_FINISH:
                case STATE_RUNNING:
                case STATE_CANCEL:
                    mxMediaCrop.setProgress(msg.arg1, msg.arg2, msg.what);
                    break;
                default:
                    mxMediaCrop.setError();
                    break;
            }
        }
    }

    private static Handler getHandler() {
        synchronized (MxMediaCrop.class) {
            Looper looper;
            // Prefers the calling thread's looper and falls back to the main looper when the
            // caller has none, so messages are handled on that thread.
            if ((looper = Looper.myLooper()) != null) {
                // Passes the static instance; if getInstance has not run yet, the handler's
                // reference is null and every message is dropped.
                mEventHandler = new EventHandler(instance, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                mEventHandler = new EventHandler(instance, looper);
            } else {
                mEventHandler = null;
            }
            return mEventHandler;
        }
    }

    /**
     * Static entry point that packs a report into a Message and sends it through a newly made
     * handler, replacing mEventHandler on each call.
     */
    public static void onProgressCallback(int progress, int progressTime, int what) {
        Message message = new Message();
        message.what = what;
        // Only running reports carry numbers; for other codes arg1 and arg2 stay 0, so FINISH and
        // CANCEL reach the listener as progress 0 and time 0.
        if (what == STATE_RUNNING) {
            message.arg1 = progress;
            message.arg2 = progressTime;
        }
        MxMediaCrop.getHandler().sendMessage(message);
    }

    private MxMediaCrop(Context context) {
        // Keeps the application context, so the singleton does not retain the context that was
        // passed in.
        mContext = context.getApplicationContext();
    }

    private native int runFFmpegCmd(String[] args);

    public native void cancelTask(int executeId);

    @Override
    public void cancel() {
        cancelTask(1);
    }

    @Override
    public Observable<ExecuteProgress> trimVideo(long startTimeMS, long endTimeMS, String videoPath, String targetPath) {
        // Captured when trimVideo is called, not on subscribe, so the MAX_DELAY wait also counts
        // time spent before subscription.
        long createTimeMillis = System.currentTimeMillis();
        return Observable.create((ObservableOnSubscribe<ExecuteProgress>) emitter -> {
                    // Disposing stops the native run.
                    emitter.setCancellable(this::cancel);
                    try {

                        // Detaches the previous trim's listener and cancels its run before this
                        // trim's listener is installed, because all trims share one listener
                        // field.
                        this.setExecuteListener(null);
                        this.cancel();
                        this.setExecuteListener(new IFFmpegListener() {
                            @Override
                            public void onProgress(int progress, long progressTime, int what) {
                                emitter.onNext(new ExecuteProgress(what, progress, progressTime));
                            }

                            @Override
                            public void onError() {
                                emitter.tryOnError(new IllegalStateException("trim failed"));
                            }
                        });

                        File to = new File(targetPath);
                        // A targetPath with no parent gives null here, and the resulting
                        // NullPointerException is reported through onError by the catch below.
                        File dirFile = to.getParentFile();
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }

                        String out = to.getAbsolutePath();

                        List<String> cmd = new ArrayList<>();

                        cmd.add("ffmpeg");
                        cmd.add("-y");
                        // -ss and -to come before -i, so both bound the input; times go in as
                        // seconds, for example 1500 ms becomes 1.5f before DateUtil formats it.
                        cmd.add("-ss");
                        cmd.add(DateUtil.convertSecondsToTime(startTimeMS / 1000f));

                        cmd.add("-to");
                        cmd.add(DateUtil.convertSecondsToTime(endTimeMS / 1000f));
                        cmd.add("-accurate_seek");
                        cmd.add("-i");
                        cmd.add(videoPath);
                        cmd.add("-acodec");
                        cmd.add("copy");
                        cmd.add("-vcodec");
                        cmd.add("copy");
                        cmd.add("-avoid_negative_ts");
                        cmd.add("1");
                        cmd.add(out);

                        // Runs the command synchronously on the subscribing thread; any non-zero
                        // return is treated as failure.
                        if (runFFmpegCmd(cmd.toArray(new String[0])) != 0) {
                            throw new IllegalStateException("trim failed");
                        }

                        long elapsed = System.currentTimeMillis() - createTimeMillis;
                        //当任务执行过快，延迟至 MAX_DELAY ms 后，调用 onComplete
                        if (elapsed >= MAX_DELAY) {
                            emitter.onComplete();
                        } else {
                            SystemClock.sleep(MAX_DELAY - elapsed);
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        // After disposal the error is only printed, since the downstream no longer
                        // accepts events.
                        if (emitter.isDisposed()) {
                            e.printStackTrace();
                        } else {
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Double-checked locking on the volatile field. The application context of the first call is
     * kept, and later ones are ignored.
     */
    public static IMediaCrop getInstance(Context context) {
        if (instance == null) {
            synchronized (MxMediaCrop.class) {
                if (instance == null) {
                    instance = new MxMediaCrop(context);
                }
            }
        }
        return instance;
    }


    public interface IFFmpegListener {
        void onProgress(int progress, long progressTime, @FFmpegState int state);

        void onError();
    }

    /**
     * Single listener shared by every trim; the last setExecuteListener call decides who receives
     * handler callbacks, and setError and setProgress do nothing while it is null.
     */
    private IFFmpegListener ffmpegListener;

    public void setError() {
        if (ffmpegListener != null) {
            ffmpegListener.onError();
        }
    }

    public void setProgress(int progress, int progressTime, int state) {
        if (ffmpegListener != null) {
            ffmpegListener.onProgress(progress, progressTime, state);
        }
    }

    public void onClean() {
        if (ffmpegListener != null) {
            ffmpegListener = null;
        }
    }

    public void setExecuteListener(IFFmpegListener ffmpegListener) {
        this.ffmpegListener = ffmpegListener;
    }
}
