package com.chinamobile.mcloud.sdk.backup.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 短信接收器
 */

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";
    /**
     * API level 19 is KITKAT; below it the receiver does nothing.
     */
    private static final int KITKAT_VERSION = 19;

    private List<SMSModel> changeToMsgNode(Object[] pdus) {
        List<SMSModel> result = new ArrayList<>();
        for (int i = 0; i < pdus.length; i++) {
            SMSModel smsModel = new SMSModel();
            // Each PDU is decoded separately, so a message sent in several parts gives several
            // models.
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
            long stamp = sms.getTimestampMillis();
            String body = sms.getMessageBody();
            String address = sms.getOriginatingAddress();
            smsModel.setDate(stamp);
            smsModel.setBody(body);
            smsModel.setAddress(address);
            result.add(smsModel);
            LogUtil.d(TAG, "receivce msg nodes " + smsModel);
        }

        return result;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Also returns when ActivityUtil.isReception(context) is false.
        if (Build.VERSION.SDK_INT < KITKAT_VERSION || !ActivityUtil.isReception(context)) {
            return;
        }

        try {
            Bundle bundle = intent.getExtras();
            // A missing bundle or a wrong type throws here and is caught below.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null || pdus.length == 0) {
                LogUtil.d(TAG, "pdu is null, return");
                return;
            }

            List<SMSModel> list = changeToMsgNode(pdus);
            // 起service后处理
            Intent smsService = new Intent(context, SmsReceiveService.class);
            // The list crosses to SmsReceiveService as a Serializable extra, so its concrete type
            // must remain serializable.
            smsService.putExtra("pdus", (Serializable) list);
            // If the platform refuses the start, the exception is logged and the messages are not
            // saved.
            context.startService(smsService);
        } catch (Exception e) {
            LogUtil.e(TAG, "error occurred " + Log.getStackTraceString(e));
        }
    }
}
