/*
 * Drives the push connection through its stages by reacting to changes of the shared state machine
 * in AoeGlobals: network check, DNS registration, passkey fetch, gateway registration, then
 * heartbeat. onStateChanged routes business states to processBusinessStatus and socket states to
 * handleSocketStatus. Most handlers do one step and then set the next state, so the sequence
 * advances by the listener being called again. Failures go through handleRegFailure, which retries
 * after growing delays and, once too many attempts have run, shuts the connection and arms a
 * ten-minute wake-up alarm. The ConnectionManager, the heartbeat thread and the pending alarm
 * intent are the state kept between calls, and stop() releases all three.
 */
package com.cmcc.aoe.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcc.aoe.config.Params;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.AoeStateMachine;
import com.cmcc.aoe.setting.ConnectionState;
import com.cmcc.aoe.setting.DnsInfo;
import com.cmcc.aoe.setting.EventListener;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.setting.SocketState;
import com.cmcc.aoe.state.prefs.DeviceIdStore;
import com.cmcc.aoe.socket.MessageFactory;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.DeviceInfo;
import com.cmcc.aoe.util.NetworkUtil2;

public class StatusMachineChecker implements AoeStateMachine.StateListener {

    private Context context = null;
    private ConnectionManager regManager;
    private UpMsgSenderThread heartbeatThread;
    /**
     * Static, so this count and lastRetryTime are shared by every instance in the process.
     */
    private static int retryCount = 0;
    private PendingIntent sleepIntent;

    private static long lastRetryTime = 0;

    // Counts gateway registrations restarted within 20 seconds of the previous one
    private int updateFailCount(AoeState state,int count) {
        // Only a gateway-stage failure whose manager retry count is 0 updates the counter; any
        // other call just returns the current value. Example: such failures at 0 s, 15 s and 30 s
        // give 0, 1 and 2, while a gap of 20 s or more resets the counter to 0.
        if (AoeState.AOI_GW_REGING.equals(state) && count == 0) {
            if (lastRetryTime > 0) {
                long timer = System.currentTimeMillis() - lastRetryTime;
                if (timer < 20000) {
                    retryCount = retryCount + 1;
                }else{
                    retryCount = 0;
                }
            }
            lastRetryTime = System.currentTimeMillis();
        }
        return retryCount;
    }

    /**
     * Each checker owns its own ConnectionManager, created here and dropped only by stop().
     */
    public StatusMachineChecker(Context context) {
        this.context = context;
        this.regManager = new ConnectionManager(context);
    }

    /**
     * Business-channel changes carry the stage in the service status, while socket-channel changes
     * also carry the socket state and the disconnect reason.
     */
    @Override
    public void onStateChanged(ConnectionState state) {
        ConnectionState.ChannelType channelType = state.getChannelType();
        AoeLogger.writeLog(TAG, "statechange:" + channelType);
        if (channelType == ConnectionState.ChannelType.EBusiness) {
            if (state.getServiceStatus() != AoeState.NETWORK_AVAILABLE) {
                AoeLogger.writeLog(TAG, "AoeState BusinessState:" + state.getServiceStatus());
            }
            processBusinessStatus(state.getServiceStatus());
        } else if (channelType == ConnectionState.ChannelType.ESocket) {
            AoeLogger.writeLog(TAG, "AoeState SocketState is:" + state.getChannel());
            if (state.getChannel() == SocketState.AOE_SOCK_DISCONNECTED) {
                AoeLogger.writeLog(TAG, "AoeState AOE_SOCK_DISCONNECTED reason:" + state.getListener());
            }
            handleSocketStatus(state.getChannel(),state.getServiceStatus(), state.getListener());
        } else {
            AoeLogger.writeLog(TAG, "warn =====change !!!");
        }
    }

    /**
     * Each stage moves forward on success by shutting the current connection and setting the next
     * stage, and a failure or timeout retries the same stage with a limit of 3. The gateway stage
     * has only a timeout case, and states not listed here are ignored.
     */
    private void processBusinessStatus(AoeState status) {
        AoeLogger.writeLog(TAG, "process BusinessStatus>>>" + status);
        switch (status) {
            case NETWORK_AVAILABLE:
                checkDnsInfo();
                break;
            case NETWORK_NOT_AVAILABLE:
                handleNetworkUnavailable();
                break;
            case AOE_SERVICE_RUNNED:
                checkNetworkState();
                break;
            case AOI_DNS_REGING:
                startRegistration(Params.ParamType.DNS.getCode());
                break;
            case AOI_DNS_REG_SUCC:
                resetAndSetState(AoeState.AOI_PASSKEY_GETTING);
                break;
            case AOI_DNS_REG_FAILED:
            case AOI_DNS_REG_TIMEOUT:
                handleRegFailure(AoeState.AOI_DNS_REGING, 3);
                break;
            case AOI_PASSKEY_GETTING:
                startRegistration(Params.ParamType.PASS.getCode());
                break;
            case AOI_PASSKEY_GET_SUCC:
                resetAndSetState(AoeState.AOI_GW_REGING);
                break;
            case AOI_PASSKEY_GET_FAILED:
            case AOI_PASSKEY_GET_TIMEOUT:
                handleRegFailure(AoeState.AOI_PASSKEY_GETTING, 3);
                break;
            case AOI_GW_REGING:
                startRegistration(Params.ParamType.LONG.getCode());
                break;
            case AOI_GW_DATA_CONNECTION_OPEN:
                startHeartbeat();
                break;
            case AOI_GW_REG_TIMEOUT:
                handleRegFailure(AoeState.AOI_GW_REGING, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Only disconnects are acted on. A socket error is turned into the timeout of whichever stage
     * was in progress (preState), so it passes through the same retry logic as a registration
     * failure.
     */
    private void handleSocketStatus(SocketState socketState,AoeState preState,EventListener reason) {
        switch (socketState) {
            case AOE_SOCK_DISCONNECTED:
                switch (reason) {
                    case AOE_SOCK_UNKNOWN:
                    case AOE_SOCK_READ_EXCEPTION:
                    case AOE_SOCK_WRITE_EXCEPTION:
                    case AOE_SOCK_IO_EXCEPTION:
                    case AOE_SOCK_CONNECT_EXCEPTION:
                        // Losing the socket while the data connection is open, or right after the
                        // network came up, counts as a gateway timeout, and requests still pending
                        // on the gateway connection are dropped. Any other preState leaves the
                        // state unchanged.
                        if(preState == AoeState.AOI_GW_DATA_CONNECTION_OPEN || preState == AoeState.NETWORK_AVAILABLE){
                            AoeGlobals.stateMachine.setState(AoeState.AOI_GW_REG_TIMEOUT);
                            AoiGwConnection.getInstance().clearPending();
                        }else if(preState == AoeState.AOI_GW_REGING){
                            AoeGlobals.stateMachine.setState(AoeState.AOI_GW_REG_TIMEOUT);
                        }else if(preState == AoeState.AOI_PASSKEY_GETTING){
                            AoeGlobals.stateMachine.setState(AoeState.AOI_PASSKEY_GET_TIMEOUT);
                        }else if(preState == AoeState.AOI_DNS_REGING){
                            AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REG_TIMEOUT);
                        }
                        break;
                    case AOE_SOCK_CONNECT_ILLEGALARG_EXCEPTION:
                        // An illegal-argument error on connect restarts from DNS registration.
                        AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REGING);
                        break;
                    case AOE_SOCK_CONNECT_MUCH:
                        AoeLogger.writeLog(TAG, "====CONNECT_MUCH====setstate net no");
                        // Too many connection attempts are handled as a lost network, which stops
                        // the heartbeat, shuts down and schedules the wake-up alarm.
                        AoeGlobals.stateMachine.setState(AoeState.NETWORK_NOT_AVAILABLE);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the finished stage's connection and cancels any pending alarm before the next stage
     * is set.
     */
    private void resetAndSetState(AoeState state) {
        cancelSleepAlarm();
        if (regManager != null) {
            regManager.shutdown();
        }
        AoeGlobals.stateMachine.setState(state);
    }

    private void handleRegFailure(AoeState state, int maxRetry) {
        if (regManager == null) {
            return;
        }
        int count = regManager.nextRetry();
        AoeLogger.writeLog(TAG, "dealFailed,state is " + state + ",maxRetry is " + maxRetry + ",count:" + count);
        // The 20-second counter can force giving up even when the manager's own count is still
        // low, because it sets count to maxRetry.
        int flowLimit = updateFailCount(state,count);
        if (flowLimit >= maxRetry) {
            count = maxRetry;
            AoeLogger.logInfo("mlog", "DEAL regFailedCount " + maxRetry);
        }
        // After giving up, no new state is set; the machine waits until the alarm broadcast
        // arrives.
        if (count >= maxRetry) {
            AoeLogger.logInfo("mlog", "DEAL regFailedCount CLOSE");
            if (regManager != null) {
                regManager.shutdown();
            }
                setSleepAlarm();
        }else {
            if(regManager!=null){
                regManager.closeConnection();
            }
            //delay
            try {
                // The delay grows with the count: 0 gives 5 s, 1 gives 10 s and 2 gives 15 s. The
                // sleep blocks the calling thread, so this listener callback returns only after
                // it.
                long delay = (count + 1 )* 5*1000;
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //check net
            boolean net = NetworkUtil2.isNetworkConnected(context);
            AoeLogger.writeLog(TAG, "dealfailed,net is:" + net);
            if (net) {
                AoeLogger.writeLog(TAG, "dealfailed cur state:" + state);
                AoeGlobals.stateMachine.setState(state);
            }else{
                AoeLogger.writeLog(TAG, "setstatus122===== net no");
                AoeGlobals.stateMachine.setState(AoeState.NETWORK_NOT_AVAILABLE);
            }
        }
    }

    /**
     * Entered when the service reports it is running, and it starts the sequence from the current
     * connectivity.
     */
    private void checkNetworkState() {
        AoeLogger.writeLog(TAG, "=====aoeRun====");
        if (NetworkUtil2.isNetworkConnected(context)) {
            AoeGlobals.stateMachine.setState(AoeState.NETWORK_AVAILABLE);
        } else {
            AoeLogger.writeLog(TAG, "=====aoeRun====set net no");
            AoeGlobals.stateMachine.setState(AoeState.NETWORK_NOT_AVAILABLE);
        }
    }

    private final static String TAG = "StatusMachineChecker";
    /**
     * Picks the stage to resume from using the saved gateway info, so a device that is already
     * registered can skip earlier stages.
     */
    private synchronized void checkDnsInfo() {
        saveAoeConfig();
        AoeLogger.logDebug(TAG, "saveLid22");
        cancelSleepAlarm();
        DnsInfo dinfo = PushSettings.getGwInfo(context);

        if (dinfo == null) {
            AoeLogger.logDebug(TAG, "DNS info is null,reging dns");
            AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REGING);
            return;
        }

        AoeLogger.writeLog(TAG, "AOP Version is:AOP/2.0, AOE SDK version is:1.4.2");
        String sAopVer = PushSettings.getAopVersion(context);
        // A stored protocol version other than AOP/2.0 is overwritten and forces a fresh DNS
        // registration.
        if (!"AOP/2.0".equals(sAopVer) && dinfo != null) {
            PushSettings.saveAopVersion("AOP/2.0", context);
            AoeLogger.writeLog(TAG, "AOP Version is Change!");
            AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REGING);
            return;
        }

        String address = dinfo.getAddress();
        int flag = dinfo.getFlag();

        // A saved server password with a gateway address goes straight to gateway registration. A
        // DNS address with a nonzero flag resumes at the passkey fetch, and anything else redoes
        // DNS registration.
        if (!TextUtils.isEmpty(PushSettings.getServerPassword(context)) && MessageFactory.isGatewayAddress(address)) {
            AoeGlobals.stateMachine.setState(AoeState.AOI_GW_REGING);
        } else if (MessageFactory.isDnsAddress(address) && flag != 0) {
            AoeGlobals.stateMachine.setState(AoeState.AOI_PASSKEY_GETTING);
        } else {
            AoeGlobals.stateMachine.setState(AoeState.AOI_DNS_REGING);
        }

    }

    private void startHeartbeat() {
        cancelSleepAlarm();
        stopHeartbeat();
        if (regManager != null) {
            regManager.resetRetries();
        }
        // stopHeartbeat has just set the field to null, so a new thread is built each time, which
        // is needed because a Java Thread can be started only once.
        if (heartbeatThread == null) {
            heartbeatThread = new UpMsgSenderThread(regManager.getConnection());
        }
        heartbeatThread.start();
    }

    private void stopHeartbeat() {
        if (heartbeatThread != null) {
            heartbeatThread.stopRunning();
            heartbeatThread = null;
        }
    }

    /**
     * The type is a Params.ParamType code, and the manager is switched to that protocol.
     */
    private void startRegistration(int type) {
        saveAoeConfig();
        cancelSleepAlarm();
        if (regManager == null) {
            AoeLogger.writeLog(TAG, "Reg DNS is null");
        } else {
            AoeLogger.writeLog(TAG, "Reging type is " + Params.ParamType.fromCode(type));
            regManager.switchProtocol(type);
        }
    }

    /**
     * Makes sure a device token, a per-app device id and a protocol version are stored before any
     * registration runs.
     */
    private void saveAoeConfig() {
        if (TextUtils.isEmpty(PushSettings.getDeviceId(context, false, null))) {
            String deviceToken = DeviceInfo.getDeviceToken(context);
            PushSettings.saveDeviceToken(deviceToken, context);
        }

        if (AoeUtil.checkAoeVersionConsistent(context)) {
            AoeLogger.writeLog(TAG, "isPrivateAoeConfigInCurAPP");
            // The stored id is built from the old device id followed by the package name. If there
            // is no old id, it is the package name followed by the current time in milliseconds.
            if (TextUtils.isEmpty(DeviceIdStore.getDeviceId(context))) {
                String oldDeviceId = PushSettings.getDeviceId(context, false, null);

                if (TextUtils.isEmpty(oldDeviceId)) {
                    AoeLogger.writeLog(TAG, "===== warn config!!!! " + oldDeviceId);
                    oldDeviceId = context.getPackageName() + System.currentTimeMillis();
                } else {
                    oldDeviceId = oldDeviceId + context.getPackageName();
                }
                DeviceIdStore.saveDeviceId(oldDeviceId, context);
            }
        }
        //on first time, no aop version exists...
        String ver = PushSettings.getAopVersion(context);
        if(TextUtils.isEmpty(ver)){
            PushSettings.saveAopVersion("AOP/2.0", context);
        }

        AoeLogger.writeLog(TAG, "saveLid end");
    }

    private void handleNetworkUnavailable() {
        stopHeartbeat();
        setSleepAlarm();
        if (regManager != null) {
            regManager.shutdown();
        }
    }

    /**
     * Each call replaces the earlier alarm, so only one wake-up is pending at a time.
     */
    private void setSleepAlarm() {
        AoeLogger.writeLog(TAG, "IPPush reg fail,set sleep time delay");

        cancelSleepAlarm();
        Intent intent = new Intent();
        intent.setAction("com.synolor.aoe.nocard.sleep");
        intent.putExtra("com.synolor.aoe.prod.wakeupsys",AoeUtil.getAppIdFromManifest(context)+"");
        intent.putExtra("com.synolor.aoe.bundlekey.packname", context.getPackageName());
        intent.setPackage(context.getPackageName());

        // The same request code with FLAG_CANCEL_CURRENT replaces any earlier matching intent, and
        // keeping it in the field lets cancelSleepAlarm cancel it later.
        sleepIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1004, intent,PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sleepIntent);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when the 10 minutes (600 000 ms) have passed.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000, sleepIntent);
        AoeLogger.writeLog(TAG, "sleep,next wakeup," + (context != null ? context.getPackageName() : "null"));
    }

    /**
     * Only cancels an alarm that this instance set. Errors are logged and not thrown, so callers
     * continue.
     */
    private void cancelSleepAlarm() {
        AoeLogger.logDebug(TAG, "unRegisterSleep start");
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (sleepIntent != null) {
                alarmManager.cancel(sleepIntent);
            }
        } catch (Exception e) {
            AoeLogger.logError(TAG, "unRegisterSleep Exception >>> " + e);
        }
        AoeLogger.logDebug(TAG, "unRegisterSleep end");
    }

    /**
     * Returns null once stop() has dropped the manager, or if the lookup throws.
     */
    public AoiConnection getConnectionInfo() {
        AoiConnection connection = null;
        try {
            if (regManager != null) {
                connection = regManager.getConnection();
            }
        } catch (Exception e) {
        }
        return connection;
    }

    /**
     * After this, handlers that check regManager for null no longer start registrations or
     * retries.
     */
    public void stop() {
        cancelSleepAlarm();
        stopHeartbeat();
        if (regManager != null) {
            regManager.shutdown();
            regManager = null;
        }
    }

}
