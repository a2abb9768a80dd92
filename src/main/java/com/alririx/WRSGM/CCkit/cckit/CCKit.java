package com.alririx.WRSGM.CCkit.cckit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.alririx.WRSGM.CCkit.callback.AppStatusTracker;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.ccadk.util.DownloadThread;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.File;

/**
 * The kit's singleton: the request queue to the camera, the connection state, and the app's
 * activity stack (through AppStatusTracker).
 */
public class CCKit {

    private static final String TAG = "CCKit";

    private static CCKit instance;

    private RequestQueue requestQueue;

    /** Every request made by createRequest carries this sign, so cancelBySign() drops them all. */
    private final Object cancelSign = new Object();

    private boolean isConnect = false;

    /** The running download, stopped by stopDownload. */
    private DownloadThread downloadThread;

    private CCKit() {
    }

    /**
     * Sets the phone folders <storage root>/root/photo and <storage root>/root/video, and on the
     * first call starts NoHttp and registers the AppStatusTracker. The activity that calls this is
     * already past its creation callback, so it is put on the tracker's stack here.
     */
    public static void init(Context context, String root, String photo, String video) {
        File rootDir = new File(Environment.getExternalStorageDirectory(), root);
        CCKitUnit.PHOTO_DIR = new File(rootDir, photo).getAbsolutePath();
        CCKitUnit.VIDEO_DIR = new File(rootDir, video).getAbsolutePath();
        CCLog.i(TAG, "init photo:" + CCKitUnit.PHOTO_DIR + ", video:" + CCKitUnit.VIDEO_DIR);
        if (instance == null) {
            instance = new CCKit();
            NoHttp.initialize(context.getApplicationContext());
            AppStatusTracker.init((Application) context.getApplicationContext());
            if (context instanceof Activity) {
                AppStatusTracker.getInstance().onActivityCreated((Activity) context, null);
            }
        }
    }

    public static CCKit getInstance() {
        return instance;
    }

    /**
     * Makes the request queue if there is none yet.
     */
    public void queueCheck() {
        if (requestQueue == null) {
            requestQueue = NoHttp.newRequestQueue();
        }
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public Request<String> createRequest(String url) {
        Request<String> request = NoHttp.createStringRequest(url);
        request.setCancelSign(cancelSign);
        return request;
    }

    public Request<String> createRequest(String url, RequestMethod method) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        request.setCancelSign(cancelSign);
        return request;
    }

    public <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }

    /**
     * Cancels every request made by createRequest that has not finished.
     */
    public void cancelBySign() {
        requestQueue.cancelBySign(cancelSign);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * Registers the running download, so that stopDownload can stop it.
     */
    public void setDownloadThread(DownloadThread thread) {
        downloadThread = thread;
    }

    /**
     * Stops the running download, if there is one.
     */
    public void stopDownload() {
        if (downloadThread != null) {
            downloadThread.stopThread();
            downloadThread = null;
        }
    }

    /**
     * The link to the camera is lost: the state is cleared and the tracker tells the user and
     * goes back to the home screen.
     */
    public void connectionAbort() {
        isConnect = false;
        AppStatusTracker.getInstance().connectionAbort();
    }

    /**
     * The device failed the licence check: the tracker tells the user and closes every screen.
     */
    public void quitApp() {
        AppStatusTracker.getInstance().quitApp();
    }
}
