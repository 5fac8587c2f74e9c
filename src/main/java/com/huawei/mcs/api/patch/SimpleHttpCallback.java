package com.huawei.mcs.api.patch;

import com.huawei.mcs.api.patch.exception.UnsupportedHttpCodeException;
import com.huawei.tep.utils.LogUtil2;
import com.okhttp3.z;

/**
 * Base callback whose hooks do nothing except the status check and error logging. Subclasses
 * override only what they need.
 */
public class SimpleHttpCallback implements TaskCallback {
    private static final String TAG = "SimpleHttpCallback";

    @Override
    public void onResult(Task task, z response) {

    }

    @Override
    public void onStart(Task task) {

    }

    public void onFinish(Task task) {

    }

    @Override
    public void onProcess(Task task, long current, long total) {

    }

    public void onPause(Task task) {

    }

    public void onCancel(Task task) {

    }

    @Override
    public void onResponseCode(Task task, z response) throws UnsupportedHttpCodeException {
        final int code = response.b();

        // Any code outside 200..299, such as 304 or 404, throws with that code attached.
        if (code < 200 || code >= 300) {
            throw new UnsupportedHttpCodeException(code);
        }
    }

    @Override
    public void onError(Task task, Throwable error) {
        LogUtil2.logException(TAG, error);
    }
}
