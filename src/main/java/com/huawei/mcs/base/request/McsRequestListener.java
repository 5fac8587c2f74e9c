/*
 * Turns the HTTP client's task callbacks for one McsRequest into updates of that request's public
 * fields and McsCallback events. onStart marks the request running, onProcess forwards progress,
 * onResult reads and parses the body to choose success or error, and onError sorts the exception
 * into an McsError. Success paths call the request's parseHttpReqHead() and onSuccess() hooks
 * before setting succeed and firing success; error paths call onError() before firing error. A
 * request already marked canceled gets no event from onError.
 */
package com.huawei.mcs.base.request;

import android.util.Log;

import com.huawei.mcs.api.patch.DownloadConfig;
import com.huawei.mcs.api.patch.SimpleHttpCallback;
import com.huawei.mcs.api.patch.Task2;
import com.huawei.mcs.api.patch.exception.PatchException;
import com.huawei.mcs.api.patch.exception.UnsupportedHttpCodeException;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.tep.utils.LogUtil2;
import okhttp3.Response;

public class McsRequestListener extends SimpleHttpCallback {

    /**
     * The request this listener writes into; send() creates one listener per submit.
     */
    private McsRequest request;

    public McsRequestListener(McsRequest request) {
        this.request = request;
    }

    @Override
    public void onStart(Task2 task) {
        LogUtil2.debug("TepCallback", "onStart, requestID = " + task.getTaskId() + " request.getRequestUrl = " + task.getUrl());
        super.onStart(task);
        request.status = McsStatus.running;
        // The request's id, which cancel() uses, before the call is enqueued and can report.
        request.curReqestID = task.getTaskId();

    }

    @Override
    public void onPause(Task2 task) {
        LogUtil2.debug("TepCallback", "onPause, requestID = " + (null == task ? "" : task.getTaskId()));
    }

    @Override
    public void onProcess(Task2 task, long totalLen, long currLen) {
        LogUtil2.debug("TepCallback", "onProcess, requestID = " + (null == task ? "" : task.getTaskId()) + ", currLen = " + currLen + ", totalLen = " + totalLen);
        BatchInfo info = new BatchInfo();
        // Sizes are ordered current first, then total; for example, 300 of 1000 bytes gives {300,
        // 1000}.
        info.sizes = new long[]{currLen, totalLen};
        if (request.callback != null) {
            request.callback.mcsCallback(request.invoker, request, McsEvent.progress, info);
        }

        LogUtil2.debug("TepCallback", "onProcess finish,  requestID = " + (null == task ? "" : task.getTaskId()) + ", currLen = " + currLen + ", totalLen = " + totalLen);
    }

    @Override
    public void onResult(Task2 task, Response response) {
        LogUtil2.debug("TepCallback", "onResult, requestID = " + (null == task ? "" : task.getTaskId()));

        // Stored before the body is read, so the raw response stays on the request even if reading
        // fails.
        request.response = response;
        try {
            // A failed body read is printed and reported through onError.
            request.byteData = response.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
            onError(task, e);
            return;
        }
        // Null bytes skip parsing and count as success.
        if (request.byteData == null) {
            LogUtil2.debug("TepCallback", "onResult(), response.getBytes() = null");
            request.parseHttpReqHead(task);
            request.onSuccess();
            request.status = McsStatus.succeed;
            if (request.callback != null) {
                request.callback.mcsCallback(request.invoker, request, McsEvent.success, null);
            }
            return;
        }
        // Decoded with the platform default charset before XML parsing fills result.mcsCode and
        // mcsDesc.
        request.mcsResponse = new String(request.byteData);
        LogUtil2.debug("TepCallback", "onResult, mcsResponse = " + request.mcsResponse);
        request.parseResult();
        // A response whose parse yields no result code is treated as success.
        if (request.result.mcsCode == null) {
            request.parseHttpReqHead(task);
            request.onSuccess();
            // status becomes succeed whether or not a callback exists.
            request.status = McsStatus.succeed;
            if (request.callback != null) {
                request.callback.mcsCallback(request.invoker, request, McsEvent.success, null);
            }
            return;
        }
        // Code 0 is success. Any other code, such as 9000, calls onError() and sets
        // McsError.McsError, keeping the server's code and description in result.
        if (request.result.mcsCode.equals("0")) {
            LogUtil2.debug("TepCallback", "onResult, success");
            request.parseHttpReqHead(task);
            request.onSuccess();
            request.status = McsStatus.succeed;
            if (request.callback != null) {
                request.callback.mcsCallback(request.invoker, request, McsEvent.success, null);
            }
        } else {
            LogUtil2.error("TepCallback", "onResult,mcs error,requestID = " + (null == task ? "" : task.getTaskId()) + " mcsCode: " + request.result.mcsCode + " mcsDesc: "
                    + request.result.mcsDesc);
            request.onError();
            request.result.mcsError = McsError.McsError;
            if (request.callback != null) {
                request.status = McsStatus.failed;
                request.callback.mcsCallback(request.invoker, request, McsEvent.error, null);
            }
        }
    }

    @Override
    public void onError(Task2 task, Throwable e) {
        LogUtil2.error("TepCallback", "onError, requestID = " + (null == task ? "" : task.getTaskId()) + " url:" + (null == task ? "" : task.getUrl()));
        // The full stack trace is logged only when isMaxRetryReached(6) returns true.
        if(DownloadConfig.isMaxRetryReached(6)){
            LogUtil2.error("TepCallback", "get error "+ Log.getStackTraceString(e));
        }
        // cancel() sets canceled first, so errors that follow the cancel end here without calling
        // onError() or the callback.
        if (request.status == McsStatus.canceled) {
            LogUtil2.error("TepCallback", "onError, event = error, curStatus = canceled requestID = " + (null == task ? "" : task.getTaskId()));
            return;
        }
        // A null throwable cannot be classified and is reported as sdkInnerError.
        if (e == null) {
            request.onError();
            request.result.mcsError = McsError.sdkInnerError;
            request.status = McsStatus.failed;
            if (request.callback != null) {
                request.callback.mcsCallback(request.invoker, request, McsEvent.error, null);
            }
            return;

        }

        // Checks run in this order and the first match wins. The name checks compare exact class
        // names, so subclasses that are not listed fall through. Example:
        // java.net.ConnectException becomes SocketError, while javax.net.ssl.SSLException, an
        // IOException subclass not listed, reaches the last branch and becomes sdkInnerError.
        if (e instanceof UnsupportedHttpCodeException) {
            // Only this branch records the HTTP status code.
            request.result.httpCode = String.valueOf(((UnsupportedHttpCodeException) e).getCode());
            request.result.mcsError = McsError.HttpError;
            LogUtil2.error("TepCallback", "onError, event = error, UnsupportedHttpCodeException,requestID = " + (null == task ? "" : task.getTaskId()) + " httpError " + request.result.mcsError
                    + " http code " + request.result.httpCode);
        } else if (isHttpNoResponseError(e)) {
            LogUtil2.error("TepCallback", "onError, event = error, NoResponse");
            request.result.mcsError = McsError.NoResponse;
        } else if (isSocketError(e)) {
            LogUtil2.warn("TepCallback", "onError, event = error, isSocketError requestID = " + (null == task ? "" : task.getTaskId()), e);
            request.result.mcsError = McsError.SocketError;
        } else if (e instanceof PatchException) {
            LogUtil2.error("TepCallback", "onError, event = error, TepParamErrorException");
            request.result.mcsError = McsError.IllegalInputParam;
        } else {
            LogUtil2.warn("TepCallback", "onError, event = error, sdkInnerError,requestID = " + (null == task ? "" : task.getTaskId()), e);
            request.result.mcsError = McsError.sdkInnerError;
        }

        // Runs for every classified error, after mcsError is set.
        request.onError();
        request.status = McsStatus.failed;
        if (request.callback != null) {
            request.callback.mcsCallback(request.invoker, request, McsEvent.error, null);
        }
    }

    @Override
    public void onCancel(Task2 task) {
        LogUtil2.debug("TepCallback", "onCancel, requestID = " + (null == task ? "" : task.getTaskId()));
        super.onCancel(task);
        // Setting canceled here also silences any later onError for this request.
        request.status = McsStatus.canceled;
    }

    @Override
    public void onFinish(Task2 task) {
        LogUtil2.debug("TepCallback", "onFinish, requestID = " + (null == task ? "" : task.getTaskId()));
        super.onFinish(task);
    }

    /**
     * Matches by class name string, so these classes need not be on the classpath.
     */
    private boolean isHttpNoResponseError(Throwable e) {
        String errorName = e.getClass().getName();
        LogUtil2.debug("TepCallback", "isHttpNoResponseError name:" + errorName);
        return "ch.boye.httpclientandroidlib.NoHttpResponseException".equals(errorName) || "org.apache.http.NoHttpResponseException".equals(errorName);
    }

    private boolean isSocketError(Throwable e) {
        String errorName = e.getClass().getName();
        LogUtil2.debug("TepCallback", "isSocketError name:" + errorName);
        // Covers the connect, socket, timeout, closed-connection, EOF, plain IOException and
        // unknown-host names from java.net, java.io and both Apache client packages.
        if ("java.net.ConnectException".equals(errorName) || "java.net.SocketException".equals(errorName) || "java.net.SocketTimeoutException".equals(errorName)
                || "org.apache.http.conn.ConnectTimeoutException".equals(errorName) || "org.apache.http.conn.ConnectionPoolTimeoutException".equals(errorName)
                || "org.apache.http.conn.HttpHostConnectException".equals(errorName) || "org.apache.http.ConnectionClosedException".equals(errorName)
                || "ch.boye.httpclientandroidlib.conn.HttpHostConnectException".equals(errorName)
                || "ch.boye.httpclientandroidlib.conn.ConnectionPoolTimeoutException".equals(errorName)
                || "ch.boye.httpclientandroidlib.conn.ConnectTimeoutException".equals(errorName)
                || "ch.boye.httpclientandroidlib.ConnectionClosedException".equals(errorName) || "java.io.EOFException".equals(errorName) || "java.io.IOException".equals(errorName)
                || "java.net.UnknownHostException".equals(errorName)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResponseCode(Task2 task, Response response) throws UnsupportedHttpCodeException {
        // Delegates to the base class, which may throw UnsupportedHttpCodeException; onError maps
        // that exception to HttpError.
        super.onResponseCode(task, response);
    }
}
