/*
 * Collects the URL, method, headers and body of an HTTP request through setters and turns them
 * into an OkHttp Request in build(). Each accepted header goes both into a list of pairs and into
 * an OkHttp Headers.Builder, and only the builder feeds build(). setBody takes the media type of
 * its RequestBody from the Content-Type header held at that moment, so headers should be added
 * before the body. build() then drops or supplies a body, depending on what OkHttp's HttpMethod
 * says the method allows or requires, and tags the request with this object.
 */
package com.huawei.mcs.api.patch;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The request a task sends; build() makes the OkHttp request from what the setters hold.
 */
public class HttpRequest implements Task2 {
    private static Map<String, Boolean> bodyAllowedMethods = new HashMap<>();
    private static int defaultBufferSize = 64 * 1024;

    static {
        bodyAllowedMethods.put("OPTIONS", true);
        bodyAllowedMethods.put("GET", false);
        bodyAllowedMethods.put("HEAD", false);
        bodyAllowedMethods.put("POST", true);
        bodyAllowedMethods.put("PUT", true);
        bodyAllowedMethods.put("DELETE", false);
    }

    private int priority;

    private RequestBody requestBody;
    private RequestParams params;
    private List<StringPair> headers;
    private byte[] body;
    private int bufferSize;
    private String method = "GET";
    private int connectTimeout;
    private int readTimeout;
    private boolean allowRetry = true;
    private boolean autoRetry;
    private Headers.Builder headerBuilder = new Headers.Builder();
    public String url;
    private byte flags;
    private Object tag;

    private boolean cancelled;

    /**
     * The timeouts are copied from DownloadConfig's static values when the object is created, so
     * later changes there do not reach existing requests. The buffer size starts at 64 KiB.
     */
    public HttpRequest() {
        connectTimeout = DownloadConfig.connectTimeout;
        readTimeout = DownloadConfig.readTimeout;
        bufferSize = defaultBufferSize;
        flags = 1;
    }

    @Override
    public int getTaskId() {
        // Returns whatever setPriority stored, or 0 if it was never called.
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The list is created on the first call, even when this header is then rejected. Empty names
     * and values are skipped. Accept-Encoding is skipped only on an exact, case-sensitive match.
     * set() replaces an earlier value of the same name in the builder, while the list keeps both
     * entries.
     */
    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            if (!TextUtils.equals("Accept-Encoding", name)) {
                headers.add(new StringPair(name, value));
                headerBuilder.set(name, value);
            }
        }
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    /**
     * A null body also clears any RequestBody given earlier through setRequestBody. Otherwise the
     * Content-Type current at this call is used, falling back to text/plain with UTF-8.
     */
    public void setBody(byte[] body) {
        this.body = body;
        if (body == null) {
            requestBody = null;
            return;
        }

        String contentType = headerBuilder.get("Content-Type");
        MediaType mediaType = MediaType.parse(!TextUtils.isEmpty(contentType) ? contentType : "text/plain; charset=utf-8");
        requestBody = RequestBody.create(body, mediaType);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void buildUrl(String url) {
        this.url = url;
        String qs = buildQueryString();
        if (qs != null) {
            this.url += ("?" + qs);
        }
    }

    /**
     * Upper-casing with Locale.US lets "post" match OkHttp's method checks in build(). A null
     * argument throws NullPointerException.
     */
    public void setMethod(String method) {
        this.method = method.toUpperCase(Locale.US);
    }

    @Override
    public boolean isCanceled() {
        return cancelled;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String buildQueryString() {
        return params == null ? null : params.toString();
    }

    public byte[] getBody() {
        return body;
    }

    /** The OkHttp request to send; its tag is this request. */
    public Request build() {
        // A GET with a body loses it here, because permitsRequestBody is false. A POST without a
        // body gets an empty one, because OkHttp's Request.Builder.method rejects POST or PUT with
        // a null body.
        RequestBody sent = requestBody;
        if (sent != null && !HttpMethod.permitsRequestBody(method)) {
            sent = null;
        }
        if (sent == null && HttpMethod.requiresRequestBody(method)) {
            sent = RequestBody.create(new byte[0], null);
        }
        // Tagging with this lets code holding only the OkHttp request get back to this object
        // through request.tag().
        return new Request.Builder().url(url).headers(headerBuilder.build()).method(method, sent).tag(this).build();
    }
}
