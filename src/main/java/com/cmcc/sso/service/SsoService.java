package com.cmcc.sso.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the sign-in SDK's binder; requests go to the controller the SDK sets.
 */
public class SsoService extends Service {

    static SsoController controller;

    @Override
    public IBinder onBind(Intent intent) {
        return new SsoServiceBinder(this);
    }
}
