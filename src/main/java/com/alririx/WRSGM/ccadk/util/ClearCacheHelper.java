package com.alririx.WRSGM.ccadk.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Empties the app's cache folders: the internal cache and, when there is one, the external cache.
 */
public class ClearCacheHelper {

    public interface isFinishedListener {
        /**
         * @param i percent of the cache folders emptied so far, 100 when all are done.
         */
        void onFinishProgress(int i);
    }

    /**
     * Deletes everything inside each cache folder (the folders themselves stay) on the calling
     * thread, and reports to the listener after each folder.
     */
    public static void clearAllCache(Context context, isFinishedListener listener) {
        ArrayList<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            dirs.add(externalCache);
        }
        for (int i = 0; i < dirs.size(); i++) {
            File[] children = dirs.get(i).listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
            if (listener != null) {
                listener.onFinishProgress((i + 1) * 100 / dirs.size());
            }
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
