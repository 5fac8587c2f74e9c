package com.chinamobile.mcloud.sdk.backup.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Empty SMS send service; binding is not supported.
 */
public class HeadlessSmsSendService extends Service {

    /**
     * Returning null refuses every bind to this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
