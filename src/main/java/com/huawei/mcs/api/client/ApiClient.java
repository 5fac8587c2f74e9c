/*
 * Builds OkHttp clients from a ClientConfig and keeps two shared clients that are created on first
 * request. getDefaultClient builds from ClientConfig.getDefault() without logging.
 * getSecondaryClient fixes a 10 s connect timeout, 60 s read and write timeouts, and a socket
 * factory from SslHelper, with no headers or interceptors. Both paths end in buildClient, which
 * applies the timeouts in milliseconds, then the optional socket factory, then headers,
 * application interceptors, logging and network interceptors in that order. Both shared clients
 * use double-checked locking on ApiClient.class.
 */
package com.huawei.mcs.api.client;

import com.huawei.mcs.base.interceptor.HeaderInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import com.huawei.tep.utils.LogUtil2;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 创建OkHttpClient的工厂类.
 */
public class ApiClient {
    /**
     * Volatile so that a thread reading a non-null value in the unlocked first check also sees the
     * fully built client.
     */
    private static volatile OkHttpClient secondaryClient;
    private static volatile OkHttpClient defaultClient;

    /**
     * 获取默认OkHttpClient.
     *
     * @return OkHttpClient
     */
    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            synchronized (ApiClient.class) {
                if (defaultClient == null) {
                    defaultClient = createClient(ClientConfig.getDefault(), false);
                }
            }
        }
        return defaultClient;
    }

    public static OkHttpClient createClient(ClientConfig config, boolean enableLogging) {
        // -1 means unset and falls back to the default config's value: readTimeout -1 becomes
        // 10000 ms, while 5000 stays 5000.
        long connectTimout = config.connectTimeout != -1 ? config.connectTimeout : ClientConfig.getDefault().connectTimeout;
        long readTimeout = config.readTimeout != -1 ? config.readTimeout : ClientConfig.getDefault().readTimeout;
        long writeTimeout = config.writeTimeout != -1 ? config.writeTimeout : ClientConfig.getDefault().writeTimeout;

        return buildClient(config.headers, connectTimout, readTimeout, writeTimeout, config.sslSocketFactory, config.interceptors, config.networkInterceptors, enableLogging);
    }

    private static OkHttpClient buildClient(final Map<String, String> headers, long timeOut, long readTimeOut, long writeTimeOut, SSLSocketFactory sslSocketFactory, ArrayList<Interceptor> interceptors, ArrayList<Interceptor> networkInterceptors, boolean enableLogging) {
        OkHttpClient.Builder ba = new OkHttpClient().newBuilder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);

        if (sslSocketFactory != null) {
            // OkHttp takes a trust manager beside the factory, and here it is always the platform
            // one from systemTrustManager.
            ba.sslSocketFactory(sslSocketFactory, systemTrustManager());
        }

        if(headers != null && headers.size() > 0) {
            // Added first, so the fixed headers are set before any caller-supplied interceptor
            // sees the request.
            ba.addInterceptor(new HeaderInterceptor(headers));
        }

        if(interceptors != null && interceptors.size() > 0) {
            for(Interceptor interceptor : interceptors) {
                ba.addInterceptor(interceptor);
            }
        }

        if (enableLogging) {
            // Added after the caller's interceptors, so the logged request includes their changes.
            ba.addInterceptor(createLoggingInterceptor());
        }

        if(networkInterceptors != null && networkInterceptors.size() > 0) {
            for(Interceptor interceptor : networkInterceptors) {
                ba.addNetworkInterceptor(interceptor);
            }
        }
        return ba.build();
    }

    /**
     * 获取第二个OkHttpClient，读写超时为60秒.
     *
     * @return OkHttpClient
     */
    public static OkHttpClient getSecondaryClient() {
        if (secondaryClient == null) {
            synchronized (ApiClient.class) {
                if (secondaryClient == null) {
                    // Null headers and null interceptor lists skip those steps in buildClient. The
                    // socket factory has no certificates or keystore, so it checks servers against
                    // the platform's trust.
                    secondaryClient = buildClient(null, 10000, 60000, 60000, SslHelper.createSocketFactory(null, null, null), null,null, false);
                }
            }
        }
        return secondaryClient;
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Each line goes to the debug log under the ApiClient tag, prefixed by
                // LogConfig.LOG_PREFIX.
                LogUtil2.debug("ApiClient", LogConfig.LOG_PREFIX + message);
            }
        });
        interceptor.setLevel(LogConfig.logLevel);
        return interceptor;
    }


    /** The platform's trust manager, which OkHttp needs beside a socket factory. */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((java.security.KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
