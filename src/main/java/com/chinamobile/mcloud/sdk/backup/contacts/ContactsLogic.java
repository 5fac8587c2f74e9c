/*
 * Drives contact backup, restore, cloud contact listing and duplicate merging, and reports each
 * run to the UI as messages sent through the base logic. A run starts at addToTaskMgr or
 * startContactsTask, which set a sync type on the shared ContactSyncListener and call
 * ContactManager.syncContacts on a new thread. The listener's callbacks come back here: progress
 * goes out through sendProgressMsg, and a result runs updateProgressToFinish and then
 * sendResultMsg, which shows the toast and writes the last-operation settings. The fields
 * progress, contactsList, isCancel and taskOperationNumber are shared between the UI-facing
 * methods and those background threads.
 */
package com.chinamobile.mcloud.sdk.backup.contacts;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.model.CapacityContact;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.contacts.sdk.model.SimpleRawContact;
import com.chinamobile.contacts.sdk.model.TimeItem;
import com.chinamobile.contacts.sdk.utils.MergerContactsManager;
import com.chinamobile.contacts.sdk.utils.TimeMachineManager;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.contacts.im.service.IAutoSyncActionListenerCallback;
import com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ByNameComparator;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactsJsoner;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactsLog;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录逻辑处理类
 */
public class ContactsLogic extends BaseLogic implements IContactsLogic {

    private final static String TAG = "ContactsLogic";

    /**
     * The value progress is reset to after a result has been sent, so the next run starts counting
     * from zero.
     */
    private final static int START_PROGRESS = 0;

    /**
     * Built in initService and handed to bindService in bindAutoService; on disconnect it clears
     * the contacts task state.
     */
    private ServiceConnection conn;
    /**
     * Holds the pages gathered by getContactList. It is cleared at the start of each load and by
     * clearCloudContacts, and it is returned as a live list by getContactsList.
     */
    private List<SysAccountMgr.ContactEntity> contactsList = new ArrayList<>();
    /**
     * Set by stopLoadContacts and reset at the start of getContactList; while true, the remaining
     * page fetches are skipped.
     */
    private boolean isCancel = false;

    /**
     * When true, onDeliverError drops errors from the remote callback instead of passing them to
     * the listener.
     */
    private boolean serviceClosed = false;
    /**
     * Set to 1 or 2 by addToTaskMgr and forced to 3 by showNotify for results other than 1 and 2.
     * showContactSyncNotify reads it to pick the success text.
     */
    private int taskOperationNumber = 3;//操作1.备份 2.恢复，3自动同步
    private IAutoSyncActionListenerCallback callback;
    /**
     * While true, the first positive progress update also sends message 112233, and then this flag
     * is cleared.
     */
    private boolean isSync = false;

    /**
     * ContactManager is initialised only if no instance exists yet; later methods call getInstance
     * without a null check, so this must run first.
     */
    public ContactsLogic(Context mContext) {
        this.mContext = mContext;
        if (ContactManager.getInstance() == null) {
            ContactManager.init(mContext);
        }
        // The callbacks run in this order on a result: set the status, count progress up to 100,
        // reset it to 0, then send the result. For example, progress 70 and result 1 gives 30
        // steps of 100 ms each, so the calling thread is held for about 3 seconds.
        listener = new ContactSyncListener(mContext, new ContactSyncListener.CallBack() {
            @Override
            public void notifyUiChange(int result, String msg) {
                GlobalConfig.getInstance().setmContactsStatus(1342177291);
                updateProgressToFinish(result);
                setProgress(START_PROGRESS);
                sendResultMsg(result, msg);
            }

            @Override
            public void updateContactsSyncProgress(int progress, int progressMax) {
                sendProgressMsg(1342177292, progress, progressMax);
                GlobalConfig.getInstance().setmContactsStatus(1342177292);
                // Saving the listener's progress lets updateProgressToFinish continue from the
                // real position instead of from zero.
                ContactsLogic.this.progress = progress;
            }
        });
        initService();
    }

    /**
     * Written by the listener, by setProgress and by updateProgressToFinish; only values from 0 to
     * 100 are produced here.
     */
    private int progress;

    private ContactSyncListener listener;


    /**
     * Only builds the connection and the remote callback; nothing is bound until bindAutoService
     * runs.
     */
    private void initService() {
        conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                startAoeService();
                setListener();
                Logger.i(TAG, "----onServiceConnected!");
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Logger.i(TAG, "----onServiceDisconnected NULL!");
                // Uses the same task-state reset as sdkCancelTask and sendResultMsg, so losing the
                // service ends the task state.
                ContactUtil.stopContactsTask(mContext);
            }
        };

        // Every method forwards the remote event to the listener, passing the listener's Auth as
        // it is at call time; httpResponseText passes the fixed tag "1".
        callback = new IAutoSyncActionListenerCallback.Stub() {

            @Override
            public int getVersion() throws RemoteException {
                Logger.i(TAG, "getVersion");
                return 1;
            }

            @Override
            public void httpResponseText(String result) throws RemoteException {
                Logger.i("-----X------>", "result:" + result);
                listener.httpResponseText(result, "1");
            }

            @Override
            public void isRuning() throws RemoteException {
                listener.isRuning(listener.getAuth());
            }

            @Override
            public void onAuthSession(boolean arg0) throws RemoteException {
                listener.onAuthSession(listener.getAuth(), arg0);
            }

            @Override
            public void onDeliverError(int resultcode, int errocode, String msg) throws RemoteException {
                Logger.e(TAG, "Class:ContactsLogic-----Method:onDeliverError\n" +
                        "onDeliverError() called with: resultcode = [" + resultcode + "], errocode = [" + errocode + "], msg = [" + msg + "]");

                if (serviceClosed) {
                    Logger.i(TAG, "onDeliverError serviceClosed");
                    return;
                }

                listener.onDeliverError(resultcode, errocode);
            }

            @Override
            public void onExecuting(int arg0) throws RemoteException {
                listener.onExecuting(listener.getAuth(), arg0);
            }

            @Override
            public void onPreExecuteAuthSession() throws RemoteException {
                listener.onPreExecuteAuthSession(listener.getAuth());
            }

            @Override
            public void onProgress(int arg0, int arg1, int arg2) throws RemoteException {
                listener.onProgress(listener.getAuth(), arg0, arg1, arg2);
            }

            @Override
            public void onSync(int arg0, boolean arg1) throws RemoteException {
                listener.onSync(listener.getAuth(), arg0, arg1);
            }

            @Override
            public void onThrowException(int arg0) throws RemoteException {
                listener.onThrowException(listener.getAuth(), arg0, null);
            }
        };

    }

    private void startAoeService() {

    }

    private void setListener() {

    }


    @Override
    public boolean preStartContactsAutoSync() {
        return true;
    }


    @Override
    public void notifyTaskMgrAutoChange() {
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass
                (ITasksManagerLogic.class);

        logic.handleAutoSetting(TaskEnum.TaskActionType.CONTACTS);
    }

    @Override
    public void bindAutoService() {
        if (!ConfigUtil.checkAppShoudBind(mContext))
            return;
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            @SuppressLint("WrongConstant")
            public void run() {
                Intent startAVDServiceIntent = new Intent();
                startAVDServiceIntent.setClassName("com.chinamobile.contacts.im",
                        "com.chinamobile.contacts.im.service.ContactAutoSyncService");
                ComponentName componentName = mContext.startService(startAVDServiceIntent);
                // startService returns null when no matching service can be found, so binding is
                // tried only after a successful start.
                if (componentName != null)
                    mContext.getApplicationContext().bindService(startAVDServiceIntent, conn, 100);
            }
        });
    }

    @Override
    public void sdkCancelTask() {
        ContactUtil.stopContactsTask(mContext);
        if (ContactManager.getInstance() != null && ContactManager.getInstance().isRunning()) {
            ContactManager.getInstance().setRetry(false);
            ContactManager.getInstance().cancel();
            Logger.i(TAG, "SDK cancel Task");
        }
    }

    @Override
    public int getContactChangeCount() {
        return 0;
    }

    @Override
    public String getRecoveryList(String userid, String session, Context context) {
        List<TimeItem> list = new ArrayList<TimeItem>();
        String result = "";
        try {
            TimeMachineManager.init(context);
            String sessions = getListener().getAuth().getSession();
            result = TimeMachineManager.getInstance().getRecoveryList(list, userid, session, sessions, "mcontact_sdk_huawei", "1.0.5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            TimeItem timeItem = list.get(i);
            String contactsServerUpDateTime = ConfigUtil.getContactsServerUpDateTime(context);
            if (!ContactsLog.StringUtil.isNullOrEmpty(contactsServerUpDateTime) && contactsServerUpDateTime.equals(timeItem.getCreate_time())) {
                result = changeInfo(timeItem);
            }
        }

        return result;
    }

    @Override
    public HashMap<String, List<SimpleRawContact>> getNameDuplicationData() {
        return null;
    }

    @Override
    public HashMap<String, List<SimpleRawContact>> getPhoneDuplicateData() {
        return null;
    }

    @Override
    public HashMap<Long, CapacityContact> getIncompleteData() {
        return null;
    }

    @Override
    public HashMap<String, CapacityContact> getCompleteDuplicationData() {
        return null;
    }

    @Override
    public HashMap<String, List<Long>> getCompleteDuplicationRawIdData() {
        return null;
    }

    @Override
    public boolean mergeDuplicate(List<SimpleRawContact> contacts) {
        return MergerContactsManager.getInstance().mergerDuplicateContact(contacts);
    }

    @Override
    public boolean mergeCompletedDuplicate(CapacityContact capacityContact, HashMap<String, List<Long>> mergerRawids) {
        return MergerContactsManager.getInstance().mergerCompletedDuplicateContact(capacityContact, mergerRawids);
    }

    @Override
    public RawContact mergeContact(List<SimpleRawContact> contacts) {
        List<RawContact> list = new ArrayList<>();
        for (SimpleRawContact simpleRawContact : contacts) {
            list.add(loadContact(simpleRawContact.getRawContactId()));
        }
        RawContact contact = MergerContactsManager.getInstance().mergerRawContact(list);
        return contact;
    }

    @Override
    public Uri mergerDuplicateContactReturnUri(List<SimpleRawContact> contacts) {
        return MergerContactsManager.getInstance().mergerDuplicateContactReturnUri(contacts);
    }

    @Override
    public void clearDuplicateData() {
    }

    /**
     * Counts progress up by one every 100 ms until it reaches 100, sending each step; it runs on
     * the caller's thread. For example, progress 95 sends 96 through 100 in about 500 ms.
     */
    private void updateProgressToFinish(int result) {
        Logger.d(TAG, "---------------------updateProgressToFinish" + progress);
        // 5 表示同步失败，失败时不补满进度
        if (result != 5) {
            while (progress < 100) {
                progress++;
                setProgress(progress);
                Logger.d(TAG, "progress:" + progress);
                // The result code is passed where a maximum is expected, so the UI receives it in
                // arg2 of these steps.
                sendProgressMsg(1342177292, progress, result);
                SystemClock.sleep(100);
            }
        }
    }


    @Override
    public void getCloudContacts(final int nTotal) {
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {
                String json = null;
                boolean failed = false;
                long start = 0;
                long end = 0;
                try {
                    Logger.d(TAG, "获取云端联系人信息开始");
                    start = System.currentTimeMillis();
                    // A failed load is flagged so the check below reports it even when some pages
                    // were collected.
                    json = getContactList(nTotal);
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    failed = true;
                }
                end = System.currentTimeMillis();
                Logger.d(TAG, "获取云端联系人耗时：" + (end - start) + "ms");
                int resultTag = -1;
                // Only when the load failed, or there is no response and nothing was collected,
                // does this re-check the token and send 1342177290. For example, nTotal 0 gives
                // null and an empty list. Otherwise any collected contacts lead to 1342177289,
                // even if the last page was empty.
                if (failed || (json == null && getContactsList().size() == 0)) {
                    ContactUtil.checkAndExchangeToken(mContext);
                    resultTag = 1342177290;
                } else {
                    resultTag = 1342177289;
                }
                sendEmptyMessage(resultTag);
            }
        });

    }

    @Override
    public boolean addToTaskMgr(int opType, int contactCount) {
        Logger.d(TAG, "-------------opType" + opType + "------" + contactCount);
        ContactUtil.count = contactCount;
        ContactUtil.oprId = opType;
        listener.setMaxNum(contactCount);
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass
                (ITasksManagerLogic.class);

        switch (opType) {
            case 1122331:
            case 1122334:
                // 备份 / 一键备份
                startContactsTask(opType);
                taskOperationNumber = 1;
                break;
            case 1122332:
            case 1122335:
                // 恢复 / 一键恢复
                startContactsTask(opType);
                taskOperationNumber = 2;
                break;
            default:
                return false;
        }
        return true;

    }

    @Override
    public TaskItem getTaskInMgr() {
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass
                (ITasksManagerLogic.class);
        TaskItem taskItem = logic.hasTask(TaskEnum.TaskActionType.CONTACTS);
        return taskItem;
    }

    @Override
    public boolean getServiceRunning() {
        boolean isRunning = false;
        return isRunning;
    }

    @Override
    public boolean getContactsRunning() {
        boolean s1 = getServiceRunning();
        boolean s2 = sdkIsRunning();
        Logger.d(TAG, " GetContactsRunning   service:" + s1 + "-sdk:" + s2);
        return s1 || s2;
    }

    private boolean sdkIsRunning() {
        boolean isRunning = false;
        isRunning = ContactManager.getInstance().isRunning();
        return isRunning;
    }

    @Override
    public void startContactsTask(int task) {
        Logger.d(TAG, "startContactsTask task:" + task);

        onPreTask();

        switch (task) {
            case 1122331:
                Logger.d(TAG, "上传联系人");
                if (ConfigUtil.getContactBackupRemindFirstState(mContext)) {
                    ConfigUtil.setContactBackupRemindDate(mContext, new Date());
                }
                backupContacts(task);
                break;
            case 1122332:
                Logger.d(TAG, "下载联系人");
                recoverContacts(task);
                break;
            case 1122334:
                Logger.d(TAG, "上传联系人");
                if (ConfigUtil.getContactBackupRemindFirstState(mContext)) {
                    ConfigUtil.setContactBackupRemindDate(mContext, new Date());
                }
                backupContacts(task);
                break;
            case 1122335:
                Logger.d(TAG, "下载联系人");
                recoverContacts(task);
                break;
            case 3:
                Logger.d(TAG, "同步联系人");
                startContactSyncOnce();
                break;
            default:
                break;
        }
    }

    @Override
    public void startContactsTaskforAkey(int task) {
        startContactsTask(task);
    }

    /**
     * Clears the listener's state from the previous run, then reports a run in progress or a
     * pending cancel, checking the running state first.
     */
    private void onPreTask() {
        listener.clear();
        if (ContactManager.getInstance().isRunning()) {
            sendEmptyMessage(1342177295);
            Logger.d(TAG, "通讯录任务正在运行");
        } else if (ContactManager.getInstance().isCancel()) {
            sendEmptyMessage(1342177296);
            Logger.d(TAG, "通讯录任务正在取消");
        }
    }

    /**
     * Code 1122331 maps to sync type 4 and any other backup code to 23. The auto-sync relation map
     * for the current user is cleared on the worker thread, just before the SDK sync starts.
     */
    private void backupContacts(final int task) {
        Logger.d(TAG, "ContactsLogic-------backupContacts");
        int opType = task == 1122331 ? 4 : 23;
        listener.setSyncType(opType);
        ContactUtil.startContactsTask(1);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                sdkClearRelationship();
                ContactManager.getInstance().syncContacts(listener);
            }
        });

    }

    private void sdkClearRelationship() {
        String mcloudContactUserId = ContactUtil.getMcloudContactUserId(mContext);
        ContactManager.clearAutoSyncRelationMap(mContext, mcloudContactUserId);
    }

    /**
     * Works like backupContacts: code 1122332 maps to sync type 5 and any other code to 24, and
     * the task is marked with 2 instead of 1.
     */
    private void recoverContacts(final int task) {

        Logger.d(TAG, "ContactsLogic-------recoverContacts");
        int opType = task == 1122332 ? 5 : 24;
        listener.setSyncType(opType);

        ContactUtil.startContactsTask(2);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                sdkClearRelationship();
                ContactManager.getInstance().syncContacts(listener);
            }
        });

    }

    private void sdkStartAutoSyncTask() {
        // Starts a sync only when no SDK run is active and the listener has an Auth; in that case
        // the sync runs on the calling thread.
        Auth auth = listener.getAuth();
        if (!sdkIsRunning() && auth != null) {
            ContactManager.getInstance().syncContacts(listener);
            if (ConfigUtil.getContactBackupRemindFirstState(mContext)) {
                ConfigUtil.setContactBackupRemindDate(mContext, new Date());
            }
        } else {
            Logger.i(TAG, "startAutoSyncTask find sync isRunning..");
        }
    }

    @Override
    public void closeIntervalSync() {

    }

    @Override
    public void contactsException(String code, Context context) {
        Logger.i("XXX", "contactsExceptioncode:" + code);
    }

    @Override
    public void startContactSyncOnce() {

    }

    @Override
    public int getCloudContactNum() {
        Logger.d(TAG, "获取云端联系人数量开始");
        int contactTotalCount = -1;
        try {
            contactTotalCount = ContactManager.getInstance().getContactListcount(listener.getAuth());
            Logger.i(TAG, "getCloudContactNum: " + contactTotalCount);
            if (contactTotalCount < 0) {
                //出错
                contactsException(contactTotalCount + "", mContext);
                return -1;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }
        return contactTotalCount;
    }

    /**
     * The page count is rounded up over pages of 600. For example, nTotal 1250 gives 1250 / 600 =
     * 2, and 2 * 600 = 1200 < 1250, so 3 pages are fetched at offsets 0, 600 and 1200. Each page
     * response overwrites json, even when it is empty, so the value returned is the last page
     * fetched.
     */
    private String getContactList(int nTotal) {
        isCancel = false;
        // Recreates the list if it is null, so the clear on the next step cannot fail.
        getContactsList();
        contactsList.clear();
        String json = null;
        if (nTotal <= 0) {
            return json;
        }
        int nPageSize = 600;
        int nCount = nTotal / nPageSize;
        if (nCount * nPageSize < nTotal) {
            nCount++;
        }
        for (int i = 0; i < nCount; i++) {
            if (isCancel) {
                continue;
            }
            Auth auth2 = listener.getAuth();
            // Before each page the listener's current token is copied onto the Auth object it
            // returns.
            auth2.setmContact_session(listener.getAuthToken());
            json = ContactManager.getInstance().getContactList(auth2, i * nPageSize, nPageSize);
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            List<SysAccountMgr.ContactEntity> list = ContactsJsoner.json2Contacts(json, mContext);
            if (list != null) {
                contactsList.addAll(list);
            }
        }
        return json;
    }

    @Override
    public List<SysAccountMgr.ContactEntity> getContactsList() {
        if (contactsList == null) {
            contactsList = new ArrayList<>();
        }
        return contactsList;
    }

    public List<com.chinamobile.icloud.im.sync.model.RawContact> getContactsListChanged(Auth auth) {
        // ContactManager is initialised again on every call. Any exception is printed and null is
        // returned.
        List<com.chinamobile.icloud.im.sync.model.RawContact> changeList = null;
        try {
            ContactManager.getInstance();
            ContactManager.init(mContext);
            ContentResolver cr = mContext.getContentResolver();
            changeList = ContactManager.getInstance().getChangedContactsListByMapping(cr, auth);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Logger.d(TAG, "getContactsListChanged n:" + (changeList == null ? "changeList == null" : changeList.size()));
        return changeList;
    }

    @Override
    public Uri addContact(RawContact rc) {
        return null;
    }

    @Override
    public void deleteContacts(List<Long> contactIds) {

    }

    @Override
    public void clearCloudContacts() {
        if (contactsList != null) {
            contactsList.clear();
        }
    }

    @Override
    public void sortContacts(final List<SysAccountMgr.ContactEntity> content) {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                ByNameComparator sCmp = new ByNameComparator();
                long start = 0;
                long end = 0;
                start = System.currentTimeMillis();
                Collections.sort(content, sCmp);
                end = System.currentTimeMillis();

                Logger.d(TAG, "按拼音排序云端联系人耗时：" + (end - start) + "ms");
                sendEmptyMessage(1342177288);
            }
        });

    }

    @Override
    public void setProgress(int nInProgress) {
        progress = nInProgress;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean isCanceled() {
        return ContactManager.getInstance().isCancel();
    }

    @Override
    public ContactSyncListener getListener() {
        return listener;
    }

    @Override
    public void isOpenAutoSync() {

        int phoneNum = ContactUtil.getLocalContactNum(mContext);
        int cloudNum = ConfigUtil.LocalConfigUtil.getInt(mContext, ConfigUtil
                .getPhoneNumber(mContext) + "contacts_last_cloud_num");
        boolean isEndComplete = ConfigUtil.LocalConfigUtil.getBoolean(mContext,
                "contacts_auto_sync_is_end_complete", true);
        boolean equalsNum = cloudNum == phoneNum;

        if (!equalsNum) {
            equalsNum = true;
        } else {
            equalsNum = false;
        }
        // Acts only when nothing is running and the counts differ or the last sync did not finish.
        // For example, phone 300 and cloud 240 differ by 60, which is over 50, so 1342177313 is
        // sent and the auto-sync type is set to -1; phone 300 and cloud 280 do nothing.
        if (!getContactsRunning() && (equalsNum || !isEndComplete)) {
            int nNumDiff = Math.abs(cloudNum - phoneNum);
            if (nNumDiff > 50) {
                sendEmpMsg(1342177313);
                ConfigUtil.setAddressAutoSyncType(mContext, -1);
                final String name = mContext.getString(R.string.address_book);
                final String detail = mContext.getString(R.string.contacts_change_greater);
            }
        }
    }

    @Override
    public void cancelAutoSync() {

    }

    private void openAutoSync() {

    }

    @Override
    public void stopLoadContacts() {
        isCancel = true;
    }

    /**
     * Result 5 means failure. Result 1 maps to backup and 2 to restore; anything else, including
     * 5, maps to auto sync and forces taskOperationNumber to 3.
     */
    private void showNotify(int eventResult, String eventObj) {
        TaskEnum.TaskAction action = TaskEnum.TaskAction.BACKUP;
        boolean isFail = false;
        if (eventResult == 5) {
            isFail = true;
        }
        if (eventResult == 1) {
            action = TaskEnum.TaskAction.BACKUP;

        } else if (eventResult == 2) {
            action = TaskEnum.TaskAction.RESTORE;

        } else {
            action = TaskEnum.TaskAction.BACKUP_AUTO;
            taskOperationNumber = 3;
        }

        showContactSyncNotify(isFail, action, eventObj);
    }

    private void showContactSyncNotify(boolean isFail, TaskEnum.TaskAction action, String errorTip) {
        // On failure, an empty tip is replaced with the fail text for the action and shown with
        // the address book prefix; a given tip is shown alone. Either toast appears only when
        // isReception is true.
        String type = mContext.getString(R.string.contacts_notify_title_sync);
        boolean isHint = ConfigUtil.isReception(mContext);
        if (TaskEnum.TaskAction.BACKUP == action) {
            type = mContext.getString(R.string.contacts_notify_title_backup);
        } else if (TaskEnum.TaskAction.RESTORE == action) {
            type = mContext.getString(R.string.contacts_notify_title_restore);
        }
        if (isFail) {
            boolean isEmpty = TextUtils.isEmpty(errorTip);
            if (isEmpty) {
                if (TaskEnum.TaskAction.BACKUP_AUTO == action) {
                    errorTip = mContext.getString(R.string.contacts_sync_auto_fail);
                } else if (TaskEnum.TaskAction.BACKUP == action) {
                    errorTip = mContext.getString(R.string.contacts_backup_fail);
                } else {
                    errorTip = mContext.getString(R.string.contacts_recover_fail);
                }
            }
            if (isHint) {
                if (isEmpty) {
                    Logger.d(TAG, "通讯录提示1：" + mContext.getString(R.string.address_book) + errorTip);
                    ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.address_book) + errorTip);
                } else {
                    Logger.d(TAG, "通讯录提示2：" + mContext.getString(R.string.address_book) + errorTip);
                    ToastUtil.showDefaultToast(mContext, errorTip);
                }
            }
        } else {
            // The add and update summaries come from the listener; success text is chosen by
            // taskOperationNumber, not by action.
            String addNum = getListener().getResultLog(true);
            String upDateNum = getListener().getResultLog(false);
            String str = null;

            if (taskOperationNumber == 2) {
                str = "恢复" + addNum;
            } else if (taskOperationNumber == 3) {
                str = mContext.getString(R.string.contacts_sync_auto_success) + addNum + upDateNum;
                //记录最后一次操作信息
                String autoSyncContacts = ConfigUtil.getPhoneNumber(mContext);
                ConfigUtil.LocalConfigUtil.putLong(mContext, autoSyncContacts + "contacts_the_lastest_operate_time", System.currentTimeMillis());
                ConfigUtil.LocalConfigUtil.putString(mContext, autoSyncContacts + "contacts_last_text", "上次同步");
                MessageCenter.getInstance().sendMessage(112234, Integer.valueOf(0));
                // When toasts are enabled and both summaries are empty, the auto-sync branch
                // returns here, after saving the last-sync details but before updating the
                // reminder date and showing a toast.
                if (isHint && addNum.equals("") && upDateNum.equals("")) {
                    return;
                }
                ConfigUtil.setContactBackupRemindDate(mContext, new Date());
            } else {
                str = "备份" + addNum;
                //记录最后一次备份信息
                String key = ConfigUtil.getPhoneNumber(mContext);
                ConfigUtil.LocalConfigUtil.putString(mContext, key + "contacts_last_text", "上次备份");
                ConfigUtil.LocalConfigUtil.putLong(mContext, key + "contacts_the_lastest_operate_time", System.currentTimeMillis());
                ConfigUtil.setContactBackupRemindDate(mContext, new Date());
            }

            Logger.d(TAG, "执行结果提醒：-----" + str);
            if (isHint) {
                ToastUtil.showDefaultToast(mContext, mContext.getString(R.string.address_book) + str);
            }
        }
    }

    private String changeInfo(TimeItem timeItem) {

        String addNum = timeItem.getAdd_count();
        String upDateNum = timeItem.getUpdate_count();
        String delectNum = timeItem.getDelete_count();
        String cloudserverAddNum = timeItem.getServer_add_count();
        String cloudserverUpDate = timeItem.getServer_update_count();
        String cloudservicedelect = timeItem.getServer_delete_count();
        Logger.e("服务器", "增加-->" + addNum + "  更新--->" + upDateNum + "  删除--->" + delectNum + "  服务端增加-->" + cloudserverAddNum + "  服务端更新--->" + cloudserverUpDate + "  服务端删除--》" + cloudservicedelect);

        StringBuilder stringBuilder = new StringBuilder();

        if (ContactsLog.StringUtil.isNullOrEmpty(addNum) && ContactsLog.StringUtil.isNullOrEmpty(upDateNum) && ContactsLog.StringUtil.isNullOrEmpty(delectNum) && ContactsLog.StringUtil.isNullOrEmpty(cloudserverAddNum) && ContactsLog.StringUtil.isNullOrEmpty(cloudserverUpDate) && ContactsLog.StringUtil.isNullOrEmpty(cloudservicedelect)) {
            stringBuilder.append("无变化");
        }
        if (!ContactsLog.StringUtil.isNullOrEmpty(cloudserverAddNum)) {

            stringBuilder.append("增加:" + cloudserverAddNum);

        } else if (!ContactsLog.StringUtil.isNullOrEmpty(cloudserverUpDate)) {

            stringBuilder.append("更新:" + cloudserverUpDate);
        } else if (!ContactsLog.StringUtil.isNullOrEmpty(cloudservicedelect)) {

            stringBuilder.append("删除:" + cloudservicedelect);
        }
        return stringBuilder.toString();
    }

    private void sendAlarm(int sync, long timeInterval) {

    }

    private void cancelAlarm() {

    }


    @Override
    public void updateSyncSetting(int syncSetting) {

        ConfigUtil.setAddressAutoSyncType(mContext, syncSetting);
        boolean isAutoSync = SysAccountMgr.getAutosyncType(mContext, "com.chinamobile.mcloud.contacts");
        if (syncSetting == 0 && !isAutoSync) {
            SysAccountMgr.setAutosync(mContext, "com.chinamobile.mcloud.contacts", true);
        } else if (syncSetting != 0 && isAutoSync) {
            SysAccountMgr.setAutosync(mContext, "com.chinamobile.mcloud.contacts", false);
        }

    }

    @Override
    public void updateIntervalSync(int syncType) {

        long lastTime = ConfigUtil.getAddressLastIntervalTime(mContext);
        long currentTime = System.currentTimeMillis();
        long currentInterval = currentTime - lastTime;
        long timeInterval = 0;
        if (syncType == 1) {
            // 一天
            if (currentInterval <= 86400000L) {
                timeInterval = 86400000L;
            }
        } else if (syncType == 2) {
            // 一周
            if (currentInterval <= 604800000L) {
                timeInterval = 604800000L;
            }
        } else {
            cancelAlarm();
            return;
        }
        sendAlarm(syncType, timeInterval);

    }

    @Override
    public void startIntervalSync(int syncType, long startTime) {

    }

    @Override
    public int getIntervalType() {

        return -1;
    }

    @Override
    public void sendProgressMsg(int what, int progress, int max) {

        Message msg = new Message();
        msg.what = what;
        msg.arg1 = progress;
        msg.arg2 = max;
        sendMessage(msg);
        Logger.d(TAG, "pro--------------------------------------------------" + progress);

        if (progress >= 99) {
            ConfigUtil.LocalConfigUtil.putBoolean(mContext, "contacts_auto_sync_is_end_complete", true);
        }
        if (progress > 0) {
            if (isSync) {
                MessageCenter.getInstance().sendMessage(112233, Integer.valueOf(0));
                isSync = false;
            }
        }
    }

    @Override
    public void sendResultMsg(int eventType, String eventObj) {

        Message msg = new Message();
        msg.what = 1342177291;
        msg.arg1 = eventType;
        if (eventType == 5) {
            msg.arg2 = ContactUtil.getLocalContactNum(mContext);
            msg.obj = eventObj;
        }

        ContactUtil.stopContactsTask(mContext);
        Logger.d(TAG, "sendResultMsg操作--------####" + eventType);
        showNotify(eventType, eventObj);

        ConfigUtil.LocalConfigUtil.putBoolean(mContext, "contacts_change", false);
        ConfigUtil.LocalConfigUtil.putBoolean(mContext, "contacts_change_red", false);
        sendMessage(msg);

    }

    @Override
    public void setMergeListener(MergerContactsManager.OnProcessCompletedListener listener) {
        MergerContactsManager.getInstance().setOnProcessCompletedListener(listener);
    }

    @Override
    public void cancelFind(MergerContactsManager.OnCancelListener l) {
        MergerContactsManager.getInstance().cancel(l);
    }

    @Override
    public void findDuplicate() {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                MergerContactsManager.getInstance().processDuplicateContacts();
            }
        });
    }

    @Override
    public void initMerger() {
        MergerContactsManager.init(mContext);
    }

    @Override
    public RawContact loadContact(long rawId) {
        return null;
    }

    @Override
    public void sendEmpMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        sendMessage(msg);
    }

    @Override
    public void sendEmpMsg(Message msg) {
        sendMessage(msg);
    }
}
