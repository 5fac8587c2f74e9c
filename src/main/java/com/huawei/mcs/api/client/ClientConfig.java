/*
 * Holds the settings for building an OkHttpClient as public fields, with setters that return the
 * same instance for chaining. Timeouts and retry values start at -1 to mean unset, and
 * ApiClient.createClient replaces unset timeouts with those of the shared default from getDefault.
 * Of these fields, ApiClient reads the headers, the timeouts, the socket factory and both
 * interceptor lists.
 */
package com.huawei.mcs.api.client;

import okhttp3.Interceptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * 在创建OkHttpClient之前，可以使用此类对OkHttpClient进行配置.
 */
public class ClientConfig extends ConfigBase<ClientConfig> {

    private static ClientConfig defaultConfig;
    private static Integer sharedValue;

    /**
     * A LinkedHashMap, so headers keep the order in which they were put.
     */
    public Map<String, String> headers = new LinkedHashMap<>();
    public String baseUrl;
    public SSLSocketFactory sslSocketFactory;
    /**
     * Milliseconds, as buildClient applies them; -1 stays the unset marker until createClient
     * resolves it.
     */
    public long connectTimeout = -1;
    public long readTimeout = -1;
    public long writeTimeout = -1;
    public int retryCount = -1;
    public long retryInterval = -1;

    /**
     * Application interceptors, which buildClient adds after the header interceptor and before
     * logging.
     */
    public ArrayList<Interceptor> interceptors = new ArrayList<>();
    public ArrayList<Interceptor> networkInterceptors = new ArrayList<>();

    /**
     * Builds the shared default once: 10000 ms for each timeout, 3 retries 3000 ms apart, and a
     * socket factory with no custom certificates and no client keystore. The method is
     * synchronized, so callers are serialized before the inner check.
     */
    public static synchronized ClientConfig getDefault() {
        if (defaultConfig == null) {
            synchronized (ClientConfig.class) {
                if (defaultConfig == null) {
                    defaultConfig =
                            new ClientConfig().setBaseUrl("https://www.google.com/").setConnectTimeout(10 * 1000).setReadTimeout(10 * 1000).setWriteTimeout(10 * 1000).setRetryCount(3).setRetryInterval(3 * 1000).setSslSocketFactory(SslHelper.createSocketFactory(null, null, null));
                }
            }
        }

        return defaultConfig;
    }

    /**
     * 配置共用标识
     *
     * @param value 共用标识
     */
    public static void setSharedValue(Integer value) {
        sharedValue = value;
    }

    /**
     * 配置重试次数
     *
     * @param count 重试次数
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * 配置连接超时时间
     *
     * @param time 超时时间
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setConnectTimeout(long time) {
        this.connectTimeout = time;
        return this;
    }

    /**
     * 配置服务器地址
     *
     * @param url 服务器地址
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setBaseUrl(String url) {
        this.baseUrl = url;
        return this;
    }

    /**
     * 外部配置OkHttpClient的ssl
     *
     * @see SslHelper
     *
     * @param s ssl
     * @return 配置实例对象
     */
    public ClientConfig setSslSocketFactory(SSLSocketFactory s) {
        this.sslSocketFactory = s;
        return this;
    }

    /**
     * 配置读取超时时间
     *
     * @param timeout 超时时间
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setReadTimeout(long timeout) {
        this.readTimeout = timeout;
        return this;
    }

    /**
     * 配置写入超时时间
     *
     * @param timeout 超时时间
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setWriteTimeout(long timeout) {
        this.writeTimeout = timeout;
        return this;
    }

    /**
     * 重试间隔
     *
     * @param duration 重试间隔
     * @return 返回当前对象，用于链式调用
     */
    public ClientConfig setRetryInterval(long duration) {
        this.retryInterval = duration;
        return this;
    }
}
