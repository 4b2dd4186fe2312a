package com.dravavio.qiwu.presenter;

import android.content.Context;

import com.dravavio.voice.QiWuVoice;

// SDK 激活记录
public final class ActivatePresenter {

    public static final String KEY_ACTIVATE = "activate";

    /**
     * The stored, encrypted activation record from the "sp_file" preferences; empty when none.
     */
    public static String readActivate() {
        return QiWuVoice.getContext().getSharedPreferences("sp_file", Context.MODE_PRIVATE).getString(KEY_ACTIVATE, "");
    }
}
