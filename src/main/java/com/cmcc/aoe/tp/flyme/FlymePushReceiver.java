/*
 * Receives the push SDK's callbacks through MzPushMessageReceiver, and most of them are only
 * logged. onRegisterStatus hands a non-empty push id to TpUtil with a "TP02" prefix. Notification
 * arrival and click both go through handleMessage, with type "17" or "18". handleMessage parses
 * the message's self-defined JSON content. On a click whose clickType is "3" it opens a screen,
 * and for each parsed message it reports the event through TpUtil.formatAndReport when
 * PushSettings holds a token.
 */
package com.cmcc.aoe.tp.flyme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.tp.TpUtil;
import com.cmcc.aoe.util.AoeLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FlymePushReceiver extends MzPushMessageReceiver {
    // 通知点击回调方法
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Clicks pass "18", which both allows the activity launch in handleMessage and is sent as
        // the event type in the report.
        handleMessage(context, mzPushMessage, "18");
    }

    // 通知栏消息到达回调方法
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // Arrivals pass "17", so handleMessage skips the activity launch and only reports.
        handleMessage(context, mzPushMessage, "17");
    }

    // 通知栏消息删除回调方法
    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        // Deletions are only logged and never reported.
        AoeLogger.writeLog("FlymePushReceiver", "onNotificationDeleted = " + mzPushMessage.toString());
    }

    /**
     * This deprecated callback only logs; the token is taken from onRegisterStatus instead.
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String s) {
        AoeLogger.logInfo("FlymePushReceiver", "onRegister = " + s);

    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {
        AoeLogger.logInfo("mlog", "onUnRegister = " + b);

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        AoeLogger.writeLog("FlymePushReceiver", "onPushStatus = " + pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        AoeLogger.writeLog("FlymePushReceiver", "onRegisterStatus = " + registerStatus);
        // The push id from the status object is the token forwarded below.
        String token = registerStatus.getPushId();
        //Token回调为空不做处理
        if (TextUtils.isEmpty(token)) return;
        // The prefix is added before the hand-off, so push id "abc" is passed as "TP02abc".
        TpUtil.getInstance().handleTpToken(context, TpUtil.getAoeAppId(context), "TP02" + token);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        AoeLogger.logInfo("mlog", "onUnRegisterStatus = " + unRegisterStatus);

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        AoeLogger.writeLog("FlymePushReceiver", "onSubTagsStatus = " + subTagsStatus);

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        AoeLogger.writeLog("FlymePushReceiver", "onSubAliasStatus = " + subAliasStatus);
    }

    /**
     * 透传消息
     *
     * @param context
     * @param platformId
     */
    @Override
    public void onMessage(Context context, String platformId) {
        // Pass-through messages in all three onMessage forms are only logged; none reach TpUtil.
        AoeLogger.logInfo("FlymePushReceiver", "onMessage String = " + platformId);

    }

    /**
     * 透传消息
     *
     * @param context
     * @param packageName
     * @param platformId
     */
    @Override
    public void onMessage(Context context, String packageName, String platformId) {
        AoeLogger.writeLog("FlymePushReceiver", "onMessage = " + packageName + platformId);

    }

    /**
     * 透传消息
     *
     * @param context
     * @param intent
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        AoeLogger.writeLog("FlymePushReceiver", "onMessage Intent = " + intent.getExtras().toString());

    }

    /**
     * The builder is left unchanged.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        AoeLogger.writeLog("FlymePushReceiver", "onUpdateNotificationBuilder = " + builder);
    }

    /*
     * 处理消息
     */
    synchronized private void handleMessage(Context context, MzPushMessage msg, String type) {
        // The method is synchronized on the receiver instance, so concurrent arrival and click
        // handling on one receiver runs one call at a time.
        AoeLogger.writeLog("FlymePushReceiver", "flyme msg = " + msg);
        // Push init runs before parsing, so it happens even when the content turns out malformed.
        TpUtil.getInstance().initTpPush(context, false);
        String msg_ext = msg.getSelfDefineContentString();
        try {
            // The self-defined content must be a JSON object; a null or non-JSON string throws
            // into the outer catch, which skips both the launch and the report.
            JSONObject obj = new JSONObject(msg_ext);
            // getString throws when the key is absent, so a missing clickType also ends in the
            // catch, while an empty value returns early without a report.
            String clickType = obj.getString("clickType");
            if (TextUtils.isEmpty(clickType)) {
                return;
            }
            // jsonInfo holds nested JSON as a string and is parsed a second time; taskId, msgId
            // and mseq are all required, and any missing one aborts the whole call.
            JSONObject jsonInfo = new JSONObject(obj.getString("jsonInfo"));
            String taskid = jsonInfo.getString("taskId");
            String msgid = jsonInfo.getString("msgId");
            String mseq = jsonInfo.getString("mseq");
            // Only a click with clickType "3" opens a screen; an arrival with clickType "3" goes
            // straight to the report.
            if ("3".equals(clickType) && "18".equals(type)) {
                // Inside this branch both keys are required; a missing key throws to the outer
                // catch and also skips the report.
                String pushProperty = jsonInfo.getString("pushProperty");
                String pushType = jsonInfo.getString("pushType");
                AoeLogger.writeLog("FlymePushReceiver", "handle flyme click property=" + pushProperty + " ,pushType=" + pushType);
                // If either value is empty, the app is simply launched through its launcher
                // intent.
                if (TextUtils.isEmpty(pushProperty) || TextUtils.isEmpty(pushType)) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(launchIntent);
                } else {
                    try {
                        Intent intentActivity = new Intent();
                        intentActivity.putExtra("active_type", 2004);
                        Bundle b = new Bundle();
                        b.putString("mseq", mseq);
                        b.putString("taskId", taskid);
                        b.putString("msgId", msgid);
                        b.putString("pushProperty", pushProperty);
                        // Integer.valueOf throws on a non-numeric pushType such as "a1", and the
                        // inner catch turns that into the launcher fallback.
                        b.putInt("pushType", Integer.valueOf(pushType));
                        b.putString("key_activate", type);
                        intentActivity.putExtra("key_bundle", b);
                        intentActivity.setClassName(context.getPackageName(), "com.cmcc.aoe.activity.AoePushActivity");
                        // NEW_TASK is needed because the start comes from a receiver context
                        // rather than an activity.
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(intentActivity);
                    } catch (Exception e) {
                        // This fallback is the same as the empty-field case, so a click still
                        // opens the app when building or starting the intent fails.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(launchIntent);
                        AoeLogger.writeLog("FlymePushReceiver", "flyme start activity error");
                    }

                }
            }

            // The report depends on the token stored in PushSettings, not on the push id from
            // onRegisterStatus.
            String token = PushSettings.PrefsStore.getToken(context);
            if (!TextUtils.isEmpty(token)) {
                AoeLogger.writeLog("FlymePushReceiver", "formatLogCont log misgid =" + msgid);
                // "HH" is the 24-hour clock, so 14:05:09 formats its time
                // part as 140509.
                TpUtil.getInstance().formatAndReport(context, TpUtil.getAoeAppId(context), token, type, new SimpleDateFormat("yyyyMMddHHmmss").
                                format(new Date(System.currentTimeMillis())),
                        taskid, msgid);
            } else {
                AoeLogger.writeLog("FlymePushReceiver", "token is null ,don't formatLogCont log misgid =" + msgid);
            }

            // This is reached only when parsing, any launch and the report all completed without
            // an exception.
            AoeLogger.logInfo("FlymePushReceiver", "mlog FLYME sendMsg taskid=" + taskid + " ,msgid=" + msgid + " ,mseq=" + mseq + ",type" + type);
        } catch (Exception e) {
            // Any failure is swallowed here, so the callback always returns normally.
            e.printStackTrace();
            AoeLogger.logInfo("FlymePushReceiver", "FLYME sendMsg JSONException=" + e);
        }
    }

}
