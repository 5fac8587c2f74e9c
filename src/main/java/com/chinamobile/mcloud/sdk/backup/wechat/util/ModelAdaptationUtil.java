/*
 * Identifies the device by comparing brand and model constants with Build.BRAND and Build.MODEL,
 * ignoring case. Each predicate combines compareBrand with, for specific devices, compareModel;
 * isHuaweiAndBackground also asks the lifecycle manager whether the app is in the foreground.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import android.os.Build;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;

public class ModelAdaptationUtil {
    public static final String BRAND_HUAWEI = "HUAWEI";
    public static final String BRAND_MEIZU = "Meizu";
    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_VIVO = "vivo";
    public static final String BRAND_SAMSUNG = "SAMSUNG";
    public static final String BRAND_HTC = "htc";
    public static final String BRAND_CHUIZI = "SMARTISAN";//锤子
    public static final String MODEL_HTC_U3W = "HTC U-3w";
    public static final String BRAND_HAIXIN = "HISENSE";//品牌
    public static final String MODEL_HAIXIN_310M = "HLTE310M";
    public static final String MODEL_HAIXIN_210M = "HLTE210M";
    public static final String MODEL_HAIXIN_510M = "HLTE510M";
    public static final String MODEL_HAIXIN_700M = "HLTE700M";
    public static final String BRAND_CMCC = "CMCC"; //中国移动
    public static final String MODEL_CMCC_M760 = "M760"; //M760
    public static final String MODEL_M6_NOTE = "M6 Note";

    public static boolean isHuawei(){
        return compareBrand(BRAND_HUAWEI);
    }

    public static boolean isMeiZu(){
        return compareBrand(BRAND_MEIZU);
    }
    public static boolean isOppo(){
        return compareBrand(BRAND_OPPO);
    }

    public static boolean isSamsung(){
        return compareBrand(BRAND_SAMSUNG);
    }

    public static boolean isVIVO() {
        return compareBrand(BRAND_VIVO);
    }

    /**
     * True only when the brand matches and the lifecycle manager reports that the app is not in
     * the foreground, so the answer can change while the app runs.
     */
    public static boolean isHuaweiAndBackground() {
        return compareBrand(BRAND_HUAWEI)
                && !CloudSdkLifeCycleManager.getInstance().appIsForeground();
    }

    public static boolean isHTCU3w() {
        return compareBrand(BRAND_HTC) && compareModel(MODEL_HTC_U3W);
    }

    public static boolean isChuizi() {
        return compareBrand(BRAND_CHUIZI);
    }

    public static boolean isM760() {
        return compareBrand(BRAND_CMCC) && compareModel(MODEL_CMCC_M760);
    }

    /**
     * 相机使用的手机
     */
    public static boolean isInXiangJi() {
        // Requires the brand match plus one of the four listed models; a listed model under
        // another brand gives false.
        return compareBrand(BRAND_HAIXIN)
                && (compareModel(MODEL_HAIXIN_310M)
                || compareModel(MODEL_HAIXIN_210M)
                || compareModel(MODEL_HAIXIN_510M)
                || compareModel(MODEL_HAIXIN_700M));
    }

    /**
     * Case-insensitive equality with Build.BRAND. A null or empty argument always yields false, so
     * a blank constant never matches, even on a device whose brand is blank.
     */
    public static boolean compareBrand(String brand){
        return !StringUtil.isNullOrEmpty(brand) && brand.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Same rule as compareBrand, applied to Build.MODEL.
     */
    public static boolean compareModel(String Model) {
        return !StringUtil.isNullOrEmpty(Model) && Model.equalsIgnoreCase(Build.MODEL);
    }

    /**
     * The model match counts only together with the brand check from isMeiZu.
     */
    public static boolean isMeiZuM6Note() {
        return isMeiZu() && compareModel(MODEL_M6_NOTE);
    }
}
