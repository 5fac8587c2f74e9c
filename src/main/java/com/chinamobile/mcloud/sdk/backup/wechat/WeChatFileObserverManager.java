/*
 * Watches directory trees through a singleton that keeps one started file observer per absolute
 * path in a shared map. startWatch resolves the given path, then registers observers for it and,
 * recursively, for each of its subdirectories. stopWatch resolves its argument the same way so
 * that it hits the same map keys. It then stops and removes the observer for that path and for
 * every key beneath it.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatFileObserverManager {
    private static final String TAG = "WeChatFileObserverManager";

    private final static WeChatFileObserverManager INSTANCE = new WeChatFileObserverManager();

    public static WeChatFileObserverManager getInstance() {
        return INSTANCE;
    }

    /**
     * A key here means its observer has been started and not yet stopped; keys are the absolute
     * paths produced during registration.
     */
    private Map<String, FileObserver> map = new HashMap<>();

    /**
     * Hidden entries are skipped together with their whole subtree, since recursion happens only
     * after this check. An already-registered path also ends descent below it, so overlapping
     * startWatch calls add observers only for new directories.
     */
    private void innerStartWatch(File file, Handler handler, Context context) {
        if (FileUtil.isHideFile(file)) {
            LogUtil.d(TAG, "Skip hide file :" + file.getAbsolutePath());
            return;
        }
        String absolutePath = file.getAbsolutePath();
        //不允许监听重复路径
        if (map.get(absolutePath) != null) {
            LogUtil.d(TAG, "Skip duplicated path: " + absolutePath);
            return;
        }
        FileObserver fileObserver = new WeChatFileObserver(absolutePath, handler, context);
        map.put(absolutePath, fileObserver);
        fileObserver.startWatching();
        LogUtil.i(TAG, "Start watch path: " + absolutePath);

        // A plain file gets an observer but no recursion. Only child directories are descended
        // into. An empty or unlistable directory keeps its observer and only logs.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        innerStartWatch(f, handler, context);
                    }
                }
            } else {
                LogUtil.e(TAG, "文件列表为空：" + absolutePath);
            }
        }
    }

    public void startWatch(String path, Handler handler, Context context) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.e(TAG, "Skip not exist path: " + path);
            return;
        }
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtil.e(TAG, "Failed to parse path: " + path);
            return;
        }
        // When no real path is found, the canonical path is used unchanged and the watch still
        // starts.
        String realPath = FileUtil.getRealPath(canonicalPath.toLowerCase());
        if (realPath == null) {
            LogUtil.e(TAG, "Can't get real path of: " + path);
        } else {
            canonicalPath = realPath;
        }
        LogUtil.d(TAG, "Real path of [" + path + "] is [" + canonicalPath + "]");
        file = new File(canonicalPath);

        innerStartWatch(file, handler, context);
    }

    public void stopWatch(String path) {
        if (path == null) {
            LogUtil.e(TAG, "Can't get path: " + path);
            return;
        }
        String canonicalPath;
        try {
            canonicalPath = new File(path).getCanonicalPath();
        } catch (IOException e) {
            LogUtil.e(TAG, "Failed to parse path: " + path);
            return;
        }
        String realPath = FileUtil.getRealPath(canonicalPath.toLowerCase());
        if (realPath == null) {
            LogUtil.e(TAG, "Can't get real path of: " + path);
        } else {
            canonicalPath = realPath;
        }

        FileObserver fileObserver = map.remove(canonicalPath);
        if (fileObserver != null) {
            fileObserver.stopWatching();
            LogUtil.i(TAG, "Stop watch path: " + path);
        } else {
            LogUtil.d(TAG, "Observer not exist for path: " + path);
        }

        List<String> prefixMatchPathList = new ArrayList<>();
        // The trailing separator limits matches to true descendants: stopping /a/b removes /a/b/c
        // but leaves /a/bc.
        String dirPrefix = canonicalPath.endsWith(File.separator) ? canonicalPath : canonicalPath + File.separator;
        for (Map.Entry<String, FileObserver> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(dirPrefix)) {
                prefixMatchPathList.add(key);
            }
        }
        // Keys are collected first and removed in a second loop, because removing from a HashMap
        // while iterating its entry set throws ConcurrentModificationException.
        for (String prefixMatchPath : prefixMatchPathList) {
            FileObserver o = map.remove(prefixMatchPath);
            if (o != null) {
                o.stopWatching();
            }
        }
    }

}
