package com.obnolio.xiaoxuntong.service;

import com.obnolio.xiaoxuntong.service.callback.ServiceCallback;

/**
 * Holds the screen callback of the message service's answers (null: none).
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    private ServiceCallback callback;

    public static ServiceManager getInstance() {
        return instance;
    }

    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }
}
