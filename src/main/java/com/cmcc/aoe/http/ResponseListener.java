package com.cmcc.aoe.http;

/** Answer of an AsyncHttpRequest. */
public interface ResponseListener {

    void onSuccess(Object response);

    void onError(int code, String message);
}
