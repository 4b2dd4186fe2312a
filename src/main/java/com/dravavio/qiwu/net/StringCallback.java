/*
 * Reads the whole response body as text before AbsCallback closes it.
 */
package com.dravavio.qiwu.net;

import java.io.IOException;

import okhttp3.Response;

// 返回文本
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws IOException {
        return response.body().string();
    }
}
