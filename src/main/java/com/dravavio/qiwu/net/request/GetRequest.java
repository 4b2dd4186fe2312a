/*
 * Collects a URL with query parameters, plus a Request.Builder holding the tag and headers.
 * execute merges them into one Request and enqueues it on the shared client with the callback.
 */
package com.dravavio.qiwu.net.request;

import com.dravavio.qiwu.net.AbsCallback;
import com.dravavio.qiwu.net.OkRobot;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET request: the parameters go into the query string. checkLogin and needToken ask for the
 * login checks of the SDK, which this module has none of, so they add nothing to the request.
 */
public class GetRequest {

    private final HttpUrl.Builder url;
    private final Request.Builder builder = new Request.Builder();

    public GetRequest(String url) {
        // A malformed url throws here, before any parameter is added.
        this.url = HttpUrl.get(url).newBuilder();
    }

    public GetRequest tag(Object tag) {
        // The tag lets OkRobot.cancelTag find and cancel this call later.
        builder.tag(tag);
        return this;
    }

    public GetRequest params(String key, String value) {
        // HttpUrl percent-encodes the value; a repeated key is appended, not replaced.
        url.addQueryParameter(key, value);
        return this;
    }

    public GetRequest params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public GetRequest params(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public GetRequest checkLogin(boolean checkLogin) {
        return this;
    }

    public GetRequest needToken(boolean needToken) {
        return this;
    }

    public GetRequest contentType(ContentType contentType) {
        // A GET carries no body, so this only adds a header line.
        builder.header("Content-Type", contentType.value);
        return this;
    }

    public <T> void execute(AbsCallback<T> callback) {
        // The URL is built at this point, so parameters added after execute are not sent; the
        // callback runs on OkHttp's threads.
        OkRobot.getInstance().getClient().newCall(builder.url(url.build()).build()).enqueue(callback);
    }
}
