/*
 * Downloads one file from a plain URL with an HttpDownloadRequest submitted to the default
 * HttpTaskClient, and reports each state change to a TransCallback along with a one-element
 * TransNode array. exec, or retryExec after a failure, first checks the operation type and the
 * local path, which also computes the resume offset. sendHttpRequest then builds the request and
 * submits it with a TransTepCallback wrapping this operation. mcsCallback turns request events
 * into node and operation status before forwarding them, and pause and cancel stop the in-flight
 * request by its id. url, localPath, oper and httpRequest are shared by all these steps, so init
 * must run before exec.
 */
package com.huawei.mcs.cloud.trans.helper;

import com.huawei.mcs.api.client.ClientConfig;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.api.patch.http.HttpDownloadRequest;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.download2.SimpleDownloadSource;
import com.huawei.mcs.cloud.trans.helper.callback.TransTepCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Oper;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.io.File;

/**
 * 使用HttpDownloadRequest下载指定Url的文件
 */
public class GetFileFromUrlOperation extends McsOperation {
    private String url;

    private String localPath;

    /**
     * The single node handed to the listener on every callback; its status, completeSize and
     * localPath follow this operation's progress.
     */
    private TransNode[] nodes = new TransNode[1];

    /**
     * The transfer mode: NEW, RESUME and GET_INFO are treated differently here, and retryExec
     * rewrites it according to whether the local file exists.
     */
    private Oper oper;

    private TransCallback listener;

    /**
     * The last submitted request, kept so pause and cancel can cancel it by request id; it stays
     * null until sendHttpRequest gets past the url check.
     */
    private HttpDownloadRequest httpRequest;

    public GetFileFromUrlOperation(Object invoker, TransCallback callback, String url, String destPath,
            Oper oper) {
        // The node is created before init because init writes its type; if preInit refuses, the
        // node still exists but has no type.
        nodes[0] = new TransNode();
        init(invoker, callback, url, destPath, oper);
    }

    public void init(Object invoker, TransCallback callback, String url, String localPath, Oper oper) {

        // When preInit refuses, no field is assigned, so url, localPath and oper stay null.
        if (!preInit()) {
            return;
        }

        this.mInvoker = invoker;
        listener = callback;
        this.url = url;
        this.localPath = localPath;
        this.oper = oper;
        nodes[0].type = TransNode.Type.download;
        initRetryTimes();
    }

    @Override
    protected void callback(McsEvent event, McsError e, String desc, BatchInfo info) {
        // Only error events overwrite the stored error and description; other events forward
        // whatever result already holds.
        if (event == McsEvent.error) {
            result.mcsError = e;
            result.mcsDesc = desc;
        }

        if (null != listener) {
            listener.transCallback(mInvoker, this, event, info, nodes);
        }
    }

    @Override
    public void cancel() {

        if (!preCancel()) {
            return;
        }
        nodes[0].status = McsStatus.canceled;
        // The request is cancelled only when a client exists and a request was actually built, but
        // the canceled event is sent either way.
        if (McsClientHolder.getDefaultClient() != null && httpRequest != null) {
            McsClientHolder.getDefaultClient().cancel(httpRequest.getRequestId());
        }

        callback(McsEvent.canceled, null, null, null);
    }

    @Override
    public void exec() {

        if (!preExec()) {
            return;
        }

        // GET_INFO is rejected before the node is marked running, so the node goes straight to
        // failed.
        if (oper == Oper.GET_INFO) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("GetFileFromURL", "Not support this oper: GET_INFO");
            callback(McsEvent.error, McsError.IllegalInputParam, "Not support this oper: GET_INFO", null);
            return;
        }
        nodes[0].status = McsStatus.running;

        // checkLocalPath both validates the path and sets nodes[0].completeSize, which
        // sendHttpRequest reads for the Range header, so it must run first.
        if (!checkLocalPath()) {
            return;
        }

        sendHttpRequest();
    }

    @Override
    public int mcsCallback(Object sender, McsRequest request, McsEvent event, BatchInfo info) {

        LogUtil2.debug("GetFileFromURL", "mcsCallback status " + status + " currentClass " + this);

        switch (event) {
        case progress: {
            // Progress that arrives after pause, cancel or failure is dropped instead of
            // forwarded.
            if (status != McsStatus.running) {
                return 0;
            }
            break;
        }

        case success: {
            nodes[0].status = McsStatus.succeed;
            status = McsStatus.succeed;
            break;

        }
        case error: {

            // Only when doNotRetry returns true does doError run; otherwise nothing is reported
            // from here. In both cases the error event itself is not forwarded through callback
            // below.
            if (doNotRetry(null, false)) {
                doError();
            }
            return 0;
        }
        default:
            return 0;
        }

        // Only progress while running, and success, reach this point; success is forwarded with
        // the node already marked succeed.
        callback(event, result.mcsError, result.mcsDesc, info);

        return 0;
    }

    @Override
    public void pause() {

        LogUtil2.debug("GetFileFromURL", "prePause status " + status + " currentClass " + this);

        if (!prePause()) {
            return;
        }

        LogUtil2.debug("GetFileFromURL", "prePause status " + status + " currentClass " + this);

        // Works like cancel but reports paused; the partial file on disk is left for a later
        // RESUME.
        nodes[0].status = McsStatus.paused;
        if (McsClientHolder.getDefaultClient() != null && httpRequest != null) {
            LogUtil2.debug("GetFileFromURL", "cancel mcs request");
            McsClientHolder.getDefaultClient().cancel(httpRequest.getRequestId());
        }

        callback(McsEvent.paused, null, null, null);
    }

    /**
     * 重试，如果没有暂停和取消，就重置状态
     */
    @Override
    public void retryExec() {
        // A retry goes on only when the status is none of these five.
        if (status == McsStatus.pendding || status == McsStatus.canceled || status == McsStatus.succeed
                || status == McsStatus.paused || status == McsStatus.failed) {
            LogUtil2.debug("GetFileFromURL", "getfilefromurl current status is" + status + ", donot retry again.");
            return;
        }

        LogUtil2.debug("GetFileFromURL", "mLocalPath = " + localPath);
        // The mode is chosen again from the disk: an existing partial file gives RESUME, otherwise
        // NEW, so checkLocalPath does not reject the retry for finding a file under NEW.
        oper = new File(localPath).exists() ? Oper.RESUME : Oper.NEW;
        LogUtil2.debug("GetFileFromURL", "mTransOper = " + oper);

        nodes[0].status = McsStatus.running;

        if (!checkLocalPath()) {
            return;
        }

        sendHttpRequest();
    }

    private void sendHttpRequest() {
        // An empty url fails before any request object is built, so httpRequest keeps its previous
        // value.
        if (StringUtils.isEmpty(url)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("GetFileFromURL", "url is null");
            callback(McsEvent.error, McsError.IllegalInputParam, "url is null", null);
            return;
        }

        httpRequest = new HttpDownloadRequest();

        httpRequest.setPost(false);
        // Escaped ampersands in the stored url are turned back into plain ones before use.
        httpRequest.setUrl(CommonUtil.unescapeAmp(url));
        httpRequest.setFilePath(localPath);

        // Example: completeSize 990 gives the header Range: bytes=990-, which asks the server for
        // everything from byte 990 onward.
        if (oper == Oper.RESUME) {
            // 设置断点续传的位置
            StringBuffer sb = new StringBuffer();
            sb.append("bytes=");
            sb.append(nodes[0].completeSize);
            sb.append("-");
            httpRequest.addHeader("Range", sb.toString());
            httpRequest.setResume(true);
        }
        else {
            httpRequest.setResume(false);
        }

        // Gzip is switched by a Boolean config entry that is read on every send.
        if ((Boolean) McsConfig.getObject("hiCloud_GZip_Download")) {
            httpRequest.setGzip(true);
        }
        else {
            httpRequest.setGzip(false);
        }

        // Without a default client the operation fails here, after httpRequest has already been
        // built and stored.
        if (McsClientHolder.getDefaultClient() == null) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            LogUtil2.error("GetFileFromURL", "httpClient is null");
            callback(McsEvent.error, McsError.McsError, "httpClient is null", null);
            return;
        }

        // The progress interval from config is pushed into ClientConfig before the request is
        // submitted.
        ClientConfig.setSharedValue((Integer) McsConfig.getObject("Mcs_ProgressInterval"));

        HttpTaskClient httpClient = McsClientHolder.getDefaultClient();
        // The download source writes to the same localPath given to setFilePath.
        SimpleDownloadSource downloadSource = new SimpleDownloadSource(localPath);
        httpRequest.setDownloadSource(downloadSource);
        httpClient.submit(httpRequest, new TransTepCallback(this));
    }

    private boolean checkLocalPath() {
        String errorMsg = null;

        // Returns true only when the node is ready to download; every false path has already set
        // both statuses to failed and fired an error event.
        if (StringUtils.isEmpty(localPath)) {
            status = McsStatus.failed;
            nodes[0].status = McsStatus.failed;
            errorMsg = "localPath is null";
        }
        else {
            File localFile = new File(localPath);

            if (localFile.isDirectory()) {
                status = McsStatus.failed;
                nodes[0].status = McsStatus.failed;
                errorMsg = "localPath should be <path + fileName> ";
            }
            else if (localFile.exists()) {
                // An existing file under NEW is refused rather than overwritten.
                if (oper == Oper.NEW) {
                    status = McsStatus.failed;
                    nodes[0].status = McsStatus.failed;
                    errorMsg = "localPath already exist, but oper can't be NEW ";
                }
                else if (oper == Oper.RESUME) {
                    // The resume point is set ten bytes before the end of the existing file, with
                    // zero as the floor: a 1000-byte file resumes at 990, and an 8-byte file
                    // starts again from 0.
                    if (localFile.length() > 10) {
                        nodes[0].completeSize = localFile.length() - 10;
                    }
                    else {
                        nodes[0].completeSize = 0;
                    }

                    nodes[0].localPath = localPath;
                    return true;
                }
                else {
                    // Any other mode, including a null one, starts from zero when the file exists.
                    nodes[0].completeSize = 0;
                    nodes[0].localPath = localPath;
                    return true;
                }
            }
            else {
                nodes[0].completeSize = 0;
                nodes[0].localPath = localPath;
                return true;
            }
        }

        LogUtil2.error("GetFileFromURL", errorMsg);
        callback(McsEvent.error, McsError.IllegalInputParam, errorMsg, null);
        return false;
    }
}
