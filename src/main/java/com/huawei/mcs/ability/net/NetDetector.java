/*
 * Watches the device network and produces NetInfo snapshots for one NetInfoCallback. start()
 * registers a receiver for connectivity and Wi-Fi RSSI broadcasts and a phone signal listener,
 * then forces a first check. Every check runs through refreshNetwork. When the type, subtype,
 * Wi-Fi id or signal changes, it cancels the probes and starts a NetSniffer cell check. A
 * successful cell check starts a NetPingTask, and both probes report back through onSniffEvent and
 * onNetEvent. Those results update NetInfo quality, and report() decides from NetParam's report
 * mode whether the callback is called. stop() tears everything down, forces a last report and
 * drops the callback.
 */
package com.huawei.mcs.ability.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.mcs.ability.net.NetConstant.NetAction;
import com.huawei.mcs.ability.net.NetConstant.NetReport;
import com.huawei.mcs.ability.net.NetConstant.NetSubType;
import com.huawei.mcs.ability.net.NetConstant.NetType;
import com.huawei.tep.utils.LogUtil2;

public class NetDetector implements NetPingTask.NetPingListener, NetSniffer.NetSnifferListener {
    protected Context context = null;
    protected TelephonyManager telephonyManager = null;
    protected ConnectivityManager connectivityManager = null;
    protected WifiManager wifiManager = null;
    protected BroadcastReceiver networkReceiver = null;
    protected PhoneStateListener signalListener = null;

    /**
     * The single NetInfo object passed to the callback on every report. Its change flags are
     * cleared after each delivery.
     */
    protected NetInfo netInfo = null;
    /**
     * The current cell probe. Events from any other object are dropped by identity, and it is
     * nulled when it finishes, fails or is cancelled.
     */
    protected NetSniffer cellSniffer = null;
    /**
     * The current ping probe. It is started only after a cell probe succeeds, and it is compared
     * by identity in onNetEvent.
     */
    protected NetPingTask wifiSniffer = null;
    protected NetInfoCallback listener = null;

    private NetType netType = NetType.None;
    private NetSubType subType = NetSubType.Unknow;
    /**
     * -100000 means "no reading". stop() resets all four readings to it, and signalFor returns it
     * when no reading applies.
     */
    private int gsmSignal = -100000;
    private int cdmaSignal = -100000;
    private int evdoSignal = -100000;
    private int wifiRssi = -100000;
    /**
     * -1 whenever the active network is not Wi-Fi.
     */
    private int wifiNetworkId = -1;
    /**
     * Both counters count Progress events of the current cell probe; failCount only counts those
     * with a negative result. startCellCheck(true) and stop() reset both.
     */
    private int progressCount = 0;
    private int failCount = 0;
    private int connectEvents = 0;
    private int signalEvents = 0;
    private int totalEvents = 0;
    private int lastProgress = 0;
    private int doneBytes = 0;
    /**
     * Set by requestCheck. The next report(forceReport) delivers whatever the change flags say and
     * clears it.
     */
    private boolean forceReport = false;

    public NetDetector(Context context, NetInfoCallback callback) {
        // With a null argument every field stays null. start() then returns false, so nothing is
        // ever registered.
        if (context == null || callback == null) {
            return;
        }

        this.context = context;
        listener = callback;
        netInfo = new NetInfo();
        wifiSniffer = null;
        cellSniffer = null;
    }

    /**
     * Wi-Fi returns the RSSI. Mobile returns the CDMA or EVDO reading for those subtypes and the
     * GSM reading for GPRS, EDGE, HSDPA, HSPA, HSUPA and UMTS. Mobile with Unknow, and any other
     * type, falls through to -100000.
     */
    protected int signalFor(NetType type, NetSubType subtype) {
        if (NetType.WIFI == type) {
            return wifiRssi;
        } else if (NetType.Mobile == type) {
            if (NetSubType.CDMA == subtype) {
                return cdmaSignal;
            } else if (NetSubType.EVDO == subtype) {
                return evdoSignal;
            } else if (NetSubType.GPRS == subtype) {
                return gsmSignal;
            } else if (NetSubType.EDGE == subtype) {
                return gsmSignal;
            } else if (NetSubType.HSDPA == subtype) {
                return gsmSignal;
            } else if (NetSubType.HSPA == subtype) {
                return gsmSignal;
            } else if (NetSubType.HSUPA == subtype) {
                return gsmSignal;
            } else if (NetSubType.UMTS == subtype) {
                return gsmSignal;
            } else if (NetSubType.Unknow == subtype) {
            }
        }
        return -100000;
    }

    @Override
    public int onSniffEvent(Object subObj, NetAction action) {
        // Late events from a replaced or cancelled probe are ignored here.
        if (cellSniffer != subObj) {
            LogUtil2.log("NetDetector", "conflict in netSubObj while netSnifferCallback.");
            return 0;
        } else if (NetAction.Progress == action) {
            // Progress events keep the probe alive. The returned value is the NetParam delay for
            // this progress count.
            progressCount++;
            totalEvents++;

            if (cellSniffer != null && cellSniffer.result < 0) {
                failCount++;
            }

            int delay = NetParam.getSnifferDelay(netType, subType, progressCount);
            netInfo.setCellInfo(progressCount, delay, cellSniffer == null ? 0 : cellSniffer.retryCount);

            // One failure still reports normally. From the second failure on, quality is set to
            // failCount sent with a loss rate of 100, and the report honours forceReport. Example:
            // results -1, then -1 give failCount 1, then 2, and only the second marks quality.
            if (failCount > 1) {
                netInfo.updateQuality(failCount, 100, 0, 0, 0);
                report(forceReport);
                return delay;
            } else {
                report(false);
                return delay;
            }
        } else if (NetAction.Success == action) {
            // Success drops the cell probe and moves on to the ping check. Fail and every other
            // action only drop it and report.
            cellSniffer = null;
            report(false);
            startWifiCheck();
        } else if (NetAction.Fail == action) {
            cellSniffer = null;
            report(false);
        } else {
            cellSniffer = null;
            report(false);
        }

        return 0;
    }

    /**
     * Maps the code from NetworkInfo.getType(). Six codes map to Mobile, and any code not listed
     * maps to Other.
     */
    protected NetType networkTypeOf(int type) {
        switch (type) {
        case 0:
            return NetType.Mobile;
        case 1:
            return NetType.WIFI;
        case 2:
            return NetType.Mobile;
        case 3:
            return NetType.Mobile;
        case 4:
            return NetType.Mobile;
        case 5:
            return NetType.Mobile;
        case 6:
            return NetType.Mobile;
        case 7:
            return NetType.Bluetooth;
        case 8:
            return NetType.Virtual;
        case 9:
            return NetType.Ether;
        }

        return NetType.Other;
    }

    /**
     * Re-reads the active network, updates NetInfo, then picks one of three paths. With no
     * network, it cancels the probes and reports. With no change and isCancel false, it only
     * reports. On a change, or when isCancel is true, it cancels the probes and starts a forced
     * cell check without reporting here.
     */
    public void refreshNetwork(boolean isCancel) {
        boolean isNetInfoChanged = false;

        if (listener == null) {
            return;
        }

        // connectivityManager is set only by start(), so calls made before start() do nothing.
        if (connectivityManager == null) {
            return;
        }

        if (netInfo == null) {
            netInfo = new NetInfo();
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            netType = networkTypeOf(info.getType());
            subType = subTypeOf(info.getSubtype());
            LogUtil2.log("NetDetector", "Check: " + NetUtils.netTypeName(netType) + " "
                    + NetUtils.subTypeName(subType));
        } else {
            netType = NetType.None;
            subType = NetSubType.Unknow;
        }

        if (NetType.WIFI == netType) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiRssi = wifiInfo.getRssi();
                wifiNetworkId = wifiInfo.getNetworkId();
            }
        } else {
            // Clearing the id on non-Wi-Fi types lets a return to Wi-Fi show up as a NetInfo
            // change.
            wifiNetworkId = -1;
        }

        isNetInfoChanged = netInfo.update(netType, subType, wifiNetworkId, signalFor(netType, subType));
        if (isNetInfoChanged || isCancel || netType == NetType.None) {
            // Any running probe measured the old network, so it is stopped before a new one
            // starts.
            cancelTasks();
        }

        if (netType == NetType.None || (!isNetInfoChanged && !isCancel)) {
            report(forceReport);
            return;
        }

        // A forced start resets the failure counters and replaces any cell probe that is still
        // alive.
        startCellCheck(true);
    }

    /**
     * Host and port come from NetParam. Timeout, cycle count, threads and packet settings are
     * chosen for the current type and subtype, so these must be updated before this is called.
     */
    protected NetPingTask createWifiTask() {
        NetPingTask task = new NetPingTask(NetParam.getPingModel(), this);
        task.host = NetParam.getPingAddr();
        task.port = NetParam.getPingPort();
        task.timeout = NetParam.getDetectTimeout(netType, subType);
        task.loopCount = NetParam.getPingCycle(netType, subType);
        task.threadCount = NetParam.getPingThreadsPerCycle(netType, subType);
        task.repeatCount = NetParam.getPingPacketPerThread(netType, subType);
        task.sampleInterval = NetParam.getPingPacketInterval(netType, subType);
        return task;
    }

    public boolean start() {
        if (context == null || listener == null) {
            return false;
        }
        // Calling start() again first clears old probes, the receiver and the phone listener, so
        // nothing is registered twice.
        if (wifiSniffer != null || cellSniffer != null) {
            cancelTasks();
        }
        wifiSniffer = null;
        cellSniffer = null;

        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (signalListener != null && telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            signalListener = null;
        }

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetworkChanged = false;
                String action = intent.getAction();

                // A connectivity change forces a full check with a forced report.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    /* Invoked on USE3G <-> USEWIFI */
                    connectEvents++;
                    isNetworkChanged = true;
                }
                else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                    /* Invoked on WIFI RSSI Changed */
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        wifiRssi = wifiInfo.getRssi();
                    }
                    signalEvents++;
                    // On Wi-Fi, a new RSSI only restarts probes if NetInfo.update sees a change.
                    // On any other type it triggers a forced full check.
                    if (NetType.WIFI == netType) {
                        refreshNetwork(false);
                    } else {
                        LogUtil2.log("NetDetector", NetUtils.netTypeName(netType));
                        isNetworkChanged = true;
                    }
                }

                if (isNetworkChanged) {
                    requestCheck(true);
                }
            }
        };

        signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                signalEvents++;

                if (signalStrength.isGsm()) {
                    // Converts the GSM reading linearly; a value of 20 gives 20 * 2 - 113 = -73.
                    gsmSignal = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    cdmaSignal = signalStrength.getCdmaDbm();
                    evdoSignal = signalStrength.getEvdoDbm();
                }
                // Every signal event re-runs the check, which restarts probes only if NetInfo
                // reports a change.
                refreshNetwork(false);
            }
        };

        // The same receiver is registered once per action; each IntentFilter holds one action.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(networkReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Forces an initial check so the callback gets a first snapshot without waiting for a
        // broadcast.
        requestCheck(true);
        return true;
    }
    
    @Override
    public int onNetEvent(Object subObj, NetAction action) {
        // Reads the field once, so all comparisons below use the same probe even if the field is
        // replaced meanwhile.
        NetPingTask sniffer = wifiSniffer;
        // Success and Cancel are handled the same way. The sent count is added to doneBytes and
        // quality is stored. If quality changed, a non-forced cell check runs, which does nothing
        // while one is alive. Then the probe is dropped and a report is made.
        if (subObj == sniffer && NetAction.Success == action) {
            boolean isNetInfoChanged = false;

            doneBytes += sniffer.sentCount;
            lastProgress = 0;
            isNetInfoChanged = netInfo.updateQuality(sniffer.sentCount, sniffer.lossRate, sniffer.avgDelay,
                    sniffer.maxDelay, sniffer.minDelay);
            if (isNetInfoChanged) {
                startCellCheck(false);
            }

            wifiSniffer = null;
            report(forceReport);
            return 0;
        }

        if (subObj == sniffer && NetAction.Cancel == action) {
            boolean isNetInfoChanged = false;

            doneBytes += sniffer.sentCount;
            lastProgress = 0;
            isNetInfoChanged = netInfo.updateQuality(sniffer.sentCount, sniffer.lossRate, sniffer.avgDelay,
                    sniffer.maxDelay, sniffer.minDelay);
            if (isNetInfoChanged) {
                startCellCheck(false);
            }

            wifiSniffer = null;
            report(forceReport);
            return 0;
        }

        // Partial results update quality but keep the probe. The report follows the normal change
        // rules.
        if (subObj == sniffer && NetAction.Progress == action) {
            lastProgress = sniffer.sentCount;

            netInfo.updateQuality(sniffer.sentCount, sniffer.lossRate, sniffer.avgDelay,
                    sniffer.maxDelay, sniffer.minDelay);
            report(false);
            return 0;
        }

        // A failed ping drops the probe and re-runs the cell check, unless a cell probe is still
        // alive.
        if (subObj == sniffer && NetAction.Fail == action) {
            wifiSniffer = null;
            startCellCheck(false);
            report(forceReport);
            return 0;
        }

        return 0;
    }

    /**
     * Maps the code from NetworkInfo.getSubtype(); any code not listed maps to Unknow.
     */
    protected NetSubType subTypeOf(int type) {
        switch (type) {

        case 1:
            return NetSubType.GPRS;
        case 2:
            return NetSubType.EDGE;
        case 3:
            return NetSubType.UMTS;

        case 4:
            return NetSubType.CDMA;
        case 5:
            return NetSubType.EVDO;
        case 6:
            return NetSubType.EVDO;
        case 7:
            return NetSubType.CDMA;

        /* For 3G HSxxx */
        case 8:
            return NetSubType.HSDPA;
        case 9:
            return NetSubType.HSUPA;
        case 10:
            return NetSubType.HSPA;
        }

        return NetSubType.Unknow;
    }

    public void requestCheck(boolean refreshNet) {
        // Set before the refresh. If the refresh starts probes instead of reporting, the flag
        // waits for the next report(forceReport) from a probe callback.
        forceReport = true;
        refreshNetwork(refreshNet);
    }

    /**
     * Cancels both probes and unregisters both listeners. It then resets all readings and NetInfo,
     * delivers one forced report of the reset state, and drops the callback. After that,
     * startCellCheck and startWifiCheck return at once.
     */
    public boolean stop() {
        if (netInfo == null) {
            netInfo = new NetInfo();
        }

        if (wifiSniffer != null) {
            if (wifiSniffer.isAlive()) {
                wifiSniffer.cancel();
            }
            wifiSniffer = null;
        }

        if (cellSniffer != null) {
            if (cellSniffer.isAlive()) {
                cellSniffer.cancel();
            }
            cellSniffer = null;
        }

        if (networkReceiver != null) {
            if (context != null) {
                context.unregisterReceiver(networkReceiver);
            }
            networkReceiver = null;
        }
        if (signalListener != null) {
            if (telephonyManager != null) {
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            }
            signalListener = null;
        }

        progressCount = 0;
        failCount = 0;
        netInfo.setCellInfo(0, 0, 0);

        gsmSignal = -100000;
        cdmaSignal = -100000;
        evdoSignal = -100000;
        wifiRssi = -100000;

        // Stopped state is reported as Unknow, unlike the None used when no network is active.
        netType = NetType.Unknow;
        subType = NetSubType.Unknow;
        wifiNetworkId = -1;
        netInfo.update(netType, subType, wifiNetworkId, -100000);

        lastProgress = 0;
        netInfo.updateQuality(0, 0, 0, 0, 0);

        if (listener != null) {
            /* Force to change netInfo */
            report(true);
            listener = null;
        }

        return true;
    }

    /**
     * Synchronized so that deliveries from broadcasts, signal events and probe callbacks reach the
     * callback one at a time.
     */
    protected synchronized int report(boolean forcedly) {
        int ret = 0;
        if (netInfo == null) {
            LogUtil2.log("NetDetector", "report(): Conflict netInfo is null");
            netInfo = new NetInfo();
        }
        /* On Start or Stop, Clean the cache */
        if (forcedly) {
            forceReport = false;
            LogUtil2.log("NetDetector", "report(): Force");
            ret = listener.onNetInfoChanged(netInfo);
            netInfo.clearChanges();
            return ret;
        }

        /* When Report Any changes */
        if (NetReport.Any == NetParam.getNetReport()) {
            LogUtil2.log("NetDetector", "report(): Any");
            ret = listener.onNetInfoChanged(netInfo);
            netInfo.clearChanges();
            return ret;
        }

        /* When Report Default changes */
        if (NetReport.Default == NetParam.getNetReport() && netInfo.isChanged()) {
            LogUtil2.log("NetDetector", "report(): Default");
            ret = listener.onNetInfoChanged(netInfo);
            netInfo.clearChanges();
            return ret;
        }

        /* When Report Basic changes */
        if (NetReport.Basic == NetParam.getNetReport() && netInfo.isStateChanged()) {
            LogUtil2.log("NetDetector", "report(): Basic");
            ret = listener.onNetInfoChanged(netInfo);
            netInfo.clearChanges();
            return ret;
        }
        /* When Report State changes */
        if (netInfo.isStateChanged()) {
            LogUtil2.log("NetDetector", "report(): Unknow");
            ret = listener.onNetInfoChanged(netInfo);
            netInfo.clearChanges();
            return ret;
        }
        return ret;
    }

    /**
     * Nulling both fields makes any late event from the cancelled probes fail the identity checks.
     */
    public void cancelTasks() {
        if (cellSniffer != null) {
            if (cellSniffer.isAlive()) {
            	cellSniffer.cancel();
            }
            cellSniffer = null;
        }

        if (wifiSniffer != null) {
            if (wifiSniffer.isAlive()) {
            	wifiSniffer.cancel();
            }
            wifiSniffer = null;
        }
    }

    /**
     * With force false, a running cell probe is kept and the counters keep counting. With force
     * true, the counters reset and the running probe is interrupted, cancelled and replaced.
     */
    public void startCellCheck(boolean force) {
        if (listener == null) {
            return;
        }
        if (force) {
            progressCount = 0;
            failCount = 0;
        }
        if (cellSniffer != null && cellSniffer.isAlive()) {
            if (!force) {
                return;
            }
            cellSniffer.interrupt();
            cellSniffer.cancel();
        }

        cellSniffer = createCellTask();
        cellSniffer.start();
    }

    /**
     * Any running ping probe is interrupted and cancelled, then a fresh one is built for the
     * current network.
     */
    protected void startWifiCheck() {
        if (listener == null) {
            return;
        }
        if (wifiSniffer != null && wifiSniffer.isAlive()) {
            wifiSniffer.interrupt();
            wifiSniffer.cancel();
            createWifiTask();
        }
        wifiSniffer = createWifiTask();
        wifiSniffer.start();
    }

    /**
     * The timeout and retry count depend on the current type and subtype. onSniffEvent also passes
     * retryCount into NetInfo.
     */
    protected NetSniffer createCellTask() {
        NetSniffer task = new NetSniffer(NetParam.getSnifferModel(), this);
        task.host = NetParam.getSnifferAddr();
        task.port = NetParam.getSnifferPort();
        task.timeout = NetParam.getDetectTimeout(netType, subType);
        task.retryCount = NetParam.getSnifferRetry(netType, subType);
        return task;
    }
}
