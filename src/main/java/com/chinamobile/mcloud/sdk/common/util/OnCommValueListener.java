package com.chinamobile.mcloud.sdk.common.util;

/** Receives the value an operation produced (the created catalog, a success flag, ...). */
public interface OnCommValueListener<T> {
    void onResult(T value);
}
