/*
 * Downloads one file as four byte ranges in parallel and saves its place in small cache files next
 * to the target. length_ holds the total size, process_ the summed progress, and thread<i>_ each
 * range's next write position. start() uses the cached length or asks the server for it, presizing
 * the target when it fetches it, and then calls downloadRange for each quarter, which writes into
 * the target at its offset on an OkHttp callback thread. Workers post codes 1 progress, 2
 * finished, 3 paused and 4 cancelled to this Handler on the main looper. For 2, 3 and 4,
 * handleMessage acts only on every fourth message, counted by shouldRetry. pause and cancel only
 * set volatile flags, which workers check between buffer reads.
 */
package com.huawei.mcs.api.patch.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.tep.utils.LogUtil2;
import okhttp3.Callback;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件下载任务的处理。
 */
public class DownloadTask2 extends Handler {
    private DownloadListener2 listener;
    private RequestDispatcher requester;
    private String url;
    private File targetFile;
    /**
     * Filled in by downloadRange. Entries stay null until their range runs, and deleteFiles skips
     * nulls.
     */
    private File[] threadFiles;
    private File processFile;
    private File lengthFile;
    private RandomAccessFile progressWriter;
    private RandomAccessFile lengthWriter;
    /**
     * Bytes done per range, counted from the range's original start and including bytes from
     * earlier sessions. Progress messages sum them.
     */
    private long[] threadDownloaded;
    /**
     * Each range gets 5 retries after request failures. initState sets this only in the
     * constructor, so later starts do not refill it.
     */
    private int[] retryCounts;
    /**
     * Zero means nothing has been reported or saved yet, so a thread's first chunk always passes
     * both throttles.
     */
    private long[] lastProgressTime;
    private long[] lastWriteTime;
    private long totalLength;
    /**
     * Set by start and cleared by pause, resetState and request failures. A second start is
     * refused while it is true.
     */
    private volatile boolean downloading;
    private volatile boolean paused;
    private volatile boolean cancelled;
    /**
     * The finish counter is reset on each start. The cancel and pause counters are never reset,
     * so each counts messages across all start and pause cycles of the task.
     */
    private AtomicInteger cancelRetries;
    private AtomicInteger pauseRetries;
    private AtomicInteger finishRetries;

    /**
     * 使用指定的目标文件、URL与监听器构建一个下载任务。
     */
    DownloadTask2(File targetFile, String url, DownloadListener2 listener) {
        // Binding to the main looper makes handleMessage, and so every listener call, run on the
        // main thread.
        super(Looper.getMainLooper());
        downloading = false;
        cancelRetries = new AtomicInteger(0);
        pauseRetries = new AtomicInteger(0);
        finishRetries = new AtomicInteger(0);
        this.targetFile = targetFile;
        this.url = url;
        this.listener = listener;
        // The value 4 here matches the thread count hard-coded in initState, start and
        // shouldRetry.
        threadDownloaded = new long[4];
        retryCounts = new int[4];
        threadFiles = new File[4];
        lastProgressTime = new long[4];
        lastWriteTime = new long[4];
        requester = RequestDispatcher.getInstance();
        initState();
    }

    /**
     * 根据HTTP的range请求头来下载指定范围的文件。
     */
    private void downloadRange(final long start, final long end, final int threadId) throws IOException {
        long offset = start;
        // For example, target /d/a.bin with threadId 2 uses /d/thread2_a.bin.cache.
        final File threadFile = new File(targetFile.getParent(), "thread" + threadId + "_" + targetFile.getName() + ".cache");
        threadFiles[threadId] = threadFile;
        // Mode "rwd" creates the file, so the exists() check below always passes. An empty file
        // leaves offset at start.
        final RandomAccessFile threadWriter = new RandomAccessFile(threadFile, "rwd");
        if (threadFile.exists()) {
            String readLine = threadWriter.readLine();
            if (!TextUtils.isEmpty(readLine)) {
                // The saved value is an absolute offset in the target, the count written on pause
                // or periodic save.
                offset = Long.parseLong(readLine);
            }
        }
        // A saved position past end marks the range done. A finish message is posted for it.
        if (offset > end) {
            LogUtil2.info("MultiDownloadTask", "have finished:  " + start + " - " + end);
            threadDownloaded[threadId] = end - start;
            closeQuietly(threadWriter);
            resetState();
            sendEmptyMessage(2);
            return;
        }
        final long rangeStart = offset;
        // Asks for an inclusive byte range. A resumed range 0–24999 saved at 5000 requests
        // bytes=5000-24999.
        requester.requestRange(url, offset, end, new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                LogUtil2.info("MultiDownloadTask", "download: " + response.code() + " threadId_" + threadId + "\t isDownloading:" + downloading + "\t" + url);
                LogUtil2.info("MultiDownloadTask", "downloadFileByRange关键信息" + response.request());
                for (String s : response.request().headers().names()) {
                    LogUtil2.info("MultiDownloadTask", "request header name:  " + s);
                    LogUtil2.info("MultiDownloadTask", "request header value:  " + response.request().headers().get(s));
                }
                // Only 206, or 200 for a request covering the whole file, is accepted. Otherwise
                // the state is reset and this thread posts no message.
                if (response.code() != 206 && (response.code() != 200 || rangeStart != 0 || end != totalLength - 1)) {
                    closeQuietly(threadWriter, response.body());
                    resetState();
                    return;
                }
                // 当前线程在目标文件中已写到的位置
                long count = rangeStart;
                int total = 0;
                InputStream stream = response.body().byteStream();
                // Each response opens its own handle, so every thread has a separate file pointer
                // at its own offset.
                RandomAccessFile accessFile = new RandomAccessFile(targetFile, "rw");
                accessFile.seek(rangeStart);
                byte[] buffer = new byte[1024 * 32];
                int len;
                // Reads until the body ends rather than stopping at end, so correct placement
                // depends on the server returning only the requested range.
                while ((len = stream.read(buffer)) > 0) {
                    // Cancel is checked before pause, so it wins when both are set. Only this
                    // range's cache file is deleted here, since cancel() has already deleted the
                    // target.
                    if (cancelled) {
                        LogUtil2.error("MultiDownloadTask", "downloadFileByRange is cancel");
                        closeQuietly(threadWriter, stream, response.body(), accessFile);
                        deleteFiles(threadFile);
                        sendEmptyMessage(4);
                        return;
                    }
                    // Saving count lets the next downloadRange for this thread resume at exactly
                    // the byte after the last write.
                    if (paused) {
                        LogUtil2.error("MultiDownloadTask", "downloadFileByRange is pause");
                        threadWriter.seek(0);
                        threadWriter.write((count + "").getBytes(StandardCharsets.UTF_8));
                        closeQuietly(threadWriter, stream, response.body(), accessFile);
                        sendEmptyMessage(3);
                        return;
                    }
                    LogUtil2.info("MultiDownloadTask", "write " + threadId + " length: " + len);
                    accessFile.write(buffer, 0, len);
                    total += len;

                    // With rangeStart 5000 and 32768 bytes written in this session, count is
                    // 37768. If start is 0, threadDownloaded becomes 37768.
                    count = rangeStart + total;
                    threadDownloaded[threadId] = count - start;
                    long currentTime = System.currentTimeMillis();
                    // Progress is posted at most once per 200 ms per thread. Chunks inside that
                    // window skip both the message and the save below.
                    if (currentTime - lastProgressTime[threadId] < 200
                            && lastProgressTime[threadId] != 0) {
                        continue;
                    }
                    LogUtil2.info("MultiDownloadTask", "MSG_PROGRESS " + threadId);
                    lastProgressTime[threadId] = currentTime;
                    sendEmptyMessage(1);

                    // The position is saved at most every 8 s, so a resume may fetch again the
                    // bytes written since the last save.
                    if (currentTime - lastWriteTime[threadId] < 8000
                            && lastWriteTime[threadId] != 0) {
                        continue;
                    }
                    LogUtil2.info("MultiDownloadTask", "writeTime " + threadId);
                    lastWriteTime[threadId] = currentTime;
                    threadWriter.seek(0);
                    threadWriter.write((count + "").getBytes(StandardCharsets.UTF_8));
                }
                closeQuietly(threadWriter, stream, response.body(), accessFile);
                // Posted when this range's stream ends. The handler acts once all four threads
                // have posted it.
                sendEmptyMessage(2);
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtil2.error("MultiDownloadTask", "downloadFileByRange:Exception " + e.getMessage() + "\n" + url);
                downloading = false;
                // retryRange calls downloadRange again with the original start, which re-reads the
                // thread file, so any saved offset still applies.
                retryRange(start, end, threadId);
            }
        });
    }

    /**
     * 安静的关闭流，不会抛出IO异常。
     */
    private void closeQuietly(Closeable... closeables) {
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

    /**
     * 删除列表中的文件或文件夹。
     */
    private void deleteFiles(File... files) {
        int count = files.length;
        for (int i = 0; i < count; i++) {
            if (files[i] == null) {
                continue;
            }
            files[i].delete();
        }
    }

    /**
     * 计数加一，只有每第4次（全部线程都已上报）时返回false。
     */
    private boolean shouldRetry(AtomicInteger atomicInteger) {
        // For a counter at 0, the calls see 1, 2 and 3 and return true (ignore), then 4 and return
        // false (act).
        if (atomicInteger.incrementAndGet() % 4 == 0) {
            return false;
        }
        return true;
    }

    /**
     * Gives up silently once the count reaches 0. An IOException from downloadRange uses up
     * another retry through recursion.
     */
    private void retryRange(final long rangeStart, final long rangeEnd, final int threadId) {
        LogUtil2.error("MultiDownloadTask", "retry: " + "ThreadId_" + threadId + " repeat: " + retryCounts[threadId]);
        if (retryCounts[threadId] <= 0) {
            return;
        }
        retryCounts[threadId]--;
        try {
            downloadRange(rangeStart, rangeEnd, threadId);
        } catch (IOException e) {
            e.printStackTrace();
            retryRange(rangeStart, rangeEnd, threadId);
        }
    }

    /**
     * 初始化下载状态
     */
    private void initState() {
        // The length_ name matches DownloadManager2's, so a length cached by checkLengthAndStart
        // is read by start().
        processFile = new File(targetFile.getParent(), "process_" + targetFile.getName() + ".cache");
        lengthFile = new File(targetFile.getParent(), "length_" + targetFile.getName() + ".cache");
        int threadNum = 4;
        for (int i = 0; i < threadNum; i++) {
            retryCounts[i] = 5;
            lastProgressTime[i] = 0;
            lastWriteTime[i] = 0;
        }
    }

    /**
     * 重置状态
     */
    private void resetState() {
        paused = false;
        cancelled = false;
        downloading = false;
    }

    /**
     * 开始任务
     */
    public synchronized void start() {
        // Being synchronized, together with the downloading check, stops two overlapping starts
        // from both queuing range requests.
        try {
            LogUtil2.info("MultiDownloadTask", "start: " + downloading + "\t" + url);
            if (downloading) {
                return;
            }

            downloading = true;
            finishRetries.set(0);
            // Closes handles from an earlier run before reopening, so each start holds one pair.
            closeQuietly(progressWriter, lengthWriter);
            progressWriter = new RandomAccessFile(processFile, "rwd");
            lengthWriter = new RandomAccessFile(lengthFile, "rwd");
            String filengthStr = lengthWriter.readLine();
            // The cached value must exceed 1. The failure marker "1" and an unknown length of -1
            // both lead to a fresh length request instead.
            if (!TextUtils.isEmpty(filengthStr) && Long.parseLong(filengthStr) > 1) {
                LogUtil2.info("MultiDownloadTask", "获取过文件长度：" + filengthStr);
                totalLength = Long.parseLong(filengthStr);
                // With 1000 bytes the range is 250: 0–249, 250–499, 500–749, 750–999. With 1003
                // bytes the last thread takes the remainder, 750–1002.
                long range = totalLength / 4;
                for (int threadId = 0; threadId < 4; threadId++) {
                    long rangeStart = threadId * range;
                    long rangeEnd = (threadId + 1) * range - 1;
                    if (threadId == 3) {
                        rangeEnd = totalLength - 1;
                    }
                    // An IOException here skips the remaining ranges and goes to the catch below.
                    downloadRange(rangeStart, rangeEnd, threadId);
                }
            } else {
                requester.request(url, new okhttp3.Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        LogUtil2.info("MultiDownloadTask", "start: " + response.code() + "\t isDownloading:" + downloading + "\t" + url);
                        LogUtil2.info("MultiDownloadTask", "getContentLength关键信息" + response.request());
                        // Any status but 200 ends the start, with no listener call.
                        if (response.code() != 200) {
                            closeQuietly(response.body());
                            resetState();
                            return;
                        }
                        totalLength = response.body().contentLength();
                        closeQuietly(response.body());
                        lengthWriter.seek(0);
                        lengthWriter.write((totalLength + "").getBytes(StandardCharsets.UTF_8));

                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                        RandomAccessFile tempFile = new RandomAccessFile(targetFile, "rw");
                        // Presizing lets each range seek to its own offset and write there
                        // independently.
                        tempFile.setLength(totalLength);
                        closeQuietly(tempFile);

                        long range = totalLength / 4;
                        for (int threadId = 0; threadId < 4; threadId++) {
                            long rangeStart = threadId * range;
                            long rangeEnd = (threadId + 1) * range - 1;
                            if (threadId == 3) {
                                rangeEnd = totalLength - 1;
                            }
                            downloadRange(rangeStart, rangeEnd, threadId);
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        LogUtil2.error("MultiDownloadTask", "getContentLength:Exception " + e.getMessage() + "\n" + url);
                        resetState();
                    }
                });
            }
            paused = false;
            cancelled = false;
        } catch (IOException e) {
            e.printStackTrace();
            resetState();
            LogUtil2.error("MultiDownloadTask", "start:Exception " + e.getMessage());
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 暂停任务
     */
    public void pause() {
        // Running workers save their position and post 3 at their next buffer. Open files stay as
        // they are until then.
        paused = true;
        downloading = false;
    }

    /**
     * 取消任务
     */
    public void cancel() {
        // The target is deleted at once. While downloading, cache cleanup is left to the workers'
        // cancel messages. Otherwise the caches are removed here, but only when a listener exists.
        cancelled = true;
        deleteFiles(targetFile);
        if (downloading || listener == null) {
            return;
        }
        deleteFiles(threadFiles);
        closeQuietly(progressWriter, lengthWriter);
        if (processFile.exists()) {
            processFile.delete();
        }
        if (lengthFile.exists()) {
            lengthFile.delete();
        }
        resetState();
    }

    /**
     * 处理下载过程中的状态信息
     */
    @Override
    public void handleMessage(Message message) {
        // With no listener, no message is handled, including the cleanup after finish.
        if (listener == null) {
            return;
        }
        long progress;
        int count;
        switch (message.what) {
            // 下载完成
            case 2:
                // The finish counter is reset by start, so this acts when the fourth range of the
                // current run reports done. It then removes all cache files and calls onFinish.
                if (shouldRetry(finishRetries)) return;
                resetState();
                deleteFiles(threadFiles);
                closeQuietly(progressWriter, lengthWriter);
                listener.onFinish();
                if (processFile.exists()) {
                    processFile.delete();
                }
                if (lengthFile.exists()) {
                    lengthFile.delete();
                }
                break;
            // 下载进度
            case 1:
                // Sums every range's bytes, reports them against totalLength and stores the sum in
                // the process_ file.
                progress = 0;
                count = threadDownloaded.length;
                for (int i = 0; i < count; i++) {
                    progress += threadDownloaded[i];
                }
                listener.onProgress(progress, totalLength);
                try {
                    progressWriter.seek(0);
                    progressWriter.write((progress + "").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // 已取消
            case 4:
                // Each worker has already deleted its own thread file, so only the length and
                // progress caches are removed here.
                if (shouldRetry(cancelRetries)) return;
                resetState();
                closeQuietly(progressWriter, lengthWriter);
                if (processFile.exists()) {
                    processFile.delete();
                }
                if (lengthFile.exists()) {
                    lengthFile.delete();
                }
                break;
            // 已暂停
            case 3:
                // Thread files keep their saved positions, so the next start resumes each range.
                if (shouldRetry(pauseRetries)) return;
                resetState();
                break;
        }
    }
}
