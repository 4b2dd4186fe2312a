/*
 * Writes debug and error messages to logcat under one tag, so filtering on QiWu shows them all.
 */
package com.dravavio.qiwu.utils;

import android.util.Log;

// 日志
public final class LogUtils {

    private static final String TAG = "QiWu";

    public static void sf(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
