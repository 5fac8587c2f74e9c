/*
 * Keeps one process-wide map from file path to MD5 string, so transfers can look up a file's
 * digest instead of hashing it again. get, put and remove ignore empty paths, and put also drops
 * empty digests. prefetch fills the map on a background task. It walks the given path array from
 * startIndex, hashes each non-empty path that has no cached digest yet, and stops early once
 * cancel has set the shared flag.
 */
package com.huawei.mcs.cloud.trans.helper;

import com.huawei.mcs.common.FileMd5;
import com.huawei.mcs.common.thread.TaskExecutor;
import com.huawei.tep.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransCache {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TransCache instance = null;
    private Map<String, String> cache = new ConcurrentHashMap<>();
    // prefetch skips the paths before this index
    private static int startIndex = 5;
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    private TransCache() {
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }
    }

    public static TransCache getInstance() {
        if (null == instance) {
            synchronized (TransCache.class) {
                if (null == instance) {
                    instance = new TransCache();
                }
            }
        }
        return instance;
    }

    public String get(String path) {
        if (!StringUtils.isEmpty(path) && cache.containsKey(path)) {
            return cache.get(path);
        }
        return null;
    }

    public void put(String path, String md5) {
        if (!StringUtils.isEmpty(path) && !StringUtils.isEmpty(md5))
            cache.put(path, md5);
    }

    public void prefetch(final String[] paths) {
        // With startIndex 5, an array of 6 paths hashes only paths[5], and arrays of 5 or fewer
        // paths start no task at all.
        if (paths != null && paths.length > startIndex) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = startIndex; i < paths.length && !cancelled.get(); i++) {
                        String path = paths[i];
                        // Two prefetch runs over the same path can both miss here and hash the
                        // file twice; the later put simply overwrites the earlier one.
                        if (!StringUtils.isEmpty(path) && StringUtils.isEmpty(get(path))) {
                            // If md5File yields an empty digest, put discards it, so the path
                            // stays uncached and a later prefetch tries it again.
                            String md5 = FileMd5.md5File(path, null);
                            put(path, md5);
                        }
                    }
                }
            });
        }
    }

    public void cancel() {
        cancelled.set(true);
    }

    public void remove(String path) {
        if (!StringUtils.isEmpty(path)) {
            cache.remove(path);
        }
    }
}
