/*
 * Turns data-SMS broadcasts into notifications. processSms rebuilds the PDUs as SmsMessage
 * objects, joins their user data and decodes it as UTF-8. handleSmsPayload splits the text on '|'
 * into appId, msgId, title, content, type and an optional URL. When the appId matches this app's
 * manifest appId, it posts a notification whose tap broadcasts com.aoe.action.SMSNotify. It also
 * queues a "07" delivery report on the shared executor.
 */
package com.cmcc.aoe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import androidx.core.app.NotificationCompat;

import com.cmcc.aoe.business.ReportLogWriter;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>Title: 广播接收类</p>
 * <p>Description: 用于接收系统短信数据类型广播</p>
 */
public class SMSDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AoeLogger.init(context, false);
        if(intent == null){
        	AoeLogger.writeLog("SMSDataReceiver", "on Receiveerrr");
        	return;
        }
        AoeLogger.writeLog("SMSDataReceiver", "on Receive:" + intent.toString()+","+context.getPackageName());
        processSms(context, intent);
    }

    private void processSms(Context context, Intent intent) {
        SmsMessage[] smsMessages = extractSmsMessages(intent);
        String userData = null;
        // User data from each part is appended in order and the whole buffer is re-decoded after
        // every append. After the loop, userData holds the full payload; a part that fails is
        // skipped, and the earlier text is kept.
        ByteArrayOutputStream userBytes = new ByteArrayOutputStream();
        for (int i = 0; i < smsMessages.length; i++) {
            try {
                userBytes.write(smsMessages[i].getUserData());
                userData = new String(userBytes.toByteArray(), "UTF-8");
                AoeLogger.writeLog("SMSDataReceiver", "SMS UserData is:" + userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // userData stays null when there are no parts or every decode failed.
        if (userData != null) {
            handleSmsPayload(context, userData);
        }

    }

    /**
     * 根据短信类型处理短信具体内容
     *
     * @param context
     * @param payload
     */
    private void handleSmsPayload(Context context, String payload) {
        String appid = null;
        String msgId = null;
        String msgTitle = null;
        String msgContent = null;
        String msgUrl = null;
        String msgType = null;
        // For example, "A1|M9|Hi|Text|3|u" gives appid A1, msgId M9, title Hi, content Text, type
        // 3 and url u. split drops trailing empty fields, so "A1|M9|Hi|Text|" yields only 4 fields
        // and leaves appid null.
        String[] msgs = payload.split("\\|");
        if (null != msgs && msgs.length > 4) {
            appid = msgs[0];
            msgId = msgs[1];
            msgTitle = msgs[2];
            msgContent = msgs[3];
            msgType = msgs[4];
            if (msgs.length > 5) {
                msgUrl = msgs[5];
            }
        }
        if (null != appid) {
            String selfappid = AoeUtil.getAppIdFromManifest(context);
            if (selfappid.equals(appid)) {
                showSmsNotification(context, appid, msgId, msgTitle, msgContent, msgType, msgUrl);
                reportSmsDelivery(context, appid, msgId);
            } else {
                AoeLogger.writeLog("SMSDataReceiver", "appid nomatch:" + appid);
            }
        } else {
            AoeLogger.writeLog("SMSDataReceiver", "appid errr:" + appid);
        }
    }

    /**
     * 短信送达上报
     *
     * @param context
     * @param appId
     * @param msgId
     */
    private void reportSmsDelivery(final Context context, final String appId, final String msgId) {
        AoeGlobals.executor.execute(new Runnable() {
            
            @Override
            public void run() {
                // The token is "" when AppDao has no row for the appId.
                String token = getBoundValue(context, appId);
                String key = "07";
                // The report line joins "07", the local time as yyyyMMddHHmmss and the msgId; if
                // ReportLogWriter returns "", nothing is written.
                String midStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                String reportLog = ReportLogWriter.joinFields(new String[] { key, midStr, msgId });
                if ("".equals(reportLog)) {
                } else {
                    ReportLogWriter.writeReportLog(appId, token, reportLog);
                }
            }
        });
    }

    /**
     * 显示消息通知
     */
    private void showSmsNotification(Context context, String appid, String msgId, String title, String msgText, String type, String uri) {
        Intent intent = new Intent();
        intent.setAction("com.aoe.action.SMSNotify");
        intent.putExtra("appid", appid);
        intent.putExtra("msgid", msgId);
        intent.putExtra("type", type);
        intent.putExtra("url", uri);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int iconId = AoeUtil.getAppIconResId(context, appid);
        // The random request code (0–999) usually gives each notification a distinct
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces any pending one with the same code.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setDefaults(1) is DEFAULT_SOUND and priority 0 is PRIORITY_DEFAULT.
        builder.setContentIntent(contentIntent).setSmallIcon(iconId).setContentTitle(title).setTicker(title).setContentText(msgText).setAutoCancel(true).setDefaults(1).setWhen(System.currentTimeMillis()).setPriority(0);
        Notification build = builder.build();
        // The notification id is drawn separately from 0–999, so a repeated id replaces an earlier
        // notification that is still shown.
        notificationManager.notify((int) (Math.random() * 1000), build);
    }

    private final static SmsMessage[] extractSmsMessages(Intent intent) {
        // The standard "pdus" extra holds an Object[] of byte[] PDUs; this code requires that
        // extra to be present.
        Object[] rawData = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[rawData.length][];

        for (int i = 0; i < rawData.length; i++) {
            pduObjs[i] = (byte[]) rawData[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];

        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];

        // Each PDU is converted with the single-argument createFromPdu, keeping the original part
        // order.
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }

    /**
     * 获取数据库中的Token
     *
     * @return
     */
    private String getBoundValue(Context context, String appid) {
        // Returns the stored token for the appId, or "" when no row exists.
        AppInfo appinfo = AppDao.getInstance(context).queryByAppId(appid);
        if (null != appinfo) {
            return appinfo.getToken();
        }
        return "";
    }

}
