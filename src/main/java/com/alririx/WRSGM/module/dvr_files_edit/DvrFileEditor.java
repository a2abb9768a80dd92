package com.alririx.WRSGM.module.dvr_files_edit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.dvr_files.bean.VideoListInfo;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * What the camera-file edit screens (DvrEditVideoList, DvrEditPhotoList, LockVideoEdit) share:
 * rows with a selection mark, downloading the selected files to the phone with a progress bar on
 * the row being fetched and a cancel button, and deleting them on the camera. The files are the
 * list the viewing screen filled in VLCApplication, so deletions show there on its return. The
 * beans are VideoListInfo's FileBean (OneVideoListInfo's is a subclass).
 */
public class DvrFileEditor {
    private static final String FILE_URL = "http://192.168.1.254/CARDV/";

    private final Context context;
    private final List<Object> files;
    private final String folderUrl;
    private final File phoneDir;
    private final boolean withThumbnail;
    private final int deleteTip;
    private final View downloadButton;
    private final View cancelButton;
    private final CommonAdapter<Object> adapter;
    private final List<Object> selected = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Download download;
    /** The file being fetched and its percent, shown on its row. */
    private Object downloadingFile;
    private int downloadPercent;
    private KProgressHUD kProgressHUD;
    private NormalDialog dialog;

    /**
     * @param folder        the files' folder on the camera under CARDV: "MOVIE/", "MOVIE/RO/", "PHOTO/"
     * @param phoneDir      where downloads go; a clip's thumbnail goes beside it as name.jpg when
     *                      withThumbnail, as the current app's album expects
     * @param deleteTip     the question asked before deleting
     * @param ids           in order: the list and the select-all, select-none, download,
     *                      cancel-download and delete buttons (0 when the screen calls delete
     *                      itself), then in a row: thumbnail, name, size, selected mark, unselected
     *                      mark and progress bar
     */
    public DvrFileEditor(Context context, View root, List<Object> files, int itemLayout, String folder,
                         File phoneDir, boolean withThumbnail, int deleteTip, final int... ids) {
        this.context = context;
        this.files = files;
        this.folderUrl = FILE_URL + folder;
        this.phoneDir = phoneDir;
        this.withThumbnail = withThumbnail;
        this.deleteTip = deleteTip;
        ListView listView = root.findViewById(ids[0]);
        downloadButton = root.findViewById(ids[3]);
        cancelButton = root.findViewById(ids[4]);
        adapter = new CommonAdapter<Object>(context, files, itemLayout) {
            @Override
            public void convert(ViewHolder holder, int position, Object item) {
                VideoListInfo.LISTBean.ALLFileBean.FileBean file = (VideoListInfo.LISTBean.ALLFileBean.FileBean) item;
                holder.setImageByUrl(ids[6], folderUrl + file.getNAME() + "?custom=1&cmd=4001", DvrFileEditor.this.context);
                holder.setText(ids[7], file.getNAME());
                // Shown as the viewing lists show it: whole KiB first, then MB to two places.
                holder.setText(ids[8], new BigDecimal(file.getSIZE() / 1024 / 1024.0)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
                boolean isSelected = selected.contains(item);
                holder.getView(ids[9]).setVisibility(isSelected ? View.VISIBLE : View.GONE);
                holder.getView(ids[10]).setVisibility(isSelected ? View.GONE : View.VISIBLE);
                ProgressBar progressBar = holder.getView(ids[11]);
                progressBar.setVisibility(item == downloadingFile ? View.VISIBLE : View.GONE);
                progressBar.setProgress(item == downloadingFile ? downloadPercent : 0);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object file = files.get(position);
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                adapter.notifyDataSetChanged();
            }
        });
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ids[1]) {
                    select(true);
                } else if (v.getId() == ids[2]) {
                    select(false);
                } else if (v.getId() == ids[3]) {
                    download();
                } else if (v.getId() == ids[4]) {
                    cancelDownload();
                } else {
                    delete();
                }
            }
        };
        for (int i = 1; i <= 5; i++) {
            if (ids[i] != 0) {
                root.findViewById(ids[i]).setOnClickListener(buttons);
            }
        }
    }

    private static String nameOf(Object file) {
        return ((VideoListInfo.LISTBean.ALLFileBean.FileBean) file).getNAME();
    }

    private void select(boolean all) {
        selected.clear();
        if (all) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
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
            if (selected.contains(file) && !new File(phoneDir, nameOf(file)).exists()) {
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

    /**
     * Asks, then deletes the selected files on the camera one after another; each one the camera
     * deletes leaves the list.
     */
    public void delete() {
        if (download != null) {
            Toast.makeText(context, R.string.pleaseCancelDownload, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selected.isEmpty()) {
            Toast.makeText(context, R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new NormalDialog(context);
        dialog.title(context.getString(R.string.tip));
        dialog.isTitleShow(true).cornerRadius(5).content(context.getString(deleteTip))
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
                .btnText(context.getString(R.string.queding), context.getString(R.string.quxiao))
                .titleTextColor(context.getResources().getColor(R.color.color_theme))
                .titleLineColor(context.getResources().getColor(R.color.color_theme))
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                kProgressHUD = KProgressHUD.create(context);
                kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(context.getString(R.string.deleteNow))
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f);
                kProgressHUD.show();
                deleteNext(new ArrayList<>(selected), true);
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * cmd 4003 with the file's card path; Function/Status 0 is success.
     */
    private void deleteNext(final List<Object> todo, final boolean allDeleted) {
        if (todo.isEmpty()) {
            kProgressHUD.dismiss();
            selected.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(context, allDeleted ? R.string.deleteSuccess : R.string.deleteFail, Toast.LENGTH_SHORT).show();
            return;
        }
        final Object file = todo.remove(0);
        String path = ((VideoListInfo.LISTBean.ALLFileBean.FileBean) file).getFPATH();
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
                String name = nameOf(file);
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
