/*
 * Turns the active connection into an integer code: 0 for no connected network, 3 for Wi-Fi, and
 * for mobile data 1 for 2G radio types, 2 for 3G types and 4 for anything else. A connected
 * network that is neither Wi-Fi nor mobile also gives 0.
 */
package com.huawei.mcs.cloud.trans.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.huawei.tep.utils.LogUtil2;

public class NetworkUtil2 {
    private static String TAG = "NetworkUtil";


    public static int checkNetStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int network = 0;
        // A missing connectivity service or no active network returns 0 before the type is
        // examined.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            LogUtil2.debug(TAG, "checkNetStatus -0 ConnectivityManager = null or getActiveNetworkInfo() = null");
            return network;
        }
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is not yet connected leaves the code at 0.
        if (netWorkInfo != null && netWorkInfo.isConnected()) {
            if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = 3;
            } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network = getMobileNetworkType(context);
            }
            LogUtil2.debug(TAG, "checkNetStatus -0 ConnectivityManager = null or getActiveNetworkInfo() " + network);
        }
        return network;

    }

    private static int getMobileNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            // When the telephony service is unavailable, mobile data is reported as 1.
            return 1;
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;

            case TelephonyManager.NETWORK_TYPE_UMTS: // 网络中（3G）
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // Only for CDMA
            case TelephonyManager.NETWORK_TYPE_EHRPD: // Only for CDMA
            case TelephonyManager.NETWORK_TYPE_HSPAP: // Only for GSM
                return 2;

            // LTE and any radio type not listed here fall into this branch and return 4.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return 4;
        }
    }
}
