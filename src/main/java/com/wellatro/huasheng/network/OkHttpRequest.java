/*
 * Sends GET and form-POST calls to the app server's root URL through one shared OkHttpClient, with
 * the route in the s query parameter. Both verbs build the URL through url(); GET puts the
 * parameters into the query, POST into a form body. The blocking variants return the body text
 * whatever the HTTP status, and the async ones hand the call to OkHttp's dispatcher, whose
 * callback runs off the calling thread.
 */
package com.wellatro.huasheng.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp calls to the app's server; a path such as /Stat/statNetworkError is the api.php route.
 */
public class OkHttpRequest {

    private static OkHttpRequest instance;
    /**
     * Shared by every call so connections are pooled; it waits at most 15 s to connect and 30 s
     * for a read.
     */
    public final OkHttpClient client;

    private OkHttpRequest() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so two threads asking for the first time at once still get one client.
     */
    public static synchronized OkHttpRequest instance() {
        if (instance == null) {
            instance = new OkHttpRequest();
        }
        return instance;
    }

    private HttpUrl.Builder url(String path) {
        return HttpUrl.parse(HttpManager.serverUrl(HttpManager.REQUEST_ROOT)).newBuilder()
                .addQueryParameter("s", path);
    }

    private Request getRequest(String path, Map<String, String> parameters) {
        HttpUrl.Builder url = url(path);
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url.build()).build();
    }

    private Request postRequest(String path, Map<String, String> parameters) {
        FormBody.Builder body = new FormBody.Builder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // A null value drops its key from the form entirely, whereas GET passes every
                // entry to the query.
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(url(path).build()).post(body.build()).build();
    }

    public String get(String path, Map<String, String> parameters) throws IOException {
        // execute() blocks until the answer arrives; the response is closed once its body has been
        // read into a string.
        try (okhttp3.Response response = client.newCall(getRequest(path, parameters)).execute()) {
            return response.body().string();
        }
    }

    public void getAsync(String path, Map<String, String> parameters, Callback callback) {
        client.newCall(getRequest(path, parameters)).enqueue(callback);
    }

    public String postForm(String path, Map<String, String> parameters) throws IOException {
        try (okhttp3.Response response = client.newCall(postRequest(path, parameters)).execute()) {
            return response.body().string();
        }
    }

    public void postFormAsync(String path, Map<String, String> parameters, Callback callback) {
        client.newCall(postRequest(path, parameters)).enqueue(callback);
    }
}
