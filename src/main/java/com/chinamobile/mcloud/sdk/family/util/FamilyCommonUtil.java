package com.chinamobile.mcloud.sdk.family.util;

import java.util.Map;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;

public class FamilyCommonUtil {
    public static CommonAccountInfo getCommonAccountInfo() { return null; }
    public static Map<String, String> getPostHeaders() { return null; }
    public static void setAlbumDetailSortType(String a0, int a1) {}
    public static FamilyCloud getFamilyCloud() { return null; }
    public static void setFirstCloudPhoto(CloudPhoto a0) {}
    public static int getAlbumDetailSortType(Object a0) { return 0; }
    public static CloudPhoto getFirstCloudPhoto() { return null; }
    public static CloudPhoto getCurrentCloudPhoto() { return null; }
    public static int getMemberLimit() { return 0; }
    public static void setBenefit(WechatInvitationRsp a0) {}
    public static String getFamilyAccount() { return null; }
    public static void setFamilyAccount(String a0) {}
    public static void setFamilyCloud(FamilyCloud a0) {}
    public static int getFamilyLimit() { return 0; }
    public static void setCurrentCloudPhoto(CloudPhoto a0) {}
}
