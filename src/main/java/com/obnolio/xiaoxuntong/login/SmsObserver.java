package com.obnolio.xiaoxuntong.login;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS store for SmsService: each change is passed on to its handler as message 1,
 * which reads the newest message and takes the verification code out of it.
 */
public class SmsObserver extends ContentObserver {

    private final Handler handler;

    public SmsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(1);
    }
}
