/*
 * Runs a list of restore tasks one at a time and reports their state to a UI Handler as messages.
 * Each task is a RecoverTaskItem in a shared list whose status field reads 1 waiting, 2 running, 3
 * finished or 4 failed. schedule() takes the first waiting task, marks it running and hands it to
 * an IRecover chosen by task type, passing this manager as the callback. The callback methods
 * update the matching item and post a message. Completion or failure then either calls schedule()
 * for the next task or, in sync mode, hands the step to RecoverPollingManager through Increment(),
 * whose onRecover callback calls schedule() again.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.RecoverTaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.ImageRecover;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling.ISyncRecover;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling.RecoverPollingManager;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Single process-wide instance: callers load tasks with setTask, attach a Handler with setHandler,
 * then drive the queue with start, pause, retry and stop.
 */
public final class RecoverManager implements RecoverCallback {
    private static final String TAG = "RecoverManager";
    private static RecoverManager instance;
    /**
     * Caches one IRecover per task type so repeated lookups reuse the same instance; release()
     * empties it.
     */
    private ArrayMap<Integer, IRecover> array;
    private Context context;
    /**
     * Last speed reported by onProgress; maxSpeed is only ever raised, so it holds the peak since
     * the instance was created.
     */
    private long currentSpeed;
    private Handler handler;
    /**
     * Guards scheduling: start (non-sync) and the retry methods call schedule only while this is
     * false, so a running chain is not started twice.
     */
    boolean isRuning;
    /**
     * Chooses whether the next task is started directly after each finish or through
     * RecoverPollingManager.
     */
    private boolean isSyncRecover;
    private long maxSpeed;
    private ArrayList<RecoverTaskItem> recoverTaskItems;


    /**
     * Scans in list order, so the order given to setTask is the run order; null or empty list
     * yields null.
     */
    private RecoverTaskItem findFirstWaitTask() {
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return null;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            // status 1: waiting
            if (item != null && 1 == item.status) {
                return item;
            }
        }
        return null;
    }

    private RecoverTaskItem findRuningTask() {
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return null;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            // status 2: running
            if (item != null && 2 == item.status) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first item with the type, so if two items share a type, callbacks for that type
     * always update the first one.
     */
    private RecoverTaskItem findTaskByType(final int type) {
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return null;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            if (item != null && type == item.type) {
                return item;
            }
        }
        return null;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static RecoverManager getInstance(final Context context) {
        if (RecoverManager.instance == null) {
            synchronized (RecoverManager.class) {
                if (RecoverManager.instance == null) {
                    RecoverManager.instance = new RecoverManager(context);
                }
            }
        }
        return RecoverManager.instance;
    }

    /**
     * Only type 4 yields an IRecover; any other type returns null. The ImageRecover reads the
     * download path and selected image IDs from RecoverDataCache once, on first use, and later
     * calls return the cached object.
     */
    private IRecover getRecover(final int type) {
        IRecover recover = null;
        switch (type) {
            case 4: {
                if (array.containsKey(type)) {
                    recover = array.get(type);
                    break;
                }
                final ImageRecover imageRecover = new ImageRecover(context,
                        RecoverDataCache.get().getDownloadPath(context),
                        RecoverDataCache.get().getSelectedImageIds());
                array.put(type, imageRecover);
                recover = imageRecover;
                break;
            }

            default:
                break;
        }
        return recover;
    }

    private RecoverManager(final Context context) {
        recoverTaskItems = new ArrayList<RecoverTaskItem>();
        isRuning = false;
        array = new ArrayMap<Integer, IRecover>();
        currentSpeed = 0L;
        isSyncRecover = false;
        // The application context is kept, so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * With no handler set, or after release(), messages are dropped without error.
     */
    private void notifyUI(final int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void notifyUI(final Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Example: one waiting type 4 item becomes running, ImageRecover.recover(this) starts, and the
     * method returns; the next step comes from that recover's callbacks.
     */
    private void schedule() {
        Logger.i(TAG, "schedule");
        isRuning = true;
        final RecoverTaskItem item = findFirstWaitTask();
        if (item != null) {
            item.status = 2;
            final IRecover recover = getRecover(item.type);
            if (recover != null) {
                // An item re-queued by retryAllFailTask or retryAllTasks has retryCount above
                // zero, so its recover resumes through retry() instead of recover().
                if (item.retryCount > 0) {
                    recover.retry();
                } else {
                    if (isSyncRecover) {
                        if (item.type == 1) {
                            return;
                        } else if (item.type == 2) {
                            return;
                        } else if (item.type == 3) {
                            return;
                        }
                    }
                    recover.recover(this);
                }
                return;
            }
            // No recover exists for this type, so the item is failed at once. Example: [type 1
            // waiting, type 4 waiting] marks type 1 as status 4, and the recursive call then
            // starts type 4.
            item.status = 4;
            if (!isSyncRecover) {
                schedule();
            } else {
                RecoverPollingManager.getInstance().Increment();
            }
            return;
        }

        // 没任务了
        notifyUI(1392508934);
        Logger.i(TAG, "schedule CLOUD_MIGRATE_ALL_FINISH");
        isRuning = false;
    }

    /**
     * Forwards to the running task's recover, or the first waiting one; because getRecover builds
     * on demand, this can create the ImageRecover before its task has started.
     */
    public void changeSetting() {
        Logger.i(TAG, "changeSetting,");
        RecoverTaskItem item = findRuningTask();
        if (item == null) {
            item = findFirstWaitTask();
        }
        if (item != null) {
            final IRecover recover = getRecover(item.type);
            if (recover != null) {
                recover.changeSetting();
            }
        }
    }

    public long getCurrentSpeed() {
        return currentSpeed;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Same lookup as changeSetting: the running task first, else the first waiting task.
     */
    public void handleNetworkChange() {
        Logger.i(TAG, "handleNetworkChange,");
        RecoverTaskItem item = findRuningTask();
        if (item == null) {
            item = findFirstWaitTask();
        }
        if (item != null) {
            final IRecover recover = getRecover(item.type);
            if (recover != null) {
                recover.handleNetworkChange();
            }
        }
    }

    public boolean isSyncRecover() {
        return isSyncRecover;
    }


    @Override
    public void onComplete(final int arg1, final int complete, final long size) {
        Logger.i(TAG, "schedule onComplete:" + arg1 + " complete:" + complete + " completeSize:" + size);
        final RecoverTaskItem item = findTaskByType(arg1);
        if (item != null) {
            // In sync mode the totals from the polling manager, images for type 4 and videos for
            // type 5, replace the item's own total before the comparison.
            if (isSyncRecover && item.type == 4) {
                item.total = RecoverPollingManager.getInstance().getImageTotal();
            }
            if (isSyncRecover && item.type == 5) {
                item.total = RecoverPollingManager.getInstance().getVideoTotal();
            }

            // status 4: failed, status 3: finished
            if (complete < item.total) {
                item.status = 4;
            } else {
                item.status = 3;
            }
            item.complete = complete;
            item.size = size;
        }
        final Message message = new Message();

        message.what = (item != null && 4 == item.status ? 1392508931
                : 1392508932);
        message.arg1 = arg1;
        notifyUI(message);

        // Advancing here is what keeps the queue moving; without it the next waiting task would
        // never start.
        if (!isSyncRecover) {
            schedule();
        } else {
            RecoverPollingManager.getInstance().Increment();
        }
    }

    @Override
    public void onFail(final int arg1, final String error, final Exception e) {
        Logger.i(TAG, "schedule onFail:" + arg1 + " reason:" + error);
        final RecoverTaskItem item = findTaskByType(arg1);
        if (item != null) {
            item.status = 4;
            item.error = error;
        }
        final Message message = new Message();
        message.what = 1392508931;
        message.arg1 = arg1;
        notifyUI(message);

        if (!isSyncRecover) {
            schedule();
        } else {
            RecoverPollingManager.getInstance().Increment();
        }
    }

    @Override
    public void onPause(final int arg1, final int arg2) {
        Logger.i(TAG, "schedule onPause:" + arg1 + " reason:" + arg2);
        final RecoverTaskItem item = findTaskByType(arg1);
        if (item != null && 2 == item.status) {
            item.status = 1;
        }
        final Message message = new Message();
        message.what = 1392508930;
        message.arg1 = arg1;
        message.arg2 = arg2;
        notifyUI(message);
        isRuning = false;

    }

    @Override
    public void onProgress(final int arg1, final int complete, final long size, final long currentSpeed) {
        isRuning = true;
        Logger.i(TAG, "schedule onProgress:" + arg1 + " complete:" + complete + " completeSize:" + size + " speed:"
                + currentSpeed);
        this.currentSpeed = currentSpeed;
        if (currentSpeed > maxSpeed) {
            maxSpeed = currentSpeed;
        }
        final RecoverTaskItem item = findTaskByType(arg1);
        if (item != null) {
            item.status = 2;
            item.complete = complete;
            item.size = size;
            item.speed = currentSpeed;
        }
        final Message message = new Message();
        message.what = 1392508929;
        message.arg1 = arg1;
        notifyUI(message);
    }

    @Override
    public void onResume(final int arg1, final int arg2) {
        Logger.i(TAG, "schedule onResume:" + arg1 + " reason:" + arg2);
        isRuning = true;
    }

    @Override
    public void onStart(final int arg1) {
        isRuning = true;
        Logger.i(TAG, "schedule onStart:" + arg1);
        final RecoverTaskItem item = findTaskByType(arg1);
        if (item != null) {
            item.status = 2;
        }
        final Message message = new Message();
        message.what = 1392508933;
        message.arg1 = arg1;
        notifyUI(message);
    }

    /**
     * Only the running task is paused; isRuning is cleared here rather than waiting for onPause.
     */
    public void pause(int reason) {
        final RecoverTaskItem item = findRuningTask();
        if (item != null) {
            final IRecover recover = getRecover(item.type);
            if (recover != null) {
                recover.pause(reason);
            }
        }
        isRuning = false;
    }

    /**
     * Stops polling, drops pending handler messages and the handler, and empties the recover cache
     * so the next getRecover builds a new ImageRecover; the task list and flags stay as they are.
     */
    public void release() {
        RecoverPollingManager.getInstance().stopPolling();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (array != null) {
            array.clear();
        }
    }

    /**
     * Sets the item to waiting without raising retryCount, so schedule will call recover() on it
     * unless it was retried before.
     */
    public void retry(RecoverTaskItem item) {
        Logger.i(TAG, "retryAllTasks,isRuning:" + isRuning + " task:" + ((item == null) ? "" : item.type));
        item.status = 1;
        if (!isRuning) {
            schedule();
        }
    }

    /**
     * Failed and waiting items are re-queued with retryCount raised, so schedule resumes them via
     * retry(); finished and running items are left alone.
     */
    public void retryAllFailTask() {
        Logger.i(TAG, "retryAllFailTask,isRuning:" + isRuning);
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            if (4 == item.status
                    || 1 == item.status) {
                item.status = 1;
                item.retryCount++;
            }

        }
        if (!isRuning) {
            schedule();
        }
    }


    /**
     * Every item, finished ones included, is re-queued with retryCount raised.
     */
    public void retryAllTasks() {
        Logger.i(TAG, "retryAllTasks,isRuning:" + isRuning);
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            item.status = 1;
            item.retryCount++;
        }
        if (!isRuning) {
            schedule();
        }
    }

    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    public void setSyncRecover(boolean isSyncRecover) {
        this.isSyncRecover = isSyncRecover;
    }

    /**
     * A null or empty list is ignored and the previous tasks stay; otherwise the list contents are
     * replaced.
     */
    public void setTask(final List<RecoverTaskItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        recoverTaskItems.clear();
        recoverTaskItems.addAll(list);
    }

    public void start() {
        Logger.i(TAG, "start");
        if (isSyncRecover) {
            RecoverPollingManager.getInstance().recoverPolling(this.context, new ISyncRecover() {
                @Override
                public void onError(final int code) {
                    // Codes 1 and 2 map to two separate UI messages; other codes post nothing.
                    if (code == 1) {
                        notifyUI(1392508936);
                    }
                    if (code == 2) {
                        notifyUI(1392508937);
                    }
                }

                @Override
                public void onFinish() {
                    // 任务全部结束回调
                    notifyUI(1392508934);
                    Logger.i(TAG, "onFinish CLOUD_MIGRATE_ALL_FINISH");
                    isRuning = false;
                }

                @Override
                public void onRecover() {
                    // 调度
                    schedule();
                }
            });
        } else {
            if (!isRuning) {
                schedule();
            }
        }
    }

    /**
     * Calls stop() on the recover of every item, so a shared cached recover can be stopped several
     * times, then empties the list. With an empty list it returns early and leaves isRuning
     * unchanged.
     */
    public void stop() {
        Logger.i(TAG, "stop");
        if (recoverTaskItems == null || recoverTaskItems.isEmpty()) {
            return;
        }
        for (RecoverTaskItem item : recoverTaskItems) {
            if (null != item) {
                IRecover recover = getRecover(item.type);
                if (recover != null) {
                    recover.stop();
                }
            }
        }
        recoverTaskItems.clear();
        isRuning = false;
    }

}
