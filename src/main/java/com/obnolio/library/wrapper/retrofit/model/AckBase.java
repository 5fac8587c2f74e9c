package com.obnolio.library.wrapper.retrofit.model;

/**
 * Public fields with no defaults: errCode 0 and errMsg null until set.
 */
public class AckBase<T> {
    public int errCode;
    public String errMsg;
    public T data;
}
