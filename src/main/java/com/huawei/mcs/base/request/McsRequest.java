/*
 * Base for one MCS HTTP call: subclasses supply the client, URL and body, and this class builds
 * the headers, submits the request and tracks its status. The constructor's init() stores the
 * invoker and callback and sets the status to waitting. send() then checks with OperationChecker
 * that the status allows a start, runs preSend() in a fixed order, builds an HttpRequest and
 * submits it with a McsRequestListener, which later writes the response, status and result back
 * into this object's public fields. cancel() and sendWait() act on the same state, and conflicting
 * calls are reported through the callback when conflict reporting is enabled.
 */
package com.huawei.mcs.base.request;

import com.huawei.mcs.api.patch.HttpRequest;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.api.patch.SimpleHttpCallback;
import com.huawei.mcs.api.patch.Task2;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.ConfigUtil2;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.Constant;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.constant.McsResult;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.status.OperationChecker;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.common.XmlResponseParser;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class McsRequest extends SimpleHttpCallback {
    private static final String TAG = "McsRequest";

    /**
     * Id of the submitted task, set by submit() and again by the listener's onStart; cancel()
     * passes it to the client.
     */
    public int curReqestID;
    public Object invoker;
    public McsCallback callback;
    public byte[] byteData;

    /**
     * Shared outcome record: send(), cancel() and the listener write the error, code and
     * description here before invoking the callback.
     */
    public McsResult result = new McsResult();

    public String mRequestURL;
    public String mRequestMethod;
    /**
     * Headers for the next send, filled by addRequestHead() and setRequestHead(), copied into the
     * HttpRequest and then cleared after each send attempt.
     */
    public Map<String, String> mRequestHeadMap = new HashMap<String, String>();
    public String mRequestBody;
    public String mLocalPath;
    public String eventID;
    public String mcsResponse;
    public HttpTaskClient mHttpClient;
    public HttpRequest mHttpRequest;
    public McsStatus status;
    public Response response;
    /**
     * Polled by waitForResult(), which keeps waiting while this is nonzero; cancel() resets it to
     * zero.
     */
    public AtomicInteger count = new AtomicInteger();

    public McsRequest(Object invoker, McsCallback callback) {
        init(invoker, callback);
    }

    /**
     * Order matters: the URL and method fields are set here, and the headers must be in
     * mRequestHeadMap before createHttpRequest() copies them. Any hook may throw McsException,
     * which send() turns into an error event.
     */
    private void preSend() throws McsException {

        mHttpClient = getHttpClient();
        mRequestURL = getRequestUrl();
        mRequestMethod = getRequestMethod();
        setRequestHead();
        mRequestBody = getRequestBody();
    }

    private boolean waitForResult(int timeout, Task2 task, boolean isIdleShutdown) throws InterruptedException {

        // Polls every 100 ms. On timeout it acts on the task once and returns false; it returns
        // true when count reaches zero first.
        long waitEndTime = System.currentTimeMillis() + timeout;
        while (count.get() != 0) {
            Thread.sleep(100);

            long now = System.currentTimeMillis();
            if (now > waitEndTime) {
                // sendWait() passes false, so its timeout path cancels the task.
                if (isIdleShutdown) {
                    mHttpClient.setSocketBufferSize(task.getTaskId());
                } else {
                    mHttpClient.cancel(task.getTaskId());
                }
                return false;
            }
        }
        return true;
    }

    public void init(Object invoker, McsCallback receiver) {
        // At construction status is null, so this check is skipped. Otherwise, a disallowed
        // re-init either reports stateError through the old callback and keeps the old invoker and
        // callback, or, with conflict reporting off, calls cancel() before re-binding.
        if (status != null && !OperationChecker.isOperationAllowed(Constant.McsOperation.init, status)) {
            if (ConfigUtil2.isConflictReportEnabled()) {
                result.mcsError = McsError.stateError;
                result.mcsDesc = "current state is " + status + ", can't init()";
                LogUtil2.error(TAG, result.mcsDesc);
                callback.mcsCallback(this.invoker, this, McsEvent.error, null);
                return;
            }
            cancel();
        }
        this.invoker = invoker;
        this.callback = receiver;
        status = McsStatus.waitting;
    }

    public void send() {
        // A disallowed start reports stateError only when conflict reporting is on; otherwise it
        // returns with no event.
        if (!OperationChecker.isOperationAllowed(Constant.McsOperation.start, status)) {
            if (ConfigUtil2.isConflictReportEnabled()) {
                result.mcsError = McsError.stateError;
                result.mcsDesc = "current state is " + status + ", can't send()";
                LogUtil2.error(TAG, result.mcsDesc);
                callback.mcsCallback(invoker, this, McsEvent.error, null);
            }

            return;
        }
        status = McsStatus.running;

        try {
            preSend();
            mHttpRequest = createHttpRequest();

            if (mHttpClient != null) {
                curReqestID = mHttpClient.submit(mHttpRequest, new McsRequestListener(this));
            } else {
                throw new McsException(McsError.McsError, "httpClient is null", 0);
            }

            // Cleared after submit, so headers added with addRequestHead() apply to this send
            // only; setRequestHead() rebuilds the defaults on the next send.
            mRequestHeadMap.clear();
            LogUtil2.debug(TAG, "MCSRequestID, send, requestID = " + curReqestID + "; url = " + mRequestURL + "; body = " + mRequestBody);
        } catch (McsException e) {
            status = McsStatus.failed;
            result.mcsError = e.mcsError;
            result.mcsDesc = e.getMessage();
            mRequestHeadMap.clear();
            LogUtil2.error(TAG, "McsException occurs, e = " + e.getMessage());
            callback.mcsCallback(invoker, this, McsEvent.error, null);
        }

    }

    /**
     * Blocks the calling thread after send(). A timeout cancels the task without any callback from
     * this method; only an interrupt reports Timeout through the callback.
     */
    public void sendWait(int timeout) {
        send();
        try {
            boolean isIdleShutdown = false;
            waitForResult(timeout, mHttpRequest, isIdleShutdown);
        } catch (InterruptedException e) {
            status = McsStatus.failed;
            result.mcsError = McsError.Timeout;
            result.mcsDesc = e.getMessage();
            LogUtil2.error(TAG, "McsException occurs, e = " + e.getMessage());
            callback.mcsCallback(invoker, this, McsEvent.error, null);
        }
    }

    public void cancel() {
        if (!OperationChecker.isOperationAllowed(Constant.McsOperation.cancel, status)) {

            if (ConfigUtil2.isConflictReportEnabled()) {
                result.mcsError = McsError.stateError;
                result.mcsDesc = "current state is " + status + ", can't cancel()";
                LogUtil2.error(TAG, result.mcsDesc);
                callback.mcsCallback(invoker, this, McsEvent.error, null);
            }
            return;
        }
        // Status is set to canceled before the client cancels, so the listener's onError sees
        // canceled and returns without an error event. Resetting count ends any waitForResult
        // loop.
        status = McsStatus.canceled;
        if (mHttpClient != null) {
            LogUtil2.debug(TAG, "MCSRequestID, cancel, requestID = " + curReqestID);
            mHttpClient.cancel(curReqestID);
            count.set(0);
        }
    }

    /**
     * The defaults are put after any addRequestHead() entries, so a caller header with the same
     * key, such as Accept, is overwritten here. An empty release becomes 000. x-NetType is added
     * only for a nonzero network type, and a failure reading the type is logged and the header
     * left out.
     */
    protected void setRequestHead() throws McsException {
        boolean isOpenGZip = McsConfig.getBooleanOr("Mcs_GZip_Request", true);
        if (isOpenGZip) {
            mRequestHeadMap.put("Accept-Encoding", "gzip,deflate");
        }
        String release = McsConfig.getString("mcs_application_release");
        if (StringUtils.isEmpty(release)) {
            release = "000";
        }
        mRequestHeadMap.put("x-MM-Source", release);
        mRequestHeadMap.put("x-huawei-channelSrc", McsConfig.getString("AppChannel"));
        int netType = 0;
        try {
            netType = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
            if (netType != 0) {
                mRequestHeadMap.put("x-NetType", String.valueOf(netType));
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "getNetType error:", e);
        }

        mRequestHeadMap.put("Accept", "text/html,application/xhtml+xml,application/xml;");
        mRequestHeadMap.put("Accept-Charset", "UTF-8");
        mRequestHeadMap.put("Connection", "keep-alive");
        mRequestHeadMap.put("x-UserAgent", McsConfig.getString("hiCloud_X_UserAgent"));
        mRequestHeadMap.put("x-clientDeviceInfo", McsConfig.getString("DEVICE_INFO"));
    }

    protected String getRequestMethod() throws McsException {
        return "POST";
    }

    protected HttpRequest createHttpRequest() throws McsException {

        // A null URL throws IllegalInputParam, which send() reports as an error event.
        if (mRequestURL == null) {
            throw new McsException(McsError.IllegalInputParam, "requestURL is null", 0);
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(mRequestURL);
        request.setMethod(mRequestMethod);
        for (Map.Entry<String, String> entry : mRequestHeadMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        if (mRequestBody != null) {
            // The body uses the platform default charset through getBytes(). Auto retry is enabled
            // only when gzip is on and the body exceeds 2048 bytes; for example, a 3000-byte body
            // gets it and a 2048-byte body does not.
            request.setBody(mRequestBody.getBytes());
            boolean isOpenGZip = McsConfig.getBooleanOr("Mcs_GZip_Request", true);
            if (isOpenGZip && request.getBody().length > 2 * 1024) {
                request.setAutoRetry(true);
            }
        }
        // The config value must parse as an int; otherwise Integer.valueOf throws
        // NumberFormatException, which is not an McsException.
        int defaultSocketBuffSize = Integer.valueOf(McsConfig.getString("Mcs_Request_SocketBuffer"));

        request.setBufferSize(defaultSocketBuffSize);
        return request;
    }

    /**
     * A null map is ignored; the entries last until the next send clears the map.
     */
    public void addRequestHead(Map<String, String> map) {
        if (map != null) {
            mRequestHeadMap.putAll(map);
        }
    }

    /**
     * The parser's array holds the code at index 0 and the description at index 1; null entries
     * leave the earlier values in result.
     */
    public void parseResult() {
        String[] mcsResult = (new XmlResponseParser().parseResult(mcsResponse));

        if (mcsResult[0] != null) {
            result.mcsCode = mcsResult[0];
        }
        if (mcsResult[1] != null) {
            result.mcsDesc = mcsResult[1];
        }
    }

    protected abstract HttpTaskClient getHttpClient() throws McsException;

    protected abstract String getRequestUrl() throws McsException;

    protected abstract String getRequestBody() throws McsException;

    /**
     * The listener calls onSuccess and onError before it updates the status and fires the
     * callback, and it does not use their return values.
     */
    protected abstract int onSuccess();

    protected abstract int onError();

    /**
     * Hook the listener runs just before onSuccess on every success path; the default returns 0,
     * and the listener does not use the result.
     */
    protected int parseHttpReqHead(Task2 task) {
        return 0;
    }
}
