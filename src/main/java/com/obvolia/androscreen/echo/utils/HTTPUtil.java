package com.obvolia.androscreen.echo.utils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

public class HTTPUtil {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all posts so connections can be reused.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON body to the URL and hands the call's result to the callback.
     */
    public static void postJSON(String url, String json, Callback callback) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The request runs asynchronously on the shared client; the callback receives either the
        // response or the failure.
        client.newCall(request).enqueue(callback);
    }
}
