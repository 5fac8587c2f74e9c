package com.chinamobile.mcloud.sdk.trans.download.family;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.download.DownloadUrlSource;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Downloads of family-cloud files: the cloud id rides in progress.path; files go to the download
 * folder, those of a folder download into a sub-folder named after the catalog.
 */
public class FamilyDownloader extends DownloadUrlSource {
    public static final int DOWNLOAD_TYPE = 3;
    private static final FamilyDownloader INSTANCE = new FamilyDownloader();

    public static FamilyDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * @param cloudId     the family cloud
     * @param catalogPath the catalog the files are in
     * @param isFile      whether these are files of the file tab (else album photos)
     * @param isFolder    whether a whole folder is downloaded
     */
    public List<DownloadTask> getDownloadTask(List<ContentInfo> beans, String cloudId, String catalogPath, boolean isFile, boolean isFolder) {
        List<DownloadTask> tasks = new ArrayList<>();
        List<Progress> progresses = new ArrayList<>();
        String folder = Constant.MCS_DOWNLOAD_PATH;
        if (isFolder && catalogPath != null) {
            folder = folder + File.separator + new File(catalogPath).getName();
        }
        for (ContentInfo info : beans) {
            Progress progress = new Progress();
            progress.tag = UUID.randomUUID().toString();
            progress.accountID = CloudSdkAccountManager.getUserInfo().getUserid();
            progress.contentId = info.contentID;
            progress.fileName = info.contentName;
            progress.path = cloudId;
            progress.thumbUrl = info.bigthumbnailURL;
            progress.folder = folder;
            progress.filePath = folder + File.separator + info.contentName;
            progress.totalSize = info.contentSize;
            progress.photoType = String.valueOf(info.contentType);
            progress.downloadType = DOWNLOAD_TYPE;
            progress.uploadType = isFile ? 1 : 0;
            progress.status = Progress.WAITING;
            tasks.add(OkGoDownload.restore(progress));
            progresses.add(progress);
        }
        store(progresses);
        return tasks;
    }

    @Override
    protected String url() {
        return CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getFileDownLoadURL";
    }

    @Override
    protected Object request(Progress progress, UserInfo userInfo) {
        UrlReq req = new UrlReq();
        req.commonAccountInfo = new CommonAccountInfo();
        req.commonAccountInfo.account = userInfo.getAccount();
        req.commonAccountInfo.accountType = "1";
        req.cloudID = progress.path;
        req.contentID = progress.contentId;
        return req;
    }

    static class UrlReq {
        CommonAccountInfo commonAccountInfo;
        String cloudID;
        String contentID;
    }
}
