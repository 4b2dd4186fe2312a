/*
 * Parses JSON into model classes with one shared Gson, logging failures instead of throwing.
 */
package com.dravavio.qiwu.utils;

import com.google.gson.Gson;

// JSON 解析
public final class GsonUtils {

    /**
     * A Gson instance is thread-safe, so this one serves all callers.
     */
    private static final Gson gson = new Gson();

    /**
     * Null for null text or text that does not parse into the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            LogUtils.e("fromJson : " + e);
            return null;
        }
    }
}
