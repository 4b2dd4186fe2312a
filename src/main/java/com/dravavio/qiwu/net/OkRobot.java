/*
 * Holds one OkHttpClient for the process, so all requests share its dispatcher and connection
 * pool. It also builds the GET requests that run on it. get rewrites only scheme, host and port,
 * keeping path and query. cancelTag finds calls by tag in any stage.
 */
package com.dravavio.qiwu.net;

import com.dravavio.qiwu.net.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point for HTTP requests over one shared OkHttpClient. When the system property
 * "qiwu.server" holds an address such as http://127.0.0.1:8080, every request goes to that server
 * with its own path; unset, requests go to the address given.
 */
public final class OkRobot {

    public static final String SERVER = "qiwu.server";

    private static OkRobot instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkRobot getInstance() {
        if (instance == null) {
            instance = new OkRobot();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        String server = System.getProperty(SERVER);
        if (server != null && !server.isEmpty()) {
            // HttpUrl.get throws IllegalArgumentException on a malformed value, whether that is
            // the property or the url.
            HttpUrl local = HttpUrl.get(server);
            // For example, a url with path /speech_tts and a query keeps both, while its scheme,
            // host and port are replaced by those of the server.
            url = HttpUrl.get(url).newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build().toString();
        }
        return new GetRequest(url);
    }

    public OkHttpClient getClient() {
        return client;
    }

    // 取消 tag 相同的请求
    public void cancelTag(Object tag) {
        // Queued and running calls are gathered together so a matching call is cancelled whichever
        // stage it is in.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            // equals is called on the argument, so a null tag throws; calls with no tag never
            // match.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
