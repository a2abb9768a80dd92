package com.alririx.WRSGM.module.dvr_files_edit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.dvr_files.bean.VideoListInfo;
import com.alririx.WRSGM.module.files_manager.FileEditor;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * What the camera-file edit screens (DvrEditVideoList, DvrEditPhotoList, LockVideoEdit) share:
 * FileEditor's rows and selection, downloading the selected files to the phone with a progress bar
 * on the row being fetched and a cancel button, and deleting them on the camera. The files are the
 * list the viewing screen filled in VLCApplication, so deletions show there on its return. The
 * beans are VideoListInfo's FileBean (OneVideoListInfo's is a subclass).
 */
public class DvrFileEditor extends FileEditor<Object> {
    private static final String FILE_URL = "http://192.168.1.254/CARDV/";

    private final String folderUrl;
    private final File phoneDir;
    private final boolean withThumbnail;
    private final View downloadButton;
    private final View cancelButton;
    private final int progressId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Download download;
    /** The file being fetched and its percent, shown on its row. */
    private Object downloadingFile;
    private int downloadPercent;
    private KProgressHUD kProgressHUD;

    /**
     * @param folder        the files' folder on the camera under CARDV: "MOVIE/", "MOVIE/RO/", "PHOTO/"
     * @param phoneDir      where downloads go; a clip's thumbnail goes beside it as name.jpg when
     *                      withThumbnail, as the current app's album expects
     * @param deleteTip     the question asked before deleting
     * @param ids           as FileEditor takes them, then the download and cancel-download buttons
     *                      and the row's progress bar
     */
    public DvrFileEditor(Context context, View root, List<Object> files, int itemLayout, String folder,
                         File phoneDir, boolean withThumbnail, int deleteTip, int... ids) {
        super(context, root, files, itemLayout, deleteTip, ids);
        this.folderUrl = FILE_URL + folder;
        this.phoneDir = phoneDir;
        this.withThumbnail = withThumbnail;
        downloadButton = root.findViewById(ids[9]);
        cancelButton = root.findViewById(ids[10]);
        progressId = ids[11];
        listen(root, ids[9]);
        listen(root, ids[10]);
    }

    private static VideoListInfo.LISTBean.ALLFileBean.FileBean bean(Object file) {
        return (VideoListInfo.LISTBean.ALLFileBean.FileBean) file;
    }

    @Override
    protected String imageUrl(Object file) {
        return folderUrl + name(file) + "?custom=1&cmd=4001";
    }

    @Override
    protected String name(Object file) {
        return bean(file).getNAME();
    }

    @Override
    protected long size(Object file) {
        return bean(file).getSIZE();
    }

    @Override
    protected void convertRow(ViewHolder holder, Object file) {
        ProgressBar progressBar = holder.getView(progressId);
        progressBar.setVisibility(file == downloadingFile ? View.VISIBLE : View.GONE);
        progressBar.setProgress(file == downloadingFile ? downloadPercent : 0);
    }

    @Override
    protected void onButton(View v) {
        if (v == downloadButton) {
            download();
        } else if (v == cancelButton) {
            cancelDownload();
        } else {
            super.onButton(v);
        }
    }

    /**
     * Downloads the selected files that are not on the phone yet, in list order.
     */
    private void download() {
        if (download != null) {
            return;
        }
        if (selected.isEmpty()) {
            Toast.makeText(context, R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Object> todo = new ArrayList<>();
        for (Object file : files) {
            if (selected.contains(file) && !new File(phoneDir, name(file)).exists()) {
                todo.add(file);
            }
        }
        if (todo.isEmpty()) {
            Toast.makeText(context, R.string.file_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        phoneDir.mkdirs();
        // DvrFilesEdit reads it to keep its tabs while a download runs.
        PreferenceUtil.commitBoolean("isDownload", true);
        downloadButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        download = new Download(todo);
        download.start();
    }

    private void cancelDownload() {
        if (download != null) {
            release();
            Toast.makeText(context, R.string.download_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    private void endDownload() {
        download = null;
        downloadingFile = null;
        PreferenceUtil.commitBoolean("isDownload", false);
        downloadButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        if (download != null) {
            Toast.makeText(context, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
            return;
        }
        super.delete();
    }

    /**
     * Deletes the selected files on the camera one after another; each one the camera deletes
     * leaves the list.
     */
    @Override
    protected void deleteSelected() {
        kProgressHUD = KProgressHUD.create(context);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.deleteNow))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
        deleteNext(new ArrayList<>(selected), true);
    }

    /**
     * cmd 4003 with the file's card path; Function/Status 0 is success.
     */
    private void deleteNext(final List<Object> todo, final boolean allDeleted) {
        if (todo.isEmpty()) {
            kProgressHUD.dismiss();
            endDelete(allDeleted);
            return;
        }
        final Object file = todo.remove(0);
        String path = bean(file).getFPATH();
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=4003&str=" + Uri.encode(path),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject function = XmlToJson.convertXml2Json(response).optJSONObject("Function");
                        boolean deleted = function != null && "0".equals(function.optString("Status"));
                        if (deleted) {
                            files.remove(file);
                        }
                        deleteNext(todo, allDeleted && deleted);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deleteNext(todo, false);
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Stops a running download, as when the screen goes.
     */
    public void release() {
        if (download != null) {
            download.cancel();
            endDownload();
        }
    }

    /**
     * Fetches the files in turn on its own thread and reports on the main thread; after cancel
     * it reports nothing more and deletes the file it was writing.
     */
    private class Download extends Thread {
        private final List<Object> todo;
        private volatile boolean stopped;
        private volatile HttpURLConnection connection;

        Download(List<Object> todo) {
            this.todo = todo;
        }

        void cancel() {
            stopped = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            for (final Object file : todo) {
                String name = name(file);
                post(file, 0);
                boolean ok = fetch(folderUrl + name, new File(phoneDir, name), file);
                if (ok && withThumbnail) {
                    int dot = name.lastIndexOf('.');
                    // A missing thumbnail only leaves the clip without a picture.
                    fetch(folderUrl + name + "?custom=1&cmd=4001",
                            new File(phoneDir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg"), null);
                }
                if (!ok) {
                    finish(false);
                    return;
                }
            }
            finish(true);
        }

        private void finish(final boolean ok) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (download == Download.this) {
                        endDownload();
                        Toast.makeText(context, ok ? R.string.downloadSuccessfully : R.string.downloadFail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private void post(final Object file, final int percent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (download == Download.this) {
                        downloadingFile = file;
                        downloadPercent = percent;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Writes url to target, posting the percent for file when it is not null; false and no
         * target file when it fails or is stopped.
         */
        private boolean fetch(String url, File target, Object file) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                if (stopped || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                int lastPercent = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[16 * 1024];
                    for (int len; !stopped && (len = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                        done += len;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (file != null && percent != lastPercent) {
                            lastPercent = percent;
                            post(file, percent);
                        }
                    }
                }
                if (!stopped && (total <= 0 || done == total)) {
                    return true;
                }
            } catch (IOException e) {
                // as a failed fetch, below
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            target.delete();
            return false;
        }
    }
}
