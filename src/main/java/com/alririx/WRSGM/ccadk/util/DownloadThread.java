package com.alririx.WRSGM.ccadk.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.util.CCLog;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.dvr.RemoteActivity;
import com.alririx.WRSGM.common.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Downloads camera files one after another from their URL (MediaFile.path, set by
 * RemoteActivity.updateListData). Videos (flag 0) go to CCKitUnit.VIDEO_DIR as fullName, together
 * with the camera's thumbnail as the same name with ".jpg" (the album reads it from there); photos
 * (flag 1) go to CCKitUnit.PHOTO_DIR as name. Progress and the outcome are posted to the handler
 * with RemoteActivity's HANDLE_CODE_* values. After stopThread() nothing more is posted and the
 * file being written is deleted, so no partial file stays behind.
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    private static final int RESULT_OK = 0, RESULT_NO_CONNECTION = 1, RESULT_FAILED = 2, RESULT_LACK_SPACE = 3,
            RESULT_STOPPED = 4;

    private final Handler handler;
    private final ArrayList<MediaFile> mediaFiles;
    private final Context context;
    private volatile boolean stopped = false;
    private volatile HttpURLConnection connection;
    private final DecimalFormat df = new DecimalFormat("0.00");

    public DownloadThread(Handler handler, ArrayList<MediaFile> mediaFiles, Context context) {
        this.handler = handler;
        this.mediaFiles = new ArrayList<>(mediaFiles);
        this.context = context.getApplicationContext();
        CCKit.getInstance().setDownloadThread(this);
    }

    /**
     * Stops the download; the caller reports the cancel itself.
     */
    public void stopThread() {
        stopped = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            MediaFile mediaFile = mediaFiles.get(i);
            boolean isPhoto = mediaFile.flag == 1;
            File dir = new File(isPhoto ? CCKitUnit.PHOTO_DIR : CCKitUnit.VIDEO_DIR);
            dir.mkdirs();
            File target = new File(dir, isPhoto ? mediaFile.name : mediaFile.fullName);
            int result = download(mediaFile.path, target, i + 1);
            if (stopped) {
                return;
            }
            if (result == RESULT_LACK_SPACE) {
                handler.obtainMessage(RemoteActivity.HANDLE_CODE_LACK_SPACE).sendToTarget();
                return;
            }
            if (result == RESULT_NO_CONNECTION) {
                // Without "msg" the handler shows connect_fail.
                handler.obtainMessage(RemoteActivity.HANDLE_CODE_FAILED).sendToTarget();
                return;
            }
            if (result == RESULT_FAILED) {
                Message message = handler.obtainMessage(RemoteActivity.HANDLE_CODE_FAILED);
                Bundle data = new Bundle();
                data.putString("msg", context.getString(R.string.download_fail));
                message.setData(data);
                message.sendToTarget();
                return;
            }
            if (!isPhoto) {
                String name = mediaFile.fullName;
                int dot = name.lastIndexOf('.');
                File thumb = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
                // A missing thumbnail only leaves the clip without a picture in the album.
                download(thumbnailUrl(mediaFile), thumb, 0);
                if (stopped) {
                    return;
                }
            }
        }
        handler.obtainMessage(mediaFiles.size() == 1 ? RemoteActivity.HANDLE_CODE_COMPLETED_SINGLE
                : RemoteActivity.HANDLE_CODE_COMPLETED).sendToTarget();
    }

    /**
     * The thumbnail URLs that the camera list shows: NowDvrType 0 serves "name_ths.jpg" beside the
     * clip (SQ82S: under /thumb), the other camera answers cmd 4001 on the clip's URL.
     */
    private String thumbnailUrl(MediaFile mediaFile) {
        String path = mediaFile.path;
        if (PreferenceUtil.getInt("NowDvrType", 1) == 0) {
            if (PreferenceUtil.getBoolean("SQ82S", false)) {
                return path.replace(":80", ":80/thumb");
            }
            int dot = path.lastIndexOf('.');
            return (dot > 0 ? path.substring(0, dot) : path) + "_ths.jpg";
        }
        return path + "?custom=1&cmd=4001";
    }

    /**
     * Writes url to target; with index above 0 it posts progress as file index of all. Returns a
     * RESULT_* value: RESULT_FAILED when the camera answered but the transfer failed. A partly
     * written target is deleted.
     */
    private int download(String url, File target, int index) {
        HttpURLConnection conn = null;
        boolean connected = false, writing = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (stopped) {
                return RESULT_STOPPED;
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            connected = true;
            if (code != HttpURLConnection.HTTP_OK) {
                CCLog.e(TAG, "download " + url + " response code:" + code);
                return RESULT_FAILED;
            }
            long total = conn.getContentLengthLong();
            if (total > 0 && target.getParentFile().getUsableSpace() < total) {
                return RESULT_LACK_SPACE;
            }
            long done = 0;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            writing = true;
            try {
                byte[] buffer = new byte[16 * 1024];
                int len;
                while (!stopped && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (index > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(done, total, percent, index);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped || (total > 0 && done != total)) {
                target.delete();
                return stopped ? RESULT_STOPPED : RESULT_FAILED;
            }
            return RESULT_OK;
        } catch (IOException e) {
            CCLog.e(TAG, "download " + url + " failed: " + e);
            if (writing) {
                target.delete();
            }
            return connected ? RESULT_FAILED : RESULT_NO_CONNECTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }

    private void postProgress(long done, long total, int percent, int index) {
        Bundle data = new Bundle();
        data.putString("hasCompleted", df.format(done / 1024f / 1024f) + " MB");
        data.putString("total", total > 0 ? df.format(total / 1024f / 1024f) + " MB" : "--");
        data.putInt("percent", percent);
        data.putInt("index", index);
        data.putInt("all", mediaFiles.size());
        Message message = handler.obtainMessage(RemoteActivity.HANDLE_CODE_UPDATE);
        message.setData(data);
        message.sendToTarget();
    }
}
