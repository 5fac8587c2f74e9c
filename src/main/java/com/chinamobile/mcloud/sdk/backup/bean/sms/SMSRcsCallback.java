package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.os.Message;

import java.util.List;

/** Where an SMS/MMS backup or restore task reports its messages, its end, its failures and a cancel. */
public interface SMSRcsCallback {
    void sendMsg(Message message);

    /** Counts in the order succeeded, failed, total, duplicates; the last argument is the task's caller tag. */
    void finish(int succ, int fail, int total, int dupli, String taskId);

    void failSMS(List<FailSMS> failSMS);

    void cancel();
}
