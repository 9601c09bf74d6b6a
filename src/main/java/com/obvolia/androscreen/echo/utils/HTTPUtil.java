package com.obvolia.androscreen.echo.utils;

import b.f;
import b.t;
import b.u;
import b.x;
import b.y;

import java.io.IOException;

public class HTTPUtil {
    public static final t JSON = t.a("application/json; charset=utf-8");
    /**
     * One client is shared by all posts so connections can be reused.
     */
    static u client = new u();

    /**
     * Posts the JSON body to the URL and hands the call's result to the callback.
     */
    public static void postJSON(String url, String json, f callback) throws IOException {
        y body = y.a(JSON, json);
        x request = new x.a()
                .a(url)
                .a(body)
                .a();
        // The request runs asynchronously on the shared client; the callback receives either the
        // response or the failure.
        client.a(request).a(callback);
    }
}
