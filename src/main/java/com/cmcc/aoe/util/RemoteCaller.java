package com.cmcc.aoe.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.db.AoiMessage;
import com.cmcc.aoe.db.MessageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the gateway's answers to the registered apps through their Messengers (what 2 init, 5
 * notify, 8 post result, 25 unregister); a broadcast or the message store where none takes it.
 */
public class RemoteCaller {

    private static Messenger findMessenger(Context context, String appId) {
        if (appId == null) return null;
        Messenger messenger = AoeService.clientMessengers.get(AoeUtil.getAoeAppVersionString(context, appId));
        if (messenger == null) messenger = AoeService.clientMessengers.get(appId);
        if (messenger == null) {
            for (String key : AoeService.clientMessengers.keySet()) {
                if (key.startsWith(appId + "_")) return AoeService.clientMessengers.get(key);
            }
        }
        return messenger;
    }

    private static void send(Context context, String appId, int what, Bundle data) throws RemoteException {
        Messenger messenger = findMessenger(context, appId);
        if (messenger == null) throw new RemoteException("no messenger for " + appId);
        data.putString("appid", appId);
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        messenger.send(msg);
    }

    /** "reg" delivers the token (what 2); any other type is a failed post (what 8). */
    public static void callback(Context context, String appId, String type, String data, String taskId) throws RemoteException {
        Bundle b = new Bundle();
        if ("reg".equals(type)) {
            b.putInt("errorCode", 200);
            b.putString("token", data);
            b.putString("taskId", taskId);
            send(context, appId, 2, b);
        } else {
            b.putInt("errorCode", -1);
            b.putString("type", type);
            b.putByteArray("postData", data == null ? new byte[0] : data.getBytes());
            send(context, appId, 8, b);
        }
    }

    public static void callbackReg(Context context, String appId, String type, String token, String taskId) throws RemoteException {
        callback(context, appId, type, token, taskId);
    }

    public static void callbackNoti(Context context, String appId, int pushType, String pushProperty, String type,
                                    byte[] content, String msgId, String taskId) throws RemoteException {
        Bundle b = new Bundle();
        b.putInt("errorCode", 200);
        b.putString("type", type);
        b.putString("notifyData", content == null ? null : new String(content));
        b.putInt("PushType", pushType);
        b.putString("PushProperty", pushProperty);
        b.putString("msgId", msgId);
        b.putString("taskId", taskId);
        send(context, appId, 5, b);
    }

    public static void callbackNotify(Context context, String appId, int pushType, String pushProperty, String type,
                                      byte[] content, String msgId, String taskId) throws RemoteException {
        callbackNoti(context, appId, pushType, pushProperty, type, content, msgId, taskId);
    }

    /** Result of a post or push-state request: code is the StatusCode's name ("_200"). */
    public static void callbackResult(Context context, String appId, String type, byte[] data, String code) throws RemoteException {
        Bundle b = new Bundle();
        b.putInt("errorCode", type.endsWith("SUCC") ? 200 : Integer.parseInt(code.substring(1, 4)));
        b.putString("type", type);
        b.putByteArray("postData", data == null ? new byte[0] : data);
        send(context, appId, 8, b);
    }

    public static void callbackUninstall(Context context, String appId, int code) throws RemoteException {
        Bundle b = new Bundle();
        b.putInt("errorCode", code);
        send(context, appId, 25, b);
    }

    /** A request that timed out ("postFAILED", ...). */
    public static void notifyApp(Context context, String appId, String type, byte[] data, String taskId) throws RemoteException {
        Bundle b = new Bundle();
        b.putInt("errorCode", -1);
        b.putString("type", type);
        b.putByteArray("postData", data == null ? new byte[0] : data);
        b.putString("taskId", taskId);
        send(context, appId, 8, b);
    }

    public static void notifyAppFallback(Context context, String appId, String type, byte[] data,
                                         String pushProperty, String pushType, String msgId, String taskId) {
        sendBroadcast(context, appId, type, data, pushProperty, pushType, msgId, taskId);
    }

    /** Broadcast to the app's own action when its Messenger can't be reached. */
    public static void sendBroadcast(Context context, String appId, String type, byte[] data,
                                     String pushProperty, String pushType, String msgId, String taskId) {
        Intent intent = new Intent("com.synolor.receiver.appid." + appId);
        intent.putExtra("appId", appId);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        intent.putExtra("PushProperty", pushProperty);
        intent.putExtra("PushType", pushType);
        intent.putExtra("msgId", msgId);
        intent.putExtra("taskId", taskId);
        String pkg = AoeUtil.findPackageByAppid(context, appId);
        if (pkg == null) {
            cacheMessage(context, appId, type, data, pushProperty, pushType, msgId, taskId);
            return;
        }
        intent.setPackage(pkg);
        context.sendBroadcast(intent);
        AoeLogger.writeLog("RemoteCaller", "broadcast " + type + " to " + appId);
    }

    /** Keeps a message for an app that can't take it now; delivered when it binds again. */
    public static void cacheMessage(Context context, String appId, String type, byte[] data,
                                    String pushProperty, String pushType, String msgId, String taskId) {
        AoiMessage message = new AoiMessage();
        message.setAppId(appId);
        message.setType(type);
        message.setContent(data);
        message.setPushProperty(pushProperty);
        message.setPushType(pushType);
        message.setMsgId(msgId);
        message.setTaskId(taskId);
        MessageStore.getInstance(context).insertMessage(message);
    }

    public static void markUndelivered(Context context, String appId, String msgId) {
        AoeLogger.writeLog("RemoteCaller", "undelivered to " + appId + ", msgId " + msgId);
    }

    /** TOKEN of a REG answer: "appid=token" pairs separated by ';'. */
    public static String[][] parseTokens(String tokens) {
        List<String[]> pairs = new ArrayList<String[]>();
        for (String item : tokens.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0) pairs.add(new String[]{item.substring(0, eq).trim(), item.substring(eq + 1).trim()});
        }
        return pairs.toArray(new String[0][]);
    }
}
