/*
 * Base for OkHttp callbacks in which subclasses turn the raw response into T and receive it in
 * onSuccess. UIUtils moves the delivery to the main thread.
 */
package com.dravavio.qiwu.net;

import com.dravavio.qiwu.utils.LogUtils;
import com.dravavio.qiwu.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Converts a successful response off the main thread, then hands it to onSuccess on the main
 * thread unless the call was cancelled meanwhile. Failures and error codes are only logged.
 */
public abstract class AbsCallback<T> implements Callback {

    public abstract T convertResponse(Response response) throws IOException;

    public abstract void onSuccess(T t, Call call, Response response);

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.e("request failed : " + call.request().url() + " " + e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        if (!response.isSuccessful()) {
            LogUtils.e("request failed : " + call.request().url() + " " + response.code());
            // Closing releases the connection; onSuccess is never called for a code outside 200 to
            // 299.
            response.close();
            return;
        }
        // An IOException from conversion propagates out of onResponse, and onSuccess is never
        // reached.
        final T t = convertResponse(response);
        // Conversion has already consumed the body, so the value stays usable after the close.
        response.close();
        UIUtils.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, so a cancelTag that comes between conversion
                // and delivery still suppresses onSuccess.
                if (!call.isCanceled()) {
                    onSuccess(t, call, response);
                }
            }
        });
    }
}
