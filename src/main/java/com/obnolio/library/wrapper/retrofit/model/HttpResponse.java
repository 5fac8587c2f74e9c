package com.obnolio.library.wrapper.retrofit.model;

/**
 * Defaults make an unpopulated instance look successful, since ret starts at 0.
 */
public class HttpResponse<T> {
    public int ret = 0; //0--成功；其他--失败
    public String msg = ""; //非0时，为错误信息
    public T data;
}
