/*
 * Runs upload, download and other HTTP tasks asynchronously on OkHttp and reports on them through
 * TaskCallback. submit numbers each task, resolves its URL against baseUrl, builds the request by
 * task type, calls onStart, records the call under its id and enqueues it. When a type 2 task
 * answers 200 or 206, handleDownloadResponse writes the body into the local file at the resume
 * offset before calling onResponseCode and onResult; other responses go to the callback directly.
 * cancel(id) looks calls up in the shared map, and cancelAll cancels through both shared clients'
 * dispatchers. setCurrentTask sets the request that is marked paused when a download write fails.
 */
package com.huawei.mcs.api.patch;

import com.huawei.mcs.api.client.ApiClient;
import com.huawei.mcs.api.patch.request.DownloadRequest;
import com.huawei.mcs.api.patch.request.UploadRequest;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.FileTypeUtil;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.base.request.ProgressRequestBody;
import com.huawei.mcs.base.request.UploadProgressRequestBody;
import com.huawei.mcs.cloud.trans.download2.DownloadSource;
import com.huawei.mcs.cloud.trans.upload2.UploadInput;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

public class HttpTaskClient {

    /**
     * Maps task ids to their calls; a ConcurrentHashMap, since cancel can run on OkHttp's callback
     * threads while submit runs on another.
     */
    private Map<Integer, Call> calls = new ConcurrentHashMap<>();
    /**
     * Static, so ids are unique across every instance; the first id is 1.
     */
    private static AtomicInteger taskIdCounter = new AtomicInteger(1);
    private String baseUrl;
    private McsRequest item;
    /**
     * Running total of bytes written by handleDownloadResponse across all downloads of this
     * instance; nothing in this class resets it.
     */
    private long downloadBytes = 0;

    public HttpTaskClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 解析url
     *
     * @param request HttpRequest
     * @return 返回当前对象
     */
    @Nonnull
    private HttpRequest resolveUrl(HttpRequest request) {
        String url;
        String base = baseUrl;
        url = request.getUrl();
        String afterScheme;
        if (request.getUrl().toLowerCase(Locale.US).startsWith("http://")) {
            String httpTag = "http://";
            afterScheme = url.substring(httpTag.length());

            // replaceAll makes one pass over non-overlapping pairs, so "h//a//b" becomes "h/a/b"
            // but "h///a" becomes "h//a".
            afterScheme = afterScheme.replaceAll("//", "/");
            url = httpTag + afterScheme;
        } else if (url.startsWith("https://")) {
            String httpTag = "https://";
            afterScheme = url.substring(httpTag.length());

            afterScheme = afterScheme.replaceAll("//", "/");
            url = httpTag + afterScheme;
        } else {
            base = base == null ? "" : base;
            url = url == null ? "" : url;
            if (base.endsWith("/")) {
                base = baseUrl.substring(0, baseUrl.length() - 1);
            }
            if (url.startsWith("/"))
                url = url.substring(1);
            url = base + "/" + url;
        }
        request.buildUrl(url);

        return request;
    }

    private void configureRangeHeaders(final DownloadRequest request) {
        StringBuilder range = new StringBuilder();
        // An open-ended range from the local offset asks for the rest of the file: offset 10240
        // gives "bytes=10240-", and offset 0 asks for the whole file.
        range.append(request.getDownloadSource().getLocalFileOffset()).append("-");

        LogUtil2.info("HttpClient", "当前下载的range：" + range.toString());

        request.addHeader("Range", "bytes=" + range.toString());

        //判断是否需要添加其他请求头
        int netStatus = com.huawei.mcs.cloud.trans.util.NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
        // A status of 0 adds no x-NetType header.
        if (netStatus != 0) { //网络类型
            request.addHeader("x-NetType", String.valueOf(netStatus));
        }

        String mmsource = McsConfig.getString("mcs_application_release");

        if (StringUtils.isEmpty(mmsource)) mmsource = "000"; //这个如果为空则默认为000
        request.addHeader("x-MM-Source", mmsource);
        // Gzip is requested only for file types FileTypeUtil calls compressible, and only while
        // hiCloud_GZip_Download is not turned off; the flag defaults to true.
        if (FileTypeUtil.isCompressible(request.getDownloadSource().getLocalFilePath()) && McsConfig.getBooleanOr("hiCloud_GZip_Download", true)) {
            request.setGzipEnabled(true);
        } else {
            request.setGzipEnabled(false);
        }
        // Integer.valueOf throws on a missing or non-numeric value; this runs outside submit's try
        // block, so the exception reaches submit's caller.
        request.setSocketBufferSize(Integer.valueOf(McsConfig.getString("Mcs_Request_SocketBuffer")));
    }

    private void handleDownloadResponse(final Call call, Response response, TaskCallback callback) {
        // A null response returns without any callback.
        if (response == null) {
            return;
        }
        LogUtil2.info("HttpClient", "关键信息" + response.request());
        final DownloadRequest request = (DownloadRequest) call.request().tag();
        final DownloadSource source = request.getDownloadSource();
        LogUtil2.info("HttpClient", "url: " + request.url + ", file path: " + source.getLocalFilePath());
        // The parent directory is the path up to the last separator, so "/sdcard/tep/a.zip" gives
        // "/sdcard/tep", and mkdir creates only that last level. A path with no separator makes
        // substring throw, which onResponse turns into onError.
        File pathFile = new File(source.getLocalFilePath().substring(0, source.getLocalFilePath().lastIndexOf(File.separator)));
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }
        File file = new File(source.getLocalFilePath());
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            is = response.body().byteStream();
            // "rw" opens the file without truncating it, and the seek places new bytes right after
            // the cached prefix, so a resumed download continues the existing file.
            raf = new RandomAccessFile(file, "rw");
            if (source.getLocalFileOffset() > 0) {
                LogUtil2.error("HttpClient", "文件已经缓存了" + source.getLocalFileOffset() + "字节，将偏移相应字节");
                raf.seek(source.getLocalFileOffset());
            }
            byte[] buffer = new byte[1024];
            int len;
            LogUtil2.debug("HttpClient", "开始写入文件");
            // This body is the one that submit's network interceptor wrapped in
            // ProgressRequestBody.
            while ((len = is.read(buffer)) != -1) {
                downloadBytes += len;
                raf.write(buffer, 0, len);
            }
            LogUtil2.debug("HttpClient", "文件写入成功");
            callback.onResponseCode(request, response);
            // The body now lies in the file, so the callback gets it as read: empty.
            callback.onResult(request, response.newBuilder().body(ResponseBody.create(new byte[0], null)).build());

            // Closed only after both callbacks return; on failure the finally block still closes
            // the stream and the file.
            response.body().close();
        } catch (Exception e) {
            LogUtil2.error("HttpClient", "IO流关闭，Exception：" + e.toString());
            // Any failure while writing or in the callbacks marks the current task paused, if one
            // was set, and reports onError.
            if (this.item != null) this.item.status = McsStatus.paused;
            callback.onError(request, e);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void configureUploadHeaders(Request.Builder ra, UploadInput input) {
        //判断是否需要添加其他请求头
        int netStatus = com.huawei.mcs.cloud.trans.util.NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
        String mmsource = McsConfig.getString("mcs_application_release");
        if (StringUtils.isEmpty(mmsource)) mmsource = "000"; //这个如果为空则默认为000
        // header() replaces any earlier value of the same name. Range comes from the upload input
        // as given, and x-MM-Source falls back to "000" as for downloads.
        ra.header("Content-Type", input.getContentType())
                .header("Range", "bytes=" + input.getRange())
                .header("x-MM-Source", mmsource)
                .header("x-UserAgent", McsConfig.getString("hiCloud_X_UserAgent"))
                .header("UploadtaskID", input.getUploadTaskID())
                .header("contentSize", input.getContentSize())
                .header("rangeType", "0")
                .header("Connection", "keep-alive")
                .header("x-huawei-channelSrc", McsConfig.getString("AppChannel"))
                .header("Transfer-Encoding", "chunked");

        if (netStatus != 0) {
            ra.header("x-NetType", String.valueOf(netStatus));
        }
    }

    private OkHttpClient selectClient(int type) {
        // Type 0 gets the default client with 10 s timeouts; any other type, uploads (1) and
        // downloads (2) included, gets the secondary client with 60 s read and write timeouts.
        return type != 0 ? ApiClient.getSecondaryClient() : ApiClient.getDefaultClient();
    }

    public int submit(Task2 task, TaskCallback callback) {
        int id = taskIdCounter.getAndIncrement();
        // 0 is the failure result of submit, so an id of 0, reached only after the counter wraps
        // past Integer.MAX_VALUE, is skipped.
        if (id == 0) id = taskIdCounter.getAndIncrement();
        HttpRequest httpRequest = null;
        try {
            // A task that is not an HttpRequest fails this cast; the catch then calls onError with
            // a null request and submit returns 0.
            httpRequest = resolveUrl((HttpRequest) task);
            httpRequest.setPriority(id);
            httpRequest.setTag(id);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(httpRequest, e);
            }
            return 0;
        }
        Request actualRequest;
        OkHttpClient client;
        Call call;
        int type = task.getType();

        if (type == 1) {
            UploadInput uploadInput = ((UploadRequest) httpRequest).getUploadInput();
            LogUtil2.info("HttpClient", "当前文件的偏移量，mTransSize=" + uploadInput.getContentLength());
            // The body carries the upload input and the callback, and the upload is sent as a POST
            // tagged with the HttpRequest.
            UploadProgressRequestBody requestBody = new UploadProgressRequestBody(httpRequest, uploadInput, callback);
            httpRequest.setRequestBody(requestBody);

            Request.Builder ra = new Request.Builder().url(httpRequest.getUrl()).post(requestBody).tag(httpRequest);// 不传递Body，也就是GET，传递body，POST等等
            //添加请求头
            configureUploadHeaders(ra, uploadInput);

            actualRequest = ra.build();

            client = selectClient(type);
            call = client.newCall(actualRequest);
        } else if (type == 2) {
            final DownloadRequest downloadRequest = (DownloadRequest) httpRequest;
            configureRangeHeaders(downloadRequest);

            actualRequest = downloadRequest.build();

            // newBuilder derives a client that shares the shared client's dispatcher and
            // connection pool, so cancelAll also reaches downloads. The added network interceptor
            // wraps each response body for progress reporting.
            client = selectClient(type).newBuilder().addNetworkInterceptor(new Interceptor(){
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    final Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressRequestBody(downloadRequest, originalResponse.body(), callback)).build();
                }
            }).build();

            call = client.newCall(actualRequest);
        } else {
            actualRequest = httpRequest.build();
            client = selectClient(type);
            call = client.newCall(actualRequest);
        }

        if (callback != null) {
            // onStart runs before enqueue, so it precedes every response or failure callback for
            // this task.
            callback.onStart(httpRequest);
        }

        /**
         * 由okhttp自己处理异步操作
         */
        final HttpRequest finalHttpRequest = httpRequest;
        // The call is stored before it is enqueued, so that cancel(id) finds it from its first
        // callback on (an upload's first progress report). Entries are not removed when a call
        // finishes.
        calls.put(id, call);
        call.enqueue(new Callback() {
            /* 异步回调 */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil2.info("HttpClient", "响应的结果，response=" + response.toString());
                // With no callback the response is only logged and then closed.
                if (callback != null) {
                    try {
                        // Only a request that is an HttpRequest of type 2, with response.code() equal
                        // to 200 or 206, is written to a file. Every other response goes straight
                        // to onResponseCode and onResult.
                        if (call.request().tag() instanceof HttpRequest && ((HttpRequest) call.request().tag()).getType() == 2 && (response.code() == 200 || response.code() == 206)) {
                            handleDownloadResponse(call, response, callback);
                        } else {
                            callback.onResponseCode(finalHttpRequest, response);
                            callback.onResult(finalHttpRequest, response);
                        }

                    } catch (Throwable e) {
                        callback.onError(finalHttpRequest, e);
                        LogUtil2.error("HttpClient", "异常 onResponse callback.onError:" + e.toString());
                    }
                } else {
                    LogUtil2.error("HttpClient", "onResponse: iHttpCallback为空");
                    response.close();
                }
            }

            /**
             * 请求失败回调
             */
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil2.error("HttpClient", "onFailure：e：" + e.toString());
                // A call canceled by cancel or cancelAll reports no error to the callback.
                if (call.isCanceled()) return; // 手动取消，不走该回调
                if (callback != null) {
                    callback.onError(finalHttpRequest, e);
                }
            }
        });

        return id;
    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        // Cancels queued and running calls of both clients and of the download clients derived
        // from them; entries in the calls map stay.
        ApiClient.getSecondaryClient().dispatcher().cancelAll(); //okHttp的内置方法，取消所有的okHttp请求
        ApiClient.getDefaultClient().dispatcher().cancelAll();

    }

    /**
     * 取消各种任务
     *
     * @param id 任务ID
     */
    public void cancel(int id) {
        try {
            Integer key = id;
            // An unknown or already canceled id does nothing.
            if (calls.containsKey(key)) {
                LogUtil2.debug("HttpClient", "找到了对应的请求，取消");
                Call call = calls.get(key);
                call.cancel(); //取消对应的请求
                calls.remove(key);
            }
        } catch (Exception e) {
            LogUtil2.error("HttpClient", "取消任务时异常了");
            LogUtil2.error("HttpClient", e.toString());
        }
    }

    /**
     * Held so that handleDownloadResponse can mark this request paused when writing fails; null
     * skips that step.
     */
    public void setCurrentTask(McsRequest item) {
        this.item = item;
    }

    /**
     * 返回基础url
     * @return url
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setSocketBufferSize(int socketBufferSize) {
    }
}
