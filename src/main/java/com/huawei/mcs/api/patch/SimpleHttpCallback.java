/*
 * A TaskCallback whose hooks all do nothing, except two: onResponseCode throws
 * UnsupportedHttpCodeException for any status outside 200–299, and onError logs the throwable.
 * Subclasses override only the hooks they need.
 */
package com.huawei.mcs.api.patch;

import com.huawei.mcs.api.patch.exception.UnsupportedHttpCodeException;
import com.huawei.tep.utils.LogUtil2;
import okhttp3.Response;

public class SimpleHttpCallback implements TaskCallback {
    private static final String TAG = "SimpleHttpCallback";

    @Override
    public void onResult(Task2 task, Response response) {

    }

    @Override
    public void onStart(Task2 task) {

    }

    public void onFinish(Task2 task) {

    }

    @Override
    public void onProcess(Task2 task, long current, long total) {

    }

    public void onPause(Task2 task) {

    }

    public void onCancel(Task2 task) {

    }

    @Override
    public void onResponseCode(Task2 task, Response response) throws UnsupportedHttpCodeException {
        final int code = response.code();

        // For example, 204 passes, while 199 and 304 throw.
        if (code < 200 || code >= 300) {
            throw new UnsupportedHttpCodeException(code);
        }
    }

    @Override
    public void onError(Task2 task, Throwable error) {
        LogUtil2.logException(TAG, error);
    }
}
