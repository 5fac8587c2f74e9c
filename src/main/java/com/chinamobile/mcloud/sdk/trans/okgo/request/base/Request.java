package com.chinamobile.mcloud.sdk.trans.okgo.request.base;

import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** A transfer request: URL, headers and how often a failed attempt is repeated. */
public abstract class Request<R extends Request<R>> {
    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected int retryCount;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @SuppressWarnings("unchecked")
    public R retryCount(int count) {
        retryCount = Math.max(0, count);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    public Call getRawCall() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest(builder));
    }

    /** Runs the request, repeating it up to retryCount times on a network failure. */
    public Response execute() throws IOException {
        IOException last = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                return getRawCall().execute();
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
