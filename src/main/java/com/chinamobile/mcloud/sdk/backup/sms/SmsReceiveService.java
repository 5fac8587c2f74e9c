/*
 * Runs on the IntentService worker thread, so the database write stays off the receiver's thread.
 * It takes the list of SMSModel objects that SmsReceiver puts under the "pdus" extra. Each model
 * becomes an inbox SMS MsgNode, and the whole batch is saved with one MsgDbHandler call. A missing
 * or empty list returns without touching the database, and any exception is logged with no retry.
 */
package com.chinamobile.mcloud.sdk.backup.sms;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.cloud.msg.db.MsgDbHandler;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SmsReceiveService extends IntentService {
    private static final String TAG = "SmsReceiveService";

    public SmsReceiveService() {
        super("SmsReceiveService");
    }

    private List<MsgNode> changeToMsgNode(List<SMSModel> msgList) {
        List<MsgNode> result = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            MsgNode node = new MsgNode();
            SMSModel sms = msgList.get(i);
            // Every node is marked inbox and sms, since the only source of these models is the
            // incoming-message receiver.
            node.boxType = MsgNode.BoxType.inbox;
            node.content = sms.getBody();
            // The time becomes a 14-digit yyyyMMddHHmmss string in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            node.time = format.format(sms.getDate());
            node.sender = sms.getAddress();
            node.msgType = MsgNode.MsgType.sms;
            result.add(node);
            LogUtil.d(TAG, "receivce msg nodes " + node);
        }
        return result;

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Serializable obj = intent.getSerializableExtra("pdus");
            // The cast is unchecked; a wrong element type shows up as a ClassCastException during
            // conversion and is caught below.
            List<SMSModel> msg = (List<SMSModel>) obj;
            if (msg == null || msg.size() == 0) {
                LogUtil.d(TAG, "pdu is null, return");
                return;
            }
            List<MsgNode> list = changeToMsgNode(msg);
            MsgDbHandler.getInstance().saveSms2Db(list);
        } catch (Exception e) {
            LogUtil.e(TAG, "save sms to db error" + Log.getStackTraceString(e));
        }
    }
}
