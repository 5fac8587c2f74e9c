/*
 * Turns cloud content records into stored download tasks and fetches each file's download URL from
 * the cloud service. getDownloadTask converts every McsDownloadBean into a Progress and restores a
 * DownloadTask from it. It then resets the task's runtime state and writes all Progress rows to
 * both the download task table and the download file table. The Progress tag, a fresh random UUID
 * for each record, is the key the two update methods later use to find the row.
 * getMcsDownloadFileUrl sends an XML request signed with the current user's account and token, and
 * reports either the URL or an empty string through the listener.
 */
package com.chinamobile.mcloud.sdk.trans.download.mcs;

import android.content.ContentValues;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.downloadrequest.McsDownloadRequestReq;
import com.chinamobile.mcloud.sdk.base.data.downloadrequest.McsDownloadRequestRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadFileUrlListener;
import com.chinamobile.mcloud.sdk.trans.download.mcs.bean.McsDownloadBean;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadFileManager;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.okgo.request.GetRequest;
import com.chinamobile.mcloud.sdk.trans.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class McsDownloader {
    private static final String TAG = "McsUploader";

    /**
     * The holder class gives a lazily created single instance, which the JVM initializes once on
     * the first getInstance call.
     */
    private static class McsUploaderHolder {
        private static McsDownloader instance = new McsDownloader();
    }

    public static McsDownloader getInstance() {
        return McsUploaderHolder.instance;
    }

    /**
     * Copies the content fields into a new Progress. The tag is a new UUID on every call, so
     * converting the same bean twice yields two distinct rows.
     */
    private Progress progressConvert(McsDownloadBean bean) {
        McsContentInfo mcsContentInfo = bean.getMcsContentInfo();
        String contentID = mcsContentInfo.contentID;
        String contentName = mcsContentInfo.contentName;
        String tag = UUID.randomUUID().toString();
        String accountId = "";
        // With no signed-in user the account ID stays the empty string rather than null.
        if (CloudSdkAccountManager.getUserInfo() != null) {
            accountId = CloudSdkAccountManager.getUserInfo().getUserid();
        }
        String path = mcsContentInfo.parentCatalogId;
        String thumbUrl = mcsContentInfo.bigthumbnailURL;
        Progress progress = new Progress();
        progress.tag = tag;
        progress.accountID = accountId;
        progress.contentId = contentID;
        progress.fileName = contentName;
        progress.path = path;
        progress.thumbUrl = thumbUrl;
        // An empty date string becomes 0; any other value must parse as a long.
        progress.date = StringUtil.isEmpty(bean.getDate()) ? 0 : Long.parseLong(bean.getDate());
        progress.folder = bean.getSavePath();
        // contentSize must be a decimal number; otherwise NumberFormatException propagates out of
        // getDownloadTask before either insert runs.
        progress.totalSize = Long.parseLong(mcsContentInfo.contentSize);
        // Example: folder "/sdcard/dl" and name "a.jpg" give "/sdcard/dl/a.jpg" with Android's "/"
        // separator.
        progress.filePath = progress.folder + File.separator + progress.fileName;
        progress.photoType = String.valueOf(mcsContentInfo.contentType);
        progress.downloadType = 1;
        return progress;
    }

    public Request createRequest(String downUrl) {
        Logger.i(TAG, "downUrl------>" + downUrl);
        // Builds a plain GET on the given URL with the request's retry count set to three.
        GetRequest request = OkGo.get(downUrl).retryCount(3);
        return request;
    }

    /**
     * An empty input list gives an empty task list, and both inserts still run with an empty list.
     */
    public List<DownloadTask> getDownloadTask(List<McsDownloadBean> uploadBeanList) {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        List<Progress> progresses = new ArrayList<>();
        for (McsDownloadBean bean : uploadBeanList) {
            Progress progress = progressConvert(bean);
            DownloadTask task = OkGoDownload.restore(progress);
            // Resets the restored task so it starts as waiting, with zero speed, isAuto and
            // netWorkException cleared, and priority 0.
            task.progress.speed = 0;
            task.progress.status = Progress.WAITING;
            task.progress.isAuto = 0;
            task.progress.netWorkException = 0;
            task.progress.priority = 0;
            downloadTasks.add(task);
            progresses.add(progress);
        }
        // Rows are inserted only after every bean has converted, so one bean that fails to parse
        // leaves no partial rows in either table.
        DownloadManager.getInstance().insert(progresses);
        DownloadFileManager.getInstance().insert(progresses);
        return downloadTasks;
    }

    /**
     * Every failure path reports the empty string: no signed-in user, network failure, an unparsed
     * response or a non-zero result code. Callers must treat "" as no URL.
     */
    public void getMcsDownloadFileUrl(final Progress progress, final DownloadFileUrlListener listener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if (userInfo == null) {
            listener.onResult("");
            return;
        }

        String account = userInfo.getAccount();
        String token = userInfo.getToken();
        Map<String, String> head = NetworkUtil.constructXMLHeaderWithID(account, token);

        McsDownloadRequestReq req = new McsDownloadRequestReq();
        req.msisdn = account;
        req.contentID = progress.contentId;
        req.downloadType = 0;
        req.fileVersion = "0";

        String reqBody = req.getBody();
        String url = "https://api.cloud.example:443/richlifeApp/devapp/IUploadAndDownload";

        CloudSdkBaseNetWork.getInstance().requestXml("", url, reqBody, head, new Callback() {

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                listener.onResult("");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body is read once here; if the XML does not yield a response object, control
                // falls through to the empty-string report.
                McsDownloadRequestRsp rsp = XmlUtil.xml2Object(response.body().string(), McsDownloadRequestRsp.class);
                if (rsp != null) {
                    if (rsp.resultCode == 0) {
                        Logger.i("MainTest", "获取文件下载URL成功");
                        listener.onResult(rsp.downloadURL);
                        return;
                    }
                    // A non-zero code is kept on the Progress as text, for example 200 becomes
                    // "200", so the caller can inspect why no URL came back.
                    progress.resultCode = String.valueOf(rsp.resultCode);
                }
                listener.onResult("");
            }
        });
    }

    /**
     * 更新下载任务表中的数据库信息
     */
    public void updateDatabase(Progress progress) {
        ContentValues contentValues = Progress.buildUpdateContentValues(progress);
        // The row matched is the one whose tag equals progress.tag, so the Progress must carry the
        // tag assigned when it was created.
        DownloadManager.getInstance().update(contentValues, progress.tag);
    }

    /**
     * 更新下载文件表中的数据库信息
     */
    public void updateDownloadFileDatabase(Progress progress) {
        ContentValues contentValues = Progress.buildUpdateContentValues(progress);
        // Writes the same ContentValues as updateDatabase, but to the file table and by the same
        // tag. Callers that need both tables updated call both methods.
        DownloadFileManager.getInstance().update(contentValues, progress.tag);
    }
}
