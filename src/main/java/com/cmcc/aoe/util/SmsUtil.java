/*
 * Turns a received SMS intent into one GBK-decoded text string, and sends binary data SMS through
 * the default SmsManager. readGbkSms uses getMessagesFromIntent to turn the intent's "pdus" extra
 * into SmsMessage objects, then joins their user data.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SmsUtil {
    public static String readGbkSms(Context context, Intent intent) {
        intent.getData();
        SmsMessage[] msgs = getMessagesFromIntent(intent);
        String body = "";

        // Parts are joined in PDU order; a part whose user data fails to decode is skipped, and
        // the later parts are still appended.
        for(int i = 0; i < msgs.length; ++i) {
            try {
                body = body + new String(msgs[i].getUserData(), "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AoeLogger.writeLog("SmsUtil","handle sms Data for GBK,this UserData is:" + body);
        return body;
    }

    public static void sendDataSms(String phoneNumber, String content) throws Exception {
        SmsManager smsManager = SmsManager.getDefault();

        try {
            // Sends to destination port 0 with no service centre and no sent or delivery intents;
            // the bytes come from the platform default charset, and the log line runs only after
            // the call returns.
            smsManager.sendDataMessage(phoneNumber, null, (short)0, content.getBytes(), null, null);
            AoeLogger.writeLog("SmsUtil", "sendDataMessage:" + content);
        } catch (Exception e) {
            // Any send failure reaches the caller as a new Exception with no message.
            throw new Exception();
        }
    }

    private static SmsMessage[] getMessagesFromIntent(Intent intent) {
        // With no "pdus" extra this cast yields null, and messages.length then throws
        // NullPointerException.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[messages.length][];

        for(int i = 0; i < messages.length; ++i) {
            pduObjs[i] = (byte[]) messages[i];
        }

        byte[][] pdus = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];

        for(int i = 0; i < pduCount; ++i) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }

        return msgs;
    }
}
