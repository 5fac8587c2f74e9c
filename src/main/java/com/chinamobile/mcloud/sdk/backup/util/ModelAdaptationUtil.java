/*
 * Detects the running device by comparing Build.BRAND and Build.MODEL with fixed brand and model
 * names. Each comparison ignores case, so a constant written in any case matches the platform
 * value. Brand-only checks cover a whole maker, while the others also require a specific model.
 * One check also asks CloudSdkLifeCycleManager whether the app is in the background.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;

/**
 * 手机兼容性判断工具类
 */
public class ModelAdaptationUtil {
    public static final String BRAND_HAIXIN = "HISENSE";
    public static final String MODEL_HAIXIN_210M = "HLTE210M";
    public static final String MODEL_HAIXIN_310M = "HLTE310M";
    public static final String MODEL_HAIXIN_510M = "HLTE510M";
    public static final String MODEL_HAIXIN_700M = "HLTE700M";

    public static final String BRAND_MEIZU = "Meizu";
    public static final String MODEL_M6_NOTE = "M6 Note";

    public static final String BRAND_VIVO = "vivo";

    public static final String BRAND_SAMSUNG = "SAMSUNG";

    public static final String BRAND_OPPO = "OPPO";

    public static final String BRAND_CMCC = "CMCC";
    public static final String MODEL_CMCC_M760 = "M760";

    public static final String BRAND_HUAWEI = "HUAWEI";

    public static final String BRAND_HTC = "htc";
    public static final String MODEL_HTC_U3W = "HTC U-3w";

    public static final String BRAND_CHUIZI = "SMARTISAN";

    /**
     * Returns false for a null or empty name rather than comparing it; otherwise the name is
     * matched against Build.BRAND without regard to case.
     */
    public static boolean compareBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        return brand.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Follows the same rule as compareBrand, but compares against Build.MODEL.
     */
    public static boolean compareModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        return model.equalsIgnoreCase(Build.MODEL);
    }

    /**
     * 是否为三星设备
     *
     * @return true-是，false-否
     */
    public static boolean isSamsung() {
        return compareBrand(BRAND_SAMSUNG);
    }

    /**
     * 是否为VIVO
     *
     * @return true-是，false-否
     */
    public static boolean isVIVO() {
        return compareBrand(BRAND_VIVO);
    }

    /**
     * 是否为OPPO
     *
     * @return true-是，false-否
     */
    public static boolean isOppo() {
        return compareBrand(BRAND_OPPO);
    }

    /**
     * 是否为海信项目
     *
     * @return true-是，false-否
     */
    public static boolean isInXiangJi() {
        // True only when the brand matches and the model is one of the four listed models; a
        // listed model under another brand does not count.
        return compareBrand(BRAND_HAIXIN) && (compareModel(MODEL_HAIXIN_210M) || compareModel(MODEL_HAIXIN_310M)
                || compareModel(MODEL_HAIXIN_510M) || compareModel(MODEL_HAIXIN_700M));
    }

    /**
     * 是否为M760
     *
     * @return true-是，false-否
     */
    public static boolean isM760() {
        return compareBrand(BRAND_CMCC) && compareModel(MODEL_CMCC_M760);
    }

    /**
     * 是否为魅族设备
     *
     * @return true-是，false-否
     */
    public static boolean isMeiZu() {
        return compareBrand(BRAND_MEIZU);
    }

    /**
     * 是否为魅族M6 Note
     *
     * @return true-是，false-否
     */
    public static boolean isMeiZuM6Note() {
        return compareBrand(BRAND_MEIZU) && compareModel(MODEL_M6_NOTE);
    }

    /**
     * 是否为华为设备
     *
     * @return true-是，false-否
     */
    public static boolean isHuawei() {
        return compareBrand(BRAND_HUAWEI);
    }

    public static boolean isHuaweiAndBackground() {
        // True only for that brand while CloudSdkLifeCycleManager reports the app as not in the
        // foreground; because && short-circuits, the foreground check runs only after the brand
        // matches.
        return compareBrand(BRAND_HUAWEI) && !CloudSdkLifeCycleManager.getInstance().appIsForeground();
    }

    /**
     * 是否为HTC U-3w
     *
     * @return true-是，false-否
     */
    public static boolean isHTCU3w() {
        // Brand and model are compared separately, so the brand constant and the full model
        // string, space and hyphen included, must both equal the platform values apart from case.
        return compareBrand(BRAND_HTC) && compareModel(MODEL_HTC_U3W);
    }

   /**
    * 锤子手机
    * @return true-是，false-否
    */
   public static boolean isChuizi(){
       return compareBrand(BRAND_CHUIZI);
   }
}
