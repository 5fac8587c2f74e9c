/*
 * Handles an incoming data SMS by pulling a 12-digit app id out of its text, writing a wakeup
 * report for that id, and then asking the push service to rebind. onReceive moves the work to the
 * shared executor, where handleDataSms runs before checkAndWake, so the report is written ahead of
 * any rebind. checkAndWake takes one of two paths. If some package already runs the service, it
 * only signals that package and, when versions agree, rebinds every registered app. Otherwise it
 * needs a network, rebinds everything, syncs app records and then sends one more rebind for the
 * first active app or for this package.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcc.aoe.business.ReportLogWriter;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.SmsUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSWakeupReceiver extends BroadcastReceiver
{

    private void checkAndWake(Context context)
    {

        boolean isConsistent = AoeUtil.checkAoeVersionConsistent(context);

        String hasrun = AoeUtil.getRunningAoePackage(context);

        // A non-empty running package means a service instance is already up, so this branch never
        // reaches the network check or the sync below.
        if (!TextUtils.isEmpty(hasrun)) {

            AoeLogger.writeLog("SMSWakeupReciever", "=====hasrun=public");

            Intent it = new Intent("com.synolor.aoe.sms.reconnection");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // also deliver to packages in the stopped state
                it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            // The reconnection broadcast goes out only when this app is itself the running
            // package; otherwise the intent is built but never sent.
            if (context.getPackageName().equals(hasrun)) {
                it.putExtra("key_wakeup_type", 1);
                context.sendBroadcast(it);
            }
            // With consistent versions every registered app is rebound; with inconsistent ones
            // nothing further happens.
            if (isConsistent) {
                AoeLogger.writeLog("SMSWakeupReciever", "======curprivete:" + context.getPackageName());

                reconnectAll(context);
                return;
            }
            AoeLogger.writeLog("SMSWakeupReciever", "======noprivete:" + context.getPackageName());
            return;

        }
        // From here on no service is running; without a network the wakeup is dropped entirely,
        // including the rebinding.
        boolean hasnet = NetworkUtil2.isNetworkAvailable(context);
        if (!hasnet) {
            AoeLogger.writeLog("SMSWakeupReciever", "Network is no,ingnore");
            return;
        }
        reconnectAll(context);
        AoeLogger.writeLog("SMSWakeupReciever", "Network availble,check Service..");

        AoeUtil.syncAllAoeInfo(context);

        AoeAppInfoProvider aoeAppInfoProvider = AoeAppInfoProvider.getInstance(context);
        List<AoeAppInfo> aoeInfos = aoeAppInfoProvider.queryApps(true);
        int msize = aoeInfos.size();
        if (msize > 0) {
            String appId = null;
            // Only the first entry is examined. If it is the package from getAppPackageName, its
            // rebind also needs stored gateway info and a server password, and a null for either
            // stops here. Any other first entry makes this package rebind itself instead.
            if (aoeInfos.get(0).getPackageName().equals(AoeUtil.getAppPackageName(context))) {
                if (PushSettings.getGwInfo(context) == null) {
                    AoeLogger.writeLog("SMSWakeupReciever", " gwinfo null");
                    return;
                }
                if (PushSettings.getServerPassword(context) == null) {
                    AoeLogger.writeLog("SMSWakeupReciever", " gwpassinfo null");
                    return;
                }
                appId = aoeInfos.get(0).getPackageName();
                AoeUtil.sendRebindWithMessage(context, appId, "smswakepuk01");
            }
            else {
                AoeLogger.writeLog("SMSWakeupReciever", "towakeup=== ignore117 ");
                appId = context.getPackageName();
                AoeUtil.sendRebindWithMessage(context, appId, "smswakepuk02");
            }
        }
        else {
            AoeLogger.writeLog("SMSWakeupReciever", "warn=== why？ignore118 ");
            return;
        }
    }

    private void handleDataSms(Context context, Intent intent)
    {
        // Any other action is ignored here, so checkAndWake still runs but no report is written.
        if (!(android.provider.Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION.equals(intent.getAction()))) {
            AoeLogger.writeLog("SMSWakeupReciever", "ingnore handdata");
            return;
        }

        // A null or empty result makes parseAppId do nothing.
        String srcData = SmsUtil.readGbkSms(context, intent);
        parseAppId(context, srcData);
    }

    private void reconnectAll(Context context)
    {
        AoeAppInfoProvider aoeAppInfoProvider = AoeAppInfoProvider.getInstance(context);
        // This uses queryApps(false), while checkAndWake's own lookup uses true; each returned
        // package gets a rebind tagged smswakeprivate, and an empty list sends none.
        List<AoeAppInfo> aoeInfos = aoeAppInfoProvider.queryApps(false);
        for (int i = 0; i < aoeInfos.size(); i++)
            AoeUtil.sendRebindWithMessage(context, aoeInfos.get(i).getPackageName(), "smswakeprivate");
    }

    private void reportWakeup(Context context, String appId)
    {
        // The token is empty when AppDao has no record for the id.
        String token = getStoredInfo(context, appId);

        // The fields are the code 04 and the current local time as 14 digits in yyyyMMddHHmmss
        // form.
        String infoStr = ReportLogWriter.joinFields(new String[] { "04", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) });

        if (!"".equals(infoStr))
        {
            ReportLogWriter.writeReportLog(appId, token, infoStr);
        }
    }

    private String getStoredInfo(Context paramContext, String appId)
    {
        String token = "";

        AppInfo info = AppDao.getInstance(paramContext).queryByAppId(appId);
        if (info != null)
        {
            token = info.getToken();
        }
        return token;
    }

    public void parseAppId(Context context, String input)
    {
        if (!(TextUtils.isEmpty(input)))
        {
            String appId = "";
            try
            {
                // the app id is the first run of 12 digits in the message
                Pattern p = Pattern.compile("\\d{12}");
                Matcher m = p.matcher(input);
                // Only the first match is used: for "ab1234567890123" the id is "123456789012" and
                // the 13th digit is dropped. The UTF-8 round trip leaves ASCII digits unchanged.
                while (m.find()) {
                    appId = new String(m.group().getBytes(), "utf-8");
                    break;
                }
                if (!(TextUtils.isEmpty(appId))) {
                    AoeLogger.writeLog("SMSWakeupReciever", "parse appid:" + appId);
                    reportWakeup(context, appId);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                AoeLogger.writeLog("SMSWakeupReciever", "SMS Wakeup Data is parse error...");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AoeLogger.init(context, false);
        // The application context is captured because the work runs on the executor after
        // onReceive returns, when the receiver's own context should no longer be used.
        final Context appContext = context.getApplicationContext();

        String pidInfo = ",p:" + android.os.Process.myPid();
        AoeLogger.writeLog("SMSWakeupReciever", "on receive wake up message SMS port = 16860" + pidInfo + "," + context.getPackageName());

        AoeGlobals.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                SMSWakeupReceiver.this.handleDataSms(appContext, intent);
                SMSWakeupReceiver.this.checkAndWake(appContext);
            }
        });
        // Runs right after queuing, not after the work finishes; for an ordered broadcast it keeps
        // lower-priority receivers from getting the SMS.
        abortBroadcast();
    }
}
