/*
 * Content-Type header values a request can set.
 */
package com.dravavio.qiwu.net.request;

// 请求的内容类型
public enum ContentType {
    JSON("application/json; charset=utf-8");

    public final String value;

    ContentType(String value) {
        this.value = value;
    }
}
