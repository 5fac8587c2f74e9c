/*
 * Watches one directory for file writes, moves, creations and deletions, and reacts only to
 * creation by posting a FILE_LOCAL_CHANGE message through MessageCenter.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

/**
 * 文件监听
 */
public class WeChatFileObserver extends FileObserver {

    private static final String TAG = "WeChatFileObserver";

    /**
     * Events outside this mask are not delivered to onEvent.
     */
    private static final int EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE;

    /**
     * 本地文件变化消息
     */
    public static final int FILE_LOCAL_CHANGE = 2011;

    private String absolutePath;

    private Handler handler;

    private Context context;

    public WeChatFileObserver(String path, Handler picturesObserver, Context context) {
        super(path, EVENTS);
        absolutePath = path;
        handler = picturesObserver;
        this.context = context;
    }

    private void sendMessage() {
        // Each call posts a new Message with only its what field set.
        Message msg = new Message();
        msg.what = FILE_LOCAL_CHANGE;
        MessageCenter.getInstance().sendMessage(msg);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    @Override
    public void onEvent(int event, String path) {

        // Events with no file name are dropped before any check.
        if (null == path) {
            return;
        }
        String newPath = absolutePath + "/" + path;
        // 文件在指定的目录中被创建
        if ((event & FileObserver.CREATE) != 0) {
            // Only CREATE leads to a message; CLOSE_WRITE, move and delete events reach onEvent
            // and are ignored.
            sendMessage();
        }
    }
}
