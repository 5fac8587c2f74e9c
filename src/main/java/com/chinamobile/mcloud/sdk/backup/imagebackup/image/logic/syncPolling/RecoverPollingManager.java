/*
 * Drives a cloud restore task, identified by taskID, by polling the server on main-looper
 * Handlers. connect repeatedly queries the task until its subtask list is ready, turns it into up
 * to six per-category statistics rows and stores them in RecoverDataCache. recoverPolling works
 * only after a successful connect; it re-queries the task every two seconds and reports each
 * finished category through ISyncRecover.onRecover. For image, video and WeChat subtasks it also
 * pulls content detail lists into the shared lists. Stages advance one at a time: index_suc counts
 * stages this class has reported, and index_compelte counts stages the caller has acknowledged
 * through Increment, so the caller must call Increment after handling each onRecover for the next
 * stage to proceed.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverDataCache;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.RecoverStatisticsItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.tep.utils.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoverPollingManager {

    /**
     * Codes passed to ISyncRecover.onError: network or query failure, an authorization failure in
     * the result, or a task whose status is 3.
     */
    public static final int ERROR_NET_TYPE = 0, ERROR_AUTH_FAIL_TYPE = 1, ERROR_CANCEL_TYPE = 2;

    private static String TAG = "RecoverPollingManager";
    /**
     * Shared instance created lazily by getInstance; all polling state below lives on it, so
     * connect and recoverPolling calls from different places act on the same task.
     */
    private static RecoverPollingManager singleton;
    /**
     * All three handlers post to the main looper, so every scheduled query runnable starts on the
     * main thread; each handler owns one retry loop so it can be cancelled on its own.
     */
    private Handler scanHandler = new Handler(Looper.getMainLooper());
    private Handler connectHandler = new Handler(Looper.getMainLooper());
    private Handler recoverHandler = new Handler(Looper.getMainLooper());
    private ISyncRecover mISyncRecover;
    /**
     * Set once the contacts, SMS or app stage has been reported in the current recoverPolling run,
     * so a later poll does not report it again.
     */
    private boolean isContactDone = false;
    private boolean isSmsDone = false;
    private boolean isAppDone = false;
    /**
     * True means there is nothing pending for that category: connect sets all three to true, flips
     * one to false when the matching subtask appears, and the detail callbacks set it back to true
     * when that category's listing is complete.
     */
    private boolean isImage = false;
    private boolean isVideo = false;
    private boolean isWeChat = false;
    /**
     * Substrings searched for in each subtask name; matching uses contains, so a name that holds
     * several of these keys matches every one of them.
     */
    private final String TASK_CONTACT_NANE = "contacts";
    private final String TASK_APP_NANE = "app";
    private final String TASK_SMS_NANE = "message";
    private final String TASK_IMAGE_NAME = "photo";
    private final String TASK_VIDEO_NAME = "video";
    private final String TASK_WECHAT_NAME = "wechat";
    /**
     * Keyed by content ID, with the content path as value; used only to skip IDs already added to
     * the matching list when a later detail query returns them again.
     */
    private Map<String, String> imageItemMap = new HashMap<>();
    /**
     * Download entries built from detail queries; handed out by the getters as the live lists, so
     * callers see entries added on later polls.
     */
    private List<FileBase> imageList = new ArrayList<>();
    private Map<String, String> videoItemMap = new HashMap<>();
    private List<FileBase> videoList = new ArrayList<>();
    private Map<String, String> weChatItemMap = new HashMap<>();
    private ArrayList<FileNode> weChatList = new ArrayList<>();
    /**
     * Counts how many times connect has re-queried because the subtask list did not have six
     * entries; at most one such retry is made before a shorter list is accepted.
     */
    private int conConfirm = 0;
    /**
     * Expected item counts for each expandable category, first taken from the connect response and
     * then overwritten from each poll and from each completed detail listing.
     */
    private int imageTotal = 0;
    private int videoTotal = 0;
    private int weChatTotal = 0;
    /**
     * Last subTaskStatus seen for each category during polling; the detail callbacks treat 2 as
     * the status that allows a stage to finish.
     */
    private int imageStatus = 0;
    private int videoStatus = 0;
    private int weChatStatus = 0;
    /**
     * Counts and size supplied by the caller through the setters; when above zero they replace the
     * server's totals in the statistics rows, and loadData resets them to zero.
     */
    private int SmsCloudNum = 0;
    private int ConctactCloudNum = 0;
    private int appNum = 0;
    private long appSize = 0;
    /**
     * ID of the cloud task that both polling loops query; it must be set through setTaskID before
     * connect.
     */
    private String taskID = "";

    /**
     * Fixed six-slot list filled by connect, one slot per category in the order contacts, SMS,
     * app, image, video, WeChat; unfilled slots stay null and are dropped before publishing.
     */
    private ArrayList<RecoverStatisticsItem> TaskList = new ArrayList<>();
    private Runnable scanRunnable = null;
    private Runnable connectRunnable = null;
    private Runnable recoverRunnable = null;
    private QryCloudChangTaskOpr recoverQryCloudChangTaskOpr;
    private QryCloudChangDetailTaskOpr mQryCloudChangImageDetailTaskOpr;
    private QryCloudChangDetailTaskOpr mQryCloudChangVideoDetailTaskOpr;
    private QryCloudChangDetailTaskOpr mQryCloudChangWeChatDetailTaskOpr;
    /**
     * Number of stages this class has reported through onRecover in the current run.
     */
    private int index_suc = 0;
    /**
     * Number of stages the caller has acknowledged through Increment; a new stage can be reported
     * only when this has caught up with index_suc.
     */
    private int index_compelte = 0;
    private QryCloudChangTaskOpr conQryCloudChangTaskOpr;
    /**
     * Set only when connect has published the statistics list; recoverPolling returns at once
     * while it is false.
     */
    private boolean isConnected = false;

    public RecoverPollingManager() {

    }

    /**
     * Checks for null, then checks again inside a lock on the class, so that two threads racing on
     * the first call do not both create an instance.
     */
    public static RecoverPollingManager getInstance() {
        if (null == singleton) {
            synchronized (RecoverPollingManager.class) {
                if (null == singleton) {
                    singleton = new RecoverPollingManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Acknowledges one reported stage. For example, with index_suc 1 and index_compelte 0, no
     * further contacts, SMS or app stage is reported and the image and video detail callbacks do
     * not finish, until this call raises index_compelte to 1.
     */
    public void Increment() {
        index_compelte++;
    }

    /**
     * Resets all per-task state and starts polling the task until its subtask list can be turned
     * into statistics; syncConnect receives onFail for every failed query, onCancel for status 3,
     * and onConnected once the list has been published.
     */
    public void connect(final Context mContext, final ISyncConnect syncConnect) {
        LogUtil2.info(TAG, "connect: " + taskID);
        TaskList.clear();
        RecoverManager.getInstance(mContext).setSyncRecover(false);
        isConnected = false;
        // Start every expandable category as done; only the categories the server actually lists
        // are set back to pending below, so a missing category never blocks completion.
        isImage = true;
        isVideo = true;
        isWeChat = true;
        imageTotal = 0;
        videoTotal = 0;
        conConfirm = 0;
        imageStatus = 0;
        videoStatus = 0;
        weChatStatus = 0;
        videoItemMap.clear();
        imageItemMap.clear();
        weChatItemMap.clear();
        imageList.clear();
        videoList.clear();
        weChatList.clear();
        // The sync-recover flag ends the reset set to true; it is cleared again in recoverPolling
        // when the task finishes.
        RecoverManager.getInstance(mContext).setSyncRecover(true);

        // The lambda reads the field when it runs, not when it is created, so it uses the query
        // object assigned on the next line; nothing is posted until the end of this method.
        connectRunnable = () -> conQryCloudChangTaskOpr.query(taskID);
        conQryCloudChangTaskOpr = new QryCloudChangTaskOpr(mContext, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                LogUtil2.error(TAG, "conQryCloudChangTaskOpr: onError==>" + o.toString());
                // Failures retry after two seconds and also notify the listener, so onFail can
                // fire once for each failed attempt while the loop keeps running.
                connectHandler.postDelayed(connectRunnable, 2000);
                syncConnect.onFail();
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil2.info(TAG, "conQryCloudChangTaskOpr: onSuccess==>" + o.toString());
                if (o instanceof QryCloudChangTask) {
                    QryCloudChangTaskRsp qryCloudChangTaskRsp;
                    qryCloudChangTaskRsp = ((QryCloudChangTask) o).output;
                    // A response without task data is retried after two seconds through the else
                    // branch.
                    if (qryCloudChangTaskRsp != null && qryCloudChangTaskRsp.qryCloudChangTask != null) {
                        LogUtil2.info(TAG, "qryCloudChangTaskRsp.taskStatus = " + qryCloudChangTaskRsp.qryCloudChangTask.taskStatus);
                        // Status 3 ends the loop without scheduling another query.
                        if (qryCloudChangTaskRsp.qryCloudChangTask.taskStatus == 3) {
                            syncConnect.onCancel();
                            return;
                        }
                        // Only status 1 or 2 builds statistics; any other status re-queries after
                        // 1.5 seconds. With status 1 or 2 but no subtask list, the method returns
                        // without scheduling another query.
                        if (qryCloudChangTaskRsp.qryCloudChangTask.taskStatus == 1 || qryCloudChangTaskRsp.qryCloudChangTask.taskStatus == 2) {
                            if (qryCloudChangTaskRsp.qryCloudChangTask.subTaskList != null) {
                                LogUtil2.info(TAG, "conQryCloudChangTaskOpr: subTaskLists lenght==>" + qryCloudChangTaskRsp.qryCloudChangTask.subTaskList.size());
                                // The six slots are created only on the first usable response; a
                                // later response after a retry overwrites the same slots instead
                                // of adding more.
                                if (TaskList.size() == 0) {
                                    for (int i = 0; i < 6; i++) {
                                        TaskList.add(null);
                                    }
                                }

                                // A list without six entries is given one more chance 1.2 seconds
                                // later. For example, with four subtasks and conConfirm 0,
                                // conConfirm becomes 1 and the query repeats; if four come back
                                // again, they are accepted as they are.
                                if (qryCloudChangTaskRsp.qryCloudChangTask.subTaskList.size() != 6 && conConfirm < 1) {
                                    conConfirm++;
                                    connectHandler.postDelayed(connectRunnable, 1200);
                                    return;
                                }
                                // Each subtask is placed in the slot for its category; the type
                                // numbers 1 to 6 and the slot indexes 0 to 5 follow the same
                                // order.
                                for (SubTask subTasList : qryCloudChangTaskRsp.qryCloudChangTask.subTaskList) {
                                    if (subTasList.subTaskName.contains(TASK_CONTACT_NANE)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 1;
                                        recoverStatisticsData.name = "联系人";
                                        recoverStatisticsData.dirSize = subTasList.subTaskCapacity;
                                        recoverStatisticsData.expandAble = false;
                                        recoverStatisticsData.isSelected = true;

                                        // A caller-supplied count wins when positive. For example,
                                        // ConctactCloudNum 120 with a server total of 100 shows
                                        // 120, while 0 falls back to 100.
                                        recoverStatisticsData.totol = ConctactCloudNum > 0 ? ConctactCloudNum : subTasList.subTaskTotalNum;
                                        TaskList.set(0, recoverStatisticsData);
                                    }

                                    if (subTasList.subTaskName.contains(TASK_SMS_NANE)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 2;
                                        recoverStatisticsData.name = "短信";
                                        recoverStatisticsData.dirSize = subTasList.subTaskCapacity;
                                        recoverStatisticsData.isSelected = true;
                                        recoverStatisticsData.expandAble = false;

                                        recoverStatisticsData.totol = SmsCloudNum > 0 ? SmsCloudNum : subTasList.subTaskTotalNum;
                                        TaskList.set(1, recoverStatisticsData);
                                    }

                                    if (subTasList.subTaskName.contains(TASK_APP_NANE)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 3;
                                        recoverStatisticsData.name = "应用";

                                        // App is the only category whose size can also come from
                                        // the caller, through setAppSize.
                                        recoverStatisticsData.dirSize = appSize > 0 ? appSize : subTasList.subTaskCapacity;

                                        recoverStatisticsData.isSelected = true;
                                        recoverStatisticsData.expandAble = false;

                                        recoverStatisticsData.totol = appNum > 0 ? appNum : subTasList.subTaskTotalNum;
                                        TaskList.set(2, recoverStatisticsData);
                                    }

                                    // Image, video and WeChat rows are expandable and keep their
                                    // server totals; finding one also marks that category pending
                                    // for recoverPolling.
                                    if (subTasList.subTaskName.contains(TASK_IMAGE_NAME)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 4;
                                        recoverStatisticsData.name = "图片";
                                        recoverStatisticsData.dirSize = subTasList.subTaskCapacity;
                                        recoverStatisticsData.isSelected = true;
                                        recoverStatisticsData.expandAble = true;
                                        recoverStatisticsData.totol = subTasList.subTaskTotalNum;
                                        imageTotal = subTasList.subTaskTotalNum;
                                        isImage = false;
                                        TaskList.set(3, recoverStatisticsData);
                                    }

                                    if (subTasList.subTaskName.contains(TASK_VIDEO_NAME)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 5;
                                        recoverStatisticsData.name = "视频";
                                        recoverStatisticsData.isSelected = true;
                                        recoverStatisticsData.dirSize = subTasList.subTaskCapacity;
                                        recoverStatisticsData.expandAble = true;
                                        recoverStatisticsData.totol = subTasList.subTaskTotalNum;
                                        videoTotal = subTasList.subTaskTotalNum;
                                        isVideo = false;
                                        TaskList.set(4, recoverStatisticsData);
                                    }

                                    if (subTasList.subTaskName.contains(TASK_WECHAT_NAME)) {
                                        RecoverStatisticsItem recoverStatisticsData = new RecoverStatisticsItem();
                                        recoverStatisticsData.type = 6;
                                        recoverStatisticsData.name = "微信文件";
                                        recoverStatisticsData.isSelected = true;
                                        recoverStatisticsData.dirSize = subTasList.subTaskCapacity;
                                        recoverStatisticsData.expandAble = true;
                                        recoverStatisticsData.totol = subTasList.subTaskTotalNum;
                                        weChatTotal = subTasList.subTaskTotalNum;
                                        isWeChat = false;
                                        TaskList.set(5, recoverStatisticsData);
                                    }
                                }
                                // Empty slots are dropped, so the published list holds only the
                                // categories the server reported, still in slot order.
                                ArrayList<RecoverStatisticsItem> TmpTaskList = new ArrayList<>();
                                for (RecoverStatisticsItem item : TaskList) {
                                    if (item != null) {
                                        TmpTaskList.add(item);
                                        LogUtil2.info(TAG, "conQryCloudChangTaskOpr: TmpTaskList==>" + item.type);
                                    }
                                }
                                RecoverDataCache.get().setRecoverStatisticsItemList(TmpTaskList);
                                isConnected = true;
                                // Clears any retry still queued from an earlier failure so that no
                                // further query runs after connecting.
                                connectHandler.removeCallbacks(connectRunnable);
                                syncConnect.onConnected();
                            }
                            return;
                        }
                        // Status is neither 1, 2 nor 3, so the task is polled again after 1.5
                        // seconds.
                        connectHandler.postDelayed(connectRunnable, 1500);
                    } else {
                        connectHandler.postDelayed(connectRunnable, 2000);
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                LogUtil2.error(TAG, "conQryCloudChangTaskOpr: onWeakNetError==>" + o.toString());
                connectHandler.postDelayed(connectRunnable, 2000);
                syncConnect.onFail();
            }
        });
        // Starts the loop; the first query runs on the main looper's next turn, not inside this
        // call.
        connectHandler.post(connectRunnable);
    }

    public int getAppNum() {
        return appNum;
    }

    public int getConctactCloudNum() {
        return ConctactCloudNum;
    }

    /**
     * Returns the live image list, not a copy; it grows while polling runs.
     */
    public List<FileBase> getImageListIds() {
        return imageList;
    }

    public int getImageTotal() {
        return imageTotal;
    }

    public int getSmsCloudNum() {
        return SmsCloudNum;
    }

    public String getTaskID() {
        return taskID;
    }

    public List<FileBase> getVideoListIds() {
        return videoList;
    }

    public int getVideoTotal() {
        return videoTotal;
    }

    public ArrayList<FileNode> getWeChatList() {
        return weChatList;
    }

    /**
     * True once connect has published the statistics list for the current task.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Clears the caller-supplied counts and the connect retry counter; the context argument is not
     * used.
     */
    public void loadData(final Context mContext) {
        ConctactCloudNum = 0;
        SmsCloudNum = 0;
        appNum = 0;
        appSize = 0;
        conConfirm = 0;
    }

    /**
     * Starts the restore poll for the connected task. Each poll reports finished contacts, SMS and
     * app stages, issues detail queries for image, video and WeChat, and then either finishes or
     * schedules another poll two seconds later.
     */
    public void recoverPolling(final Context context, final ISyncRecover iSyncRecover) {
        LogUtil2.info(TAG, "recoverPolling: " + taskID);
        // Without a successful connect, the pending flags and totals would not describe the task,
        // so nothing is started.
        if (!isConnected) {
            return;
        }
        mISyncRecover = iSyncRecover;
        // Both stage counters start at zero for each run, so stage gating restarts from the first
        // stage.
        index_compelte = 0;
        index_suc = 0;
        isContactDone = false;
        isSmsDone = false;
        isAppDone = false;
        // As in connect, the runnable reads the query field at run time; the field and the three
        // detail query objects below are all assigned before the post at the end.
        recoverRunnable = () -> {
            recoverQryCloudChangTaskOpr.query(taskID);
        };

        recoverQryCloudChangTaskOpr = new QryCloudChangTaskOpr(context, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onError==>" + o.toString());
                // A failed poll is retried after two seconds while the listener gets a network
                // error; the loop is not stopped.
                recoverHandler.postDelayed(recoverRunnable, 2000);
                mISyncRecover.onError(ERROR_NET_TYPE);

            }

            @Override
            public void onSuccess(Object o) {
                LogUtil2.info(TAG, "recoverQryCloudChangTaskOpr: onSuccess");
                if (o instanceof QryCloudChangTask) {
                    QryCloudChangTaskRsp taskRsp;
                    taskRsp = ((QryCloudChangTask) o).output;
                    // Either a match on this result code or a description containing the text is
                    // reported as an authorization failure and ends polling.
                    if (taskRsp.result.resultCode.equals("1909011501") || taskRsp.result.resultDesc.contains("Authorization Failed")) {
                        mISyncRecover.onError(ERROR_AUTH_FAIL_TYPE);
                        return;
                    }
                    // No task data yet: poll again without touching any stage.
                    if (taskRsp.qryCloudChangTask == null) {
                        recoverHandler.postDelayed(recoverRunnable, 2000);
                        return;
                    }
                    // Status 3 stops polling and reports it as cancelled.
                    if (taskRsp.qryCloudChangTask.taskStatus == 3) {
                        mISyncRecover.onError(ERROR_CANCEL_TYPE);
                        return;
                    }
                    if (taskRsp.qryCloudChangTask.subTaskList != null) {
                        LogUtil2.info(TAG, "recoverQryCloudChangTaskOpr: tasklist length==> " + taskRsp.qryCloudChangTask.subTaskList.size());
                        for (SubTask subTask : taskRsp.qryCloudChangTask.subTaskList) {
                            // The index_suc == index_compelte guard lets at most one of contacts,
                            // SMS and app be reported per poll. For example, with both counters at
                            // 0 and contacts and SMS both at status 2, contacts raises index_suc
                            // to 1, so SMS is skipped until Increment raises index_compelte to 1.
                            if (subTask.subTaskName.contains(TASK_CONTACT_NANE) && (!isContactDone) && index_suc == index_compelte) {
                                if (subTask.subTaskStatus == 2) {
                                    index_suc++;
                                    mISyncRecover.onRecover();
                                    LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onSuccess==>TASK_CONTACT_NANE");
                                    isContactDone = true;
                                }
                            }

                            if (subTask.subTaskName.contains(TASK_SMS_NANE) && (!isSmsDone) && index_suc == index_compelte) {
                                if (subTask.subTaskStatus == 2) {
                                    index_suc++;
                                    mISyncRecover.onRecover();
                                    LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onSuccess==>TASK_SMS_NANE");
                                    isSmsDone = true;
                                }
                            }

                            if (subTask.subTaskName.contains(TASK_APP_NANE) && (!isAppDone) && index_suc == index_compelte) {
                                if (subTask.subTaskStatus == 2) {
                                    index_suc++;
                                    mISyncRecover.onRecover();
                                    LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onSuccess==>TASK_APP_NANE");
                                    isAppDone = true;
                                }
                            }

                            // Only a pending image category is followed. Any non-zero status
                            // triggers a detail query for the subtask's object and refreshes the
                            // expected total; the stage itself finishes only in the detail
                            // callback.
                            if (subTask.subTaskName.contains(TASK_IMAGE_NAME) && (!isImage)) {
                                imageStatus = subTask.subTaskStatus;
                                if (subTask.subTaskStatus != 0) {
                                    mQryCloudChangImageDetailTaskOpr.query(taskRsp.qryCloudChangTask.taskID, subTask.subTaskObjectID);
                                    imageTotal = subTask.subTaskTotalNum;
                                }
                            }

                            if (subTask.subTaskName.contains(TASK_VIDEO_NAME) && (!isVideo)) {
                                videoStatus = subTask.subTaskStatus;
                                if (subTask.subTaskStatus != 0) {
                                    mQryCloudChangVideoDetailTaskOpr.query(taskRsp.qryCloudChangTask.taskID, subTask.subTaskObjectID);
                                    videoTotal = subTask.subTaskTotalNum;
                                }
                            }

                            if (subTask.subTaskName.contains(TASK_WECHAT_NAME) && (!isWeChat)) {
                                weChatStatus = subTask.subTaskStatus;
                                if (subTask.subTaskStatus != 0) {
                                    mQryCloudChangWeChatDetailTaskOpr.query(taskRsp.qryCloudChangTask.taskID, subTask.subTaskObjectID);
                                    weChatTotal = subTask.subTaskTotalNum;
                                }
                            }
                        }
                    }
                    LogUtil2.error(TAG, "imageList size==>" + imageList.size());
                    LogUtil2.error(TAG, "videoList size==>" + videoList.size());
                    LogUtil2.error(TAG, "weChatList size==>" + weChatList.size());
                    LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onSuccess==>index_compelte " + index_compelte);
                    LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onSuccess==>index_suc " + index_suc);
                    // 全部恢复完成
                    if (taskRsp.qryCloudChangTask.subTaskList != null && index_compelte >= taskRsp.qryCloudChangTask.subTaskList.size() ||
                            taskRsp.qryCloudChangTask.taskStatus == 2 && index_compelte >= index_suc &&
                                    isImage && isVideo && isWeChat) {
                        // Finishes when either the subtask list exists and the acknowledged count
                        // has reached its length, or the task status is 2, every reported stage is
                        // acknowledged, and image, video and WeChat are all done; && binds tighter
                        // than || here. Otherwise the poll repeats.
                        recoverHandler.removeCallbacks(recoverRunnable);
                        RecoverManager.getInstance(context).setSyncRecover(false);
                        mISyncRecover.onFinish();
                    } else {
                        // Polling continues, and any detail query that failed is issued again on
                        // the next poll because the category is still pending.
                        recoverHandler.postDelayed(recoverRunnable, 2000);
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                LogUtil2.error(TAG, "recoverQryCloudChangTaskOpr: onWeakNetError==>" + o.toString());
                recoverHandler.postDelayed(recoverRunnable, 2000);
                mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });
        // Collects image entries across repeated detail queries and marks the image stage done
        // once a query adds nothing new to a non-empty list.
        mQryCloudChangImageDetailTaskOpr = new QryCloudChangDetailTaskOpr(context, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {

                // Only reports the error; the main poll keeps running and queries again.
                mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + o.toString());
                if (o instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp output;
                    output = ((QryCloudChangDetailTask) o).output;
                    if (output != null && output.qryCloudChangTaskDetail != null) {
                        if (output.qryCloudChangTaskDetail.contentIDList != null) {
                            // Size before this response is merged; comparing it with the size
                            // afterwards shows whether the response added any new ID.
                            int tmplistSize = imageList.size();
                            for (ContentDetail detail1 : output.qryCloudChangTaskDetail.contentIDList) {
                                // Duplicate content IDs from repeated queries are skipped, so each
                                // item is listed once.
                                if (!imageItemMap.containsKey(detail1.contentID)) {
                                    imageItemMap.put(detail1.contentID, detail1.path);
                                    FileBase node = new FileBase();
                                    node.setId(detail1.contentID);
                                    // The local name is the current time in milliseconds, an
                                    // underscore, and the last path element of the content name;
                                    // for example, a/b/c.jpg becomes <millis>_c.jpg.
                                    node.setName(System.currentTimeMillis() + "_" + fileNameOf(detail1.contentName));
                                    try {
                                        // A content size that does not parse as a long leaves the
                                        // node's size unset and is only logged.
                                        node.setSize(Long.parseLong(detail1.contentSize));
                                    } catch (Exception e) {
                                        LogUtil2.info(TAG, "size error");
                                    }
                                    node.setDigest(detail1.digest);
                                    imageList.add(node);
                                    LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: imageList==>" + detail1.contentID);
                                }
                            }
                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: image listsize==>" + tmplistSize);
                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: imageList size==>" + imageList.size());
                            // The stage is not finished while the list was empty before this
                            // response, this response added new IDs, the list was already bigger
                            // than the expected total, an earlier stage is unacknowledged, or the
                            // status is not 2. For example, a first response adding 10 IDs
                            // returns; a later one adding none with total 10 and status 2 goes on.
                            if (tmplistSize == 0 || tmplistSize != imageList.size() || tmplistSize > imageTotal
                                    || index_compelte < index_suc || imageStatus != 2) {
                                return;
                            }
                            // The expected total is set to the number of items actually collected.
                            imageTotal = imageList.size();
                        } else {

                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: imageList fail");
                            // With no content list, the stage can still finish if every reported
                            // stage is acknowledged and the status is 2, so a category with
                            // nothing to list does not block completion.
                            if (index_compelte >= index_suc && imageStatus == 2) {

                            } else {
                                return;
                            }
                        }

                        // Marks the image stage done, counts it as reported and notifies the
                        // listener; the caller must then call Increment.
                        isImage = true;
                        index_suc++;
                        mISyncRecover.onRecover();
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });
        // Same collection and finishing rules as the image callback, with one more rule: the video
        // stage can finish only after the image stage is done.
        mQryCloudChangVideoDetailTaskOpr = new QryCloudChangDetailTaskOpr(context, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + o.toString());
                if (o instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp output;
                    output = ((QryCloudChangDetailTask) o).output;
                    if (output != null && output.qryCloudChangTaskDetail != null) {
                        int tmplistSize = videoList.size();
                        if (output.qryCloudChangTaskDetail.contentIDList != null) {
                            for (ContentDetail detail1 : output.qryCloudChangTaskDetail.contentIDList) {
                                if (!videoItemMap.containsKey(detail1.contentID)) {
                                    videoItemMap.put(detail1.contentID, detail1.path);
                                    FileBase node = new FileBase();
                                    node.setId(detail1.contentID);
                                    node.setName(System.currentTimeMillis() + "_" + fileNameOf(detail1.contentName));
                                    try {
                                        node.setSize(Long.parseLong(detail1.contentSize));
                                    } catch (Exception e) {
                                        LogUtil2.info(TAG, "size error");
                                    }
                                    node.setDigest(detail1.digest);
                                    videoList.add(node);
                                    LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: videoList id==>" + detail1.contentID);
                                }
                            }
                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: video List ==>" + tmplistSize);
                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: videoList size==>" + videoList.size());
                            // Same checks as for images, plus !isImage, which keeps video behind
                            // image in the stage order.
                            if (tmplistSize == 0 || tmplistSize != videoList.size() || tmplistSize > videoTotal
                                    || !isImage || index_compelte < index_suc || videoStatus != 2) {
                                return;
                            }
                            videoTotal = videoList.size();
                        } else {

                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: videoList fail");
                            // An empty video listing finishes only when image is done, all
                            // reported stages are acknowledged and the status is 2.
                            if (isImage && index_compelte >= index_suc && videoStatus == 2) {

                            } else {
                                return;
                            }
                        }
                        index_suc++;
                        isVideo = true;
                        mISyncRecover.onRecover();
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });
        // Builds FileNode entries with a full local path for WeChat content; its stage can finish
        // only after both image and video are done.
        mQryCloudChangWeChatDetailTaskOpr = new QryCloudChangDetailTaskOpr(context, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + o.toString());
                if (o instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp output;
                    output = ((QryCloudChangDetailTask) o).output;
                    if (output != null && output.qryCloudChangTaskDetail != null) {
                        int tmplistSize = weChatList.size();
                        if (output.qryCloudChangTaskDetail.contentIDList != null) {
                            for (ContentDetail cloudresoure : output.qryCloudChangTaskDetail.contentIDList) {
                                if (!weChatItemMap.containsKey(cloudresoure.contentID)) {
                                    weChatItemMap.put(cloudresoure.contentID, cloudresoure.path);
                                    FileNode node = new FileNode();
                                    node.id = cloudresoure.contentID;
                                    String tmpName = System.currentTimeMillis() + "_" + fileNameOf(cloudresoure.contentName);
                                    // Content whose path contains photo or video is saved under
                                    // RecoverDataCache's download path; everything else goes into
                                    // M_cloud/download/recover/WeChat on external storage, under
                                    // the same timestamped name.
                                    node.localPath = cloudresoure.path.contains("photo") || cloudresoure.path.contains("video") ?
                                            RecoverDataCache.get().getDownloadPath(context) + File.separator + tmpName :
                                            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                                    + "M_cloud/download/recover/WeChat" + File.separator + tmpName;
                                    node.digest = cloudresoure.digest;
                                    try {
                                        node.size = Long.parseLong(cloudresoure.contentSize);
                                    } catch (Exception e) {
                                        LogUtil2.info(TAG, "size error");
                                    }
                                    weChatList.add(node);
                                    LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: weChatList id==>" + cloudresoure.contentID);
                                }
                            }

                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: weChat List==>" + tmplistSize);
                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: weChatList size==>" + weChatList.size());
                            // Same checks as for video, additionally requiring video to be done,
                            // so the order is image, then video, then WeChat.
                            if (tmplistSize == 0 || tmplistSize != weChatList.size() || tmplistSize > weChatTotal
                                    || !isImage || !isVideo || index_compelte < index_suc || weChatStatus != 2) {
                                return;
                            }
                            weChatTotal = weChatList.size();
                        } else {

                            LogUtil2.info(TAG, "QryCloudChangDetailTaskOpr: weChat List fail");
                            if (isImage && isVideo && index_compelte >= index_suc && weChatStatus == 2) {

                            } else {
                                return;
                            }
                        }
                        // Last of the three detail stages; once it is done, the completion check
                        // in the main poll can pass on task status 2.
                        index_suc++;
                        isWeChat = true;
                        mISyncRecover.onRecover();
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });
        // Starts the poll loop on the main looper; it runs until the completion check passes, an
        // auth failure or cancel status arrives, or stopPolling removes it.
        recoverHandler.post(recoverRunnable);
    }

    /**
     * Caller-supplied app count; when above zero it replaces the server's app total in the next
     * connect.
     */
    public void setAppNum(final int appNum) {
        this.appNum = appNum;
    }

    public void setAppSize(final long appSize) {
        this.appSize = appSize;
    }

    /**
     * Caller-supplied contact count; when above zero it replaces the server's contact total in the
     * next connect.
     */
    public void setConctactCloudNum(final int conctactCloudNum) {
        ConctactCloudNum = conctactCloudNum;
    }

    public void setSmsCloudNum(final int smsCloudNum) {
        SmsCloudNum = smsCloudNum;
    }

    /**
     * Must be called before connect and recoverPolling, because both query with this ID.
     */
    public void setTaskID(final String taskID) {
        this.taskID = taskID;
    }

    /**
     * Removes a queued connect retry only; a query already sent can still deliver its callback,
     * and its error paths schedule a new retry.
     */
    public void stopCon() {
        if (connectHandler != null && connectRunnable != null) {
            connectHandler.removeCallbacks(connectRunnable);
        }
    }

    /**
     * Removes whatever runnables are queued on all three handlers; in-flight queries are not
     * cancelled and may post again from their callbacks.
     */
    public void stopPolling() {

        if (scanHandler != null && scanRunnable != null) {
            scanHandler.removeCallbacks(scanRunnable);
        }

        if (connectHandler != null && connectRunnable != null) {
            connectHandler.removeCallbacks(connectRunnable);

        }

        if (recoverHandler != null && recoverRunnable != null) {
            recoverHandler.removeCallbacks(recoverRunnable);
        }
    }

    public void stopScan() {
        if (scanHandler != null && scanRunnable != null) {
            scanHandler.removeCallbacks(scanRunnable);
        }
    }

    /**
     * Keeps only the last path element of the name, so a/b/c.jpg gives c.jpg; a null name gives
     * null, which the callers join into the string null.
     */
    private static String fileNameOf(final String name) {
        return name == null ? null : new File(name).getName();
    }
}
