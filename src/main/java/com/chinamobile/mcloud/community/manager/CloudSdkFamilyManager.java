/*
 * Sends family-cloud requests as JSON: list the user's family clouds, list a cloud's members,
 * create a WeChat invitation for a cloud, and delete members. Each public method first checks
 * CloudSdkJumpManager.isSdkInitAndLogin and returns without calling back when it is false.
 * Otherwise it fills a request with the current account (type "1") and posts it with family
 * headers built from the current account and token. The outcome goes to a typed callback:
 * onSuccess only when the parsed response has result code "0", onFailed on a transport error, an
 * unparsable body or any other code. The invitation and delete paths also dismiss the shared
 * ProgressUtil indicator before calling back.
 */
package com.chinamobile.mcloud.community.manager;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecloudmember.DeleteCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ProgressUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no fields; every call reads the account afresh, so the one instance can serve any
 * logged-in user.
 */
public class CloudSdkFamilyManager {
    /**
     * onFailed carries no reason; a transport failure, an unparsable body and a nonzero result
     * code all end there.
     */
    public interface FamilyListCallback {
        void onSuccess(QueryFamilyCloudRsp rsp);
        void onFailed();
    }

    public interface MemberCallback {
        void onSuccess(QueryCloudMemberRsp rsp);
        void onFailed();
    }

    public interface InvitationMemberCallback {
        void onSuccess(WechatInvitationRsp rsp);
        void onFailed();
    }

    public interface DeleteMemberCallback {
        void onSuccess(DeleteCloudMemberRsp rsp);
        void onFailed();
    }

    /**
     * Private so that Holder.mManager, reached through getInstance, is the only instance.
     */
    private CloudSdkFamilyManager() {

    }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so the instance is created
     * lazily without explicit locking.
     */
    private static class Holder {
        public static CloudSdkFamilyManager mManager = new CloudSdkFamilyManager();
    }

    public static CloudSdkFamilyManager getInstance() {
        return Holder.mManager;
    }

    /**
     * Read on every call, so a login or token change between requests is picked up by the next
     * request.
     */
    private UserInfo getUserInfo() {
        return CloudSdkAccountManager.getUserInfo();
    }

    /**
     * Every request in this class carries these headers, built from the same account and token
     * that fill the request body.
     */
    private Map<String,String> getFamilyHeaders() {
        UserInfo  userInfo = getUserInfo();

        return  NetworkUtil.constructFamilyHeader(userInfo.getAccount(), userInfo.getToken());
    }

    /**
     * A new object per request; accountType is fixed to "1", the same value CloudSdkJumpManager
     * uses for its family and group requests.
     */
    private CommonAccountInfo getCommonAccountInfo() {
        UserInfo userInfo = getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        return commonAccountInfo;
    }

    public void getFamilyList(String cloudId,PageInfo pageInfo,FamilyListCallback callback) {
        // When the SDK is not ready, no request is sent and the callback is never invoked, so
        // callers get neither onSuccess nor onFailed.
        if (!CloudSdkJumpManager.getInstance().isSdkInitAndLogin()) {
            return;
        }
        QueryFamilyCloudReq req = new QueryFamilyCloudReq();
        req.CloudID = cloudId;
        req.commonAccountInfo = getCommonAccountInfo();
        // pageInfo is passed through as given, with no check for null or range.
        req.pageInfo = pageInfo;

        String url = "https://photo.caiyun.feixin.10086.cn" + "/andAlbum/openApi/queryFamilyCloud";

        CloudSdkBaseNetWork.getInstance().requestJson("",
                url, JsonUtil.object2JsonString(req),
                getFamilyHeaders(), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // The IOException is only printed; the callback gets no detail about it.
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        QueryFamilyCloudRsp rsp = JsonUtil.parseObject(response,QueryFamilyCloudRsp.class);
                        // The null-callback test is folded into isSuccess, so with a null callback
                        // even a good response falls into the else branch, where nothing is
                        // called.
                        boolean isSuccess = (rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                                && null != callback);
                        if (isSuccess) {
                            callback.onSuccess(rsp);
                        }else {
                            if (null != callback) {
                                callback.onFailed();
                            }
                        }
                    }
                });
    }

    public void getFamilyMemberList(String cloudId,PageInfo pageInfo,MemberCallback callback) {
        if (!CloudSdkJumpManager.getInstance().isSdkInitAndLogin()) {
            return;
        }
        QueryCloudMemberReq req = new QueryCloudMemberReq();
        req.cloudID = cloudId;
        req.commonAccountInfo = getCommonAccountInfo();
        // filter is hard-set for every member query; callers cannot change it.
        req.filter = 0;
        req.pageInfo = pageInfo;

        String url = "https://photo.caiyun.feixin.10086.cn" + "/andAlbum/openApi/queryCloudMember";

        CloudSdkBaseNetWork.getInstance().requestJson("",
                url, JsonUtil.object2JsonString(req),
                getFamilyHeaders(), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        // Same result-code rule as getFamilyList: parse failure (null) or a code
                        // other than "0" means onFailed.
                        QueryCloudMemberRsp rsp = JsonUtil.parseObject(response,QueryCloudMemberRsp.class);
                        boolean isSuccess = (rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                                && null != callback);
                        if (isSuccess) {
                            callback.onSuccess(rsp);
                        }else {
                            if (null != callback) {
                                callback.onFailed();
                            }
                        }
                    }
                });
    }

    public void invitationFamilyMember(String cloudId,InvitationMemberCallback callback) {
        if (!CloudSdkJumpManager.getInstance().isSdkInitAndLogin()) {
            return;
        }

        // Unlike the two queries, this request carries no paging, only the cloud id and the
        // caller's account.
        WechatInvitationReq req = new WechatInvitationReq();
        req.cloudID = cloudId;

        req.commonAccountInfo = getCommonAccountInfo();

        String url = "https://photo.caiyun.feixin.10086.cn" + "/andAlbum/openApi/wechatInvitation";

        CloudSdkBaseNetWork.getInstance().requestJson("",
                url, JsonUtil.object2JsonString(req),
                getFamilyHeaders(), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        // The progress indicator is dismissed on both the failure and the response
                        // path, before the callback runs, so it is cleared whether or not a
                        // callback was given.
                        ProgressUtil.getInstance().dismissProgress();
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        // Dismissed before parsing, so a parse failure still clears the indicator.
                        ProgressUtil.getInstance().dismissProgress();
                        WechatInvitationRsp rsp = JsonUtil.parseObject(response,WechatInvitationRsp.class);
                        boolean isSuccess = (rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                                && null != callback);
                        if (isSuccess) {
                            callback.onSuccess(rsp);
                        }else {
                            if (null != callback) {
                                callback.onFailed();
                            }
                        }
                    }
                });
    }

    /**
     * memberAccountInfo lists the accounts to remove; it is sent as given, with no check for null
     * or an empty list.
     */
    public void deleteFamilyMember(String cloudId, List<CommonAccountInfo> memberAccountInfo, DeleteMemberCallback callback) {
        if (!CloudSdkJumpManager.getInstance().isSdkInitAndLogin()) {
            return;
        }

        DeleteCloudMemberReq req = new DeleteCloudMemberReq();
        req.cloudID = cloudId;
        req.commonAccountInfo = getCommonAccountInfo();
        // The caller's own account goes in commonAccountInfo and the targets in memberAccountInfo,
        // so one request can remove several members.
        req.memberAccountInfo = memberAccountInfo;

        String url = "https://photo.caiyun.feixin.10086.cn" + "/andAlbum/openApi/deleteCloudMember";

        CloudSdkBaseNetWork.getInstance().requestJson("",
                url, JsonUtil.object2JsonString(req),
                getFamilyHeaders(), new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        ProgressUtil.getInstance().dismissProgress();
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        // As in invitationFamilyMember, the indicator is cleared first, and
                        // success still needs result code "0" and a non-null callback.
                        ProgressUtil.getInstance().dismissProgress();
                        DeleteCloudMemberRsp rsp = JsonUtil.parseObject(response,DeleteCloudMemberRsp.class);
                        boolean isSuccess = (rsp != null && rsp.result != null && "0".equals(rsp.result.getResultCode())
                                && null != callback);
                        if (isSuccess) {
                            callback.onSuccess(rsp);
                        }else {
                            if (null != callback) {
                                callback.onFailed();
                            }
                        }
                    }
                });
    }
}
