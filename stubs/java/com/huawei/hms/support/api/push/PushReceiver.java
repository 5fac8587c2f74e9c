package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Huawei HMS push receiver, which the registry does not serve: it turns the
 * vendor's broadcasts into the callbacks. Actions: ".TOKEN" (extra "token"), ".RECEIVE" (extra
 * "msg_data", bytes), ".PUSH_STATE" (extra "push_state"), ".EVENT" (extra "event", an Event name).
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_PREFIX = "com.huawei.android.push.intent";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (action.equals(ACTION_PREFIX + ".TOKEN")) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if (action.equals(ACTION_PREFIX + ".RECEIVE")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
        } else if (action.equals(ACTION_PREFIX + ".PUSH_STATE")) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        } else if (action.equals(ACTION_PREFIX + ".EVENT")) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
