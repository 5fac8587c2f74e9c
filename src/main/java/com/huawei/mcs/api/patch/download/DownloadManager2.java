/*
 * Keeps a process-wide registry of DownloadTask2 objects keyed by the target file's absolute path,
 * and chooses between single- and multi-threaded download from a file length cached next to the
 * target. checkLengthAndStart reads length_<name>.cache, or if it is empty issues a GET through
 * RequestDispatcher and stores the reported length. It then reports its choice through
 * StrategyCallback, with 209715200 bytes as the threshold. addTask must come before startTasks,
 * pauseTasks, cancelTasks and updateUrl, which act only on keys already registered.
 */
package com.huawei.mcs.api.patch.download;

import android.text.TextUtils;

import com.huawei.tep.utils.LogUtil2;
import okhttp3.Callback;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载工具类。
 */
public class DownloadManager2 {
    private static volatile DownloadManager2 instance;

    /**
     * 单例模式
     */
    public static DownloadManager2 getInstance() {
        // Double-checked locking on a volatile field, so concurrent first callers get one shared
        // instance.
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 保证一个文件对应一个DownloadTask2。
     */
    private Map<String, DownloadTask2> tasks = new HashMap<>();
    /**
     * Holds the cache file from the most recent checkLengthAndStart call. cancelTasks deletes only
     * this file, whichever target it belongs to.
     */
    private File lengthFile;

    /**
     * 安静的关闭流，不会抛出IO异常。
     */
    private void closeQuietly(Closeable... closeables) {
        // Closes the arguments in order. An IOException from one of them skips closing the rest.
        // Nulling the slots affects only the varargs array, not the caller's variables.
        int count = closeables.length;
        try {
            for (int i = 0; i < count; i++) {
                if (closeables[i] != null) {
                    closeables[i].close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < count; i++) {
                closeables[i] = null;
            }
        }
    }

    public void deleteLengthFile(File targetFile) {
        // Uses the same naming as checkLengthAndStart and DownloadTask2: /d/app.apk maps to
        // /d/length_app.apk.cache. The lengthFile field is left unchanged.
        File file = new File(targetFile.getParent(), "length_" + targetFile.getName() + ".cache");
        LogUtil2.info("DownloadManager", "deleteCacheFile");
        if (file.exists())
        {
            LogUtil2.info("DownloadManager", "deleteCacheFile： " + file.getName());
            file.delete();
        }
    }

    /**
     * 更新targetFile对应任务的下载地址
     */
    public void updateUrl(File targetFile, String url) {
        // Does nothing for an unregistered path. The task uses the new URL only for requests it
        // makes after this call.
        if (tasks.containsKey(targetFile.getAbsolutePath())) {
            DownloadTask2 downloadTask = tasks.get(targetFile.getAbsolutePath());
            downloadTask.setUrl(url);
        }
    }

    /**
     * 向队列中添加一个新的下载任务。进度等信息会在listener中返回。
     */
    public void addTask(String url, File targetFile, final DownloadListener2 listener) {
        // A second call for the same path replaces the map entry but does not stop the task
        // already stored there.
        DownloadTask2 downloadTask2 = new DownloadTask2(targetFile, url, listener);
        tasks.put(targetFile.getAbsolutePath(), downloadTask2);
    }

    /**
     * 读取缓存的文件长度或向服务器请求，长度不小于200MB时使用多线程下载。
     */
    public void checkLengthAndStart(String url, File targetFile, StrategyCallback callback) {
        lengthFile = new File(targetFile.getParent(), "length_" + targetFile.getName() + ".cache");
        try {
            // Mode "rwd" creates a missing file. A fresh file has no line, so readLine returns
            // null, and the empty-check below treats that as "no cached length".
            final RandomAccessFile raf = new RandomAccessFile(lengthFile, "rwd");
            String s = raf.readLine();
            if (TextUtils.isEmpty(s)) {
                LogUtil2.info("DownloadManager", "create lengthFile");
                // The request is asynchronous, so raf stays open until a callback closes it.
                // StrategyCallback is then invoked on an OkHttp thread, not on the caller's
                // thread.
                RequestDispatcher.getInstance().request(url, new Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        LogUtil2.info("DownloadManager", "getContentLength关键信息" + response.request());
                        // For any other code single-thread is chosen and nothing is cached.
                        if (response.code() != 200) {
                            closeQuietly(response.body());
                            closeQuietly(raf);
                            callback.useSingleThread();
                            return;
                        }
                        // OkHttp reports -1 when the length is unknown. That value is cached too
                        // and falls below the threshold, so single-thread is chosen.
                        long totalLength = response.body().contentLength();
                        closeQuietly(response.body());
                        try {
                            raf.seek(0);
                            raf.write((totalLength + "").getBytes(StandardCharsets.UTF_8));
                        } finally {
                            closeQuietly(raf);
                        }
                        // 209715200 is 200 × 1024 × 1024, so files of 200 MiB or more go
                        // multi-threaded.
                        if (totalLength >= 209715200L) {
                            callback.useMultiThread();
                        } else {
                            callback.useSingleThread();
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        LogUtil2.error("DownloadManager", "getContentLength:Exception " + e.getMessage());
                        try {
                            raf.seek(0);
                            // Caches "1" after a failure. Later reads here pick single-thread, and
                            // DownloadTask2.start treats any value not above 1 as absent and asks
                            // the server again.
                            raf.write("1".getBytes(StandardCharsets.UTF_8));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            closeQuietly(raf);
                        }
                        callback.useSingleThread();
                    }
                });
            } else {
                LogUtil2.info("DownloadManager", "lengthFile size: " + s);
                closeQuietly(raf);
                if (Long.parseLong(s) >= 209715200L) {
                    callback.useMultiThread();
                } else {
                    callback.useSingleThread();
                }
            }
        } catch (IOException e) {
            // If the cache file cannot be opened or read, single-thread is chosen without any
            // request.
            e.printStackTrace();
            callback.useSingleThread();
        }
    }

    /**
     * 开始全部指定的文件路径对应的任务。
     */
    public void startTasks(String... urls) {
        // The strings are matched against the absolute target paths used as keys by addTask.
        // Unknown ones are ignored.
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).start();
            }
        }
    }

    /**
     * 暂停全部指定的文件路径对应的任务。
     */
    public void pauseTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).pause();
            }
        }
    }

    /**
     * 取消全部指定的文件路径对应的任务。
     */
    public void cancelTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).cancel();
            }
        }
        // Runs even when no given path matched, and removes only the length cache of the last
        // checkLengthAndStart call.
        if (lengthFile != null && lengthFile.exists()) {
            lengthFile.delete();
        }
    }

    /**
     * Returns true as soon as any one of the given paths is registered.
     */
    public boolean hasTask(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                return true;
            }
        }
        return false;
    }
}
