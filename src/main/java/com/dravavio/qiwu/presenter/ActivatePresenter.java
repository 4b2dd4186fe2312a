/*
 * Reads the stored activation record saved under the preference key activate.
 */
package com.dravavio.qiwu.presenter;

import com.dravavio.qiwu.utils.SPUtils;

// SDK 激活记录
public final class ActivatePresenter {

    public static final String KEY_ACTIVATE = "activate";

    /**
     * The stored, encrypted activation record from the "sp_file" preferences; empty when none.
     */
    public static String readActivate() {
        return SPUtils.getString(KEY_ACTIVATE, "");
    }
}
