/*
 * Reacts to network changes by resuming, starting, hanging up or pausing the pending transfer,
 * backup, chat-backup and message-restore operations, then tells registered listeners and the rest
 * of the app about the new state. The base connect manager calls onNetChange, which runs
 * processNetWorkChange first: it picks the connect or disconnect path from the state and allowed
 * network type. onNetChange then records the NetInfo, notifies listeners, posts a message and
 * sends a broadcast. getInstance creates the shared instance, but nothing is processed until init
 * supplies a Context.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.provider.Telephony;

import com.chinamobile.mcloud.sdk.backup.activity.BlankSmsActivity;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.bean.UrlTaskManager;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatBackupTask;
import com.chinamobile.mcloud.sdk.backup.widget.sms.ThreadRunner;
import com.huawei.mcs.ability.net.NetConstant.NetState;
import com.huawei.mcs.ability.net.NetConstant.NetType;
import com.huawei.mcs.ability.net.NetConnectManager;
import com.huawei.mcs.ability.net.NetInfo;
import com.huawei.mcs.ability.net.NetMonitor;
import com.huawei.mcs.base.PendingOperations;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.common.CommonConfig;
import com.huawei.mcs.transfer.task.BackupTaskManager2;
import com.huawei.mcs.transfer.task.FileTaskManager;
import com.huawei.mcs.cloud.msg.operation.RestoreMsgOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetMgr extends NetConnectManager {

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes. This is the fallback cap in isFileSmallerThan10 when
     * the config value is missing or unparsable.
     */
    public static final long DOWN_SIZE_LIMIT = 1024 * 1024 * 10L;
    private static final String TAG = "ConnectMgr";
    private static NetMgr netMgr;
    private Context context;
    /**
     * Allowed-connection flags per network type. initProp sets all six known types to true, so
     * matchConnProp returns false only for a type that is not in the map.
     */
    private Map<NetType, Boolean> mConnectPropMap = new HashMap<NetType, Boolean>();
    /**
     * Holds the NetInfo from the last onNetChange call. It stays null until the first change
     * arrives after init.
     */
    private NetInfo curNetInfo = null;
    /**
     * A copy-on-write list, so dispathChange iterates over a snapshot and listeners can reg or
     * unreg while a dispatch is running.
     */
    private CopyOnWriteArrayList<INetChangeListener> listeners = null;

    private NetMgr() {
        listeners = new CopyOnWriteArrayList<INetChangeListener>();
    }

    /**
     * Notifies listeners in registration order and skips null entries; an exception thrown by one
     * listener stops delivery to the rest.
     */
    private void dispathChange(NetInfo ni) {
        if (listeners != null) {
            Iterator<INetChangeListener> it = listeners.iterator();
            while (it.hasNext()) {
                INetChangeListener l = it.next();
                if (l != null)
                    l.onNetChange(ni);
            }
        }
    }

    /**
     * Creates the instance lazily and fills the connection flags, but context stays null until
     * init is called, so onNetChange ignores changes until then.
     */
    public static NetMgr getInstance() {
        if (netMgr == null) {
            netMgr = new NetMgr();
            netMgr.initProp();
        }
        return netMgr;
    }

    /**
     * Reads the limit from config and keeps 10,485,760 if parsing fails. For example, a size of
     * 5,000,000 gives true and 20,000,000 gives false; a size equal to the limit also counts as
     * smaller.
     */
    private boolean isFileSmallerThan10(Long size) {
        long availableSize = DOWN_SIZE_LIMIT;
        try {
            availableSize = Long.parseLong(CommonConfig.get("common.previewFileSize", String.valueOf(DOWN_SIZE_LIMIT)));
        } catch (Exception e) {
        }
        return size <= availableSize;
    }

    private void processAlbumAndVideoBackupTask(McsOperation mcsOperation, NetInfo netInfo) {
        LogUtil.i(TAG, "wechat backup processAlbumAndVideoBackupTask");
    }

    private void processRecoverTask(McsOperation mcsOperation, NetInfo netInfo) {
        LogUtil.i(TAG, "recover processRecoverTask");
    }

    /**
     * Runs on both the connect and disconnect paths. It hands the NetInfo to the chat backup
     * manager and then posts the same NetInfo through MessageCenter.
     */
    private void processWechatBackupTask(McsOperation mcsOperation, NetInfo netInfo) {
        LogUtil.i(TAG, "wechat backup processWechatBackupTask");
        WeChatBackupManager.getInstance().handleNetworkChange(netInfo);
        MessageCenter.getInstance().sendMessage(1224736778, netInfo);
    }

    /**
     * Builds a fresh Message for each call, so every post carries its own object.
     */
    private void sendPenddingTaskMessage() {
        Message message = new Message();
        message.what = 1073741899;
        MessageCenter.getInstance().sendMessage(message);
    }

    /**
     * Works on a snapshot of the pending operations. The transfer manager, backup manager and chat
     * backup task are handled whatever their status; any other operation runs only while its
     * status is pendding.
     */
    protected void doNetworkConnectApp(NetInfo ni) {
        LogUtil.i(TAG, "doNetworkConnect");
        List<McsOperation> operations = java.util.Arrays.asList(PendingOperations.getAll());
        for (McsOperation mcsOperation : operations) {
            if (mcsOperation instanceof FileTaskManager) {
                processFileTask(mcsOperation, ni);
            } else if (mcsOperation instanceof BackupTaskManager2) {
                processBakTask(mcsOperation, ni);
            } else if (mcsOperation instanceof WechatBackupTask) {
                processWechatBackupTask(mcsOperation, ni);
            } else if (McsStatus.pendding == mcsOperation.status) {
                // A message restore needs this app to be the default SMS app on API 21 and above.
                // Below that level isDefault stays true and the restore runs directly.
                if (mcsOperation instanceof RestoreMsgOperation) {
                    String smsPackage = "";
                    if (Build.VERSION.SDK_INT >= 21) {
                        smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
                    }
                    String pkn = context.getPackageName();
                    boolean isDefault = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (null != pkn && !pkn.equals(smsPackage)) isDefault = false;
                    }
                    if (!isDefault) {
                        LogUtil.d(TAG, "send KITCAT_SMS_RESTORE");
                        Intent activityIntent = new Intent(context, BlankSmsActivity.class);
                        // The stored context need not be an Activity, and Android requires this
                        // flag to start an activity from a non-Activity context.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activityIntent);
                        // Skips exec so the restore stays pending until a later connect event.
                        continue;
                    }
                }
                mcsOperation.exec();
            }
        }
    }

    /**
     * Acts only on operations that are running. A running transfer manager triggers a global
     * hang-up of the transfer tasks not allowed on 4G, and of all URL tasks, rather than a hang-up
     * of that one operation.
     */
    protected void doNetworkDisconnectApp(NetInfo ni) {
        LogUtil.d(TAG, "doNetworkDisconnect");
        List<McsOperation> operations = java.util.Arrays.asList(PendingOperations.getAll());
        for (McsOperation mcsOperation : operations) {
            if (McsStatus.running == mcsOperation.status) {
                if (mcsOperation instanceof FileTaskManager) {
                    LogUtil.i(TAG, "doNetworkDisconnect" + ":当前不是WIFI网络 挂起任务");
                    TransferTaskManager.getInstance(context).hangupAllTaskToPenddingExceptAllow4g();
                    UrlTaskManager.getInstance(context).hangupAll();
                } else if (mcsOperation instanceof WechatBackupTask) {
                    processWechatBackupTask(mcsOperation, ni);
                } else {
                    mcsOperation.hangup();
                }
            }
        }
    }

    @Override
    public void finish() {
        // The base teardown runs first, and then all listeners are dropped. Any later dispatch
        // reaches no one until listeners reg again.
        super.finish();
        if (listeners != null)
            listeners.clear();
    }

    public NetInfo getCurNetInfo() {
        return curNetInfo;
    }

    /**
     * Must be called before changes can be processed. It stores the context, resets the flags, and
     * only then starts the base manager, so the first callback already sees a valid context.
     */
    public void init(Context context) {
        this.context = context;
        initProp();
        super.init();
    }

    protected void initProp() {
        mConnectPropMap.clear();
        mConnectPropMap.put(NetType.Bluetooth, true);
        mConnectPropMap.put(NetType.Ether, true);
        mConnectPropMap.put(NetType.Mobile, true);
        mConnectPropMap.put(NetType.WIFI, true);
        mConnectPropMap.put(NetType.Virtual, true);
        mConnectPropMap.put(NetType.Other, true);
    }

    /**
     * Returns the stored flag for a known type and false for an unknown one.
     */
    protected boolean matchConnProp(NetType ns) {
        if (mConnectPropMap.containsKey(ns)) {
            return mConnectPropMap.get(ns);
        } else {
            return false;
        }
    }

    /**
     * With isCheckConnection false, a refresh is forced only when the current state is
     * Disconnected or Unstable; a null NetInfo skips it. With true, a refresh is always forced.
     * Any exception is caught here.
     */
    public void monitor(boolean isCheckConnection) {
        try {
            if (!isCheckConnection) {
                NetInfo ni = NetMonitor.getNetInfo();
                if (ni == null || (ni.netState != NetState.Disconnected && ni.netState != NetState.Unstable)) {
                    return;
                }
            }

            NetMonitor.refresh(true);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNetChange(NetInfo curNI) {
        // Changes that arrive before init are dropped entirely, with no processing, no listener
        // call and no broadcast.
        if (context != null) {
            processNetWorkChange(curNI);

            // Pending operations are handled before the NetInfo is stored and listeners are
            // notified, so listeners see getCurNetInfo equal to the value they receive.
            curNetInfo = curNI;
            dispathChange(curNetInfo);
            // Maps the class returned by NetworkUtil to a tag: 0 for 2G, 1 for both 3G and 4G, and
            // 2 for Wi-Fi. Any other class leaves -1 and "Disconnected".
            int netClass = NetworkUtil.getNetworkType(context);
            String networkType = "Disconnected";
            int type = -1;
            if (netClass == 335544323) {
                // 2G
                type = 0;
                networkType = "2G";
            } else if (netClass == 335544324) {
                // 3G
                type = 1;
                networkType = "3G";
            } else if (netClass == 335544330) {
                // 4G
                type = 1;
                networkType = "4G";
            } else if (netClass == 335544325) {
                // wifi
                type = 2;
                networkType = "WIFI";
            }
            if (type == -1) {
                MessageCenter.getInstance().sendEmptyMessage(335544326);
            } else {
                MessageCenter.getInstance().sendEmptyMessage(335544327);
            }

            LogUtil.i(TAG, "onNetChange, netType is " + networkType);
            Intent intent = new Intent("net.change.player");
            // state is true whenever one of the four classes matched, and tag carries the raw 0,
            // 1, 2 or -1.
            intent.putExtra("state", type != -1);
            intent.putExtra("tag", type);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Finds the running item for PICS when catalogId equals the image constant, and for VIDEO
     * otherwise; with no logic or no running item, nothing happens. Example: an auto backup with
     * sync enabled and the Wi-Fi-only setting on, reached over Mobile, fails passBuidSetting. It
     * then goes to the hang-up branch, where the operation is hung up and logicId paused when
     * Wi-Fi is not connected.
     */
    protected void processAutoBack(NetInfo ni, String catalogId, int logicId, McsOperation mcsOperation) {

        boolean bAction = false;
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
        TaskItem taskItem = null;
        if (logic != null) {
            taskItem = logic.getRuningItem("00019700101000000043".equals(catalogId) ? TaskEnum.TaskActionType.PICS : TaskEnum.TaskActionType.VIDEO);
            bAction = (taskItem != null);
        }

        if (taskItem != null) {

            boolean passBuidSetting = true;
            if (taskItem.getAction() == TaskEnum.TaskAction.BACKUP_AUTO && AutoSyncSetting.getInstance().isSyncEnabledByID(catalogId)) {
                // 操作的策略成功后 ，还需要考虑布建的设置， 如果设置为wifi才能传送，那么接口就会暂停任务

                if (ConfigUtil.getAutoBackupWifiSet(context) && ni.netType != NetType.WIFI) {
                    passBuidSetting = false;
                }
            }

            bAction = (bAction && passBuidSetting);

            if (bAction) {
                LogUtil.i(TAG, "baseTask exec " + ("00019700101000000043".equals(catalogId) ? "image" : "video"));
                // The second check reads the live state from NetworkUtil rather than ni. Auto
                // backups need Wi-Fi when Wi-Fi-only is set, and other actions need any usable
                // network; if the check fails, the task is paused instead of resumed.
                if (taskItem.getAction() == TaskEnum.TaskAction.BACKUP_AUTO) {

                    bAction = true;
                    if (ConfigUtil.getAutoBackupWifiSet(context) && !NetworkUtil.isWifiConn(context)) {
                        bAction = false;
                    }
                } else {
                    bAction = true;
                    if (!NetworkUtil.checkNetworkV2(context))
                        bAction = false;
                }

                if (bAction) {
                    BackupTaskManager.getInstance(context).resume(logicId);
                    return;
                }
                BackupTaskManager.getInstance(context).pause(logicId);
            } else {
                LogUtil.i(TAG, "baseTask huangup " + ("00019700101000000043".equals(catalogId) ? "image" : "video"));
                bAction = false;
                // The task is always paused here. The operation itself is also hung up only when
                // Wi-Fi-only is set and Wi-Fi is not connected.
                if (ConfigUtil.getAutoBackupWifiSet(context)) {

                    if (!NetworkUtil.isWifiConn(context)) {
                        bAction = false;
                        mcsOperation.hangup();
                    }
                }

                if (!bAction) {
                    BackupTaskManager.getInstance(context).pause(logicId);
                }
            }
        }

    }

    /**
     * Backup manager events always go through the image catalog with logic id 1.
     */
    protected void processBakTask(McsOperation mcsOperation, NetInfo ni) {

        processAutoBack(ni, "00019700101000000043", 1, mcsOperation);
    }

    protected void processFileTask(McsOperation mcsOperation, NetInfo ni) {
        // On Mobile, the total size of tasks waiting for Wi-Fi decides the action: if Wi-Fi is
        // connected or the total fits the limit, the 4G tasks start; otherwise tasks are hung up
        // and the pending message is posted. Other non-Wi-Fi types only hang up, with no message.
        if (ni.netType != NetType.WIFI) {
            if (ni.netType == NetType.Mobile) {
                Long taskTotalSize = TransferTaskManager.getInstance(context).getWaitWiFiTaskTotalSize();

                LogUtil.i(TAG, "当前传输列表不允许4G传输任务的大小是" + taskTotalSize);

                if (com.chinamobile.mcloud.sdk.base.util.NetworkUtil.isWifiConnected(context) || isFileSmallerThan10(taskTotalSize)) {
                    // 如果传输任务小于指定大小,就继续传输~
                    LogUtil.i(TAG, "当前云盘任务小于10/或没有任务,继续传输");
                    // Starts the 4G tasks on a separate thread, so the network callback does not
                    // wait for them.
                    ThreadRunner.runInNewThread(new Runnable() {
                        @Override
                        public void run() {
                            TransferTaskManager.getInstance(context).startAll4GTask();
                        }
                    });
                } else {
                    // 如果传输的内容很大,那就挂起4G任务
                    LogUtil.i(TAG, "当前是4G网络 挂起任务");
                    TransferTaskManager.getInstance(context).hangupAllTaskToPenddingExceptAllow4g();
                    LogUtil.i(TAG, "挂起任务完成");
                    sendPenddingTaskMessage();
                }
            } else {
                TransferTaskManager.getInstance(context).hangupAllTaskToPenddingExceptAllow4g();
            }
        } else {
            // When the global pause-all flag is set, Wi-Fi does not restart the transfers.
            if (com.chinamobile.mcloud.sdk.backup.util.ConfigUtil.TransConfig.ISPAUSEALL) {
                return;
            }

            LogUtil.i(TAG, "当前是WIFI网络 ,开始运行任务");
            TransferTaskManager.getInstance(context).execAll();
        }

    }

    /**
     * A Stable state on an allowed type takes the connect path, while a Stable state on a
     * disallowed type or a Disconnected state takes the disconnect path. Any other state, such as
     * Unstable, changes nothing.
     */
    public void processNetWorkChange(NetInfo netInfo) {
        LogUtil.d(TAG, "onNetChange, curNetworkState = " + netInfo.netState + "， curNetworkType = " + netInfo.netType);

        if (netInfo.netState == NetState.Stable) {
            if (matchConnProp(netInfo.netType)) {
                doNetworkConnectApp(netInfo);
            } else {
                doNetworkDisconnectApp(netInfo);
            }
        } else if (netInfo.netState == NetState.Disconnected) {
            doNetworkDisconnectApp(netInfo);
        }
    }

    public void reg(INetChangeListener listener) {
        // Null listeners are ignored, and a listener that is already present is not added twice,
        // so each one is notified once per change.
        if (listeners != null && listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unreg(INetChangeListener listener) {
        if (listeners != null && listener != null)
            listeners.remove(listener);
    }

    public interface INetChangeListener {
        public void onNetChange(NetInfo curNI);
    }

}
