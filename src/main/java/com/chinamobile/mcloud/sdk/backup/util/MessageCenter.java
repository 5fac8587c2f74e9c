package com.chinamobile.mcloud.sdk.backup.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backup module's message bus: every message goes to each registered handler. getInstance is the
 * module's shared bus; the logics send through it too.
 */
public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Handler delay = new Handler(Looper.getMainLooper());

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(Message.obtain(null, what, obj));
    }

    public void sendEmptyMessage(int what) {
        sendMessage(Message.obtain(null, what));
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        delay.postDelayed(() -> sendEmptyMessage(what), delayMillis);
    }
}
