/*
 * Reacts to connectivity broadcasts by resuming or pausing uploads and downloads, but only while a
 * user is signed in. On Wi-Fi both queues resume. On any other connected network, each queue
 * resumes only if its stored setting flag is true and otherwise waits. With no connection, both
 * queues wait.
 */
package com.chinamobile.mcloud.sdk.trans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.util.UploadUtil;

public class NetWorkConnectChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetWorkConnectivityChangeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(CloudSdkAccountManager.getUserInfo()==null){
            return;
        }
        // Example: on mobile data with the upload flag true and the download flag false, uploads
        // resume through reUpload and control falls through to DownLoadUtil.waitNet.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            Logger.i(TAG,TAG+"--CONNECTIVITY_ACTION"+">");
            boolean connected = NetworkUtil.isActiveNetworkConnected(context);
            String networkType = NetworkUtil.getConnectionType(context);
            Logger.i(TAG,"networkType"+"-----" + networkType);
            Logger.e(TAG,"isConnected"+"------>"+connected);
            if (connected){
                if("wifi".equals(networkType)){
                    UploadUtil.getInstance().reUpload();
                    DownLoadUtil.getInstance().reDownload();
                    return;
                }else if(SharePreferencesUtil.getBoolean("flag_mcs_sdk_upload_setting", false)){
                    UploadUtil.getInstance().reUpload();
                }else {
                    UploadUtil.getInstance().waitNet();
                }
                if(SharePreferencesUtil.getBoolean("flag_mcs_sdk_download_setting", false)){
                    DownLoadUtil.getInstance().reDownload();
                    // Returning here skips the final waitNet, so downloads stay resumed.
                    return;
                }
            }else {
                UploadUtil.getInstance().waitNet();
            }
            // Reached when the network is disconnected, or connected but not Wi-Fi with the
            // download flag off.
            DownLoadUtil.getInstance().waitNet();
        }

    }
}
