package com.huawei.mcs.api.patch.download;

import com.huawei.mcs.api.client.ApiClient;
import com.okhttp3.f;
import com.okhttp3.v;
import com.okhttp3.x;

import java.io.IOException;

/**
 * 简易网络请求调度器。
 */
public class RequestDispatcher {
    private static RequestDispatcher instance;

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

    /**
     * One shared client from ApiClient serves every request made here.
     */
    private v client = ApiClient.getSecondaryClient();

    private void execute(x request, f callback) throws IOException {
        client.a(request).a(callback);
    }

    public void requestRange(String url, long rangeStart, long rangeEnd, final f callback) throws IOException {
        // Both range ends are inclusive, so bytes=0-1023 asks for 1024 bytes. HTTP header names
        // are case-insensitive, so RANGE works as Range.
        execute(new x.a_2().
                a("RANGE", "bytes=" + rangeStart + "-" + rangeEnd).
                a(url).a(), callback);
    }

    public void request(String url, final f callback) throws IOException {
        execute(new x.a_2().
                a(url).a(), callback);
    }
}
