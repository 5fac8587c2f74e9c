/*
 * Keeps the SDK's settings in one static key-value map that the rest of the program reads and
 * writes through typed getters and setters. loadDefaults fills the map with built-in values and
 * then loads at most one encrypted settings file from the app's private files, preferring
 * mcsConfigSuper, then mcsConfigEx, then mcsConfig. saveConfig writes mcsConfigSuper with the same
 * mode-3 key that is used to read it back. Some writes have side effects: storing a user token
 * rebuilds the authorization value, and use_https_all sets every per-service https flag. The
 * user-agent string is built on its first read.
 */
package com.huawei.mcs.base.config;

import android.content.Context;
import android.os.Build;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * McsConfig
 * 功能描述：管理配置文件.
 * 
 */
public final class McsConfig
{
    /**
     * Shared by every method here; each value keeps the type it was stored with (Integer, Boolean
     * or String), so a key must be read with a getter that matches how it was put.
     */
    private static Map<String, Object> configMap = new HashMap<String, Object>();
    
    /**
     * Joins four parts as platform|device|os|appVersion, each taken from the map with a fallback
     * when empty, and appends "-" plus the release only when one is set. For example, with no
     * overrides, model M and Android release R give "android|M|android R|2.4", and a release
     * setting of x gives "android|M|android R|2.4-x". The result is cached under
     * hiCloud_X_UserAgent, so later changes to the parts show up only after another call.
     */
    public static void buildUserAgent()
    {
        String modelStr = Build.MODEL == null ? "" : Build.MODEL;
        // A null release yields an empty os part, not "android ".
        String sysVer = Build.VERSION.RELEASE == null ? "" : "android " + Build.VERSION.RELEASE;
        String verBase = McsConfig.getString("SDKVersionBase");
        String appVersion = McsConfig.getString("applicationVersion");
        // applicationVersion wins over SDKVersionBase; loadDefaults sets both to "2.4".
        appVersion = StringUtils.isEmpty(appVersion) ? verBase : appVersion;
        
        String release = McsConfig.getString("mcs_application_release");

        String os = McsConfig.getString("mcs_application_os");
        os = StringUtils.isEmpty(os) ? sysVer : os;

        String device = McsConfig.getString("mcs_application_device");
        device = StringUtils.isEmpty(device) ? modelStr : device;

        String platform = McsConfig.getString("mcs_application_platform");
        platform = StringUtils.isEmpty(platform) ? "android" : platform;
        
        StringBuffer ua = new StringBuffer(platform);
        ua.append("|");
        ua.append(device);
        ua.append("|");
        ua.append(os);
        ua.append("|");
        ua.append(appVersion);
        if (!StringUtils.isEmpty(release))
        {
            ua.append("-");
            ua.append(release);
        }
        configMap.put("hiCloud_X_UserAgent", ua.toString());
    }

    /**
     * Reads, decrypts and parses one settings file into the shared map. Mode 1, 2 or 3 selects
     * mcsConfig, mcsConfigEx or mcsConfigSuper and also selects the key. Each stage logs at debug
     * level and returns on failure, so nothing is thrown to the caller.
     */
    private static void loadConfigFile(int mode)
    {
        try
        {
            byte[] data = null;
            String fileName = null;
            // Only modes 1 to 3 name a file; any other mode leaves data null.
            if (mode == 1)
            {
                fileName = "mcsConfig";
            }
            else if (mode == 2)
            {
                fileName = "mcsConfigEx";
            }
            else if (mode == 3)
            {
                fileName = "mcsConfigSuper";
            }
            if (fileName != null)
            {
                data = ConfigUtil2.readFile(fileName);
            }
            
            byte[] key = null;
            try
            {
                // The key depends on mode, so a file must be read with the mode it was written
                // for; saveConfig writes with mode 3.
                key = ConfigUtil2.deriveKey(mode);
            }
            catch (Exception t)
            {
                LogUtil2.debug("McsConfig", "get encrypt key failed.", t);
                return;
            }
            
            byte[] dest = null;
            try
            {
                dest = ConfigUtil2.decrypt(data, key);
            }
            catch (Exception t)
            {
                LogUtil2.debug("McsConfig", "encryptAES failed.", t);
                return;
            }
            
            // The final flag is true only for mode 1, and the parser is handed configMap itself.
            try
            {
                // load configfile 
                ConfigUtil2.loadConfig(configMap, new String(dest), mode < 2);
            }
            catch (Exception t)
            {
                LogUtil2.debug("McsConfig", "write to map failed.", t);
            }
        }
        catch (Exception t)
        {
            // Also covers a failure in ConfigUtil2.readFile, which sits outside the inner try
            // blocks.
            LogUtil2.debug("McsConfig", "get configfailed", t);
            // ignore
        }
    }
    
    /**
     * 加载默认配置.
     * 
     */
    public static void loadDefaults(Context ctx)
    {
        // token与服务器时间差
        configMap.put("Auth_Token_Timeout", 600);
        
        // 是否使用https协议标志量
        setHttpsDefaults(true);
        
        // 是否flash文件
        configMap.put("hiCloud_flashupload", true);
        configMap.put("Mcs_ProgressInterval", 1000);
        // 是否开启GZip压缩
        configMap.put("hiCloud_GZip_Download", false);
        configMap.put("hiCloud_GZip_Upload", true);
        // 是否开启gzip压缩
        configMap.put("Mcs_GZip_Request", true);
        configMap.put("Mcs_GZip_Response", true);
        // 目录同步相关
        configMap.put("hiCloud_FileOprListDirSyncType", 0);
        configMap.put("hiCloud_FileOprListDirRate", 200);
        // 断点续传过期时间
        configMap.put("hiCloud_Upload_ExpireTime", 7);

        // 同步缓存相关
        configMap.put("hiCloud_SyncCacheOperation", 0);
        configMap.put("hiCloud_SyncCacheTimeout", 60);
        // 其终端冲突检测时，则以明确的状态上报给服务器，不上报给用户
        configMap.put("Mcs_ConflictStatus_Report", 1);

        // 短信备份按batch分，每个batch的短信条数（默认50），可配置
        configMap.put("SmsBackupBatchCount", 50);
        // 每次批量删除会话的会话消息数
        configMap.put("HiCloud_Msg_DelSessionMsgs", 400);
        // 每次批量删除的会话数
        configMap.put("HiCloud_Msg_DelSessionMax", 50);

        // 网络监控相关
        configMap.put("NetMonitor_StableDelay_Mobile", 2000);
        configMap.put("NetMonitor_StableDelay_WIFI", 2000);
        configMap.put("NetMonitor_StableSignal_Mobile", 20);
        configMap.put("NetMonitor_StableSignal_WIFI", 20);

        // 同时传输任务数
        configMap.put("HiCloud_TransTask_MaxTotal", 10);
        // 任务队列失败后是否继续后面任务
        configMap.put("HiCloud_TransTask_Order_Fail", true);
        configMap.put("HiCloud_TransTask_Order_Pause", false);
        configMap.put("HiCloud_TransTask_Order_Start", false);
        configMap.put("hicloud_transtask_order_pendding", false);
        // 文件下载上传时使用的线程数设置
        configMap.put("HiCloud_FileTask_Threads", 2);
        // 私密保险下载上传时候使用的线程数设置
        configMap.put("hicloud_safebox_task_threads", 2);
        // 任务完成后，是否自动删除临时文件
        configMap.put("HiCloud_TransTask_DelTmpFile", true);

        // The network, HTTP and service layers each get a count and a delay, and each delay is 15
        // * 1000 = 15000.
        configMap.put("Mcs_Network_RetryCount", 3);
        // Retry for timeout
        configMap.put("Mcs_Network_RetryDelay", 15 * 1000);
        
        configMap.put("Mcs_Http_RetryCode", "");
        configMap.put("Mcs_Http_RetryCount", 3);
        // Retry for timeout
        configMap.put("Mcs_Http_RetryDelay", 15 * 1000);

        // Ten codes are stored as one comma-separated String, not a list, so getString returns
        // them all as a single value.
        configMap.put("Mcs_Service_RetryCode",
                "9400,9402,9404,9406,9138,204029400,204029402,204029404,204029406,204029138");
        configMap.put("Mcs_Service_RetryCount", 3);
        configMap.put("Mcs_Service_RetryDelay", 15 * 1000);
        
        //上传前是否检查文件版本
        configMap.put("autoFillCheckVersion", true);
        
        //调用trans接口是自动填充云空间路由字段
        configMap.put("autoFillRouteCode", true);

        configMap.put("HiCloud_TimeLine_Backup_Photo", true);
        configMap.put("HiCloud_TimeLine_Backup_App", true);
        configMap.put("HiCloud_TimeLine_Backup_Video", true);
        configMap.put("HiCloud_TimeLine_Restore_Photo", true);
        configMap.put("HiCloud_TimeLine_Restore_App", true);
        configMap.put("HiCloud_TimeLine_Restore_Video", true);
        
        configMap.put("Mcs_Request_SocketBuffer", 64 * 1024);

        // 登录使用cpId
        configMap.put("mcloud_login_cpid", 58);
        // The four SDK version keys and applicationVersion share one value; buildUserAgent reads
        // SDKVersionBase and applicationVersion.
        configMap.put("SDKVersion", "2.4");
        configMap.put("SDKVersionFILE", "2.4");
        configMap.put("SDKVersionMSG", "2.4");
        configMap.put("SDKVersionBase", "2.4");
        configMap.put("applicationVersion", "2.4");
        // Stored as a String, not an Integer; getString falls back to this same value when the key
        // is missing or null.
        configMap.put("applicationClientType", "414");

        configMap.put("HiCloud_Msg_IgnorDraft", true);
        configMap.put("HiCloud_Msg_IgnorMMS", false);
        configMap.put("HiCloud_FileTask_Overwrite", 0);
        configMap.put("hicloud_safeboxtask_overwrite", 0);
        configMap.put("HiCloud_BakTask_Overwrite", 0);
        
        // These are the last defaults; loadConfigs runs only after every built-in value is in the
        // map.
        configMap.put("NET_DETECT_MAGIC", "Mcloud-Mcs");
        configMap.put("NET_SNIFFER_MAGIC", "Mcloud-Mcs");

        // 加载配置文件
        loadConfigs();
    }

    /**
     * 保存配置文件.
     * 
     * @param map 文件键值对
     */
    public static void saveConfig(Map<String, String> map)
    {
        // Serializes the given pairs with ConfigUtil2.toXml, encrypts them with the mode-3 key and
        // writes mcsConfigSuper, which loadConfigs prefers on the next load. Any failure is logged
        // and ends the save without throwing. The file comes from the given map alone, and
        // configMap is not changed.
        LogUtil2.debug("McsConfig", "BEGIN save");

        String data = ConfigUtil2.toXml(map);
        if (StringUtils.isEmpty(data))
        {
            LogUtil2.error("McsConfig", "data is null or empty.");
            return;
        }
        
        byte[] key = null;
        try
        {
            key = ConfigUtil2.deriveKey(3);
        }
        catch (Exception t)
        {
            LogUtil2.debug("McsConfig", "get encrypt key failed.", t);
            return;
        }
        
        byte[] dest = null;
        try
        {
            // getBytes() uses the platform default charset, which matches the new String(dest)
            // decoding in loadConfigFile.
            dest = ConfigUtil2.encrypt(data.getBytes(), key);
        }
        catch (Exception t)
        {
            LogUtil2.debug("McsConfig", "encryptAES failed.", t);
            return;
        }
        
        // save configfile 
        try
        {
            ConfigUtil2.writeFile(dest, "mcsConfigSuper");
        }
        catch (Exception t)
        {
            LogUtil2.debug("McsConfig", "write file failed.", t);
            // ignore
        }
        
        LogUtil2.debug("McsConfig", "end save");
    }

    /**
     * 得到配置文件中bool型参数.
     * 
     * @param key 参数名字
     * @param defVal 默认值
     * @return 是否成功
     */
    public static boolean getBoolean(String key, boolean defVal)
    {
        // Reads through getString, so a Boolean stored by putBoolean first becomes "true" or
        // "false". Boolean.valueOf then gives true only for "true" in any letter case, so "1" or
        // "yes" returns false rather than defVal. defVal is used only when the key is missing or
        // holds null.
        boolean res = defVal;
        String restmp = McsConfig.getString(key);
        if (restmp == null)
        {
            return defVal;
        }
        res = Boolean.valueOf(restmp);
        return res;
    }

    /**
     * 得到配置文件中bool型参数.
     * 
     * @param key 参数名字
     * @param defVal 默认值
     * @return 是否成功
     */
    public static boolean getBooleanOr(String key, boolean defVal)
    {
        // Unlike getBoolean, this casts the raw object, so the key must hold a Boolean or nothing;
        // a stored String makes the cast throw ClassCastException.
        Boolean res = (Boolean) McsConfig.getObject(key);
        if (res == null)
        {
            return defVal;
        }
        return res;
    }

    /**
     * 得到配置文件中的参数.
     * 
     * @param key 参数名字
     * @return 参数
     */
    public static Object getObject(String key)
    {
        // Returns null both for a missing key and for a key mapped to null, and the two cases
        // can't be told apart here.
        Object obj = null;
        if (McsConfig.configMap.containsKey(key))
        {
            obj = McsConfig.configMap.get(key);
        }
        return obj;
    }

    /**
     * 设置配置文件中int型参数.
     * 
     * @param key 参数名字
     * @param value 参数
     */
    public static void putInt(String key, int value)
    {
        // Autoboxes to Integer, so getObject returns an Integer and getString returns its decimal
        // text.
        McsConfig.configMap.put(key, value);
    }

    /**
     * Sets every per-service https flag to the given value.
     */
    private static void setHttpsDefaults(boolean on)
    {
        // Writes nine flags. loadDefaults and a use_https_all write both go through here, so they
        // always set the same keys.
        configMap.put("use_https_auth", on);
        configMap.put("use_https_hicloud_file", on);
        configMap.put("use_https_hicloud_msg", on);
        configMap.put("use_https_hicloud_share", on);
        configMap.put("use_https_hicloud_trans", on);
        configMap.put("use_https_hicloud_conf", on);
        configMap.put("use_https_hicloud_contact", on);
        configMap.put("cab_https_need", on);
        configMap.put("ose_tata_https_need", on);
    }

    /**
     * 得到配置文件中string型参数.
     * 
     * @param key 参数名字
     * @return 参数
     */
    public static String getString(String key)
    {
        // The user agent is built on its first read; buildUserAgent always stores a value, so
        // String.valueOf never sees null here.
        if (StringUtils.isEqual(key, "hiCloud_X_UserAgent"))
        {
            if (McsConfig.configMap.get("hiCloud_X_UserAgent") == null)
            {
                buildUserAgent();
            }

            return String.valueOf(McsConfig.configMap.get(key));
        }

        if (StringUtils.isEqual(key, "applicationClientType"))
        {
            // Falls back to "414", the value loadDefaults puts, when the key is absent or null.
            return McsConfig.configMap.get(key) == null ? "414" : String.valueOf(configMap.get(key));
        }

        // Other keys return null when absent or null-valued; otherwise they return String.valueOf
        // of the value, so Boolean true gives "true" and Integer 600 gives "600".
        if (configMap.containsKey(key))
        {
            if (configMap.get(key) == null)
            {
                return null;
            }
            else
            {
                return String.valueOf(configMap.get(key));
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * 设置Object型的值.
     * 
     * @param key 节点名
     * @param value 值
     */
    public static void setObject(String key, Object value)
    {
        // Stores first and then derives user_author_key. A user_token write builds a Basic value
        // from the token and the current user_account, so the account must be set before the token
        // to be included. An empty token or a null ticket leaves any earlier user_author_key in
        // place. A user_token_oauth_access write sets a Bearer value instead, so whichever of the
        // two keys was written last decides the result.
        McsConfig.configMap.put(key, value);

        if ("user_token".equals(key))
        {
            String user_account = McsConfig.getString("user_account");
            String user_token = McsConfig.getString("user_token");

            if (StringUtils.isEmpty(user_token))
            {
                return;
            }

            String ticket = CommonUtil.buildToken(user_token, user_account);
            if (ticket == null)
            {
                return;
            }
            McsConfig.configMap.put("user_author_key", "Basic " + ticket);
            LogUtil2.debug("McsConfig", "USER_AUTHOR_KEY updated");
        }
        else if ("user_token_oauth_access".equals(key))
        {
            String user_token = McsConfig.getString("user_token_oauth_access");
            if (StringUtils.isEmpty(user_token))
            {
                return;
            }

            McsConfig.configMap.put("user_author_key", "Bearer " + user_token);
            LogUtil2.debug("McsConfig", "USER_AUTHOR_KEY updated");
        }
    }

    /**
     * 设置String型的值.
     * 
     * @param key 节点名
     * @param value 值
     */
    public static void setString(String key, String value)
    {
        // Same side effects as setObject for user_token and user_token_oauth_access; only the
        // parameter type differs.
        McsConfig.configMap.put(key, value);

        if ("user_token".equals(key))
        {
            String user_account = McsConfig.getString("user_account");
            String user_token = McsConfig.getString("user_token");

            if (StringUtils.isEmpty(user_token))
            {
                return;
            }

            String ticket = CommonUtil.buildToken(user_token, user_account);
            if (ticket == null)
            {
                return;
            }
            McsConfig.configMap.put("user_author_key", "Basic " + ticket);
            LogUtil2.debug("McsConfig", "USER_AUTHOR_KEY updated");
        }
        else if ("user_token_oauth_access".equals(key))
        {
            String user_token = McsConfig.getString("user_token_oauth_access");
            if (StringUtils.isEmpty(user_token))
            {
                return;
            }

            McsConfig.configMap.put("user_author_key", "Bearer " + user_token);
            LogUtil2.debug("McsConfig", "USER_AUTHOR_KEY updated");
        }
    }

    /**
     * 设置Bool型的值.
     * 
     * @param key 节点名
     * @param value 值
     */
    public static void putBoolean(String key, boolean value)
    {
        // A write to use_https_all first sets all per-service https flags to the same value.
        // After that the key itself is stored.
        if ("use_https_all".equals(key))
        {
            setHttpsDefaults(value);
        }

        McsConfig.configMap.put(key, value);
    }

    /**
     * 加载配置文件.
     * 
     */
    private static void loadConfigs()
    {
        // McsContextHolder must hold a Context before loadDefaults runs. fileList lists the app's
        // private files, and the three flags record which settings files exist.
        LogUtil2.debug("McsConfig", "BEGIN load");

        String[] fileNames = McsContextHolder.getContext().fileList();
        boolean norExist = false;
        boolean exExist = false;
        boolean superExist = false;
        for (String file : fileNames)
        {
            if ("mcsConfig".equals(file))
            {
                norExist = true;
            }
            else if ("mcsConfigEx".equals(file))
            {
                exExist = true;
            }
            else if ("mcsConfigSuper".equals(file))
            {
                superExist = true;
            }
        }
        
        // Only one file is loaded, in the order Super, then Ex, then plain; when none exists the
        // map keeps just the defaults.
        if (superExist)
        {
            LogUtil2.debug("McsConfig", "start load mcsconfigSuper");
            loadConfigFile(3);
            LogUtil2.debug("McsConfig", "end load mcsconfigSuper");
        }
        else if (exExist)
        {
            LogUtil2.debug("McsConfig", "start load mcsconfigEx");
            loadConfigFile(2);
            LogUtil2.debug("McsConfig", "end load mcsconfigEx");
        }
        else if (norExist)
        {
            LogUtil2.debug("McsConfig", "start load mcsconfig");
            loadConfigFile(1);
            LogUtil2.debug("McsConfig", "end load mcsconfig");
        }

        LogUtil2.debug("McsConfig", "end load");
    }
}
