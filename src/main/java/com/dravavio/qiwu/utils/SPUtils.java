package com.dravavio.qiwu.utils;

import android.content.Context;

import com.dravavio.voice.QiWuVoice;

// "sp_file" 偏好设置
public final class SPUtils {

    public static int getInt(String key, int defValue) {
        return QiWuVoice.getContext().getSharedPreferences("sp_file", Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
