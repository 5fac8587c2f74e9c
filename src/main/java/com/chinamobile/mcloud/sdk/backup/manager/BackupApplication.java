/*
 * Initializes the backup module when the host SDK hands it the Application. It keeps the context
 * in static fields, sets up toast support, then fills the shared McsConfig store with client
 * identity, retry, threading, transfer and backup-type settings. Server addresses come from a
 * private SharedPreferences file, with GlobalConstants values as defaults. A certificate read
 * through AssetCryptUtil is stored only when none is configured yet. init must run before anything
 * reads mContext or mApplication, and signOut hands off to CloudSdkBackupSignOutUtil.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.AssetCryptUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.DeviceInfoRecordUtil;
import com.chinamobile.mcloud.sdk.backup.util.CloudSdkBackupSignOutUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.api.patch.DownloadConfig;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.trans.util.FileNameUtils;

public class BackupApplication implements CloudSdkApplication.IApplication{

    /**
     * Static so other backup classes can reach the context without a reference to this object; it
     * stays null until init runs and then holds the same object as mApplication.
     */
    public static Context mContext;
    public static Application mApplication;
    @Override
    public void init(Application context) {
        mApplication = context;
        mContext = context;
        initModule();
    }

    private void initModule(){
        // A null Application passed to init stops here, so no McsConfig key is written at all in
        // that case.
        if(mContext == null){
            return;
        }

        ToastUtil.init(mContext);
        initMcsConfig();
    }

    /**
     * Public, so it can be run again; each call overwrites the keys below, except AppChannel and
     * the rif addresses, which keep any value that is already set.
     */
    public void initMcsConfig(){
        // The context holder is set up before any McsConfig call in this method.
        McsContextHolder.init(mApplication);
        McsConfig.setString("applicationClientType", "414");
        McsConfig.setString("applicationVersion", "200");
        // AppChannel gets its default only when blank, so a value the host set earlier is kept.
        if (FileNameUtils.isBlank(McsConfig.getString("AppChannel")))
        {
            McsConfig.setString("AppChannel", "10000023");
        }
        McsConfig.putBoolean("Mcs_GZip_Response", false);
        McsConfig.setString("NET_SNIFFER_MODEL", "HTTP");
        // Server addresses are loaded here, after the client identity keys; see readCfgFile for
        // how defaults are chosen when a stored value is blank.
        readCfgFile();

        // Download connect and read timeouts are both 30000 in the unit DownloadConfig uses; the
        // heartbeat interval is set with them.
        DownloadConfig.setConnectTimeout(30000);
        DownloadConfig.setReadTimeout(30000);
        DownloadConfig.setHeartbeatInterval(65536);

        McsConfig.setString("hiCloud_userroot_id", "00019700101000000001");
        McsConfig.putInt("NetMonitor_StableSignal_Mobile", 10);
        McsConfig.putInt("NetMonitor_StableSignal_WIFI", 20);
        McsConfig.putInt("NET_SNIFFER_RETRY", 100);
        McsConfig.setString("NET_PING_MODEL", "DUMMY");
        McsConfig.putInt("HiCloud_TransTask_MaxTotal", 10);
        McsConfig.putInt("HiCloud_FileTask_Threads", 2);
        // Network, HTTP and service retries are each capped at 6; an HTTP retry code of 403 is set
        // further down.
        McsConfig.putInt("Mcs_Network_RetryCount", 6);
        McsConfig.putInt("Mcs_Http_RetryCount", 6);
        McsConfig.putInt("Mcs_Service_RetryCount", 6);
        McsConfig.putBoolean("HiCloud_TransTask_DelTmpFile", false);
        // Timeline backup and restore are switched on for photos and video and off for apps.
        McsConfig.putBoolean("HiCloud_TimeLine_Backup_App", false);
        McsConfig.putBoolean("HiCloud_TimeLine_Backup_Photo", true);
        McsConfig.putBoolean("HiCloud_TimeLine_Backup_Video", true);
        McsConfig.putBoolean("HiCloud_TimeLine_Restore_App", false);
        McsConfig.putBoolean("HiCloud_TimeLine_Restore_Photo", true);
        McsConfig.putBoolean("HiCloud_TimeLine_Restore_Video", true);
        McsConfig.setString("HiCloudMsgBackupThreads", String.valueOf(1));
        McsConfig.setString("Mcs_Http_RetryCode", "403");

        // The device record must be initialised before getDeviceInfo is read into DEVICE_INFO, so
        // these two calls keep this order.
        DeviceInfoRecordUtil.getInstance().init();
        McsConfig.setObject("DEVICE_INFO", DeviceInfoRecordUtil.getInstance().getDeviceInfo());

    }

    /**
     * Resolves four server addresses, each from the preference file with a GlobalConstants
     * default, and stores each with a trailing slash appended. Any blank value throws into the
     * inner catch. That catch resets both AAS addresses to the defaults and fills the rif
     * addresses only where they are still blank. The outer catch covers a failing
     * getSharedPreferences or a failure inside that fallback.
     */
    private void readCfgFile(){
        try{
        SharedPreferences serverConfig = mApplication.getSharedPreferences("mcs_server_cfg_hidden", Context.MODE_PRIVATE);

        try {
            // get AAS_HTTPS URL
            String aas_url = serverConfig.getString("aas_url_https", GlobalConstants.Common.AAS_URL_HTTPS);
            // A stored empty string does not fall back to the default on its own; it is rejected
            // here and handled by the catch below.
            if (FileNameUtils.isBlank(aas_url)) {
                throw new Exception("get aas https url fail ...");
            }
            McsConfig.setString("addr_aas_https", aas_url + "/");

            // get AAS_HTTP URL
            aas_url = serverConfig.getString("aas_url_http", GlobalConstants.Common.AAS_URL_HTTP);
            if (FileNameUtils.isBlank(aas_url)) {
                throw new Exception("get aas http url fail ...");
            }
            McsConfig.setString("addr_aas", aas_url + "/");

            // set OSE URL
            if (FileNameUtils.isBlank(McsConfig.getString("addr_rif"))) {
                // The rif addresses are read only when McsConfig has none, so a value set before
                // this call wins over the preference file.
                String ose_url = serverConfig.getString("ose_url",  GlobalConstants.Common.OSE_URL);
                if (FileNameUtils.isBlank(ose_url)) {
                    throw new Exception("get ose url fail ...");
                }
                McsConfig.setString("addr_rif", ose_url + "/");
            }

            // set OSE URL HTTPS
            if (FileNameUtils.isBlank(McsConfig.getString("addr_rif_https"))) {
                String ose_url_https = serverConfig.getString("ose_url_https",  GlobalConstants.Common.OSE_URL_HTTPS);
                if (FileNameUtils.isBlank(ose_url_https)) {
                    throw new Exception("get ose url https fail ...");
                }
                McsConfig.setString("addr_rif_https", ose_url_https + "/");
            }

        }
        catch (Exception e) {
            // The fallback ignores what the try already wrote: both AAS addresses go back to the
            // defaults even if only a later lookup failed.
            McsConfig.setString("addr_aas", GlobalConstants.Common.AAS_URL_HTTP + "/");
            McsConfig.setString("addr_aas_https", GlobalConstants.Common.AAS_URL_HTTPS + "/");
            if (FileNameUtils.isBlank(McsConfig.getString("addr_rif"))) {
                McsConfig.setString("addr_rif", GlobalConstants.Common.OSE_URL + "/");
            }
            if (FileNameUtils.isBlank(McsConfig.getString("addr_rif_https"))) {
                McsConfig.setString("addr_rif_https", GlobalConstants.Common.OSE_URL_HTTPS + "/");
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The certificate step sits outside both try blocks, so it runs even when address loading
        // failed. A blank result leaves server_cert_content unset and also skips the not-before
        // value.
        if (FileNameUtils.isBlank(McsConfig.getString("server_cert_content"))) {
            String cert = AssetCryptUtil.getEncryptProperty(mApplication, GlobalConstants.Common.AAS_CERT_PEM);
            if (!FileNameUtils.isBlank(cert))
            {
                McsConfig.setString("server_cert_content", cert);
                McsConfig.setString("server_cert_not_before", "1392940800000");
            }
        }
    }

    @Override
    public void signOut(Application context) {
        // Sign-out is left entirely to CloudSdkBackupSignOutUtil; nothing in this class is reset,
        // so the static fields keep their values.
        CloudSdkBackupSignOutUtil.onSignOut(context);
    }


}
