package com.alririx.WRSGM.common.utils;

import android.os.Environment;

public class BitmapUtils {

    /**
     * The root of the phone's shared storage, for example "/storage/emulated/0".
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
