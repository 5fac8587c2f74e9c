package com.chinamobile.icloud.im.sync.util;

import android.util.Log;

/** Stands in for the contacts-sync SDK's LogUtils (not served): its debug log. */
public class LogUtils {
    public void i(String msg) {
        Log.i("ContactSync", msg);
    }
}
