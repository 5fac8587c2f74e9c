package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chinamobile.mcloud.sdk.base.config.Constant;

import java.util.HashMap;
import java.util.Map;

/** Network state and the request headers of the cloud services. */
public class NetworkUtil {
    /** Network classes of getNetworkType. */
    public static final int NETWORK_CLASS_2G = 335544323;
    public static final int NETWORK_CLASS_3G = 335544324;
    public static final int NETWORK_CLASS_WIFI = 335544325;
    public static final int NETWORK_CLASS_4G = 335544330;
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isActiveNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isActiveNetworkAvaliable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean checkNetwork(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static boolean checkNetworkV2(Context context) {
        return isActiveNetworkAvaliable(context) && isActiveNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConn(Context context) {
        return isWifi(context) && isActiveNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isWifiConn(context);
    }

    public static boolean isMobileNet(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetType(Context context) {
        return isMobileNet(context) && isActiveNetworkConnected(context);
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) return NETWORK_CLASS_UNKNOWN;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NETWORK_CLASS_WIFI;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4G;
            default:
                return NETWORK_CLASS_3G;
        }
    }

    public static String getConnectionType(Context context) {
        switch (getNetworkType(context)) {
            case NETWORK_CLASS_WIFI: return "wifi";
            case NETWORK_CLASS_2G: return "2G";
            case NETWORK_CLASS_3G: return "3G";
            case NETWORK_CLASS_4G: return "4G";
            default: return "Disconnected";
        }
    }

    public static String getRecordNetWorkType(Context context) {
        return getConnectionType(context);
    }

    /** Headers of the XML and ISBO services: the device and client headers and the account's token. */
    public static Map<String, String> constructXMLHeaderWithID(String account, String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-DeviceInfo", String.valueOf(Constant.xDeviceInfo));
        headers.put("x-SvcType", String.valueOf(Constant.xSvcType));
        headers.put("x-UserAgent", String.valueOf(Constant.xUserAgent));
        headers.put("x-MM-Source", "0");
        headers.put("x-huawei-channelSrc", String.valueOf(Constant.xhuaweichannedSrc));
        headers.put("Authorization", "Basic " + Base64Util.encodeToString("pc:" + account + ":" + token));
        return headers;
    }

    /** Headers of the family album (andAlbum) service. */
    public static Map<String, String> constructFamilyHeader(String account, String token) {
        Map<String, String> headers = constructXMLHeaderWithID(account, token);
        headers.put("Content-Type", "application/json;charset=UTF-8");
        return headers;
    }
}
