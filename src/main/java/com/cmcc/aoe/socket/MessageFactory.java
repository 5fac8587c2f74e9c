package com.cmcc.aoe.socket;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.cmcc.aoe.util.ServerConfig;

/**
 * Builds the app-to-AoeService IPC messages (what 30 register, 1 bind, 60 event) and tells the
 * kinds of stored addresses apart.
 */
public class MessageFactory {

    private static Message create(int what, int arg1, Messenger replyTo, String appId, String pkg) {
        Message msg = Message.obtain(null, what, arg1, 0);
        Bundle data = new Bundle();
        data.putString("appid", appId);
        data.putString("package", pkg);
        data.putString("packageName", pkg);
        msg.setData(data);
        msg.replyTo = replyTo;
        return msg;
    }

    public static Message createRegisterMessage(Messenger replyTo, String appId, String pkg) {
        return create(30, 0, replyTo, appId, pkg);
    }

    public static Message createBindMessage(Messenger replyTo, String appId, String pkg) {
        return create(1, 0, replyTo, appId, pkg);
    }

    public static Message createEventMessage(Messenger replyTo, String appId, int type, String pkg) {
        Message msg = create(60, type, replyTo, appId, pkg);
        msg.getData().putInt("eventType", type);
        return msg;
    }

    /** Event 67: the vendor push token of this app. */
    public static Message createTpInfoMessage(Messenger replyTo, String appId, String osName, String regId,
                                              String providerType, int status, String pkg) {
        Message msg = create(60, 67, replyTo, appId, pkg);
        Bundle data = msg.getData();
        data.putString("osname", osName);
        data.putString("tpappid", providerType);
        data.putString("tptoken", regId);
        data.putInt("flag", status);
        return msg;
    }

    /** An address the directory phase gave. */
    public static boolean isDnsAddress(String address) {
        return !TextUtils.isEmpty(address);
    }

    /** A gateway address, not the directory's own. */
    public static boolean isGatewayAddress(String address) {
        return isDnsAddress(address) && !address.equals(ServerConfig.getServerHost());
    }

    /** Schedules the first heartbeat of this app's connection. */
    public static void startKeepAlive(Context context) {
        NotifyStore.getInstance(context).sendText(context.getPackageName());
    }
}
