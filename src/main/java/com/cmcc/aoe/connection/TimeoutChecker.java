/*
 * Waits in its own thread until a request's expiry time, then acts only if that same request is
 * still registered: it removes it and sets the shared state machine to the timeout state for its
 * type. The task must be set with setTask or setRequest before start(), because run() reads it
 * right away.
 */
package com.cmcc.aoe.connection;

import android.content.Context;

import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.util.AoeLogger;

public class TimeoutChecker extends Thread {

    private AoeRequest task;
    private Context context;

    public TimeoutChecker(Context context) {
        this.context = context;
    }

    public void setTask(AoeRequest task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The expiry is stored as a string of epoch milliseconds. For example, an expiry 30 000 ms
        // ahead gives a 30 s sleep, while an expiry already passed skips the check and only logs.
        long time = Long.parseLong(task.getExpireTime()) - System.currentTimeMillis();
        AoeLogger.logWarn("TimeoutChecker", "CheckThread sleep time is " + time + " AoeTask type is:" + task.getType());
        if (time > 0) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the check without touching the registry.
                return;
            }
            // A request removed from the registry before the wake-up has been answered. The lookup
            // is by type, so a registered request with a different expiry is a newer one and is left alone.
            AoeRequest aoeTask = AppRegistry.getInstance(context).findTask(task.getType());
            if (aoeTask != null && task.getExpireTime().equals(aoeTask.getExpireTime())) {
                String type = aoeTask.getType();
                AppRegistry.getInstance(context).removeTask(type);
                if ("dnsreg".equals(type)) {
                    AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REG_TIMEOUT);
                    AoeLogger.writeLog("TimeoutChecker", "AOI_DNS_REGING time out");
                    return;
                } else if ("passkeyreg".equals(type)) {
                    AoeGlobals.stateMachine.setState(AoeState.AOI_PASSKEY_GET_TIMEOUT);
                    AoeLogger.writeLog("TimeoutChecker", "AOI_PASSKEY_GETTING time out");
                    return;
                } else if ("reg".equals(type)) {
                    // A gateway registration timeout is ignored for state if the data connection
                    // has opened in the meantime.
                    if(AoeGlobals.stateMachine.getState().getServiceStatus() != AoeState.AOI_GW_DATA_CONNECTION_OPEN){
                        AoeGlobals.stateMachine.setState(AoeState.AOI_GW_REG_TIMEOUT);
                    }
                    AoeLogger.writeLog("TimeoutChecker", "All reg time out");
                    return;
                } else if ("heart".equals(type)) {
                    // A missed heartbeat matters only while the connection is open, and it forces
                    // gateway re-registration through the timeout path.
                    if(AoeGlobals.stateMachine.getState().getServiceStatus() == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
                        AoeGlobals.stateMachine.setState(AoeState.AOI_GW_REG_TIMEOUT);
                    }
                    AoeLogger.writeLog("TimeoutChecker", "Heart time out");
                    return;
                }
                // Any other type is removed from the registry without a state change.
                return;
            } else {
                AoeLogger.logWarn("TimeoutChecker", "CheckThread no time out AoeTask type is:" + task.getType());
                return;
            }
        }
        AoeLogger.logWarn("TimeoutChecker", "CheckThread sleep time < 0 ");
    }

    public void setRequest(AoeRequest task) {
        setTask(task);
    }
}
