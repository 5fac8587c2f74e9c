package com.obnolio.library.wrapper.retrofit.listener;

import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;

/**
 * Takes MSBaseResponse so one callback type serves every MSResponse payload.
 */
public interface HttpCallback<T> {
    void onSuccess(MSBaseResponse<T> result, String msg);

    void onException(Throwable error);
}
