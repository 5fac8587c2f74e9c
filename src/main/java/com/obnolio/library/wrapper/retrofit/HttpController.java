package com.obnolio.library.wrapper.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.model.MSUploadFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client on OkHttp: form and JSON posts (raw JSON, or parsed with Gson into the
 * given class or type), multipart uploads, downloads (whole, or resumed by range into a temporary
 * file) with progress, and cancelling. Every callback runs on the main thread.
 */
public final class HttpController {

    public static final HttpController INSTANCE = new HttpController();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    private final Gson gson = new Gson();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<String, HttpTracker> downloads = new ConcurrentHashMap<>();

    private Context appContext;

    private HttpController() {
    }

    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** Posts the form; the callback gets the raw JSON. */
    public void doPost(String url, Map<String, ?> params, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).post(form(params)).build(), null, callback);
    }

    /** Posts the form; the callback gets the JSON parsed into the given class. */
    public void doPost(String url, Map<String, ?> params, Class<? extends MSBaseResponse> type, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).post(form(params)).build(), type, callback);
    }

    /** Posts the form; the callback gets the JSON parsed into the given AckBase type. */
    public void doPost(String url, Map<String, ?> params, Type type, AckHttpCallback callback) {
        enqueueAck(new Request.Builder().url(url).post(form(params)).build(), type, callback);
    }

    /** Posts the parameters as a JSON object; the callback gets the raw JSON. */
    public void doPostJson(String url, Map<String, ?> params, HttpCallback callback) {
        RequestBody body = RequestBody.create(gson.toJson(params), JSON);
        enqueue(new Request.Builder().url(url).post(body).build(), null, callback);
    }

    public void doUpload(String url, Map<String, ?> params, Map<String, String> headers,
                         List<MSUploadFileInfo> files, AckHttpCallback callback) {
        enqueueAck(uploadRequest(url, params, headers, files), AckBase.class, callback);
    }

    public void doUpload(String url, Map<String, ?> params, Map<String, String> headers,
                         List<MSUploadFileInfo> files, HttpCallback callback) {
        enqueue(uploadRequest(url, params, headers, files), null, callback);
    }

    /** Downloads the whole file to its destination path; the result's data is that path. */
    public HttpTracker downloadFile(String url, HttpCallback callback) {
        return download(url, false, callback);
    }

    /** Resumes the download from the temporary file's length, reporting progress. */
    public HttpTracker downloadFileByRange(String url, HttpProgressCallback callback) {
        return download(url, true, callback);
    }

    public void cancelRequest(HttpTracker tracker) {
        if (tracker != null) {
            tracker.cancel();
            downloads.remove(tracker.url, tracker);
        }
    }

    public boolean checkIsDoing(String url) {
        return url != null && downloads.containsKey(url);
    }

    public String getDownloadDestPath(String url) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        File dir = appContext.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), "download");
        }
        dir.mkdirs();
        return new File(dir, name.isEmpty() ? String.valueOf(url.hashCode()) : name).getAbsolutePath();
    }

    public String getDownloadTempPath(String url) {
        return getDownloadDestPath(url) + ".tmp";
    }

    private RequestBody form(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    private Request uploadRequest(String url, Map<String, ?> params, Map<String, String> headers,
                                  List<MSUploadFileInfo> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        for (MSUploadFileInfo info : files) {
            File file = new File(info.filePath);
            builder.addFormDataPart(info.fieldName, file.getName(),
                    RequestBody.create(file, MediaType.parse("application/octet-stream")));
        }
        Request.Builder request = new Request.Builder().url(url).post(builder.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return request.build();
    }

    private void enqueue(Request request, final Class<? extends MSBaseResponse> type, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String json = body(response);
                    final MSBaseResponse result = type == null ? null : gson.fromJson(json, type);
                    mainHandler.post(() -> callback.onSuccess(result, json));
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    private void enqueueAck(Request request, final Type type, final AckHttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String json = body(response);
                    final AckBase result = gson.fromJson(json, type);
                    mainHandler.post(() -> callback.onSuccess(result, json));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onException(e));
                }
            }
        });
    }

    private String body(Response response) throws IOException, MSHttpException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new MSHttpException(response.code(), response.message());
            }
            return body == null ? "" : body.string();
        }
    }

    private void fail(HttpCallback callback, Throwable e) {
        mainHandler.post(() -> callback.onException(e));
    }

    private HttpTracker download(final String url, final boolean byRange, final HttpCallback callback) {
        final File dest = new File(getDownloadDestPath(url));
        final File temp = new File(getDownloadTempPath(url));
        if (!byRange) {
            temp.delete();
        }
        final long start = temp.length();
        Request.Builder request = new Request.Builder().url(url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Call call = client.newCall(request.build());
        final HttpTracker tracker = new HttpTracker(url, call);
        downloads.put(url, tracker);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloads.remove(url, tracker);
                fail(callback, tracker.isCancelled()
                        ? new MSHttpException(MSHttpException.CODE_CANCELLED, "cancelled")
                        : e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new MSHttpException(MSHttpException.CODE_FAILED, "HTTP " + response.code());
                    }
                    boolean append = response.code() == 206;
                    long done = append ? start : 0;
                    long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            progress(callback, done, total, false);
                        }
                    }
                    if (!temp.renameTo(dest)) {
                        throw new IOException("can't move " + temp + " to " + dest);
                    }
                    progress(callback, done, total, true);
                    final MSResponse<String> result = new MSResponse<>();
                    result.data = dest.getAbsolutePath();
                    downloads.remove(url, tracker);
                    mainHandler.post(() -> callback.onSuccess(result, url));
                } catch (Exception e) {
                    downloads.remove(url, tracker);
                    fail(callback, tracker.isCancelled()
                            ? new MSHttpException(MSHttpException.CODE_CANCELLED, "cancelled")
                            : e);
                }
            }
        });
        return tracker;
    }

    private void progress(final HttpCallback callback, final long done, final long total, final boolean finished) {
        if (callback instanceof HttpProgressCallback) {
            mainHandler.post(() -> ((HttpProgressCallback) callback).progress(done, total, finished));
        }
    }
}
