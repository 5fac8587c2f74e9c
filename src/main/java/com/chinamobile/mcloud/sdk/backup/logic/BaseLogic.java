package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

/** Base of the backup logics: holds the context and sends each message on the module's shared bus, where the pages listen. */
public class BaseLogic implements ILogic {
    protected Context mContext;
    private final MessageCenter handlers = MessageCenter.getInstance();

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void addHandler(Handler handler) {
        handlers.addHandler(handler);
    }

    @Override
    public void removeHandler(Handler handler) {
        handlers.removeHandler(handler);
    }

    public void sendMessage(Message msg) {
        handlers.sendMessage(msg);
    }

    public void sendMessage(int what, Object obj) {
        handlers.sendMessage(what, obj);
    }

    public void sendEmptyMessage(int what) {
        handlers.sendEmptyMessage(what);
    }
}
