package com.huawei.mcs.api.patch;

import android.os.Environment;

/**
 * 下载相关配置。
 */
public final class DownloadConfig {
    // connect timeout default 60s
    static int connectTimeout = 60 * 1000;
    // read timeout default 60s
    static int readTimeout = 60 * 1000;
    // write timeout default 60s
    static int writeTimeout = 60 * 1000;

    // 并发下载线程池大小
    private static int threadPoolSize = 1;
    // 并发下载队列数
    private static int queueSize = 1;

    // 临时文件目录
    private static String tempDirectory = Environment.getExternalStorageDirectory().getPath() +"/tep/temp";

    // 最大并发任务数
    private static int maxConcurrentTasks = 5;

    // 分段大小 默认10K
    private static int chunkSize = 10 * 1024;

    // 失败重试次数，默认4
    private static int maxRetryCount = 4;


    // 进度刷新间隔
    private static int progressInterval = 1*1000;

    /**
     * 设置读取超时
     * 
     * @param timeout 读取响应超时时间，单位为ms，最小2s
     */
    public static void setReadTimeout(int timeout) {
        // Values below 2000 ms are raised to 2000, so 500 becomes 2000.
        readTimeout = Math.max(timeout, 2000);
    }

    /**
     * 设置连接超时
     * 
     * @param timeout 设置请发请求超时时间，单位为ms，最小2s
     */
    public static void setConnectTimeout(int timeout) {
        // The same 2000 ms floor applies as for the read timeout.
        connectTimeout = Math.max(timeout, 2000);
    }

    /**
     * 判断是否达到重试次数
     * @param retryCount 当前重试次数
     * @return true - 达到重试次数 false - 未达到重试次数
     */
    public static boolean isMaxRetryReached(int retryCount) {
        // With maxRetryCount 4, counts 0 to 3 return false and 4 or more return true.
        return retryCount >= DownloadConfig.maxRetryCount ;
    }


    public static void setHeartbeatInterval(int interval) { }
    public static void setMaxSpeed(int maxSpeed) {  }
    public static void setMaxThreads(int maxThreads) { }
    public static void setRetryDelay(int interval) { }
}
