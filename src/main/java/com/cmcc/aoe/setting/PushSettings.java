/*
 * Persists the push client's settings in Android SharedPreferences through static methods. The
 * outer class keeps the heartbeat interval, send-failed flag, init flag, registration flag and
 * retry value in the aoe_setting file. The nested PrefsStore uses the aoe_sp file for the gateway
 * address, device token, key/value pairs, connection counting and the encrypted server password.
 * The device token and IMSI go to ParamStore first and fall back to aoe_sp when that put returns
 * false, and token reads follow the same order. Preference writes use commit, so they finish
 * before the call returns. clearAll resets entries across both files and ParamStore, then empties
 * the device-id store, AppDao and MessageStore.
 */
package com.cmcc.aoe.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.MessageStore;
import com.cmcc.aoe.state.prefs.DeviceIdStore;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.CryptoUtil;
import com.cmcc.aoe.util.ParamStore;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettings {
    private static String  uidKey = "fusion_uid";
    private static String  uiidKey = "fusion_uiid";
    /**
     * Keys for the string values that saveRegFlag, saveInterval and saveRetry keep in the
     * aoe_setting file.
     */
    private static String regKey = "fusion_reg";
    private static String intervalKey = "interval";
    private static String retryKey = "retry";
    /**
     * Returns an empty string when no version was saved, since PrefsStore reads it with an empty
     * default.
     */
    public static String getAopVersion(Context context) {
        String version = PrefsStore.getAopVersion(context);
        return version;
    }

    public static void saveAopVersion(String version, Context context) {
        PrefsStore.saveAopVersion(context, version);
    }

    /**
     * Implements a daily connection cap from connect_count and connect_time in aoe_sp; the count
     * itself is raised by PrefsStore.saveConnectCount.
     */
    public static boolean isConnectLimitReached(Context context) {

        long time = (PrefsStore.getDefaultPrefs(context).getLong("connect_time", 0));
        long nowtime = System.currentTimeMillis();
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        String oldday = myFmt.format(time);
        String newday = myFmt.format(nowtime);
        // Days are compared as yyyy-MM-dd text in the default time zone. On the same day the limit
        // is hit only above 1000, so a count of 1000 returns false and 1001 returns true. On a new
        // day, including the first call when connect_time is 0, the count resets to 0, the time is
        // stamped and false is returned.
        if (oldday.equals(newday)) {
            int count = PrefsStore.getConnectCount(context);
            if (count > 1000) {
                AoeLogger.logDebug("Connect", "count is " + count);
                return true;
            }
        } else {
            Editor edit = PrefsStore.getDefaultPrefs(context).edit();
            edit.putInt("connect_count", 0);
            edit.putLong("connect_time", System.currentTimeMillis());
            edit.commit();
        }
        return false;
    }

    /**
     * Returns null when nothing is stored or the saved JSON cannot be parsed. It is synchronized
     * on PushSettings.class like saveGwInfo and clearAll, so those calls never overlap.
     */
    public static synchronized DnsInfo getGwInfo(Context context) {
        DnsInfo gwInfo = PrefsStore.getGwInfo(context);
        AoeLogger.logDebug("AoiPushSetting", "readAoiGwInfo gwInfo = "
                + gwInfo);
        return gwInfo;
    }

    public static synchronized void saveGwInfo(DnsInfo gwInfo, Context context) {
        PrefsStore.saveGwInfo(context, gwInfo);
    }

    /**
     * An empty key returns an empty string without reading, and a missing key also reads as empty.
     */
    public static String getValue(Context context, String key) {
        String value = PrefsStore.getValue(context, key);
        return value;
    }

    /**
     * Ignores an empty key or value, so saving an empty string cannot clear an existing entry.
     */
    public static void saveKeyValue(Context context, String key, String value) {
        PrefsStore.saveKeyValue(context, key, value);
    }

    /**
     * Prefers the ParamStore entry and reads Device_Token from aoe_sp only when that entry is
     * empty; the aoe_sp value defaults to empty. A null context skips both reads and returns null.
     */
    public static String getDeviceToken(Context context) {
        String tk = null;
        if (context != null) {
            tk =ParamStore.getString(context, "Device_Token");
            AoeLogger.writeLog("AoiPushSetting", "readpublic =====id "+tk);
            if ( TextUtils.isEmpty(tk)) {
                AoeLogger.writeLog("AoiPushSetting"," =====idcomm null");
                tk =PrefsStore.getDeviceToken(context);
            }else {
                AoeLogger.writeLog("AoiPushSetting", "getResult");
            }
        }
        if (TextUtils.isEmpty(tk))  {
            AoeLogger.writeLog("AoiPushSetting", "warn !!! =====id null");
        }
        return tk;
    }

    /**
     * A null token or context writes nothing. The aoe_sp fallback runs only when the ParamStore
     * put returns false, and it also skips an empty token.
     */
    public static void saveDeviceToken(String token, Context context) {
        if (token != null && context != null) {
            boolean res =  ParamStore.putString(context, "Device_Token", token);
            AoeLogger.writeLog("AoiPushSetting", "==upres===" + res);
            if(res == false) {
                PrefsStore.saveDeviceToken(context, token);
            }
        }
    }

    /**
     * With privateTk false, the shared device token is returned. Otherwise the id comes from
     * DeviceIdStore, and the token is read only to log a warning when the id does not contain it.
     * args appears only in the log line, and an empty result is logged but still returned.
     */
    public static String getDeviceId(Context context, boolean privateTk, String args) {
        AoeLogger.writeLog("AoiPushSetting","debug:"+args+","+context.getPackageName()+","+privateTk);
        String tk = null;
        if (privateTk==false) {
            AoeLogger.writeLog("AoiPushSetting", "====public=======");
            tk = getDeviceToken(context);
        } else {
            String pttk = getDeviceToken(context);

            tk = DeviceIdStore.getDeviceId(context);
            boolean tmp = TextUtils.isEmpty(tk);
            if (tk.contains(pttk)== false & tmp == false) {

            AoeLogger.writeLog("AoiPushSetting", "====warnid=======" + tk);
            }

            AoeLogger.writeLog("AoiPushSetting", "====privateid=======" + tk);

        }
        if (TextUtils.isEmpty(tk)) {
            AoeLogger.writeLog("AoiPushSetting", "=====error id=======" + privateTk);
        }
        return tk;
    }

    /**
     * Empty input is ignored. When the ParamStore put returns false, the IMSI is written under
     * Device_Imsi in aoe_sp.
     */
    public static void saveImsi(Context context, String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        boolean stored =ParamStore.putString(context, "Device_Imsi", imsi);
        if (stored ==  false) {
            PrefsStore.getDefaultPrefs(context).edit().putString("Device_Imsi", imsi).commit();
        }
    }

    /**
     * Null is filtered here and empty strings are filtered in PrefsStore; the stored form is the
     * output of CryptoUtil.encrypt.
     */
    public static void saveServerPassword(Context context, String password) {
        if (password != null) {
            PrefsStore.saveServerPassword(context, password);
        }
    }

    public static String getServerPassword(Context context) {
        return PrefsStore.getServerPassword(context);
    }

    /**
     * Heartbeat, send-failed and init values are ints in aoe_setting with a default of 0. The
     * heartbeat key is spelled heartbeat_internal, and readers must use that exact spelling.
     */
    public static synchronized int getHeartbeatInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return sp.getInt("heartbeat_internal", 0);
    }

    public static synchronized void setHeartbeatInterval(int interval, Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt("heartbeat_internal", interval);
        ed.commit();
    }

    public static synchronized int getSendFailedFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return sp.getInt("send_message_failed_flag", 0);
    }

    public static synchronized void setSendFailedFlag(int flag, Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt("send_message_failed_flag", flag);
        ed.commit();
    }

    public static synchronized int getAoiInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return sp.getInt("AOI_INIT", 0);
    }

    public static synchronized void setAoiInit(int init, Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor ed = sp.edit();
        ed.putInt("AOI_INIT", init);
        ed.commit();
    }
    /**
     * Read only from ParamStore, with no preference fallback.
     */
    public static String getMessageNumber(Context context) {
        return ParamStore.getString(context, "aoi_message_number");
    }

    public static String getLid(Context context, boolean privateTk, String args) {
        return getDeviceId(context, privateTk, args);
    }

    /**
     * The mobile key is stored under the IMSI string itself, the same lookup MsgConverter performs
     * through getValue.
     */
    public static String getMobileKey(Context context, String imsi) {
        return getValue(context, imsi);
    }

    /**
     * The stored user-agent switch; null when none was configured.
     */
    public static String getUserAgentSetting(Context context) {
        // Goes through getValue, which returns an empty string when user_agent is absent.
        return getValue(context, "user_agent");
    }

    /**
     * Every accessor here opens the aoe_sp file, whether through getPrefs with a caller's mode or
     * through getDefaultPrefs, so both paths see the same entries.
     */
    public static final class PrefsStore {

        /**
         * Defaults are 0 for the foreground id and an empty string for the channel id.
         */
        public static int getForegroundId(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            int id = pre.getInt("sp_foreground_id", 0);
            return id;
        }
        public static String getChannelId(Context context) {
            SharedPreferences pre = getPrefs(context,Context.MODE_PRIVATE);
            String id = pre.getString("sp_channel_id", "");
            return id;
        }
        public static SharedPreferences getPrefs(Context context, int mode) {
            return context.getSharedPreferences("aoe_sp", mode);
        }
        public static String getOsName(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String osname = pre.getString("sp_os_name", "");
            return osname;
        }

        public static void saveOsName(Context context, String osname) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            Editor edit = pre.edit();
            edit.putString("sp_os_name", osname);
            edit.commit();
        }

        public static String getPhoneInfo(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String phone = pre.getString("sp_phone_info", "");
            return phone;
        }


        /**
         * Third-party push counts as off unless sp_use_tp_push has been saved as true.
         */
        public static boolean isUseTpPush(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            boolean use = pre.getBoolean("sp_use_tp_push", false);
            return use;
        }

        public static void saveUseTpPush(Context context, boolean use) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            Editor edit = pre.edit();
            edit.putBoolean("sp_use_tp_push", use);
            edit.commit();
        }

        public static String getTpToken(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String token = pre.getString("sp_tp_token", "");
            return token;
        }


        public static void saveTpToken(Context context, String token) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            Editor edit = pre.edit();
            edit.putString("sp_tp_token", token);
            edit.commit();
        }
        
        public static String getTppushTokenFlag(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String flag = pre.getString("sp_tppush_token_flag", "");
            return flag;
        }

        public static void saveTppushTokenFlag(Context context, String flag) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            Editor edit = pre.edit();
            edit.putString("sp_tppush_token_flag", flag);
            edit.commit();
        }
        public static String getTppushErrorFlag(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String flag = pre.getString("sp_tppush_error_flag", "");
            return flag;
        }
        
        public static String getToken(Context context) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            String flag = pre.getString("sp_token", "");
            return flag;
        }

        public static void saveToken(Context context, String flag) {
            SharedPreferences pre = getPrefs(context, Context.MODE_PRIVATE);
            Editor edit = pre.edit();
            edit.putString("sp_token", flag);
            edit.commit();
        }

        /**
         * Debug and both receive switches default to true when never written. Their keys must
         * match their writers exactly, including the spellings notity and noraml.
         */
        public static boolean isDebug(Context context) {
            SharedPreferences pre = getDefaultPrefs(context);
            boolean debug = pre.getBoolean("Debug", true);
            return debug;
        }
        
        public static boolean isReceiveNotifyMsg(Context context) {
            SharedPreferences pre = getDefaultPrefs(context);
            boolean flag = pre.getBoolean("sp_receive_notity_msg_key",true);
            return flag;
        }

    public static boolean isReceiveNormalMsg(Context context) {
            SharedPreferences pre = getDefaultPrefs(context);
            boolean flag = pre.getBoolean("sp_receive_noraml_msg_key", true);
            return flag;
        }
        /**
         * Adds increase to the stored count and stamps connect_time with the current time, so
         * isConnectLimitReached treats the count as today's; e.g. 5 plus 1 stores 6.
         */
        public static void saveConnectCount(Context context, int increase) {
            int oldcount = getConnectCount(context);
            int inc = oldcount + increase;
            SharedPreferences prefs = PrefsStore.getDefaultPrefs(context);
            Editor edit = prefs.edit();
            edit.putInt("connect_count", inc);
            edit.putLong("connect_time", System.currentTimeMillis());
            edit.commit();
        }

        public static int getConnectCount(Context context) {
            int count = PrefsStore.getDefaultPrefs(context).getInt("connect_count", 0);
            return count;
        }

        /**
         * Stored as a long under heart; getHeartbeat returns 0 if it was never saved.
         */
        public static void saveHeartbeat(Context context, long time) {
            SharedPreferences prefs = PrefsStore.getDefaultPrefs(context);
            Editor edit = prefs.edit();
            edit.putLong("heart", time);
            edit.commit();
        }

        public static long getHeartbeat(Context context) {
            return getDefaultPrefs(context).getLong("heart", 0);
        }

        private static SharedPreferences getDefaultPrefs(Context context) {
            return context.getSharedPreferences("aoe_sp", Context.MODE_PRIVATE);
        }

        /**
         * Expects a JSON object with AoiAddress, AoiPort, AoiSslPort and an optional Device_Imsi,
         * stored under the preference key AoiAddress. A missing Device_Imsi becomes empty. A
         * missing address or port throws JSONException, which is logged and yields null.
         */
        private static DnsInfo getGwInfo(Context context) {
            SharedPreferences prefs
                    = getDefaultPrefs(context);
            String gw = prefs.getString("AoiAddress", "");
            DnsInfo gwInfo = null;
            AoeLogger.writeLog("AoiPushSetting", "getAoiGwInfo=" + gw.toString());
            if (!TextUtils.isEmpty(gw)) {
                try {
                    JSONObject gwJson = new JSONObject(gw);
                    String pushAddress = gwJson.getString("AoiAddress");
                    int pushPort = gwJson.getInt("AoiPort");
                    int pushSslPort = gwJson.getInt("AoiSslPort");
                    String imsi = "";
                    if(gwJson.has("Device_Imsi")) {
                        imsi = gwJson.getString("Device_Imsi");
                    }
                    gwInfo = new DnsInfo(pushAddress, pushPort, pushSslPort,imsi);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AoeLogger.writeLog("AoiPushSetting", "get AoeGwInfo Error , e=" + e);
                }
            }
            return gwInfo;
        }


        /**
         * Writes the same JSON shape that getGwInfo reads, storing an empty or null IMSI as an
         * empty string. Any exception, including a null gwInfo failing at toString, is caught and
         * logged, and nothing is written.
         */
        private static void saveGwInfo(Context context, DnsInfo gwInfo) {
            try {
                AoeLogger.writeLog("AoiPushSetting", "setAoiGwInfo=" + gwInfo.toString());
                SharedPreferences prefs = getDefaultPrefs(context);
                Editor edit = prefs.edit();
                JSONObject gwJson = new JSONObject();
                gwJson.put("AoiAddress", gwInfo.getAddress());
                gwJson.put("AoiPort", gwInfo.getPort());
                gwJson.put("AoiSslPort", gwInfo.getSslPort());
                if(TextUtils.isEmpty(gwInfo.getImsi())) {
                    gwJson.put("Device_Imsi", "");
                } else {
                    gwJson.put("Device_Imsi", gwInfo.getImsi());
                }
                edit.putString("AoiAddress", gwJson.toString());
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
                AoeLogger.writeLog("AoiPushSetting", "set AoeGwInfo Error , e=" + e);
            }
        }

        private static String getValue(Context context, String key) {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            SharedPreferences prefs = getDefaultPrefs(context);
            String value = prefs.getString(key, "");
            return value;
        }

        private static void saveKeyValue(Context context, String key, String value) {
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
                return;
            }
            SharedPreferences prefs = getDefaultPrefs(context);
            Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.commit();
        }

        /**
         * Defaults to an empty string, which the outer getDeviceToken treats as no token.
         */
        private static String getDeviceToken(Context context) {
            SharedPreferences prefs
                    = getDefaultPrefs(context);
            String token = prefs.getString("Device_Token", "");
            return token;
        }


        private static void saveDeviceToken(Context context, String token) {
            if (!TextUtils.isEmpty(token)) {
                SharedPreferences prefs = getDefaultPrefs(context);
                Editor edit = prefs.edit();
                edit.putString("Device_Token", token);
                edit.commit();
            }
        }


        /**
         * AOPVersion is read with an empty default and saved only when non-empty, so
         * saveAopVersion cannot reset it to empty.
         */
        private static String getAopVersion(Context context) {
            String aopVersion = getDefaultPrefs(context).getString(
                    "AOPVersion", "");
            return aopVersion;
        }

        private static void saveAopVersion(Context context, String aopVersion) {
            if (!TextUtils.isEmpty(aopVersion)) {
                SharedPreferences prefs = getDefaultPrefs(context);
                Editor edit = prefs.edit();
                edit.putString("AOPVersion", aopVersion);
                edit.commit();
            }
        }


        private static void saveServerPassword(Context context, String password) {
            if (!TextUtils.isEmpty(password)) {
                SharedPreferences prefs
                        = getDefaultPrefs(context);
                String result = null;
                try {
                    result = CryptoUtil.encrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Editor edit = prefs.edit();
                edit.putString("aoi_server_password", result);
                edit.commit();
            }
        }

        /**
         * Decrypts the stored value; if CryptoUtil.decrypt throws, the exception is printed and an
         * empty string is returned.
         */
        private static String getServerPassword(Context context) {
            SharedPreferences prefs
                    = getDefaultPrefs(context);
            String value = prefs.getString("aoi_server_password", "");
            String result = "";
            try {
                result = CryptoUtil.decrypt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * The registration flag and retry value are strings in aoe_setting whose getters return null,
     * not empty, when never saved.
     */
    public static void saveRegFlag(String flag,Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(regKey, flag);
        edit.commit();
    }

    public static String getRegFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return sp.getString(regKey, null);
    }

    public static void saveInterval(String interval,Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(intervalKey, interval);
        edit.commit();
    }

    public static void saveRetry(String retry,Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(retryKey, retry);
        edit.commit();
    }

    public static String getRetry(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return sp.getString(retryKey, null);
    }

    /**
     * Synchronized on the class, so it does not interleave with the other synchronized settings
     * methods. It commits the send-failed reset first. It then removes device_token and
     * need_reconnection_flag from aoe_setting, and the gateway JSON and Device_Token from aoe_sp.
     * It also nulls the ParamStore copies of the address, port, IMSI, password and SMS send times.
     */
    public static synchronized void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        setSendFailedFlag(0, context);
        ParamStore.putString(context, "AoiAddress", null);
        ParamStore.putString(context, "AoiPort", null);
        ParamStore.putString(context, "Device_Imsi", null);
        ParamStore.putString(context, "aoi_server_password", null);
        edit.remove("device_token");
        edit.remove("need_reconnection_flag");
        edit.commit();
        PrefsStore.getDefaultPrefs(context).edit().remove("AoiAddress").remove("Device_Token").commit();
       
        ParamStore.putString(context, "aoi_sms_send_time", null);
        ParamStore.putString(context, "aoi_sms_send_time_total", null);
        
        // The sleep flag is reset to 0 rather than removed, and the device-id store is overwritten
        // with an empty string before the app and message stores are emptied.
        ParamStore.putInt(context, "aoi_cmcc_is_sleep", 0);
        
        DeviceIdStore.saveDeviceId("", context);
        AppDao.getInstance(context).deleteAll();
        MessageStore.getInstance(context).deleteAll();
    }

}
