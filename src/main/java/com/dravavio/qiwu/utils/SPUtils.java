/*
 * Reads values from the private "sp_file" preferences of the context that QiWuVoice.getContext
 * returns. The file is looked up again on every call.
 */
package com.dravavio.qiwu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravavio.voice.QiWuVoice;

// "sp_file" 偏好设置
public final class SPUtils {

    public static int getInt(String key, int defValue) {
        // A missing key gives the default; a key stored with another type throws
        // ClassCastException.
        return sp().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    private static SharedPreferences sp() {
        return QiWuVoice.getContext().getSharedPreferences("sp_file", Context.MODE_PRIVATE);
    }
}
