/*
 * OkHttp interceptor that copies a fixed map of headers onto every outgoing request before passing
 * it down the chain.
 */
package com.huawei.mcs.base.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

public class HeaderInterceptor implements Interceptor {
    private Map<String, String> headers;
     public HeaderInterceptor(Map<String, String> headers){
         this.headers = headers;
     }

    @Override
    public Response intercept(@Nonnull Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder  = chain.request().newBuilder();
        // A null or empty map sends the request on unchanged.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
               // header() replaces any value the request already had under that name instead of
               // adding a second one.
               requestBuilder.header(key, headers.get(key)).build();
            }
        }
        return chain.proceed(requestBuilder.build());
    }
}
