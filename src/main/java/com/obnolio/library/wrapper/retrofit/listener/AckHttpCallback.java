package com.obnolio.library.wrapper.retrofit.listener;

import com.obnolio.library.wrapper.retrofit.model.AckBase;

/**
 * Delivers the parsed AckBase and a message, or the failure.
 */
public interface AckHttpCallback {
    void onSuccess(AckBase result, String msg);

    void onException(Throwable error);
}
