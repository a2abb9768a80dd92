package com.alririx.WRSGM.CCkit.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LocalUtil {

    /**
     * Path of the file with this name in the app's own storage; the file is created empty when it
     * is not there yet.
     */
    public static String createFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            CCLog.e("createFile " + name + ": " + e.getMessage());
        }
        return file.getAbsolutePath();
    }
}
