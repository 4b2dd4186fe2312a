/*
 * Lazily creates one cached thread pool shared by every caller. The pool grows threads on demand
 * and reuses idle ones, and synchronized getNormalProxy makes only one pool.
 */
package com.dravavio.qiwu.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 线程池
public final class ThreadPoolFactory {

    private static ExecutorService normalProxy;

    public static synchronized ExecutorService getNormalProxy() {
        if (normalProxy == null) {
            normalProxy = Executors.newCachedThreadPool();
        }
        return normalProxy;
    }
}
