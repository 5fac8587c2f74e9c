/*
 * Wraps one lazily built OkHttp client behind a process-wide instance, with asynchronous helpers
 * for JSON or XML posts, multipart and raw-body file uploads, and file downloads. Each public
 * method forwards to a private final_* method. That method checks the URL or local path, builds a
 * Request and enqueues it on the shared client, so every call uses the same timeouts and the two
 * interceptors added in getOkHttpClient. The post helpers wrap the caller's Callback so the
 * outcome is logged first. The upload and download helpers hand the caller's callback straight to
 * OkHttp. Results arrive on OkHttp's background threads, not on the calling thread.
 */
package com.chinamobile.mcloud.sdk.base.network;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 *config：OKHttp网络交互类
 */
public class CloudSdkBaseNetWork {
    /**
     * Resolves to the runtime class's simple name and tags every log line written here.
     */
    private final String LOG_TAG =getClass().getSimpleName();
    /**
     * Built on first use by getOkHttpClient and reused afterwards, so it stays null until the
     * first request.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Body media type for requestJson posts; MEDIA_TYPE_XML is used by requestXml and the
     * empty-body post path.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_XML = MediaType.parse("application/xml; charset=utf-8");

    private static CloudSdkBaseNetWork instance;

    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
     * touches this class, giving lazy, one-time construction without explicit locking.
     */
    private static class CloudSdkBaseNetWorkHolder {
        private static CloudSdkBaseNetWork instance = new CloudSdkBaseNetWork();
    }

    public static CloudSdkBaseNetWork getInstance() {
        return CloudSdkBaseNetWorkHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private CloudSdkBaseNetWork() {

    }

    /**
     * 请求前处理
     * @return
     */
    private OkHttpClient getOkHttpClient() {
        // Returns the cached client so all requests share one connection pool, dispatcher and
        // interceptor chain.
        if(mOkHttpClient!=null){
            return mOkHttpClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts are 30 s. A stalled connect, read or write fails the call with an
        // IOException such as SocketTimeoutException, which doOnFailure logs as a session timeout.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS);
        // Application interceptors run in the order added: on the way out the interceptor from
        // CloudSdkBaseUrlConfig sees the request before McsTokenInterceptord, and responses pass
        // back through them in reverse order.
        builder.addInterceptor(CloudSdkBaseUrlConfig.cloudServerInterceptor());
        builder.addInterceptor(new McsTokenInterceptord());
        mOkHttpClient = builder.build();
        return mOkHttpClient;
    }

    /**
     * 请求体拼装处理
     * @param tag
     * @param isJson
     * @param url
     * @param logContent
     * @param headerMap
     * @return
     */
    private Request getRequest(String tag, boolean isJson, String url, String logContent,Map<String, String> headerMap) {
        // A null logContent becomes an empty body instead of failing, so a post with no payload
        // still goes out with zero length.
        RequestBody body = RequestBody.create(logContent == null ? "" : logContent, isJson ? MEDIA_TYPE_JSON : MEDIA_TYPE_XML);
        Request.Builder requestBuilder = new Request.Builder();
        Headers headers;
        // A non-empty headerMap replaces the default headers entirely. Only Content-Type plus the
        // caller's entries are sent, without the device and user-agent headers.
        if (headerMap != null && !headerMap.isEmpty()) {
            headers = createHeaders(headerMap);
        }else {
            headers=getDefaultHeaders();
        }
        // headers(...) replaces the builder's whole header set, so only the set chosen above is
        // sent, plus whatever the interceptors and OkHttp add. A null tag is stored as an empty
        // string.
        requestBuilder.headers(headers).url(url).tag(tag == null ? "" : tag).post(body);
        // The full headers and body text are logged, so anything the caller puts in headerMap or
        // content appears in the log output.
        Logger.i(LOG_TAG, "==请求标记==" + tag);
        Logger.i(LOG_TAG, "==请求Header==" + headers.toString());
        Logger.i(LOG_TAG, "==请求地址==" + url);
        Logger.i(LOG_TAG, "==请求参数==" + logContent);
        return requestBuilder.build();
    }

    /**
     * get正体拼装处理
     * @param tag
     * @param url
     * @return
     */
    private Request getXmlRequest(String tag, String url) {
        // Always builds a POST with an empty XML-typed body and no custom headers, so the device
        // and user-agent headers of getDefaultHeaders are not set on this path.
        RequestBody body = RequestBody.create("", MEDIA_TYPE_XML);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).tag(tag == null ? "" : tag).post(body);
        Logger.i(LOG_TAG, "==请求标记==" + tag);
        Logger.i(LOG_TAG, "==请求地址==" + url);
        return requestBuilder.build();
    }

    /**
     * Header set for posts that pass no headerMap: a fixed Content-Type plus device info and user
     * agent read from Constant each time it runs. Headers.Builder.add rejects null values, so both
     * Constant fields must be non-null or the post throws before anything is enqueued.
     */
    private Headers getDefaultHeaders() {
        Headers.Builder headersbuilder=new Headers.Builder();
        headersbuilder.add("Content-Type", "text/xml;charset=UTF-8");
        headersbuilder.add("x-DeviceInfo", Constant.xDeviceInfo);
        headersbuilder.add("x-SvcType", "1");
        headersbuilder.add("x-UserAgent", Constant.xUserAgent);
        headersbuilder.add("x-MM-Source", "0");
        return headersbuilder.build();
    }

    /**
     * Returns null for a null or empty map, so callers must check before passing the result to
     * Request.Builder.headers. Otherwise it starts with the fixed Content-Type and appends each
     * entry whose value is non-null. Because add() appends rather than replaces, a map holding
     * Content-Type=application/json yields two Content-Type lines, text/xml first and then
     * application/json.
     */
    public Headers  createHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        Headers.Builder headersbuilder = new Headers.Builder();
        headersbuilder.add("Content-Type", "text/xml;charset=UTF-8");
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (value != null) {
                headersbuilder.add(key, value);
            }
        }
        return headersbuilder.build();
    }

    /**
     * 请求异常处理
     * @param call
     * @param e
     */
    private void doOnFailure(Call call, IOException e) {
        // Only logs. The exception is sorted into connect failure, timeout or other just for the
        // message; the caller's callback is notified separately by the wrapper in final_post or
        // final_get.
        Logger.i(LOG_TAG, "==OnFailure-exception==" + e.toString());
        if (e instanceof ConnectException) {
            Logger.i(LOG_TAG, "网络连接失败");
        } else if (e instanceof SocketTimeoutException) {
            Logger.i(LOG_TAG, "网络会话超时");
        } else {
            Logger.i(LOG_TAG, "网络请求失败");
        }
        e.printStackTrace();
    }

    /**
     * 请求响应处理
     * @param call
     * @param response
     */
    private void doOnResponse(Call call, Response response) {
        // Logs the status and the body object's toString, not its content, so the body stream is
        // not consumed and the caller can still read it.
        Logger.i(LOG_TAG, "==OnResponse-response.isSuccessful==" + response.isSuccessful());
        Logger.i(LOG_TAG, "==OnResponse-call==" + response.toString());
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            Logger.i(LOG_TAG, "==返回数据==" + (body==null?null:body.toString()));
        } else {
            response.code();
            Logger.e(LOG_TAG, "==请求发生错误==" + response.toString());
        }
    }

    /**
     * post请求（json数据或者是xml数据）
     * @param tag               请求标记
     * @param url               请求路径
     * @param logContent        请求参数
     * @param headerMap         请求头
     * @param callback          请求回调
     */
    private void final_post(String tag, final boolean isJson, String url,  String logContent,Map<String, String> headerMap, final Callback callback) {
        // Rejects empty URLs and any scheme other than http or https. On rejection nothing is
        // enqueued and callback is never invoked, so a caller waiting on it gets no signal.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.e("==通讯url错误==", String.valueOf(url));
            return;
        }
        Request request = getRequest(tag, isJson, url,logContent,headerMap);
        // The wrapper runs the logging on OkHttp's worker thread first and only then the caller's
        // handler.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                doOnFailure(call, e);
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                doOnResponse(call, response);
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    // With no caller callback the response is closed here so its connection goes
                    // back to the pool.
                    response.close();
                }
            }
        });
    }

    /**
     * post 请求（xml数据）
     * @param tag               请求标记
     * @param url               请求路径
     * @param callback          请求回调
     */
    private void final_get(String tag, String url, final Callback callback) {
        // Same URL check as final_post: empty or non-http(s) URLs return without calling back.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Logger.e("==通讯url错误==", String.valueOf(url));
            return;
        }
        Request request = getXmlRequest(tag, url);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                doOnFailure(call, e);
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                doOnResponse(call, response);
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                }
            }
        });
    }


    /**
     * 文件上传   params 为参数用 formbody拼接
     * @param url               请求地址
     * @param headerMap         请求头
     * @param params            表单参数
     * @param mediaType         文件格式 type || jpg等等
     * @param okCallback        请求回调
     */
    private void final_uploadFile(String url, Map<String, String> headerMap, Map<String,Object> params,List<File> fileList, String mediaType, OKHttpFileUploadCallback okCallback){
        // Returns silently on a null or empty list; okCallback is not called.
        if (fileList==null||fileList.size()==0){
            return;
        }
        // A null url is turned into an empty string so the log lines below print it; the second
        // check then stops the upload.
        if (TextUtils.isEmpty(url)){url="";}
        Logger.i(LOG_TAG, "==文件上传地址==" + url);
        Logger.i(LOG_TAG, "==文件上传参数==" + ((params == null) ? "" : String.valueOf(params)));
        if(TextUtils.isEmpty(url)) {
            Logger.i(LOG_TAG, "==文件上传失败，url is empty==");
            return;
        }
        // Every file goes under the same form field name UploadFile, with its own name as the part
        // filename. For example, a.jpg and b.jpg give two UploadFile parts.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : fileList) {
            // The file is read when OkHttp writes the request body, not here. If mediaType cannot
            // be parsed, MediaType.parse gives null and the part carries no content type.
            requestBody.addFormDataPart("UploadFile",file.getName(), RequestBody.create(MediaType.parse(mediaType), file));
        }
        if (params != null) {
            for (String key : params.keySet()) {
                // Each value is sent through String.valueOf, so a null value becomes the text
                // "null".
                requestBody.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        // createHeaders returns null for an empty map, hence the null check before headers(); with
        // no custom headers only what OkHttp adds is sent.
        Headers headers=null;
        if(headerMap!=null){
            headers=createHeaders(headerMap);
        }
        Request.Builder requestBuilder=new Request.Builder().url(url).post(requestBody.build());
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        Request request = requestBuilder.build();
        // The caller's callback goes straight to OkHttp with no logging wrapper, so it must read
        // or close the response itself.
        getOkHttpClient().newCall(request).enqueue(okCallback);
    }
    /**
     * 文件上传  文件直接作为请求体，params 仅打印日志
     * @param url               请求地址
     * @param headerMap         请求头
     * @param params            表单参数
     * @param file              文件路径
     * @param mediaType         文件格式 type || jpg等等
     * @param okCallback        请求回调
     */
    private void final_uploadFile2(String url, Map<String, String> headerMap, Map<String,Object> params, File file, String mediaType, OKHttpFileUploadCallback okCallback){
        // Returns without calling back when file is null or empty. File.length() is also 0 for a
        // missing file, so nonexistent paths end here too.
        if (file==null||file.length()==0){
            return;
        }
        if (TextUtils.isEmpty(url)){url="";}
        Logger.i(LOG_TAG, "==文件上传地址==" + url);
        Logger.i(LOG_TAG, "==文件上传参数==" + ((params == null) ? "" : String.valueOf(params)));
        if(TextUtils.isEmpty(url)) {
            Logger.i(LOG_TAG, "==文件上传失败，url is empty==");
            return;

        }
        // The whole file is the request body; params are only logged above and never sent.
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), file);
        Request.Builder requestBuilder = new Request.Builder();
        // Unlike createHeaders, no fixed Content-Type is added. Only the caller's entries with
        // non-null values are copied, and the body type comes from mediaType.
        Headers.Builder headersbuilder=new Headers.Builder();
        if (headerMap != null) {
            for (String key:headerMap.keySet()){
                String value=headerMap.get(key);
                if (value!=null){
                    headersbuilder.add(key,value);
                }
            }
        }
        Headers headers=headersbuilder.build();
        requestBuilder.headers(headers).url(url).post(body);
        Logger.i(LOG_TAG, "==请求Header==" + headers.toString());
        Logger.i(LOG_TAG, "==请求地址==" + url);
        Request request = requestBuilder.build();
        getOkHttpClient().newCall(request).enqueue(okCallback);
    }

    /**
     * 文件下载  普通下载
     * @param url           文件地址
     * @param destFileDir   文件本地路径（父目录）
     * @param destFileName  文件名
     * @param okCallback    回调
     */
    private void final_downFile(String url, String destFileDir, String destFileName, OkHttpFileDownCallback okCallback) {
        // Both path parts must be non-empty; otherwise it logs and returns without calling
        // okCallback.
        if (TextUtils.isEmpty(destFileDir)||TextUtils.isEmpty(destFileName)){
            Logger.e(LOG_TAG, "==文件下载==本地文件路径null异常");
            return;
        }
        File dir = new File(destFileDir);
        // Creates missing parent directories. If mkdirs fails, the download is dropped without an
        // onError call.
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs){
                return;
            }
        }
        // The target file is stored on the callback before enqueueing because its onResponse
        // writes to that field. One callback object should therefore serve one download at a time,
        // or both would write to the last file set.
        okCallback.setFile(new File(dir, destFileName));
        Logger.i(LOG_TAG, "==文件下载地址=="+url);
        Logger.i(LOG_TAG, "==文件下载==开始下载");
        // A plain GET with no custom headers. The url is not checked here, so a malformed url
        // makes Request.Builder.url throw IllegalArgumentException on the caller's thread.
        Request request = new Request.Builder().url(url).build();
        getOkHttpClient().newCall(request).enqueue(okCallback);
    }

    /**
     * requestJson and the five-argument requestXml differ only in the body media type chosen
     * through isJson.
     */
    public void requestJson(String tag, String url,  String content,Map<String, String> headerMap, Callback callback) {
        final_post(tag, true, url, content,headerMap, callback);
    }

    public void requestXml(String tag, String url, String content,Map<String, String> headerMap, Callback callback) {
        final_post(tag, false, url, content,headerMap, callback);
    }

    /**
     * This overload sends an empty XML POST through final_get, with neither a headerMap nor the
     * default headers.
     */
    public void requestXml(String tag, String url, Callback callback) {
        final_get(tag, url, callback);
    }

    public void upLoadFile(String url, Map<String, String> headerMap, Map<String,Object> params,List<File> fileList, String mediaType, OKHttpFileUploadCallback okCallback) {
        final_uploadFile(url,headerMap, params, fileList, mediaType, okCallback);
    }

    /**
     * Sends the single file as the raw request body rather than as a multipart form.
     */
    public void upLoadFile2(String url, Map<String, String> headerMap, Map<String,Object> params, File file, String mediaType, OKHttpFileUploadCallback okCallback) {
        final_uploadFile2(url,headerMap, params, file, mediaType, okCallback);
    }

    /**
     * 普通文件下载
     * @param url
     * @param destFileDir
     * @param destFileName
     * @param okCallback
     */
    public void downFile(String url, String destFileDir, String destFileName, OkHttpFileDownCallback okCallback){
        final_downFile( url, destFileDir, destFileName,okCallback);
    }
}
