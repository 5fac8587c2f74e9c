/*
 * Saves queued SMS nodes to the database on one worker thread, owned by a single shared instance.
 * offerMsg feeds the queue, start launches the worker unless one is marked started, and the worker
 * takes up to 20 nodes at a time, saves them and reports progress with the saved and failed
 * counts. It stops when a batch comes back empty or pause has cleared running, then sets finished
 * and reports success with zero counts. resume only sets the flag again; after the worker has
 * exited, start must launch a new one.
 */
package com.huawei.mcs.cloud.msg.operation.restoremsg;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.msg.db.MsgDbHandler;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RestoreMsgTask {
    private static RestoreMsgTask instance = new RestoreMsgTask();
    private Thread worker;
    /**
     * Checked only between batches, so a pause lets the batch in hand finish.
     */
    private volatile boolean running = true;
    private static BlockingQueue<MsgNode> msgQueue = new LinkedBlockingQueue<MsgNode>();
    private McsCallback callback;
    /**
     * False while a worker is saving and true once it has left its loop.
     */
    private static boolean finished = false;

    public static RestoreMsgTask getInstance() {
        return instance;
    }

    private RestoreMsgTask() {
    }

    private void notifyCallback(McsEvent event, int successCount, int failedCount) {
        if (this.callback == null) {
            LogUtil2.error("RestoreMsgTask", "callback, mSaveMsgCallback is null");
            return;
        }
        BatchInfo batchInfo = new BatchInfo();
        batchInfo.ids = new int[]{successCount, failedCount};
        this.callback.mcsCallback(null, null, event, batchInfo);
    }
    
    private class RestoreMsgRunnable implements Runnable {
        @Override
        public void run() {
            try {
                finished = false;
                saveSmsToDb();
            } catch (Exception e) {
                LogUtil2.error("RestoreMsgTask", "RestoreMsgRunnable, exception occurs, e = " + e);
            } finally {
                // Cleared even after an exception, so a later start can launch a fresh worker.
                started = false;
            }
        }
    }

    public static int getQueueSize() {
        return msgQueue.size();
    }
    /**
     * poll does not wait, so an empty queue gives an empty list at once, and that ends the worker
     * loop.
     */
    private synchronized List<MsgNode> takeBatch() {
        List<MsgNode> msgs = new ArrayList<MsgNode>();
        for (int k = 0; k < RestoreMsgTask.MAX_SAVE_MSG_NODE_PER_TIME; ++k) {
            MsgNode node = msgQueue.poll();
            if (node != null) {
                msgs.add(node);
            } else {
                break;
            }
        }
        return msgs;
    }

    private void saveSmsToDb(){

        List<MsgNode> msgs = takeBatch();
        LogUtil2.debug("RestoreMsgTask", "RestoreMsg, saveSMSMsg2DB, getSms2Restore = " + msgs.size()+", smsTaskQueue.size = "+msgQueue.size());
        while(!msgs.isEmpty() && running) {
            try {
                int successCount = MsgDbHandler.getInstance().saveSms2Db(msgs);
                // Example: a batch of 20 with 18 saved reports progress (18, 2); an exception
                // reports the whole batch as failed.
                int failedCount = msgs.size() - successCount;
                notifyCallback(McsEvent.progress, successCount, failedCount);
            } catch (Exception e) {
                LogUtil2.error("RestoreMsgTask", "saveSMSMsg2DB, exception occurs, e = " + e);
                notifyCallback(McsEvent.progress, 0, msgs.size());
            }
            msgs = takeBatch();
        }
        finished = true;
        // Pausing also lands here, so a paused run still reports success.
        notifyCallback(McsEvent.success, 0, 0);
    }

    private static final int MAX_SAVE_MSG_NODE_PER_TIME = 20;
    private volatile boolean started = false;
    
    public void setCallback(McsCallback callback){
        this.callback = callback;
        running = true;
        // Clearing here drops nodes left from an earlier restore, and running is set so a new
        // worker will loop.
        msgQueue.clear();
    }
    
    public boolean offerMsg(MsgNode node) {
        return msgQueue.offer(node);
    }

    public static boolean isFinished() {
        return finished;
    }
    public synchronized void start() {
        if (started) {
            LogUtil2.debug("RestoreMsgTask", "start(), task has already started");
            return;
        }
        started = true;
        LogUtil2.debug("RestoreMsgTask", "start(), init mRestoreMsgTask");
        worker = new Thread(new RestoreMsgRunnable(), "RestoreMsgTask");
        worker.start();
    }

    public void pause() {
        this.running = false;
    }

    public void resume() {
        this.running = true;
    }

}
