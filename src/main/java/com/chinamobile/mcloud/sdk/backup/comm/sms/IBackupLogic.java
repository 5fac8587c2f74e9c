package com.chinamobile.mcloud.sdk.backup.comm.sms;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil.CancelType;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.util.List;

/** The SMS/MMS backup logic the screens reach through LogicBuilder: backup, restore, delete, cancel. */
public interface IBackupLogic extends ILogic {
    void backupMMSCallback(List<SMSModel> allSMS, List<SMSModel> modifySMS, boolean needRcsCallback, String backupTrackId);

    void backupMsgBySession(String[] id, List<SMSModel> allSMS, List<SMSThreads> allThreads, String backupTaskID);

    void cancelMsgBackupRestore(CancelType type);

    void restoreMsg(MsgNode[] nodes, String[] id, String restoreTaskId);

    void deleteMsgCallback(String[] id, MsgNode[] nodes, List<SMSModel> allSMS);

    void showToast(boolean show);
}
