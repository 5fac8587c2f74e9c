/*
 * Turns Base32-encoded JSON push payloads into Android intents, then either posts them as a system
 * notification or broadcasts them at once. buildIntent is shared by both paths. It sets an action
 * of a fixed prefix plus appid and the appId extra, then adds type-specific extras, or returns
 * null when required values are absent. showNotification routes the intent to a receiver class in
 * this app through a PendingIntent attached to a notification. dispatchNotification adds
 * activation and OS extras and broadcasts the intent directly. parseTaskId only extracts the
 * taskId field from the same payload format.
 */
package com.cmcc.aoe.codec;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTypeHandler {

    /**
     * These codes are compared with the int pushType parameters; == unboxes the Integer and equals
     * boxes the int, so both compare by value.
     */
    public static final Integer TYPE_NONE = 0;
    public static final Integer TYPE_NOTIFY = 1;
    public static final Integer TYPE_APP = 2;
    public static final Integer TYPE_URL = 3;
    public static final Integer TYPE_CUSTOM = 4;
    public static final Integer TYPE_PACKAGE = 5;
    public static final Integer TYPE_DIALOG_URL = 6;
    public static final Integer TYPE_ACTIVITY = 7;


    /**
     * Types other than 2, 3, 5, 6 and 7 get no pushType extra, only the action and appId. A
     * required key read with getString throws JSONException when it is absent, and this method
     * passes that to its callers.
     */
    private static Intent buildIntent(Context context, int pushType, JSONObject notiJsonData, String appid) throws JSONException {
        String url;
        Intent intent = new Intent("com.synolor.receiver.appid." + appid);
        intent.putExtra("appId", appid);
        if (pushType == TYPE_APP) {
            intent.putExtra("pushType", TYPE_APP);
        } else if (pushType == TYPE_PACKAGE) {
            // url is required here, while add_html_url is optional and becomes "" when absent,
            // because optString returns "" for missing keys.
            url = notiJsonData.getString("url");
            String addWeHtml = notiJsonData.optString("add_html_url");
            String pkgNmae = AoeUtil.findPackageByAppid(context, appid);

            // Because getString has already thrown on a missing url, the outcome here turns on
            // whether the package lookup for appid yields null.
            if (url != null && pkgNmae != null) {
                intent.putExtra("pushType", PushTypeHandler.TYPE_PACKAGE);
                intent.putExtra("url", url);
                intent.putExtra("add_html_url_bundle", addWeHtml);
                intent.putExtra("package", pkgNmae);

            } else {
                AoeLogger.writeLog("PushTypeHandler", "===warn open appid===" + appid);
                return null;
            }
        }else if(TYPE_DIALOG_URL==pushType){

            // All six dialog keys are required, so a payload missing any one of them aborts with
            // JSONException instead of returning an intent.
            String utl= notiJsonData.getString("url");
            String dialogTitile = notiJsonData.getString("dialogTitle");
            String dialogMsg = notiJsonData.getString("dialogMsg");
            String loadTitle = notiJsonData.getString("loadTitle");
            String leftButton = notiJsonData.getString("leftButton");
            String rightButton = notiJsonData.getString("rightButton");
            if (utl == null) {
                return null;
            }
            intent.putExtra("pushType", PushTypeHandler.TYPE_DIALOG_URL);
            intent.putExtra("url", utl);
            intent.putExtra("dialogTitle", dialogTitile);
            intent.putExtra("dialogMsg", dialogMsg);
            intent.putExtra("loadTitle", loadTitle);
            intent.putExtra("leftButton", leftButton);
            intent.putExtra("rightButton", rightButton);


        }else if (pushType == TYPE_ACTIVITY) {
            //pushType 7 open activity or url
            String intentData = notiJsonData.optString("intentData");
            String htmlurl = notiJsonData.optString("add_html_url");
            // A non-empty intentData takes precedence. Otherwise the intent needs both a url and a
            // package, where pkg_name from the payload wins over the lookup by appid.
            if (!TextUtils.isEmpty(intentData)) {
                intent.putExtra("intentData", intentData);
                intent.putExtra("pushType", PushTypeHandler.TYPE_ACTIVITY);
                intent.putExtra("add_html_url_bundle", htmlurl);

            } else {
                url = notiJsonData.getString("url");
                String param = notiJsonData.optString("params");
                String pkgNmae = notiJsonData.optString("pkg_name");
                if (TextUtils.isEmpty(pkgNmae)) {
                    pkgNmae = AoeUtil.findPackageByAppid(context, appid);
                }
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pkgNmae)) {
                    intent.putExtra("url", url);
                    intent.putExtra("params", param);
                    intent.putExtra("pkg_name", pkgNmae);
                    AoeLogger.writeLog("PushTypeHandler", "pushType7 OPEN_ACTIVITY_OR_OPEN_URL >>> url:" + url + ",htmlurl:" + htmlurl
                            + ",urlParam:" + param + ",pkgNmae:" + pkgNmae);
                    intent.putExtra("pushType", PushTypeHandler.TYPE_ACTIVITY);
                    intent.putExtra("add_html_url_bundle", htmlurl);
                } else {
                    AoeLogger.writeLog("PushTypeHandler", "=== type 7 error info not available open" + " , appid===" + appid);
                    return null;
                }
            }

        } else if (pushType == TYPE_URL) {
            // The plain-URL case needs only the url key.
            url = notiJsonData.getString("url");
            if (url == null) {
                return null;
            }
            intent.putExtra("pushType", PushTypeHandler.TYPE_URL);
            intent.putExtra("url", url);
        }
        return intent;
    }


    /**
     * Returns "" for null or empty input or a decoding failure. Returns null when the decoded text
     * is not JSON or lacks taskId, in which case the exceptions are printed and not thrown.
     */
    public static String parseTaskId(String data) {
        if (data == null || "".equals(data)) {
            return "";
        }

        String basePayload = null;
        try {
            basePayload = Base32Decoder.decodeString(data);
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        String taskId = null;
        try {
            JSONObject baseObj = new JSONObject(basePayload);
            try {
                taskId = baseObj.getString("taskId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * Does nothing when pushType is 1. The appKey argument is stored under the "taskId" extra, and
     * iconType is only logged. Only JSONException is caught, so a missing required field logs an
     * error and posts nothing.
     */
    public static void showNotification(Context context, int pushType, String data, String appid, String msgId, String appKey,int iconType) {
        if (!PushTypeHandler.TYPE_NOTIFY.equals(pushType)) {
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String jstring = null;

            try {
                jstring = Base32Decoder.decodeString(data);
                AoeLogger.writeLog("PushTypeHandler", jstring);
            } catch (UnsupportedEncodingException e) {
                AoeLogger.writeLog("PushTypeHandler", "UnsupportedEncodingException" + e.getMessage());
                return;
            }
            try {
                JSONObject notiJsonData;
                String title, text;
                boolean isRing, isVibrate;

                notiJsonData = new JSONObject(jstring);
                title = notiJsonData.getString("title");
                text = notiJsonData.getString("text");
                // required field, value unused
                notiJsonData.getString("logo");
                isRing = notiJsonData.getBoolean("isRing");
                isVibrate = notiJsonData.getBoolean("isVibrate");
                // The same resource id serves as both the small icon and the decoded large icon
                // below.
                int logoResId = AoeUtil.getAppIconResId(context, appid);
                AoeLogger.writeLog("PushTypeHandler", "appid:" + appid);
                if (appid != null) {
                    // A mismatch with the manifest's app id is only logged, and the notification
                    // is still posted.
                    if (!AoeUtil.getAppIdFromManifest(context).equals(appid)) {
                        AoeLogger.writeLog("PushTypeHandler", "warn====errorappid:" + appid);
                    }
                } else {
                    AoeLogger.writeLog("PushTypeHandler","warn====errorappidnull:");
                }

              Intent intent = buildIntent(context, pushType, notiJsonData, appid);
              if (intent == null){
                  return;
              }

                intent.putExtra("msgId", msgId);
                intent.putExtra("taskId", appKey);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                AoeLogger.writeLog("PushTypeHandler", "msgId:" + msgId);
                // An explicit component in this app's own package sends the broadcast to that
                // receiver class whatever the action is.
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.cmcc.aoe.receiver.NotifyCationReceiver");
                intent.setComponent(componentName);

                // Math.random() is below 1, so the code falls in 0–999. It is both the
                // PendingIntent request code and the notification id, so two messages drawing the
                // same number replace one another on screen.
                Integer requestCode = (int) (Math.random() * 1000);
                AoeLogger.writeLog("PushTypeHandler", "===notify reqid:" + requestCode);
                PendingIntent pintent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Builds a bitmask from the two flags; for example, both true gives DEFAULT_SOUND
                // | DEFAULT_VIBRATE. Android 8 and later take sound and vibration from the channel
                // instead.
                int defaults = 0;
                if (isRing) defaults = defaults | Notification.DEFAULT_SOUND;
                if (isVibrate) defaults = defaults | Notification.DEFAULT_VIBRATE;
                String channelId;
                Notification notification = null;
                // Android 8 and later require a channel. A stored channel id is used as is;
                // otherwise the channel "PUSH"+appid is created from the current message's ring
                // and vibrate flags.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    channelId = PushSettings.PrefsStore.getChannelId(context);
                    // Android keeps a channel's sound, vibration and importance after its first
                    // creation, so later messages with different isRing or isVibrate values do not
                    // change them.
                    if (TextUtils.isEmpty(channelId)) {
                        channelId = "PUSH" + appid;
                        NotificationChannel notificationChannel = new
                                NotificationChannel(channelId, "有推消息推送", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription("有推消息推送");
                        notificationChannel.enableLights(false);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                        notificationChannel.setShowBadge(true);
                        notificationChannel.setBypassDnd(true);
                        if(isVibrate) {
                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        }
                        notificationChannel.enableVibration(isVibrate);
                        AoeLogger.logInfo("mlog","====== isVibrate "+isVibrate+" ,isRing "+isRing);
                        // Without ring the channel is made silent and demoted to low importance,
                        // replacing the high importance set in the constructor.
                        if (!isRing) {
                            notificationChannel.setSound(null, null);
                            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                        } else {
                            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                            notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        }
                        notifyMgr.createNotificationChannel(notificationChannel);
                    }
                    AoeLogger.writeLog("PushTypeHandler", "channelId " + channelId);
                    Notification.Builder builder = new Notification.Builder(context, channelId);
                    builder =
                            builder.setContentIntent(pintent)
                                    .setContentTitle(title)
                                    .setTicker(title)
                                    .setContentText(text)
                                    .setAutoCancel(true)
                                    .setDefaults(defaults)
                                    .setWhen(System.currentTimeMillis())
                                    .setPriority(Notification.PRIORITY_HIGH);

                    builder.setSmallIcon(logoResId);
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), logoResId));

                    notification = builder.build();
                } else {
                    // Older releases have no channels, so the compat builder is used without a
                    // channel id.
                    NotificationCompat.Builder b = new NotificationCompat.Builder(context);
                    b = b
                            .setContentIntent(pintent)
                            .setContentTitle(title)
                            .setTicker(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setDefaults(defaults)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                    b.setSmallIcon(logoResId);
                    b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), logoResId));

                    notification = b.build();
                }
                AoeLogger.writeLog("PushTypeHandler","icontype = "+iconType);

                // Using requestCode as the id ties this notification to its PendingIntent's random
                // code.
                notifyMgr.notify(requestCode, notification);


            } catch (JSONException e) {
                AoeLogger.writeLog("PushTypeHandler", "===make notify errr:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the same typed intent but broadcasts it right away instead of posting a notification,
     * defaulting key_activate to "activate" when it is empty. A decode failure is only logged, so
     * parsing then runs on a null string. Every exception from the parse onward lands in the broad
     * catch and is only logged.
     */
    public static void dispatchNotification(Context context, int pushType, String data, String appid, String msgId, String appKey, String key_activate) {
        {
            String jstring = null;
            try {
                jstring = Base32Decoder.decodeString(data);
                AoeLogger.writeLog("PushTypeHandler", jstring);
            } catch (UnsupportedEncodingException e) {
                AoeLogger.writeLog("PushTypeHandler", "handleNoti UnsupportedEncodingException" + e.getMessage());
            }
            try {
                JSONObject notiJsonData = new JSONObject(jstring);

                Intent intent = buildIntent(context, pushType, notiJsonData, appid);
                // Null means buildIntent found required data missing, so nothing is broadcast.
                if(intent==null){
                    return;
                }


                if (TextUtils.isEmpty(key_activate)){
                    intent.putExtra("key_activate", "activate");
                }else{
                    intent.putExtra("key_activate",key_activate);
                }
                intent.putExtra("msgId", msgId);
                intent.putExtra("taskId", appKey);
                intent.putExtra("tp_os_name", PushSettings.PrefsStore.getOsName(context));
                // This flag lets the broadcast reach packages that are in the stopped state.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                AoeLogger.writeLog("PushTypeHandler", "msgId:" + msgId);
                intent.putExtra("KEY_NOTI_ACTION", "noti_action");
                // No component is set here, so delivery depends only on the action derived from
                // appid, unlike the explicit receiver used by showNotification.
                context.sendBroadcast(intent);
                AoeLogger.writeLog("PushTypeHandler", "handle tpnotity sendBroadcast");
            } catch (Exception e) {
                AoeLogger.writeLog("PushTypeHandler", "handleNoti ===make notify errr:" + e.getMessage());

                e.printStackTrace();
            }
        }
    }

}
