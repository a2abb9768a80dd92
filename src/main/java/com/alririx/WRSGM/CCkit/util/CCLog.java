package com.alririx.WRSGM.CCkit.util;

import android.util.Log;

/**
 * The kit's log: each call goes to android.util.Log, under the caller's tag or the kit's own.
 */
public class CCLog {

    private static final String TAG = "CCKit";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
