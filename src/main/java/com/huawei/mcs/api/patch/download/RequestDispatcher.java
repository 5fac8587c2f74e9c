/*
 * Process-wide singleton that sends GET requests asynchronously through the OkHttp client returned
 * by ApiClient.getSecondaryClient. Callbacks therefore run on OkHttp's dispatcher threads, not on
 * the caller's thread. requestRange asks for an inclusive byte range, and request asks for the
 * whole resource.
 */
package com.huawei.mcs.api.patch.download;

import com.huawei.mcs.api.client.ApiClient;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

/**
 * 简易网络请求调度器。
 */
public class RequestDispatcher {
    private static volatile RequestDispatcher instance;

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher();
                }
            }
        }

        return instance;
    }

    private OkHttpClient client = ApiClient.getSecondaryClient();

    private void execute(Request request, Callback callback) throws IOException {
        client.newCall(request).enqueue(callback);
    }

    public void requestRange(String url, long rangeStart, long rangeEnd, final Callback callback) throws IOException {
        // requestRange(u, 0, 1023) sends RANGE: bytes=0-1023, the first 1024 bytes. HTTP header
        // names are case-insensitive.
        execute(new Request.Builder().
                header("RANGE", "bytes=" + rangeStart + "-" + rangeEnd).
                url(url).build(), callback);
    }

    public void request(String url, final Callback callback) throws IOException {
        execute(new Request.Builder().
                url(url).build(), callback);
    }
}
