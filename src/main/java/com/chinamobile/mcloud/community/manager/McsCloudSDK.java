package com.chinamobile.mcloud.community.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.List;

/**
 * Public entry point; every method forwards to the singleton of CloudSdkLoginManager,
 * CloudSdkJumpManager or CloudSdkFamilyManager, and this class keeps no state apart from its log
 * tag.
 */
public class McsCloudSDK {

    private final String TAG = getClass().getSimpleName();
    private static McsCloudSDK instance;

    private McsCloudSDK() {
    }

    /**
     * Lazily creates the single instance on the first call; the lock is taken only while instance
     * is still null.
     */
    public static McsCloudSDK getInstance() {
        if (instance == null) {
            synchronized (McsCloudSDK.class) {
                if (instance == null) {
                    instance = new McsCloudSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 登录操作
     *
     * @param account
     * @param password
     * @param callback
     */
    public void login(final String account, final String password, final CloudSdkLoginManager.CloudSdkLoginCallback callback) {
        // Both login overloads delegate to the same CloudSdkLoginManager instance and differ only
        // in how the credentials are supplied.
        CloudSdkLoginManager.getInstance().login(account, password, callback);
    }

    /**
     * 登录操作
     *
     * @param mcsLoginInfo
     * @param callback
     */
    public void login(final McsLoginInfo mcsLoginInfo, final CloudSdkLoginManager.CloudSdkLoginCallback callback) {
        CloudSdkLoginManager.getInstance().login(mcsLoginInfo, callback);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        CloudSdkLoginManager.getInstance().clearCache();
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        CloudSdkLoginManager.getInstance().loginOut();
    }

    /**
     * 检查登录状态
     */
    public boolean checkIsLogined() {
        // Login state is read from CloudSdkJumpManager, not from CloudSdkLoginManager, even though
        // the latter handles login and logout.
        return CloudSdkJumpManager.getInstance().checkSdkIsLogin();
    }

    /**
     * 检查SDK是否初始化
     *
     * @return
     */
    public boolean checkSdkInitialized() {
        return CloudSdkJumpManager.getInstance().checkSdkInitialized();
    }

    /**
     * 获取登录用户信息
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo;
        // Returns null and logs an error when not logged in, so callers must check the result;
        // CloudSdkAccountManager is consulted only after the login check passes.
        if (checkIsLogined()) {
            userInfo = CloudSdkAccountManager.getUserInfo();
        } else {
            userInfo = null;
            Logger.e(TAG, "和彩云SDK尚未成功登录");
        }

        return userInfo;
    }

    //***************************************** 注入控件相关 *********************************************/

    /**
     * 跳转首页
     *
     * @param context
     */
    public void jumpHomeActivity(Context context) {
        // The given context is passed straight through; this class starts no activity itself.
        CloudSdkJumpManager.getInstance().jumpHomeActivity(context);
    }

    /**
     * 跳转备份Activity
     *
     * @param context
     */
    public void jumpBackupActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpBackupActivity(context);
    }

    /**
     * 跳转文件Activity
     *
     * @param context
     */
    public void jumpFileActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpFileActivity(context);
    }

    /**
     * 跳转亲情空间Activity
     *
     * @param context
     */
    public void jumpFamilyActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpFamilyActivity(context);
    }

    /**
     * 跳转空间分享Activity
     *
     * @param context
     */
    public void jumpShareGroupActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpShareGroupActivity(context);
    }

    /**
     * 跳转至手机号登录页
     *
     * @param context
     */
    public void jumpSmsLoginActivity(Context context) {
        CloudSdkJumpManager.getInstance().jumpSmsLoginActivity(context);
    }

    /**
     * 跳转至手机号登录页
     *
     * @param context
     * @param callback 登录信息回调
     */
    public void jumpSmsLoginActivity(Context context, CloudSdkLoginManager.CloudSdkLoginCallback callback) {
        CloudSdkJumpManager.getInstance().jumpSmsLoginActivity(context, callback);
    }

    /**
     * 跳转至会员页面
     */
    public void jumpMemberWeb() {
        CloudSdkJumpManager.getInstance().jumpMemberWeb();
    }

    //***************************************** 查询文件相关 *********************************************/

    /**
     * 查询个人网盘文件信息
     *
     * @param callback
     */
    public void getFileDiskInfo(CloudSdkJumpManager.McsGetFileDiskInfoCallback callback) {
        CloudSdkJumpManager.getInstance().getFileDiskInfo(callback);
    }

    /**
     * 查询个人网盘文件列表
     *
     * @param pageNumber
     * @param pageSize
     * @param catalogId  文件目录ID 根节点填 "" OR null
     * @param callback
     */
    public void getFileDisk(final long pageNumber, final long pageSize, final String catalogId, final CloudSdkJumpManager.McsGetFileDiskCallback callback) {
        // pageNumber and pageSize are forwarded unchanged, with no range check at this level.
        CloudSdkJumpManager.getInstance().getFileDisk(pageNumber, pageSize, catalogId, callback);
    }

    /**
     * 查询亲情空间网盘文件信息
     *
     * @param callback
     */
    public void getFamilyDiskInfo(CloudSdkJumpManager.McsGetFamilyDiskInfoCallback callback) {
        CloudSdkJumpManager.getInstance().getFamilyDiskInfo(callback);
    }

    /**
     * 查询亲情空间网盘文件列表
     *
     * @param pageNumber
     * @param pageSize
     * @param familyId   亲情空间 ID
     * @param catalogId  文件目录ID 根节点填 "" OR null
     * @param sortType   排序方式 0名称正序 1名称倒序 2日期正序 3日期倒序
     * @param callback
     */
    public void getFamilyDisk(long pageNumber, long pageSize, String familyId, String catalogId, String sortType, CloudSdkJumpManager.McsGetFamilyDiskCallback callback) {
        CloudSdkJumpManager.getInstance().getFamilyDisk(pageNumber, pageSize, familyId, catalogId, sortType, callback);
    }

    /**
     * 查询空间分享文件列表
     *
     * @param pageNumber
     * @param pageSize
     * @param groupId    分享群组ID
     * @param catalogId  目录ID(根目录为0)
     * @param sortType   排序方式 0名称正序 1名称倒序 2日期正序 3日期倒序 4大小正序 5大小倒序
     * @param callback
     */
    public void getShareGroupDisk(long pageNumber, long pageSize, String groupId, String catalogId, String sortType, CloudSdkJumpManager.McsGetGroupDiskCallback callback) {
        // The root catalog is documented as "0" here, while the personal and family listings take
        // "" or null, so callers must pick the convention per call. Sort codes 4 and 5 are
        // documented only for share groups.
        CloudSdkJumpManager.getInstance().getShareGroupDisk(pageNumber, pageSize, groupId, catalogId, sortType, callback);
    }

    //***************************************** 文件上传相关 *********************************************/

    /**
     * 上传文件
     *
     * @param localFilePath
     * @param parentCatalogId
     * @param callback
     */
    public void uploadFile(String localFilePath, String parentCatalogId, CloudSdkJumpManager.McsUploadFileCallback callback) {
        CloudSdkJumpManager.getInstance().uploadFile(localFilePath, parentCatalogId, callback);
    }

    /**
     * 上传亲情空间文件
     *
     * @param familyId        亲情空间 ID
     * @param localFilePath   本地文件路径
     * @param fileLastModify  文件最后更新时间
     * @param parentCatalogId 父文件目录ID 根节点传 "" 或 null
     * @param callback
     */
    public void uploadFamilyFile(String familyId, String localFilePath, String fileLastModify, String parentCatalogId, CloudSdkJumpManager.McsUploadFamilyFileCallback callback) {
        CloudSdkJumpManager.getInstance().uploadFamilyFile(familyId, localFilePath, fileLastModify, parentCatalogId, callback);
    }

    /**
     * 上传分享群组文件
     *
     * @param groupId
     * @param localFilePath
     * @param parentCatalogId
     * @param callback
     */
    public void uploadShareGroupFile(String groupId, String localFilePath, String fileLastModify, String parentCatalogId, CloudSdkJumpManager.McsUploadShareGroupFileCallback callback) {
        // fileLastModify is forwarded in the same position as in uploadFamilyFile.
        CloudSdkJumpManager.getInstance().uploadShareGroupFile(groupId, localFilePath, fileLastModify, parentCatalogId, callback);
    }

    //***************************************** 文件下载相关 *********************************************/

    /**
     * 下载个人网盘文件
     *
     * @param fileId          文件 ID
     * @param parentCatalogId 最后一级父目录ID 根节点传 0
     * @param callback
     */
    public void downloadFile(String fileId, String parentCatalogId, CloudSdkJumpManager.McsDownloadFileCallback callback) {
        // The root parent is 0 for this download, unlike the "" or null root used when listing
        // personal files.
        CloudSdkJumpManager.getInstance().downloadFile(fileId, parentCatalogId, callback);
    }

    /**
     * 下载亲情空间网盘文件
     *
     * @param familyId        亲情空间 ID
     * @param fileId          文件 ID
     * @param parentCatalogId 文件目录 ID
     * @param catalogId       文件目录 ID
     * @param callback
     */
    public void downloadFamilyFile(String familyId, String fileId, String parentCatalogId, String catalogId, CloudSdkJumpManager.McsDownloadFamilyFileCallback callback) {
        CloudSdkJumpManager.getInstance().downloadFamilyFile(familyId, fileId, parentCatalogId, catalogId, callback);
    }

    /**
     * 下载分享群组文件
     *
     * @param groupId         群组 ID
     * @param fileId          文件 ID
     * @param parentCatalogId 文件目录 ID
     * @param catalogId       文件目录 ID
     * @param callback
     */
    public void downloadShareGroupFile(String groupId, String fileId, String parentCatalogId, String catalogId, CloudSdkJumpManager.McsDownloadShareGroupFileCallback callback) {
        CloudSdkJumpManager.getInstance().downloadShareGroupFile(groupId, fileId, parentCatalogId, catalogId, callback);
    }

    //***************************************** 亲情空间成员管理相关 *********************************************/

    /**
     * 查询亲情空间列表
     */
    public void getFamilyList(String userAccount, PageInfo pageInfo, CloudSdkFamilyManager.FamilyListCallback callback) {
        CloudSdkFamilyManager.getInstance().getFamilyList(userAccount, pageInfo, callback);
    }

    /**
     * 亲情空间成员列表查询
     */
    public void getFamilyMemberList(String familyId, PageInfo pageInfo, CloudSdkFamilyManager.MemberCallback callback) {
        CloudSdkFamilyManager.getInstance().getFamilyMemberList(familyId, pageInfo, callback);
    }

    /**
     * 亲情空间成员邀请
     */
    public void invitationFamilyMember(String phoneNumber, CloudSdkFamilyManager.InvitationMemberCallback callback) {
        // Only the phone number is forwarded; no family ID is passed from this method.
        CloudSdkFamilyManager.getInstance().invitationFamilyMember(phoneNumber, callback);
    }

    /**
     * 亲情空间成员删除
     */
    public void deleteFamilyMember(String familyId, List<CommonAccountInfo> commonAccountInfoList, CloudSdkFamilyManager.DeleteMemberCallback callback) {
        CloudSdkFamilyManager.getInstance().deleteFamilyMember(familyId, commonAccountInfoList, callback);
    }

    /**
     * 监听成员点击事件
     */
    public void setMcsOnMemberClickCallback(CloudSdkJumpManager.McsOnMemberClickCallback mcsOnMemberClickCallback) {
        // The listener is handed to CloudSdkJumpManager; this class keeps no reference to it.
        CloudSdkJumpManager.getInstance().setMcsOnMemberClickCallback(mcsOnMemberClickCallback);
    }
}
