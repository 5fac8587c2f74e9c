/*
 * Holds the prefix and level that ApiClient's logging interceptor applies to every line.
 */
package com.huawei.mcs.api.client;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 日志相关配置
 */
public class LogConfig {
    /**
     * 日志打印前缀
     */
    static String LOG_PREFIX = "OkHttpLog Back = ";
    static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
}
