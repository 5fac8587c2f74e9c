package com.chinamobile.mcloud.sdk.family.util;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryavailablebenefit.QueryAvailableBenefitRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * State the family screens share: the current family cloud and album, the account the family
 * data belongs to, the family benefit (member and family limits), each album's sort type, and the
 * account and headers of every family (andAlbum) request.
 */
public class FamilyCommonUtil {
    private static final String KEY_FAMILY_ACCOUNT = "key_family_account";
    private static final String KEY_SORT_TYPE = "key_album_detail_sort_type_";
    private static FamilyCloud familyCloud;
    private static CloudPhoto currentCloudPhoto;
    private static CloudPhoto firstCloudPhoto;
    private static QueryAvailableBenefitRsp benefit;

    public static FamilyCloud getFamilyCloud() {
        return familyCloud;
    }

    public static void setFamilyCloud(FamilyCloud cloud) {
        familyCloud = cloud;
    }

    public static CloudPhoto getCurrentCloudPhoto() {
        return currentCloudPhoto;
    }

    public static void setCurrentCloudPhoto(CloudPhoto cloudPhoto) {
        currentCloudPhoto = cloudPhoto;
    }

    public static CloudPhoto getFirstCloudPhoto() {
        return firstCloudPhoto;
    }

    public static void setFirstCloudPhoto(CloudPhoto cloudPhoto) {
        firstCloudPhoto = cloudPhoto;
    }

    /** The account whose family data was last shown; kept across starts. */
    public static String getFamilyAccount() {
        return SharePreferencesUtil.getString(KEY_FAMILY_ACCOUNT, "");
    }

    public static void setFamilyAccount(String account) {
        SharePreferencesUtil.putString(KEY_FAMILY_ACCOUNT, account);
    }

    public static CommonAccountInfo getCommonAccountInfo() {
        CommonAccountInfo info = new CommonAccountInfo();
        info.account = CloudSdkAccountManager.getUserInfo().getAccount();
        info.accountType = "1";
        return info;
    }

    public static Map<String, String> getPostHeaders() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        return NetworkUtil.constructFamilyHeader(userInfo.getAccount(), userInfo.getToken());
    }

    public static void setBenefit(QueryAvailableBenefitRsp rsp) {
        benefit = rsp;
    }

    /** Members a family may hold; 0 until the benefit is known. */
    public static int getMemberLimit() {
        return benefit == null ? 0 : benefit.memberLimit;
    }

    /** Family clouds an account may create; 0 until the benefit is known. */
    public static int getFamilyLimit() {
        return benefit == null ? 0 : benefit.familyLimit;
    }

    public static int getAlbumDetailSortType(String catalogId) {
        return SharePreferencesUtil.getInt(KEY_SORT_TYPE + catalogId, 0);
    }

    public static void setAlbumDetailSortType(String catalogId, int sortType) {
        SharePreferencesUtil.putInt(KEY_SORT_TYPE + catalogId, sortType);
    }

    /** The parsed reply of a family request, or null when it could not be sent or read. */
    public interface Reply<T> {
        void onReply(T rsp);
    }

    /** Posts a family (andAlbum) operation as JSON with the family headers; the reply comes on a worker thread. */
    public static <T> void post(String operation, Object req, Class<T> rspClass, Reply<T> reply) {
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/" + operation,
                JsonUtil.object2JsonString(req), getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        reply.onReply(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        reply.onReply(JsonUtil.parseObject(response, rspClass));
                    }
                });
    }
}
