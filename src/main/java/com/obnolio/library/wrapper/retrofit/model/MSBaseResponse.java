package com.obnolio.library.wrapper.retrofit.model;

/**
 * Empty common supertype that lets HttpCallback accept any MSResponse.
 */
public class MSBaseResponse<T> {
}
