package com.cmcc.sso.service;

import android.os.Bundle;

/**
 * Contract for a request handler with init, readiness, release and process steps.
 */
public interface SsoController {

    void init();

    boolean isReady();

    void release();

    void process(Bundle bundle, IpcCallback callback);

}
