/*
 * Singleton entry point of the SDK for host apps: it checks initialization and login, opens SDK
 * screens by route string, builds and opens the member-center link, and fetches storage quotas. It
 * also lists one page of a personal, family or share-group catalog and starts downloads and
 * uploads. The network methods build a request from the current account, send it as XML or JSON,
 * and turn the reply into a callback of a success flag plus values, with zeros or nulls on
 * failure. Listing methods reduce every folder and file to an McsCatalogInfo holding only an id
 * and a name. Transfer methods attach listeners to tasks from the SDK's download and upload
 * managers and report only the end result. The one mutable field, the member-click callback, is
 * set by the host and read by jumpMemberWeb.
 */
package com.chinamobile.mcloud.community.manager;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsSGCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListRsp;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListReq;
import com.chinamobile.mcloud.sdk.base.data.queryGroupContentList.McsQueryGroupContentListRsp;
import com.chinamobile.mcloud.sdk.trans.download.DownloadTask;
import com.chinamobile.mcloud.sdk.trans.download.family.FamilyDownloader;
import com.chinamobile.mcloud.sdk.trans.download.group.GroupDownloader;
import com.chinamobile.mcloud.sdk.trans.download.group.bean.GroupDownloadBean;
import com.chinamobile.mcloud.sdk.trans.download.listener.DownloadListener;
import com.chinamobile.mcloud.sdk.trans.download.mcs.McsDownloader;
import com.chinamobile.mcloud.sdk.trans.download.mcs.bean.McsDownloadBean;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.upload.UploadTask;
import com.chinamobile.mcloud.sdk.trans.upload.listener.UploadListener;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ServiceDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo.GetUserInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoReq;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class CloudSdkJumpManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static CloudSdkJumpManager instance;

    private CloudSdkJumpManager() {
    }

    /**
     * The first null test skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static CloudSdkJumpManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkJumpManager.class) {
                if (instance == null) {
                    instance = new CloudSdkJumpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ready means the SDK has a global context and the current user has a non-empty token;
     * CloudSdkFamilyManager and the jump methods here use this as their guard and do nothing when
     * it is false.
     */
    public boolean isSdkInitAndLogin() {
        boolean isTrue = CloudSdkApplication.getInstance().getGlobalContext() != null
                && !TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken());
        if (!isTrue) {
            Logger.i("onCreate() error", "sdk 未初始化或未登录");
        }
        return isTrue;
    }

    /**
     * Checks only the context half of isSdkInitAndLogin and logs under the same tag when it fails.
     */
    public boolean checkSdkInitialized() {
        boolean isTrue = CloudSdkApplication.getInstance().getGlobalContext() != null;
        if (!isTrue) {
            Logger.i("onCreate() error", "sdk 未初始化");
        }
        return isTrue;
    }

    /**
     * Checks only the token half of isSdkInitAndLogin.
     */
    public boolean checkSdkIsLogin() {
        boolean isTrue = !TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken());
        if (!isTrue) {
            Logger.i("onCreate() error", "sdk 未登录");
        }
        return isTrue;
    }

    /**
     * The context argument is not used; the screen is opened by route, and unlike the other jump
     * methods this one has no init or login guard.
     */
    public void jumpSmsLoginActivity(Context context) {
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkSmsLoginActivity");
    }

    public void jumpSmsLoginActivity(Context context, CloudSdkLoginManager.CloudSdkLoginCallback cloudSdkLoginCallback) {
        // A sticky post is kept by EventBus and delivered to subscribers that register later, so
        // the callback is still available after startActivity returns.
        EventBus.getDefault().postSticky(cloudSdkLoginCallback);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkSmsLoginActivity");
    }

    /**
     * Does nothing, apart from the log line in isSdkInitAndLogin, when the SDK is not ready; the
     * same holds for the other guarded jump methods below.
     */
    public void jumpHomeActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMainActivity");
        }
    }

    public void jumpFileActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
        }
    }

    /**
     * Builds the member-center URL, preferring the login info's memberLinkUrl over the configured
     * default when it is non-empty, then hands it to the host callback if one is set, or else
     * opens the SDK web view with it.
     */
    public void jumpMemberWeb() {
        if (isSdkInitAndLogin()) {
            String token = CloudSdkAccountManager.getUserInfo().getToken();
            if (TextUtils.isEmpty(token)) return;
            String mUrl = getMemberLink(CloudSdkBaseUrlConfig.MEMBER_DEFAULT_LINK_URL,token);
            McsLoginInfo loginInfo = CloudSdkLoginManager.getInstance().getLoginInfo();
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.memberLinkUrl)) {
                mUrl = getMemberLink(loginInfo.memberLinkUrl,token);
            }
            if (mcsOnMemberClickCallback != null) {
                // The host callback gets the top activity when there is one, falling back to the
                // application-wide context.
                Context context = CloudSdkLifeCycleManager.getInstance().getTopActivity();
                if (context == null) {
                    context = CloudSdkApplication.getInstance().getGlobalContext();
                }
                mcsOnMemberClickCallback.jumpToMember(context,"会员中心",mUrl);
            } else {
                Map<String, Object> params = new HashMap<>();
                // The web view receives the link under the key "URL".
                params.put("URL", mUrl);
                ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", params);
            }
        }
    }

    public void jumpBackupActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/backup/cloudSdk/NewCloudBackupActivity");
        }
    }

    public void jumpFamilyActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/family/cloudSdk/FamilyMainActivity");
        }
    }

    public void jumpShareGroupActivity(Context context) {
        if (isSdkInitAndLogin()) {
            ActivityUtil.startActivity("/shareGroup/cloudSdk/CloudSdkShareGroupActivity");
        }
    }

    /**
     * 获取跳转会员中心链接
     */
    public String getMemberLink(String link, String token) {
        // Only the first of the three token placeholders found is filled, checked in this order;
        // for example a link with both "#token#" and "#rcstoken#" gets only "#token#" replaced.
        // String.replace fills every occurrence of that placeholder. link must not be null.
        if (link.contains("#ssotoken#")) {
            link = link.replace("#ssotoken#", token);
        } else if (link.contains("#token#")) {
            link = link.replace("#token#", token);
        } else if (link.contains("#rcstoken#")) {
            link = link.replace("#rcstoken#", token);
        }
        // "#source#" and "#account#" are filled independently of the token branch; for example
        // "x?t=#token#&s=#source#" becomes "x?t=TOKEN&s=android".
        if (link.contains("#source#")) {
            link = link.replace("#source#", "android");
        }
        if (link.contains("#account#")) {
            String account = CloudSdkAccountManager.getUserInfo().getAccount();
            link = link.replace("#account#", account);
        }
        return link;
    }


    // 获取个人网盘空间额度信息
    public void getFileDiskInfo(McsGetFileDiskInfoCallback getFileDiskInfoCallback) {
        // A null callback means the request is never sent.
        if (getFileDiskInfoCallback == null) return;
        McsGetDiskInfoReq req = new McsGetDiskInfoReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        req.msisdn = userInfo.getAccount();
        // The personal-disk service is called over XML, so the body is serialized with XmlUtil and
        // headers come from constructXMLHeaderWithID.
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://ose.caiyun.feixin.10086.cn:443/richlifeApp/devapp/IUser"
                , XmlUtil.Object2XmlString(req), headParams, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                getFileDiskInfoCallback.onResult(false, 0L, 0L);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A missing body is reported as failure with zero sizes instead of being parsed.
                if (responseBody == null) {
                    getFileDiskInfoCallback.onResult(false, 0L, 0L);
                    return;
                }
                McsGetDiskInfoRsp rsp = XmlUtil.xml2Object(responseBody.string(), McsGetDiskInfoRsp.class);
                // Success needs resultCode 0 and a diskInfo block; every failure path reports
                // (false, 0, 0), so zero sizes alone do not mean an empty disk.
                if (rsp != null && rsp.resultCode == 0 && rsp.diskInfo != null) {
                    McsDiskInfo diskInfo = rsp.diskInfo;
                    // 可用空间，总空间额度
                    getFileDiskInfoCallback.onResult(true, diskInfo.freeDiskSize, diskInfo.diskSize);
                } else {
                    getFileDiskInfoCallback.onResult(false, 0L, 0L);
                }
            }
        });
    }


    // 获取家庭云空间额度信息
    public void getFamilyDiskInfo(McsGetFamilyDiskInfoCallback getFamilyDiskInfoCallback) {
        // As with getFileDiskInfo, a null callback means no request is sent.
        if (getFamilyDiskInfoCallback == null) return;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = userInfo.getAccount();
        account.accountType = "1";
        // The service takes a list of accounts; here it always holds just the current one.
        List<CommonAccountInfo> tmp = new ArrayList<>();
        tmp.add(account);
        GetUserInfoReq req = new GetUserInfoReq();
        req.commonAccountInfoList = tmp;
        String params = JsonUtil.object2JsonString(req);
        Map<String, String> headParams = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.caiyun.feixin.10086.cn/andAlbum/openApi/getUserInfo", params, headParams, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                getFamilyDiskInfoCallback.onResult(false, 0L, 0L);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                GetUserInfoRsp rsp = JsonUtil.parseObject(response, GetUserInfoRsp.class);
                if (rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                        && rsp.serviceDiskInfo != null) {
                    ServiceDiskInfo serviceDiskInfo = rsp.serviceDiskInfo;
                    // Free space is derived as total minus used: totalSize 100 and usedSize 30
                    // give onResult(true, 70, 100).
                    getFamilyDiskInfoCallback.onResult(true, serviceDiskInfo.totalSize - serviceDiskInfo.usedSize, serviceDiskInfo.totalSize);
                } else {
                    getFamilyDiskInfoCallback.onResult(false, 0L, 0L);
                }
            }
        });
    }

    /**
     * Lists one page of a share-group folder; pageNum is 1-based and both pages and sizes are
     * converted to int for the request.
     */
    public void getShareGroupDisk(long pageNum,
                                  long pageSize,
                                  String groupID,
                                  String catalogID,
                                  String orderBy,
                                  McsGetGroupDiskCallback callback) {
        if (callback == null) return;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsQueryGroupContentListReq req = new McsQueryGroupContentListReq();
        req.accountInfo = new McsAccountInfo();
        req.accountInfo.accountName = userInfo.getAccount();
        req.accountInfo.accountType = "1";
        req.groupID = groupID;
        req.catalogID = catalogID;
        // The folder id is sent both as catalogID and as path.
        req.path = catalogID;
        // Page numbers become an inclusive item range: pageNum 2 and pageSize 20 give startNumber
        // 21 and endNumber 40; the int casts truncate values that do not fit in an int.
        req.startNumber = (int) ((pageNum - 1) * pageSize + 1);
        req.endNumber = (int) (pageNum * pageSize);
        // "asc" in any letter case sorts with 0; any other value, including null, sorts with 1.
        req.sortDirection = "asc".equalsIgnoreCase(orderBy) ? 0 : 1;
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/queryGroupContentList",
                JsonUtil.object2JsonString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // On failure both lists are null, not empty; the exception is not logged
                        // here.
                        callback.onResult(false, null, null);
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        McsQueryGroupContentListRsp rsp = JsonUtil.parseObject(response, McsQueryGroupContentListRsp.class);
                        if (rsp == null || !rsp.isSuccess() || rsp.getGroupContentResult == null) {
                            callback.onResult(false, null, null);
                            return;
                        }
                        List<McsCatalogInfo> catalogs = new ArrayList<>();
                        if (rsp.getGroupContentResult.catalogList != null) {
                            // Sub-folders and files both become McsCatalogInfo with only id and
                            // name copied, so other fields of the reply are dropped.
                            for (McsSGCatalogInfo c : rsp.getGroupContentResult.catalogList) catalogs.add(catalog(c.catalogID, c.catalogName));
                        }
                        List<McsCatalogInfo> files = new ArrayList<>();
                        if (rsp.getGroupContentResult.contentList != null) {
                            for (McsContentInfo c : rsp.getGroupContentResult.contentList) files.add(catalog(c.contentID, c.contentName));
                        }
                        // On success both lists are non-null, empty when the reply had none.
                        callback.onResult(true, catalogs, files);
                    }
                });
    }

    /**
     * Shared by all three listing methods to reduce a folder or a file to an id and name pair.
     */
    private static McsCatalogInfo catalog(String id, String name) {
        McsCatalogInfo info = new McsCatalogInfo();
        info.catalogID = id;
        info.catalogName = name;
        return info;
    }

    /** One page of a personal catalog: its sub-catalogs, and its files as id and name. */
    public void getFileDisk(long pageNum,
                            long pageSize,
                            String catalogID,
                            McsGetFileDiskCallback callback) {
        // A null callback means the request is never sent.
        if (callback == null) return;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsGetDiskReq req = new McsGetDiskReq();
        req.msisdn = userInfo.getAccount();
        req.catalogID = catalogID;
        // Same 1-based page-to-range rule as getShareGroupDisk: pageNum 1 and pageSize 50 give
        // items 1 to 50.
        req.startNumber = (int) ((pageNum - 1) * pageSize + 1);
        req.endNumber = (int) (pageNum * pageSize);
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_OSE_1 + "richlifeApp/devapp/ICatalog",
                XmlUtil.Object2XmlString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        callback.onResult(false, null, null);
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        McsGetDiskRsp rsp = XmlUtil.xml2Object(response.body().string(), McsGetDiskRsp.class);
                        // Success needs resultCode 0 and a getDiskResult block; otherwise both
                        // lists are null.
                        if (rsp == null || rsp.resultCode != 0 || rsp.getDiskResult == null) {
                            callback.onResult(false, null, null);
                            return;
                        }
                        List<McsCatalogInfo> files = new ArrayList<>();
                        if (rsp.getDiskResult.contentList != null) {
                            for (McsContentInfo c : rsp.getDiskResult.contentList) files.add(catalog(c.contentID, c.contentName));
                        }
                        // Sub-folders are passed through as the reply's own McsCatalogInfo
                        // objects, with all their fields, while files are reduced to id and name;
                        // a missing folder list becomes an empty list.
                        callback.onResult(true, rsp.getDiskResult.catalogList == null ? new ArrayList<>() : rsp.getDiskResult.catalogList, files);
                    }
                });
    }

    public void getFamilyDisk(long pageNum,
                              long pageSize,
                              String cloudId,
                              String catalogID,
                              String orderBy,
                              McsGetFamilyDiskCallback callback) {
        // A null callback means the request is never sent.
        if (callback == null) return;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        QueryContentListReq req = new QueryContentListReq();
        req.commonAccountInfo = new CommonAccountInfo();
        req.commonAccountInfo.account = userInfo.getAccount();
        req.commonAccountInfo.accountType = "1";
        req.cloudID = cloudId;
        req.path = catalogID;
        req.pageInfo = new PageInfo();
        // The family service takes paging as page number and size in PageInfo, not as an item
        // range like the personal and group calls.
        req.pageInfo.setPageNum((int) pageNum);
        req.pageInfo.setPageSize((int) pageSize);
        req.sortDirection = "asc".equalsIgnoreCase(orderBy) ? 0 : 1;
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentListV2",
                JsonUtil.object2JsonString(req), NetworkUtil.constructFamilyHeader(userInfo.getAccount(), userInfo.getToken()), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        callback.onResult(false, null, null);
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        QueryContentListRsp rsp = JsonUtil.parseObject(response, QueryContentListRsp.class);
                        // Only isSuccess decides the outcome; missing folder or content lists give
                        // empty lists, not failure.
                        if (rsp == null || !rsp.isSuccess()) {
                            callback.onResult(false, null, null);
                            return;
                        }
                        List<McsCatalogInfo> catalogs = new ArrayList<>();
                        List<McsCatalogInfo> files = new ArrayList<>();
                        if (rsp.cloudCatalogList != null) {
                            for (CloudCatalogInfo c : rsp.cloudCatalogList) catalogs.add(catalog(c.catalogID, c.catalogName));
                        }
                        if (rsp.cloudContentList != null) {
                            for (CloudContent c : rsp.cloudContentList) files.add(catalog(c.contentID, c.contentName));
                        }
                        callback.onResult(true, catalogs, files);
                    }
                });
    }

    /** Downloads a personal cloud file into the download folder. */
    public void downloadFile(String contentID, String fileName, McsDownloadFileCallback callback) {
        // Only id and name identify the file; the size is set to the fixed string "0" and the save
        // folder is Constant.MCS_DOWNLOAD_PATH.
        McsContentInfo info = new McsContentInfo();
        info.contentID = contentID;
        info.contentName = fileName;
        info.contentSize = "0";
        McsDownloadBean bean = new McsDownloadBean();
        bean.setMcsContentInfo(info);
        bean.setFileName(fileName);
        bean.setSavePath(Constant.MCS_DOWNLOAD_PATH);
        List<McsDownloadBean> beans = new ArrayList<>();
        beans.add(bean);
        // The method reference adapts the public callback to DoneCallback; a null callback stays
        // null and the download still starts.
        startDownloads(McsDownloader.getInstance().getDownloadTask(beans), callback == null ? null : callback::onResult);
    }

    public void downloadFamilyFile(String cloudId, String owerString, String contentID, String fileName, McsDownloadFamilyFileCallback callback) {
        ContentInfo info = new ContentInfo();
        info.contentID = contentID;
        info.contentName = fileName;
        List<ContentInfo> beans = new ArrayList<>();
        beans.add(info);
        // Family files are identified by cloud id and owner string in addition to the content id
        // and name.
        startDownloads(FamilyDownloader.getInstance().getDownloadTask(beans, cloudId, owerString, true, false),
                callback == null ? null : callback::onResult);
    }

    public void downloadShareGroupFile(String groupID, String owerString, String contentID, String fileName, McsDownloadShareGroupFileCallback callback) {
        McsContentInfo info = new McsContentInfo();
        info.contentID = contentID;
        info.contentName = fileName;
        info.contentSize = "0";
        GroupDownloadBean bean = new GroupDownloadBean();
        bean.setMcsContentInfo(info);
        bean.setFileName(fileName);
        bean.setSavePath(Constant.MCS_DOWNLOAD_PATH);
        bean.setGroupId(groupID);
        List<GroupDownloadBean> beans = new ArrayList<>();
        beans.add(bean);
        // The group id is stored on the bean so the group downloader knows which share group holds
        // the file.
        startDownloads(GroupDownloader.getInstance().getGroupDownloadTask(beans), callback == null ? null : callback::onResult);
    }

    /**
     * Common shape the three public download callbacks are adapted to, so startDownloads handles
     * all of them.
     */
    private interface DoneCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Registers one listener per task before starting it, so the task's events, including an
     * immediate finish or error, reach the listener. The callback fires once per task that
     * finishes or fails, and never when the task list is empty.
     */
    private void startDownloads(List<DownloadTask> tasks, DoneCallback callback) {
        for (DownloadTask task : tasks) {
            // The listener tag is the task's own tag with "-api" appended.
            task.register(new DownloadListener(task.progress.tag + "-api") {
                @Override public void onStart(Progress progress) { }
                @Override public void onProgress(Progress progress) { }
                @Override public void onRemove(Progress progress) { }

                @Override
                public void onError(Progress progress) {
                    if (callback != null) callback.onResult(false);
                }

                @Override
                public void onFinish(java.io.File file, Progress progress) {
                    if (callback != null) callback.onResult(true);
                }
            });
            task.start();
        }
    }

    private interface UploadDoneCallback {
        void onResult(boolean isSuccess, McsContentInfo contentInfo);
    }

    /**
     * Wraps one local path in a list for UploadEvent.start and registers a listener on each
     * returned task; this method itself does not call start on the tasks.
     */
    private void startUpload(String localPath, int type, String target, String targetId, UploadDoneCallback callback) {
        List<String> paths = new ArrayList<>();
        paths.add(localPath);
        for (UploadTask task : UploadEvent.getInstance().start(paths, type, target, targetId)) {
            task.register(new UploadListener(task.progress.tag + "-api") {
                @Override public void onStart(Progress progress) { }
                @Override public void onProgress(Progress progress) { }
                @Override public void onRemove(Progress progress) { }

                @Override
                public void onError(Progress progress) {
                    // Failure reports a null content info.
                    if (callback != null) callback.onResult(false, null);
                }

                @Override
                public void onFinish(Object result, Progress progress) {
                    // The uploaded file is described from the final progress: its content id, file
                    // name, total size as a decimal string and the target path as parent catalog.
                    McsContentInfo info = new McsContentInfo();
                    info.contentID = progress.contentId;
                    info.contentName = progress.fileName;
                    info.contentSize = String.valueOf(progress.totalSize);
                    info.parentCatalogId = progress.path;
                    if (callback != null) callback.onResult(true, info);
                }
            });
        }
    }

    /** Uploads a local file into a personal catalog. */
    public void uploadFile(String catalogID, String localPath, McsUploadFileCallback callback) {
        // Personal uploads name the target catalog and pass no second id.
        startUpload(localPath, UploadTask.TYPE_PERSONAL, catalogID, null, callback == null ? null : callback::onResult);
    }

    public void uploadFamilyFile(String cloudId, String owerString, String localPath, String fileName, McsUploadFamilyFileCallback callback) {
        // For family uploads the owner string is the target and the cloud id the second id;
        // fileName is not passed on.
        startUpload(localPath, UploadTask.TYPE_FAMILY, owerString, cloudId, callback == null ? null : callback::onResult);
    }

    public void uploadShareGroupFile(String groupID, String catalogID, String localPath, String fileName, McsUploadShareGroupFileCallback callback) {
        // For group uploads the catalog is the target and the group id the second id.
        startUpload(localPath, UploadTask.TYPE_GROUP, catalogID, groupID, callback == null ? null : callback::onResult);
    }

    /**
     * Set by the host; while non-null, jumpMemberWeb hands the member URL to it instead of opening
     * the SDK web view.
     */
    private McsOnMemberClickCallback mcsOnMemberClickCallback;

    public void setMcsOnMemberClickCallback(McsOnMemberClickCallback mcsOnMemberClickCallback) {
        this.mcsOnMemberClickCallback = mcsOnMemberClickCallback;
    }

    /**
     * Receives a context, a fixed title and the fully built member URL.
     */
    public interface McsOnMemberClickCallback {
        void jumpToMember(Context context, String name ,String url);
    }

    /**
     * Reports free space then total; failure is (false, 0, 0). The family variant below uses the
     * same order.
     */
    public interface McsGetFileDiskInfoCallback {
        void onResult(boolean isSuccess, long freeSize, long total);
    }

    public interface McsGetFamilyDiskInfoCallback {
        void onResult(boolean isSuccess, long freeSize, long total);
    }

    /**
     * Both lists are null on failure and non-null on success; the content list holds files as id
     * and name only.
     */
    public interface McsGetGroupDiskCallback {
        void onResult(boolean isSuccess, List<McsCatalogInfo> catalogInfoList, List<McsCatalogInfo> contentInfoList);
    }

    public interface McsGetFileDiskCallback {
        void onResult(boolean isSuccess, List<McsCatalogInfo> catalogInfoList, List<McsCatalogInfo> contentInfoList);
    }

    public interface McsGetFamilyDiskCallback {
        void onResult(boolean isSuccess, List<McsCatalogInfo> catalogInfoList, List<McsCatalogInfo> contentInfoList);
    }

    /**
     * Called once for each download task that finishes or fails.
     */
    public interface McsDownloadFileCallback {
        void onResult(boolean isSuccess);
    }

    public interface McsDownloadFamilyFileCallback {
        void onResult(boolean isSuccess);
    }

    public interface McsDownloadShareGroupFileCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * contentInfo is null on failure and built from the upload's final progress on success.
     */
    public interface McsUploadFileCallback {
        void onResult(boolean isSuccess, McsContentInfo contentInfo);
    }

    public interface McsUploadFamilyFileCallback {
        void onResult(boolean isSuccess, McsContentInfo contentInfo);
    }

    public interface McsUploadShareGroupFileCallback {
        void onResult(boolean isSuccess, McsContentInfo contentInfo);
    }
}
