/*
 * Handles push-click broadcasts that carry an "appId" extra and whose action contains a fixed
 * marker. handlePush first broadcasts a delivery report (key "01" plus the current time), unless
 * the intent is marked as an activation. It then dispatches on pushType. The targets are the
 * launcher activity, a URL viewer, an explicit component, the MessageAlert dialog, or an activity
 * given by URI or component. The component and activity branches fall back to an HTML URL when the
 * launch fails. sendReportBroadcast limits the report to this package only when
 * AoeUtil.checkAoeVersionConsistent returns true.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.business.ReportTimeFormat;
import com.cmcc.aoe.codec.PushTypeHandler;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

import java.util.Date;

/**
 * 
 *  消息推送自定义广播接收器
 */
public class NotifyCationReceiver extends BroadcastReceiver {
    
    private String logTag = "NotifyCationReceiver";

    /**
     * 根据推送消息类型处理具体消息
     * 
     * @param context
     * @param intent
     */
    private void handlePush(Context context, Intent intent) {
        // pushType defaults to 0 when the extra is absent.
        int type = intent.getIntExtra("pushType", 0);
        String appid = intent.getStringExtra("appId");
        String taskId = intent.getStringExtra("taskId");
        String msgId = intent.getStringExtra("msgId");
        String activeTag = intent.getStringExtra("key_activate");
        // "01" becomes the "key" extra of the report broadcast.
        String actionType = "01";
        // The report is sent only when key_activate is missing or empty, so activation intents
        // skip it.
        if (TextUtils.isEmpty(activeTag)) {
            // The delivery time, formatted with the shared ReportTimeFormat formatter, travels as
            // the report's "value".
            String pushTime = ReportTimeFormat.formatter.format(new Date(System.currentTimeMillis()));// 实时消息送达时间
            this.sendReportBroadcast(context, actionType, pushTime, taskId, appid, msgId);
        }
        
        AoeLogger.writeLog(logTag, "type is:" + type + ",msgid:" + msgId + ",taskid:" + taskId +" ,activate="+activeTag);
        if (type == PushTypeHandler.TYPE_APP) {
            PackageManager lanch = context.getPackageManager();
            String packageName = context.getPackageName();
            // getLaunchIntentForPackage returns null when the app has no launcher activity; then
            // nothing is started.
            Intent i = lanch.getLaunchIntentForPackage(packageName);
            if (null != i) {
                context.startActivity(i);
            }
        } else if (type == PushTypeHandler.TYPE_URL) {
            try {
                String pushUrl = intent.getStringExtra("url");
                // A missing "url" makes Uri.parse throw; the catch below logs it and nothing
                // opens.
                Uri uriUrl = Uri.parse(pushUrl);
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                // NEW_TASK is required because this is a receiver context, not an activity.
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(urlIntent);
            } catch (Exception e) {
                AoeLogger.writeLog(logTag, "ERROR >>> PushType = URL_PUSHTYPE , parse url Exception : " + e.getMessage());
            }
        } else if (type == PushTypeHandler.TYPE_PACKAGE) {
            try {
                // For this type the "url" extra carries the class name and "package" carries the
                // package name.
                String className = intent.getStringExtra("url");
                String pkgName = intent.getStringExtra("package");
                ComponentName componentName = new ComponentName(pkgName, className);
                Intent intentPkg = new Intent();
                intentPkg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentPkg.setComponent(componentName);
                context.startActivity(intentPkg);
            } catch (Exception e) {
                // This path covers a null name or an unresolvable component. The fallback opens
                // "add_html_url_bundle" in a viewer when that extra is non-empty.
                e.printStackTrace();
                try {
                    AoeLogger.writeLog(logTag, "===warn conifg openUI:" + e.getMessage());
                    String url = intent.getStringExtra("add_html_url_bundle");
                    if (TextUtils.isEmpty(url)) {
                        AoeLogger.writeLog(logTag, "===warn config appendurl null");
                    } else {
                        Uri uriUrl = Uri.parse(url);
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(urlIntent);
                    }

                } catch (Exception e2) {
                    e2.printStackTrace();
                    AoeLogger.writeLog(logTag, "ERROR >>> PushType = OPEN_ACTIVITY , parse html_url Exception : " + e2.getMessage());
                }

            }
        } else if (type == PushTypeHandler.TYPE_DIALOG_URL) {
            Intent dlgIntent = new Intent();
            // MULTIPLE_TASK with NEW_TASK lets each dialog start in a task of its own instead of
            // reusing an existing one.
            dlgIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            dlgIntent.setClass(context, MessageAlert.class);
            // Dialog text, button labels, the target url and the ids are copied through unchanged
            // for MessageAlert.
            dlgIntent.putExtra("url", intent.getStringExtra("url"));
            dlgIntent.putExtra("dialogTitle", intent.getStringExtra("dialogTitle"));
            dlgIntent.putExtra("dialogMsg", intent.getStringExtra("dialogMsg"));
            dlgIntent.putExtra("loadTitle", intent.getStringExtra("loadTitle"));
            dlgIntent.putExtra("leftButton", intent.getStringExtra("leftButton"));
            dlgIntent.putExtra("rightButton", intent.getStringExtra("rightButton"));
            dlgIntent.putExtra("taskId", taskId);
            dlgIntent.putExtra("msgId", msgId);
            dlgIntent.putExtra("appId", appid);
            context.startActivity(dlgIntent);
        }
        
        /*EMUI 系统下不在这里处理类型为7的通知*/
        else if (type == PushTypeHandler.TYPE_ACTIVITY) {
            
            Intent openActivityIntent = new Intent();

            String intentData = intent.getStringExtra("intentData");
            
            // The check comes after intentData is read but before any launch, so an EMUI push of
            // this type starts nothing here.
            String platformName = intent.getStringExtra("tp_os_name");
            if("EMUI".equals(platformName)) {
            	return;
            }
            //不为空，通过uri方式拉起activity
            if (!TextUtils.isEmpty(intentData)) {
                Uri data = Uri.parse(intentData);
                openActivityIntent.setData(data);
            } else {
                // Otherwise the target is an explicit component: class name from "url", package
                // from "pkg_name", and an optional "params" string forwarded as an extra.
                String className = intent.getStringExtra("url");
                String pkgName = intent.getStringExtra("pkg_name");
                String params = intent.getStringExtra("params");
                ComponentName componentName = new ComponentName(pkgName, className);
                if (!TextUtils.isEmpty(params)) {
                    openActivityIntent.putExtra("params", params);
                }
                openActivityIntent.setComponent(componentName);
            }
            try {
                // CLEAR_TOP with NEW_TASK brings an existing instance of the target forward and
                // finishes the activities above it.
                openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openActivityIntent);
                AoeLogger.writeLog(logTag, "type7 start activity");
            } catch (Exception e) {
                e.printStackTrace();
                AoeLogger.writeLog(logTag, "===warn type7 start activity" + e.getMessage());
                // This fallback matches the TYPE_PACKAGE branch: a non-empty "add_html_url_bundle"
                // is opened in a viewer, with its own failure only logged.
                String url = intent.getStringExtra("add_html_url_bundle");
                if (TextUtils.isEmpty(url)) {
                    AoeLogger.writeLog(logTag, "===warn config appendurl null");
                } else {
                    try {
                        Uri uriUrl = Uri.parse(url);
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(urlIntent);
                        AoeLogger.writeLog(logTag, "type7 open url:" + uriUrl);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        AoeLogger.writeLog(logTag, "===type7 open url error :" + url);
                    }
                }

            }
        }
    }
    
    /**
     * 消息上报发送广播
     * 
     * @param context
     * @param key
     * @param value
     */
    private void sendReportBroadcast(Context context, String key, String value, String taskId, String appId, String msgId) {
        // The report always carries key, appId, taskId and msgId; "value" is added only when
        // non-null.
        Intent aoesdk = new Intent("com.cmcc.aoe.business.report");
        aoesdk.putExtra("key", key);
        aoesdk.putExtra("appId", appId);
        aoesdk.putExtra("taskId", taskId);
        aoesdk.putExtra("msgId", msgId);
        if (value != null) {
            aoesdk.putExtra("value", value);
        }
        
        // When the versions are consistent, the broadcast is limited to this app's package.
        // Otherwise it stays implicit, and any receiver registered for the action can get it.
        if (AoeUtil.checkAoeVersionConsistent(context)) {
            aoesdk.setPackage(context.getPackageName());
        }        
        context.sendBroadcast(aoesdk);
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an "appId" extra are dropped with a log line before the action is even
        // read.
        if (null == intent || null == intent.getStringExtra("appId")) {
            AoeLogger.writeLog(logTag, " warn return ");
            return;
        }
        String act = intent.getAction();
        // The action is matched by substring, so any action containing the marker qualifies, for
        // example one with a suffix appended.
        if (!TextUtils.isEmpty(act) && act.contains("com.synolor.receiver.appid")) {
            AoeLogger.writeLog(logTag, "act:" + act);
            this.handlePush(context, intent);
        }
    }
}
