package com.huawei.mcs.ability.net;

/**
 * Implemented by the listener that is passed to NetMonitor.register.
 */
public interface NetInfoCallback
{
    /**
     * Network state or its relative information changed.
     * 
     */
    public int onNetInfoChanged(NetInfo a_netInfo);
}
