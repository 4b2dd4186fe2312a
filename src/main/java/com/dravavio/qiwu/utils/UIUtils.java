/*
 * Hands work to the main thread, whichever thread the caller is on.
 */
package com.dravavio.qiwu.utils;

import android.os.Handler;
import android.os.Looper;

// 主线程工具
public final class UIUtils {

    /**
     * Runs the task on the main thread: at once when called there, else posted to it.
     */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // A new Handler is made on the main looper for each call; tasks posted this way run in
            // posting order.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
