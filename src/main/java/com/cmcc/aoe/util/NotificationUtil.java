/*
 * Registers a notification channel named after the app id in the manifest, and returns a
 * Notification.Builder bound to that channel, for API 26 and above. createBuilder registers the
 * channel before it builds, so the builder it returns always points at a channel id that has been
 * registered.
 */
package com.cmcc.aoe.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

public class NotificationUtil {
    public static String TAG = "ServiceUtil";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context) {
        //创建notification channel
        String channelId = createChannel(context);
        //创建Notification
        return new Notification.Builder(context, channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String createChannel(Context context) {
        // The app id becomes a suffix, so distinct app ids get distinct channels: app id "123"
        // gives "SERVICE123", and an empty or null app id gives plain "SERVICE".
        String appId = AoeUtil.getAppIdFromManifest(context);
        String channelId;
        if (TextUtils.isEmpty(appId)){
            channelId = "SERVICE";
        }else {
            channelId = "SERVICE"+appId;
        }
        // IMPORTANCE_NONE keeps this channel's notifications out of sight, and VISIBILITY_SECRET
        // below also hides them from the lock screen.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "有推消息服务",NotificationManager.IMPORTANCE_NONE);
        //设置notification channel的属性
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        //获取notification manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //注册notification channel
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

}
