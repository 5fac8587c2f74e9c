/*
 * Turns the events of one patch HTTP task (Task2) into the state of a single McsOperation. onStart
 * marks the operation running. onResponseCode accepts only HTTP 200, 206 and 302 and records the
 * code. onResult parses the XML body into mcsCode and mcsDesc and reports success or error,
 * onError maps a throwable to an McsError, and onProcess forwards byte progress. Every report goes
 * through operation.mcsCallback with mInvoker, so the result and status fields are written before
 * that call.
 */
package com.huawei.mcs.cloud.trans.helper.callback;

import com.huawei.mcs.api.patch.DownloadConfig;
import com.huawei.mcs.api.patch.SimpleHttpCallback;
import com.huawei.mcs.api.patch.Task2;
import com.huawei.mcs.api.patch.exception.PatchException;
import com.huawei.mcs.api.patch.exception.UnsupportedHttpCodeException;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.common.XmlResponseParser;
import com.huawei.tep.utils.LogUtil2;
import okhttp3.Response;

public class TransTepCallback extends SimpleHttpCallback {

    /**
     * The operation whose status and result fields every callback here writes before notifying its
     * invoker.
     */
    private McsOperation operation;

    public TransTepCallback(McsOperation operation) {
        this.operation = operation;
    }

    /**
     * Matches on the exact class name, not instanceof, so the listed classes need not be on the
     * classpath; a subclass not named here falls through to the later branches of onError.
     */
    private boolean isSocketError(Throwable throwable) {
        String name = throwable.getClass().getName();
        LogUtil2.debug("TransTepCallback", "isSocketError name:" + name);
        if ("java.net.ConnectException".equals(name) || "java.net.SocketException".equals(name)
                || "java.net.SocketTimeoutException".equals(name)
                || "org.apache.http.conn.ConnectTimeoutException".equals(name)
                || "org.apache.http.conn.ConnectionPoolTimeoutException".equals(name)
                || "org.apache.http.conn.HttpHostConnectException".equals(name)
                || "org.apache.http.ConnectionClosedException".equals(name)
                || "ch.boye.httpclientandroidlib.conn.HttpHostConnectException".equals(name)
                || "ch.boye.httpclientandroidlib.conn.ConnectionPoolTimeoutException".equals(name)
                || "ch.boye.httpclientandroidlib.conn.ConnectTimeoutException".equals(name)
                || "ch.boye.httpclientandroidlib.ConnectionClosedException".equals(name)
                || "java.io.EOFException".equals(name)
                || "java.io.IOException".equals(name)
                || "java.net.UnknownHostException".equals(name))
            return true;
        else
            return false;
    }

    /**
     * onError checks this before isSocketError, so a missing HTTP response is reported as
     * NoResponse rather than SocketError.
     */
    private boolean isNoHttpResponseError(Throwable throwable) {
        String name = throwable.getClass().getName();
        LogUtil2.debug("TransTepCallback", "isHttpNoResponseError name:" + name);
        if ("ch.boye.httpclientandroidlib.NoHttpResponseException".equals(name)
                || "org.apache.http.NoHttpResponseException".equals(name))
            return true;
        else
            return false;
    }

    @Override
    public void onStart(Task2 task) {
        LogUtil2.info("TransTepCallback", "onStart");
        super.onStart(task);
        operation.status = McsStatus.running;
    }

    @Override
    public void onResponseCode(Task2 task, Response response) throws UnsupportedHttpCodeException {
        int code = response.code();
        // Any other code, for example 404, throws here; onError records the code carried by an
        // UnsupportedHttpCodeException as httpCode and sets HttpError.
        if (code != 200 && code != 206 && code != 302)
            throw new UnsupportedHttpCodeException(response.code());
        operation.result.httpCode = String.valueOf(response.code());
    }

    @Override
    public void onPause(Task2 task) {
        LogUtil2.info("TransTepCallback", "onPause");
    }

    @Override
    public void onCancel(Task2 task) {
        LogUtil2.debug("TransTepCallback", "onCancel");
        super.onCancel(task);
    }

    @Override
    public void onResult(Task2 task, Response response) {
        byte[] result = null;
        try {
            // If reading the body fails, the failure is reported through onError.
            result = response.body().bytes();
        } catch (Throwable e) {
            e.printStackTrace();
            // A failed body read goes through the same mapping as transport failures; for example,
            // a plain java.io.IOException becomes SocketError because isSocketError lists that
            // class name.
            onError(task, e);
            return;
        }
        // With no body, success is reported only for the three accepted codes; any other code
        // returns without any callback.
        if (result == null) {
            LogUtil2.debug("TransTepCallback", "onResult(), response.getBytes() = null");
            if (response.code() == 200 || response.code() == 206 || response.code() == 302) {
                operation.status = McsStatus.succeed;
                operation.mcsCallback(operation.mInvoker, null, McsEvent.success, null);
            }
            return;
        }
        // The body is decoded with the platform default charset, both for this log line and for
        // parsing.
        LogUtil2.debug("TransTepCallback", "onResult(), response = " + new String(result));
        XmlResponseParser parser = new XmlResponseParser();
        // Index 0 holds the result code and index 1 the description; a null entry keeps the value
        // already stored in operation.result.
        String[] response_result = parser.parseResult(new String(result));
        if (response_result[0] != null)
            operation.result.mcsCode = response_result[0];
        if (response_result[1] != null)
            operation.result.mcsDesc = response_result[1];

        // Only a non-null code other than "0" fails the operation; for example, "1" fails it,
        // while "0" or no code at all counts as success.
        if (operation.result.mcsCode != null && !operation.result.mcsCode.equals("0")) {
            operation.result.mcsError = McsError.McsError;
            operation.status = McsStatus.failed;
            operation.mcsCallback(operation.mInvoker, null, McsEvent.error, null);
        } else {
            operation.status = McsStatus.succeed;
            operation.mcsCallback(operation.mInvoker, null, McsEvent.success, null);
        }
    }

    @Override
    public void onError(Task2 task, Throwable throwable) {
        LogUtil2.error("TransTepCallback", "onError, requestID = " + task.getTaskId());
        if (DownloadConfig.isMaxRetryReached(6)) {
            LogUtil2.logThrowable("TransTepCallback", throwable);
        }

        // A canceled operation gets no error callback, so a cancel is not reported as a failure.
        if (operation.status == McsStatus.canceled) {
            LogUtil2.error("TransTepCallback", "onError, event = error, curStatus = canceled");
            return;
        }

        // With no throwable there is nothing to classify; sdkInnerError is reported and mcsDesc
        // keeps its earlier value.
        if (throwable == null) {
            operation.result.mcsError = McsError.sdkInnerError;
            operation.mcsCallback(operation.mInvoker, null, McsEvent.error, null);
        } else {
            // The checks run in a fixed order: HTTP code, no response, socket-level failure,
            // PatchException, and then sdkInnerError for everything else. For example,
            // java.net.UnknownHostException becomes SocketError.
            if (throwable instanceof UnsupportedHttpCodeException) {
                LogUtil2.error("TransTepCallback", "onError, event = error, UnsupportedHttpCodeException");
                operation.result.httpCode = String.valueOf(((UnsupportedHttpCodeException) throwable).getCode());
                operation.result.mcsError = McsError.HttpError;
            } else if (isNoHttpResponseError(throwable)) {
                LogUtil2.error("TransTepCallback", "onError, event = error, NoResponse");
                operation.result.mcsError = McsError.NoResponse;
            } else if (isSocketError(throwable)) {
                LogUtil2.error("TransTepCallback", "onError, event = error, isSocketError");
                operation.result.mcsError = McsError.SocketError;
            } else if (throwable instanceof PatchException) {
                LogUtil2.error("TransTepCallback", "onError, event = error, TepParamErrorException");
                operation.result.mcsError = McsError.IllegalInputParam;
            } else {
                LogUtil2.error("TransTepCallback", "onError, event = error, sdkInnerError");
                operation.result.mcsError = McsError.sdkInnerError;
            }
            // The message may be null, which then replaces any description stored earlier.
            operation.result.mcsDesc = throwable.getMessage();
            operation.mcsCallback(operation.mInvoker, null, McsEvent.error, null);
        }
    }

    @Override
    public void onFinish(Task2 task) {
        LogUtil2.info("TransTepCallback", "onFinish");
        super.onFinish(task);
    }

    @Override
    public void onProcess(Task2 task, long total, long progress) {
        LogUtil2.debug("TransTepCallback", "onProcess");
        BatchInfo batchInfo = new BatchInfo();
        // The array holds progress first and total second; for example, 512 of 2048 bytes is sent
        // as {512, 2048}.
        batchInfo.sizes = new long[]{progress, total};
        operation.mcsCallback(operation.mInvoker, null, McsEvent.progress, batchInfo);
    }
}
