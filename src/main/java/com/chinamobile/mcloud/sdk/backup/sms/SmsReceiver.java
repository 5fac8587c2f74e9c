/*
 * Handles incoming-SMS broadcasts only when the API level is at least 19 and
 * ActivityUtil.isReception passes. The message PDUs are joined into one SMSModel, and saving is
 * handed to SmsReceiveService so it runs off the broadcast thread. The "pdus" extra key written
 * here is the one SmsReceiveService reads, so both must change together.
 */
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
     * Compared with Build.VERSION.SDK_INT; 19 is the API level number.
     */
    private static final int KITKAT_VERSION = 19;

    /**
     * Always returns a list with exactly one model. Date and sender come from the first PDU only,
     * and null parts are skipped; parts "Hel", "lo " and null give the body "Hello ".
     */
    private List<SMSModel> changeToMsgNode(Object[] pdus) {
        List<SMSModel> result = new ArrayList<>();
        SMSModel smsModel = new SMSModel();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pdus.length; i++) {
            // Each PDU carries one part of the message; the parts are joined into a single
            // model.
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
            if (i == 0) {
                smsModel.setDate(sms.getTimestampMillis());
                smsModel.setAddress(sms.getOriginatingAddress());
            }
            String part = sms.getMessageBody();
            if (part != null) {
                body.append(part);
            }
        }
        smsModel.setBody(body.toString());
        result.add(smsModel);
        LogUtil.d(TAG, "receivce msg nodes " + smsModel);

        return result;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before the extras are read, so filtered broadcasts cost no parsing.
        if (Build.VERSION.SDK_INT < KITKAT_VERSION || !ActivityUtil.isReception(context)) {
            return;
        }

        try {
            Bundle bundle = intent.getExtras();
            // "pdus" is the standard SMS-received extra holding one byte array per part; a missing
            // bundle throws here and is caught and logged below.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null || pdus.length == 0) {
                LogUtil.d(TAG, "pdu is null, return");
                return;
            }

            List<SMSModel> list = changeToMsgNode(pdus);
            // 起service后处理
            Intent smsService = new Intent(context, SmsReceiveService.class);
            // ArrayList is Serializable, which lets the list travel as one intent extra.
            smsService.putExtra("pdus", (Serializable) list);
            context.startService(smsService);
        } catch (Exception e) {
            LogUtil.e(TAG, "error occurred " + Log.getStackTraceString(e));
        }
    }
}
