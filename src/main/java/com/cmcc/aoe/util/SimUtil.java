/*
 * Reads the SIM subscriber id (IMSI) and decides whether it passes the prefix rule in isCmccImsi;
 * getImsi and isValidImsi only forward to those two methods. Reading never throws to the caller: a
 * missing service, a null id or any exception gives an empty string.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.aoe.setting.PushSettings;

public class SimUtil {

    public static String getSubscriberId(Context context) {
        try {
            // "phone" is the value of Context.TELEPHONY_SERVICE.
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService("phone");
            if (telMgr != null && telMgr.getSubscriberId() != null) {
                String subId = telMgr.getSubscriberId();
                subId = null == subId ? "" : subId;
                return subId;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Only China Mobile IMSI prefixes count, and only while the send-failed flag is not set
    public static boolean isCmccImsi(String imsi, Context mcontext) {
        // Empty ids and ids shorter than 15 characters fail before the prefix test. For example,
        // "460001234567890" (15 digits, prefix 46000) passes both tests and then depends on the
        // flag, while an id starting "46001" is rejected.
        if (!TextUtils.isEmpty(imsi) && imsi.length() >= 15) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                return PushSettings.getSendFailedFlag(mcontext) != 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getImsi(Context context) {
        return getSubscriberId(context);
    }

    public static boolean isValidImsi(String imsi, Context context) {
        return isCmccImsi(imsi, context);
    }
}
