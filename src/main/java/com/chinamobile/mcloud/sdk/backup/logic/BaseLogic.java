package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the backup logics: holds the context and sends each message to every added handler. */
public class BaseLogic implements ILogic {
    protected Context mContext;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    @Override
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
}
