package com.chinamobile.mcloud.sdk.trans.download.group;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.download.DownloadUrlSource;
import com.chinamobile.mcloud.sdk.trans.download.group.bean.GroupDownloadBean;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Downloads of share-group files: the group id rides in progress.path. */
public class GroupDownloader extends DownloadUrlSource {
    public static final int DOWNLOAD_TYPE = 2;
    private static final GroupDownloader INSTANCE = new GroupDownloader();

    public static GroupDownloader getInstance() {
        return INSTANCE;
    }

    public List<DownloadTask> getGroupDownloadTask(List<GroupDownloadBean> beans) {
        List<DownloadTask> tasks = new ArrayList<>();
        List<Progress> progresses = new ArrayList<>();
        for (GroupDownloadBean bean : beans) {
            McsContentInfo info = bean.mcsContentInfo;
            Progress progress = new Progress();
            progress.tag = UUID.randomUUID().toString();
            progress.accountID = CloudSdkAccountManager.getUserInfo().getUserid();
            progress.contentId = info.contentID;
            progress.fileName = bean.fileName;
            progress.path = bean.groupId;
            progress.thumbUrl = info.bigthumbnailURL;
            progress.folder = bean.savePath;
            progress.filePath = bean.savePath + File.separator + bean.fileName;
            progress.totalSize = Long.parseLong(info.contentSize);
            progress.photoType = String.valueOf(info.contentType);
            progress.downloadType = DOWNLOAD_TYPE;
            progress.status = Progress.WAITING;
            tasks.add(OkGoDownload.restore(progress));
            progresses.add(progress);
        }
        store(progresses);
        return tasks;
    }

    @Override
    protected String url() {
        return CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/getGroupContentDownloadURL";
    }

    @Override
    protected Object request(Progress progress, UserInfo userInfo) {
        UrlReq req = new UrlReq();
        req.accountInfo = new McsAccountInfo();
        req.accountInfo.accountName = userInfo.getAccount();
        req.accountInfo.accountType = "1";
        req.groupID = progress.path;
        req.contentID = progress.contentId;
        return req;
    }

    static class UrlReq {
        McsAccountInfo accountInfo;
        String groupID;
        String contentID;
    }
}
