package com.chinamobile.mcloud.sdk.trans.okgo.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Repeats a request that fails with an I/O error or a server error, up to executionCount runs in all. */
public class MyOkHttpRetryInterceptor implements Interceptor {
    private final int executionCount;
    private final long retryInterval;

    MyOkHttpRetryInterceptor(Builder builder) {
        executionCount = builder.executionCount;
        retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        for (int run = 1; ; run++) {
            try {
                Response response = chain.proceed(request);
                if (response.code() < 500 || run >= executionCount) return response;
                response.close();
            } catch (IOException e) {
                failure = e;
                if (run >= executionCount) throw failure;
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw failure != null ? failure : new IOException("retry interrupted");
            }
        }
    }

    public static class Builder {
        private int executionCount = 3;
        private long retryInterval = 1000;

        public Builder executionCount(int count) {
            executionCount = count;
            return this;
        }

        public Builder retryInterval(long interval) {
            retryInterval = interval;
            return this;
        }

        public MyOkHttpRetryInterceptor build() {
            return new MyOkHttpRetryInterceptor(this);
        }
    }
}
