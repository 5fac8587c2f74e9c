package com.obnolio.library.wrapper.retrofit.model;

/**
 * Reading data from an HttpCallback result requires casting to MSResponse.
 */
public class MSResponse<T> extends MSBaseResponse<T> {
    public T data;
}
