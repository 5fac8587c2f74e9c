/*
 * Registers with the NetMgr singleton during init and passes each network change on to
 * onNetChangeFromLogic, an empty hook that subclasses override.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.huawei.mcs.ability.net.NetInfo;

public class NetLogic extends BasicLogic implements NetMgr.INetChangeListener {


    protected void onNetChangeFromLogic(NetInfo info) {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        NetMgr.getInstance().reg(this);
    }

    @Override
    public void onNetChange(NetInfo info) {
        onNetChangeFromLogic(info);
    }

}
