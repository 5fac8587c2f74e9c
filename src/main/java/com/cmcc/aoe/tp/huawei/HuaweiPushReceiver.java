/*
 * Handles push receiver callbacks from the HMS library. onToken forwards a new token with a "TP01"
 * prefix when no error flag is stored; otherwise it replays the stored token to AoeCallback.
 * onPushMsg decodes the payload as UTF-8. A JSON array goes to handleMessages with type "13",
 * which forwards each item's msg to TpUtil.handlePushMsg; any other payload is passed on as raw
 * bytes. Notification open and button-click events cancel the notification and run handleMessages
 * with "11", which may open AoePushActivity. Each array element that parses fully is reported
 * through formatAndReport when a token is stored.
 */
package com.cmcc.aoe.tp.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.aoe.callback.AoeCallback;
import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.tp.TpUtil;
import com.cmcc.aoe.util.AoeLogger;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        try {
            // A non-empty error flag switches from registering the new token to replaying the
            // already stored one.
            String agentflag = PushSettings.PrefsStore.getTppushErrorFlag(context);
            // belongId is read only for the log line.
            String huaweiToken = extras.getString("belongId");
            AoeLogger.logInfo("HuaweiPushReceiver", context.getPackageName() +
                    " , belongId:" + huaweiToken + " ,TPToken:" + token + " ,errorCode" + agentflag);
            if (TextUtils.isEmpty(agentflag)) {
                if (!TextUtils.isEmpty(token)) {
                    // An empty token is ignored; token "xyz" is passed as "TP01xyz".
                    TpUtil.getInstance().handleTpToken(context, TpUtil.getAoeAppId(context), "TP01" + token);
                }
            } else {
                String tpToken = PushSettings.PrefsStore.getToken(context);

                AoeCallback callback = AoeManager.getCallback();
                if (!TextUtils.isEmpty(tpToken) && callback != null) {
                    // onInit gets 0 and the stored token; without a stored token or a registered
                    // callback nothing is signalled.
                    callback.onInit(0, tpToken);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the token callback never fails outward.
            AoeLogger.writeLog("HuaweiPushReceiver", "huawei onToken ERROR ," + e);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        AoeLogger.writeLog("HuaweiPushReceiver", "Push连接状态为:" + pushState);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // These are declared outside the try so the JSONException branch can log the decoded text.
        String message = null;
        JSONArray json = null;
        try {
            // 解析收到的huawei推送
            String content = new String(msg, "UTF-8");
            message = content;
            // Only a JSON array parses here; a JSON object or plain text throws JSONException.
            json = new JSONArray(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // 不是json数组时按原始消息处理
            e.printStackTrace();
            // Non-array payloads skip per-message parsing and reporting; the original bytes go to
            // handlePushMsg unchanged.
            TpUtil.getInstance().handlePushMsg(context, msg);
            AoeLogger.writeLog("HuaweiPushReceiver", "huawei onPushMsg msg=" + message);
            return true;
        }
        handleMessages(context, json, "13");
        // true is returned on every path.
        return true;
    }

    /*
     * 处理消息
     */
    synchronized private void handleMessages(Context context, JSONArray jsonarr, String type) {
        AoeLogger.logInfo("HuaweiPushReceiver", "sendMsg:" + jsonarr.toString());
        // Push init runs once per batch, before any element is handled.
        TpUtil.getInstance().initTpPush(context, false);
        if (jsonarr != null) {
            String taskid;
            String msgid;
            String mseq;
            try {
                // Elements are handled in order inside one try, so an exception on one element
                // stops the loop, and later elements are neither handled nor reported.
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject json = jsonarr.getJSONObject(i);
                    // 针对每条消息进行操作
                    taskid = json.getString("taskId");
                    msgid = json.getString("msgId");
                    mseq = json.getString("mseq");
                    if ("13".equals(type)) {
                        // 透传消息
                        String msg = json.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            // The text is re-encoded as UTF-8 and enters the same handlePushMsg
                            // path as a raw payload.
                            TpUtil.getInstance().handlePushMsg(context, msg.getBytes("UTF-8"));
                        }
                        AoeLogger.writeLog("HuaweiPushReceiver", "huawei handlePushMsg msg=" + msg);
                    } else if ("11".equals(type)) {
                        // 通知点击消息
                        try {
                            // For clicks, a missing key or a non-numeric pushType is caught by the
                            // inner catch, so this element is still reported.
                            String pushType = json.getString("pushType");
                            String pushProperty = json.getString("pushProperty");
                            // When either field is empty nothing is opened; the click is only
                            // reported.
                            if (!TextUtils.isEmpty(pushProperty) && !TextUtils.isEmpty(pushType)) {
                                Intent intentActivity = new Intent();
                                intentActivity.putExtra("active_type", 2004);
                                Bundle b = new Bundle();
                                b.putString("mseq", mseq);
                                b.putString("taskId", taskid);
                                b.putString("msgId", msgid);
                                b.putString("pushProperty", pushProperty);
                                b.putInt("pushType", Integer.valueOf(pushType));
                                b.putString("key_activate", type);
                                intentActivity.putExtra("key_bundle", b);
                                intentActivity.setClassName(context.getPackageName(), "com.cmcc.aoe.activity.AoePushActivity");
                                // NEW_TASK is required because the start comes from a receiver
                                // context.
                                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                context.startActivity(intentActivity);
                            }
                        } catch (Exception e) {
                            AoeLogger.writeLog("HuaweiPushReceiver", "parse pushMsg Exception " + e);
                        }
                    }

                    // The token is read again for each element, and the timestamp below is
                    // formatted per element.
                    String token = PushSettings.PrefsStore.getToken(context);
                    if (!TextUtils.isEmpty(token)) {
                        AoeLogger.writeLog("HuaweiPushReceiver", "formatLogCont log misgid =" + msgid);
                        TpUtil.getInstance().formatAndReport(context, TpUtil.getAoeAppId(context), token, type,
                                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())),
                                taskid, msgid);
                    } else {
                        AoeLogger.writeLog("HuaweiPushReceiver", "token is null ,don't formatLogCont log misgid =" + msgid);
                    }
                    AoeLogger.writeLog("HuaweiPushReceiver", "huawei sendMsg taskid=" + taskid + " ,msgid=" + msgid + " ,mseq=" + mseq + ",type" + type);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AoeLogger.writeLog("HuaweiPushReceiver", "onPushMsg JSONException=" + e);
            }
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        AoeLogger.logInfo("HuaweiPushReceiver", "huawei receiver onEvent");
        // Only these two events are handled here; every other event goes straight to the
        // superclass.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            AoeLogger.logInfo("HuaweiPushReceiver", "收到通知栏消息点击事件,notifyId:" + notifyId);
            // The default 0 marks a missing id, and then no notification is cancelled.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            // pushMsg must hold a JSON array; a null or non-array value is logged and nothing is
            // handled.
            String pushMsg = extras.getString("pushMsg");
            JSONArray json = null;
            try {
                json = new JSONArray(pushMsg);
                handleMessages(context, json, "11");
            } catch (JSONException e) {
                e.printStackTrace();
                AoeLogger.logInfo("HuaweiPushReceiver", "onEvent JSONException=" + e);
            }
        }
        // The superclass always runs, after any handling above.
        super.onEvent(context, event, extras);
    }
}
