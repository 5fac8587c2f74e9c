/*
 * Data object for one app market entry, filled by Gson from the JSON keys in each @SerializedName.
 * The instance fields carry the app's id, name, token, icon and picture URLs, order state, APK
 * details, invite code and the list of users the app may be opened for. logo_image_id and
 * mSelectChildUserInfo have no @SerializedName, so Gson matches them only by their field names.
 * Yes/no values such as ordered and isSelectKid are kept as strings.
 */
package com.obnolio.xiaoxuntong.appmarket;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AppMarketItemInfo implements Serializable {
    /**
     * 判断当前应用接入类型
     */
    public static int current_app = -1;
    /**
     * Possible values of current_app.
     */
    public static final int APP_SASAC = 1;
    public static final int APP_INTERACT = 2;
    public static final int APP_DIGITAL_CAMPUS = 3;

    /**
     * 应用ID
     */
    @SerializedName("appId")
    public String app_Id;
    /**
     * 应用名称，字符串
     */
    @SerializedName("appName")
    public String app_Name;

    /**
     * 应用接入授权码
     */
    @SerializedName("accesstoken")
    public String accesstoken;
    /**
     * 应用图标Url地址
     */
    @SerializedName("iconUrl")
    public String logo_Url;
    /**
     * 应用描述
     */
    @SerializedName("appDesc")
    public String description;
    /**
     * 未订购时的图片地址
     */
    @SerializedName("unOrderPicUrl")
    public String unOrderPicUrl;
    /**
     * 应用是否订购,是否订购
     */
    @SerializedName("ordered")

    public String ordered;
    /**
     * 应用h5订购地址
     */
    @SerializedName("h5Url")
    public String orderUrl;

    /**
     * 应用APK下载地址
     */
    @SerializedName("apkUrl")
    public String apk_Url;
    /**
     * 应用主类型及全类名，如A.B.C.MainActiity
     */
    @SerializedName("appPackage")
    public String appComponent;
    /**
     * 应用APK文件长度
     */
    @SerializedName("apkFileSize")
    public String appFileLength;
    /**
     * 应用APK名称，如weixin.apk
     */
    @SerializedName("apkName")
    public String apk_Name;

    /**
     * 第三方自定义图片Id
     */
    public int logo_image_id;

    /**
     * 邀请码
     */
    @SerializedName("corp")
    public String inviteCode;

    /**
     * 用户ID
     */
    @SerializedName("userId")
    public String userId;

    /**
     * app期望接入宝贝列表
     */
    @SerializedName("userList")
    public ArrayList<AppAccessUserInfo> mAppAccessUserInfos = new ArrayList<AppAccessUserInfo>();

    /**
     * 当前选中的宝贝信息
     */
    public AppAccessUserInfo mSelectChildUserInfo;

    /**
     * 应用展示图片
     */
    @SerializedName("appPicUrl")
    public String app_Pic;
    /**
     * 是否需要选择孩子
     */
    @SerializedName("isSelectKid")
    public String isSelectKid;
}
