/*
 * Keeps one process-wide detector, with its application context and listener, in static fields.
 * register resets NetParam, stores the listener and context, and replaces any existing detector
 * with a freshly started one; a null listener only stops the current detector. refresh asks the
 * detector to check again, or rebuilds and starts one from the stored context and listener.
 * getNetInfo returns the detector's current NetInfo, or null.
 */
package com.huawei.mcs.ability.net;

import android.content.Context;
import android.util.Log;
import com.huawei.mcs.base.McsContextHolder;

public class NetMonitor
{
    private static NetDetector monitor = null;

    private static Context appContext = null;

    private static NetInfoCallback listener = null;

    /**
     * return the latest NetInfo
     * */
    public static NetInfo getNetInfo()
    {
        if (null != monitor)
        {
            return monitor.netInfo;
        }
        else
        {
            return null;
        }
    }

    /**
     * refresh.
     * */
    public synchronized static void refresh(boolean a_fForceChange)
    {
        if (null != monitor)
        {
            monitor.requestCheck(a_fForceChange);
        }
        else if (null != appContext && null != listener)
        {
            monitor = new NetDetector(appContext, listener);
            monitor.start();
        }
        else
        {
            Log.d("refresh", "conflict");
        }
    }

    /**
     * register.
     * */
    public synchronized static boolean register(NetInfoCallback a_listener)
    {
        if (a_listener == null)
        {
            if (monitor != null)
                return monitor.stop();
            return false;
        }

        NetParam.reset();
        listener = a_listener;

        // get the latest ApplicationContext of mcs.
        Context context = McsContextHolder.getContext();

        if (null == context)
        {
            // The listener was already stored, but appContext and any existing detector are left
            // unchanged.
            Log.e("NetMonitor", "reg, context is null");
            return false;
        }

        appContext = context;

        if (null == monitor)
        {
            monitor = new NetDetector(appContext, a_listener);
            return monitor.start();
        }
        else
        {
            // The old detector is stopped before its replacement starts.
            monitor.stop();
            monitor = new NetDetector(appContext, a_listener);
            return monitor.start();
        }
    }
}
