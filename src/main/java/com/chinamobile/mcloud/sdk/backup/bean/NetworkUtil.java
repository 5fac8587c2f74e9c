package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;

/**
 * The backup module's connectivity receiver: NetworkObserver registers it for the connectivity
 * broadcast and hands it each change its network callback sees. A change makes the net manager
 * read the network again, which tells the backup tasks.
 */
public class NetworkUtil extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNetworkChange(context);
    }

    public void handleNetworkChange(Context context) {
        NetMgr.getInstance().monitor(true);
    }
}
