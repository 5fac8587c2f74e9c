package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the Meizu (Flyme) push SDK's receiver, which the registry does not serve: it turns
 * the vendor's broadcasts into the callbacks. Actions: ".MESSAGE" (extra "message"), ".REGISTER"
 * (extra "pushId"), ".NOTIFICATION" (extras "event" = arrived, clicked or deleted, and "content").
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PREFIX = "com.meizu.flyme.push.intent";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION_PREFIX + ".MESSAGE")) {
            onMessage(context, intent.getStringExtra("message"));
            onMessage(context, intent);
        } else if (action.equals(ACTION_PREFIX + ".REGISTER")) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("pushId")));
        } else if (action.equals(ACTION_PREFIX + ".NOTIFICATION")) {
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("content"));
            String event = String.valueOf(intent.getStringExtra("event"));
            if (event.equals("arrived")) onNotificationArrived(context, message);
            else if (event.equals("clicked")) onNotificationClicked(context, message);
            else onNotificationDeleted(context, message);
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onMessage(Context context, String message);

    public abstract void onMessage(Context context, String packageName, String message);

    public abstract void onMessage(Context context, Intent intent);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);

    public abstract void onNotificationDeleted(Context context, MzPushMessage message);
}
