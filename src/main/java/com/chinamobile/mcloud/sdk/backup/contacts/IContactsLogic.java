package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.chinamobile.contacts.sdk.model.CapacityContact;
import com.chinamobile.icloud.im.sync.model.RawContact;
import com.chinamobile.contacts.sdk.model.SimpleRawContact;
import com.chinamobile.contacts.sdk.utils.MergerContactsManager;
import com.chinamobile.mcloud.sdk.backup.contacts.logic.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

import java.util.HashMap;
import java.util.List;

/** The contacts backup's logic, as the screens reach it through LogicBuilder. */
public interface IContactsLogic extends ILogic {
    boolean preStartContactsAutoSync();
    void notifyTaskMgrAutoChange();
    void bindAutoService();
    void sdkCancelTask();
    int getContactChangeCount();
    String getRecoveryList(String userid, String session, Context context);
    HashMap<String, List<SimpleRawContact>> getNameDuplicationData();
    HashMap<String, List<SimpleRawContact>> getPhoneDuplicateData();
    HashMap<Long, CapacityContact> getIncompleteData();
    HashMap<String, CapacityContact> getCompleteDuplicationData();
    HashMap<String, List<Long>> getCompleteDuplicationRawIdData();
    boolean mergeDuplicate(List<SimpleRawContact> contacts);
    boolean mergeCompletedDuplicate(CapacityContact capacityContact, HashMap<String, List<Long>> mergerRawids);
    RawContact mergeContact(List<SimpleRawContact> contacts);
    Uri mergerDuplicateContactReturnUri(List<SimpleRawContact> contacts);
    void clearDuplicateData();
    void getCloudContacts(int nTotal);
    boolean addToTaskMgr(int opType, int contactCount);
    TaskItem getTaskInMgr();
    boolean getServiceRunning();
    boolean getContactsRunning();
    void startContactsTask(int task);
    void startContactsTaskforAkey(int task);
    void closeIntervalSync();
    void contactsException(String code, Context context);
    void startContactSyncOnce();
    int getCloudContactNum();
    List<SysAccountMgr.ContactEntity> getContactsList();
    Uri addContact(RawContact rc);
    void deleteContacts(List<Long> contactIds);
    void clearCloudContacts();
    void sortContacts(List<SysAccountMgr.ContactEntity> content);
    void setProgress(int nInProgress);
    int getProgress();
    boolean isCanceled();
    ContactSyncListener getListener();
    void isOpenAutoSync();
    void cancelAutoSync();
    void stopLoadContacts();
    void updateSyncSetting(int syncSetting);
    void updateIntervalSync(int syncType);
    void startIntervalSync(int syncType, long startTime);
    int getIntervalType();
    void sendProgressMsg(int what, int progress, int max);
    void sendResultMsg(int eventType, String eventObj);
    void setMergeListener(MergerContactsManager.OnProcessCompletedListener listener);
    void cancelFind(MergerContactsManager.OnCancelListener l);
    void findDuplicate();
    void initMerger();
    RawContact loadContact(long rawId);
    void sendEmpMsg(int what);
    void sendEmpMsg(Message msg);
}
