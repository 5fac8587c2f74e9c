/*
 * Abstract bookkeeping for queued transfer nodes. A subclass supplies the id-to-node map through
 * getCurIdList, and each added node goes both into that map and into a per-category BlockingQueue
 * chosen by genTransQueueKey. Status, progress and the order field are changed in place on the
 * shared nodes. Priorities come from two counters starting at 0, the high one counting down and
 * the low one counting up; both reset whenever the id map is empty, and init reloads them from the
 * stored nodes.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import android.annotation.SuppressLint;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 该类管理任务等待队列，负责任务状态更新、优先级调整等操作
 */
@SuppressLint("UseSparseArrays")
public abstract class TransTaskInfoCenter {
    private static final long BASE_PRIORITY = 0;
    private static final String TAG = "TransTaskInfoCenter";

    /**
     * Queues keyed by genTransQueueKey, created on first use and dropped only by clear.
     */
    protected Map<Integer, BlockingQueue<TransNode>> waitingTasks = new HashMap<Integer, BlockingQueue<TransNode>>();

    protected ConcurrentHashMap<String, ArrayList<TransNode>> idGroupShareTransNodeMap = new ConcurrentHashMap();

    private long curLowPriority = BASE_PRIORITY;
    private long curHighPriority = BASE_PRIORITY;

    protected abstract Map<String, TransNode> getCurIdList();

    public synchronized void addTaskToWaitQueue(TransNode taskinfo){
        if (taskinfo == null) {
            LogUtil2.error(TAG, "addTaskToWaitQueue, transTaskInfo is null");
            return;
        }
        // A node re-added under an existing id replaces the map entry but is appended to the queue
        // again. removeTaskFromQueue removes every queued copy.
        getCurIdList().put(taskinfo.id, taskinfo);

        BlockingQueue<TransNode> queue = waitingTasks.get(genTransQueueKey(taskinfo));
        if (queue == null) {
            queue = new LinkedBlockingQueue<TransNode>();
            queue.add(taskinfo);
            waitingTasks.put(genTransQueueKey(taskinfo), queue);
        } else {
            queue.add(taskinfo);
        }
    }

    public synchronized void addTasksToWaitQueue(TransNode[] infos){
        if(infos == null){
            LogUtil2.error(TAG, "addTasksToWaitQueue, taskInfoList is null");
            return;
        }

        for(TransNode taskInfo : infos){
            addTaskToWaitQueue(taskInfo);
        }
    }

    /**
     * Always sets the status. Only waitting, failed, paused and pendding can move order, each only
     * when its config flag is true: waitting takes a new high priority, the others a new low one.
     * For example, failed with its flag set and the low counter at 4 gives order 4 and leaves the
     * counter at 5. A null flag value fails the Boolean unboxing with NullPointerException.
     */
    public TransNode changeStatus(TransNode taskinfo, McsStatus mcsStatus){
        taskinfo.status = mcsStatus;
        long priority = taskinfo.order;
        switch (mcsStatus) {
            case waitting:{
                if((Boolean)McsConfig.getObject("HiCloud_TransTask_Order_Start")){
                    priority = getNewHighPriority();
                }
            }
            break;
            case failed:
            {
                if((Boolean)McsConfig.getObject("HiCloud_TransTask_Order_Fail")){
                    priority = getNewLowPriority();
                }
            }
            break;
            case paused:
            {
                if((Boolean)McsConfig.getObject("HiCloud_TransTask_Order_Pause")){
                    priority = getNewLowPriority();
                }
            }
            break;
            case pendding:
            {
                if((Boolean)McsConfig.getObject("hicloud_transtask_order_pendding")){
                    priority = getNewLowPriority();
                }
            }
            break;
            // Any other status keeps its order.
            default:{
                return taskinfo;
            }
        }

        taskinfo.order = priority;
        return taskinfo;
    }

    /**
     * True means the limit is reached: with a maximum of "4", a count of 4 gives true and 3 gives
     * false.
     */
    protected boolean checkTotalTaskNum(int curRunningTaskNum) {
        LogUtil2.debug(TAG, "transTask, checkTotalTaskNum, curRunningTaskNum = " + curRunningTaskNum);
        final int maxNum = Integer.valueOf(McsConfig.getString("HiCloud_TransTask_MaxTotal"));
        return curRunningTaskNum >= maxNum;
    }

    /**
     * The counters are not reset here; the next priority call finds the map empty and resets them
     * then.
     */
    public synchronized void clear() {
        waitingTasks.clear();
        getCurIdList().clear();
    }

    public synchronized TransNode decreaseTaskPriority(String taskId){
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        taskInfo.order = getNewLowPriority();
        return taskInfo;
    }

    /**
     * Any type not listed, such as backup or restore, is keyed by its mode, and one with no listed
     * mode shares queue 0 with downloads. UrlTaskInfoCenter reads queue 5, the downloadURL key,
     * directly.
     */
    protected int genTransQueueKey(TransNode transNode){
        if(transNode.type == TransNode.Type.download || transNode.type == Type.groupShareDownload){
            return 0;
        }else if(transNode.type == TransNode.Type.upload || transNode.type == Type.groupShareUpload){
            return 1;
        }else if(transNode.type == TransNode.Type.downloadURL){
            return 5;
        }else if(transNode.type == TransNode.Type.weChatUpload){
            return 10;
        } else if (transNode.type == Type.shoot){
            return 6;
        } else if (transNode.type == Type.safeBoxUpload){
            return 8;
        } else if (transNode.type == Type.safeBoxDownload){
            return 7;
        } else if (transNode.type == Type.safeBoxShoot){
            return 9;
        } else{
            if(transNode.mode == FileNode.Type.photo){
                return 2;
            }else if(transNode.mode == FileNode.Type.video){
                return 3;
            }else if(transNode.mode == FileNode.Type.application){
                return 4;
            }else{
                return 0;
            }
        }
    }

    public synchronized TransNode[] getCurTaskLst(){
        // The array is a snapshot sorted by TransNode's own ordering; later map changes do not
        // affect it, though its elements are the live nodes.
        TransNode[] taskinfos = getCurIdList().values().toArray(new TransNode[getCurIdList().size()]);
        Arrays.sort(taskinfos);
        return taskinfos;
    }

    public synchronized TransNode[] getCurTaskLstByStatus(McsStatus status){
        List<TransNode> tasks = new ArrayList<TransNode>();
        for (Entry<String, TransNode> entry : getCurIdList().entrySet()) {
            TransNode transNode = entry.getValue();
            if(transNode.status == status){
                tasks.add(transNode);
            }
        }

        TransNode[] taskinfos = tasks.toArray(new TransNode[tasks.size()]);
        Arrays.sort(taskinfos);
        return taskinfos;
    }

    /**
     * Post-decrement: after a reset the first call returns 0, then -1, -2 and so on.
     * getNewLowPriority returns 0, 1, 2, so right after a reset both counters first hand out 0.
     */
    public synchronized long getNewHighPriority(){
        // 没有任务时重置优先级
        if (getCurIdList().isEmpty()) {
            curLowPriority = BASE_PRIORITY;
            curHighPriority = BASE_PRIORITY;
        }

        return curHighPriority--;
    }

    public synchronized long getNewLowPriority(){
        // 没有任务时重置优先级
        if (getCurIdList().isEmpty()) {
            curLowPriority = BASE_PRIORITY;
            curHighPriority = BASE_PRIORITY;
        }

        return curLowPriority++;
    }

    /**
     * Not synchronized, so the count can mix states from concurrent status updates.
     */
    public int getTaskNumByStatus(McsStatus status){
        int size = 0;
        for (Entry<String, TransNode> entry : getCurIdList().entrySet()) {
            if(entry.getValue().status == status){
                size++;
            }
        }

        return size;
    }

    public TransNode getTransNodeByID(String taskId){
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        return taskInfo;
    }

    public synchronized TransNode increaseTaskPriority(String taskId) {
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        taskInfo.order = getNewHighPriority();
        return taskInfo;
    }

    /**
     * The counters continue from the sorted stored nodes: the first node's order becomes the high
     * counter and the last node's the low one. With no nodes, the counters stay as they are.
     */
    public synchronized void init(){
        TransNode[] taskinfos = getCurTaskLst();
        if (taskinfos == null || taskinfos.length <= 0) {
            return;
        }

        curHighPriority = taskinfos[0].order;
        curLowPriority = taskinfos[taskinfos.length - 1].order;
    }

    public boolean isTaskExist(String taskId){
        return getCurIdList().containsKey(taskId);
    }

    /**
     * An unknown id returns null and leaves the queues alone. Otherwise the node is marked
     * canceled and removed from the map and from every slot of its queue.
     */
    public synchronized TransNode removeTaskFromQueue(String taskId){
        TransNode transNode = getCurIdList().remove(taskId);
        if(transNode == null){
            return null;
        }
        transNode.status = McsStatus.canceled;

        BlockingQueue<TransNode> queue = waitingTasks.get(genTransQueueKey(transNode));
        Iterator<TransNode> it = queue.iterator();
        while(it.hasNext()){
            if(taskId.equals(it.next().id)){
                it.remove();
            }
        }

        return transNode;
    }

    /**
     * Unknown ids return null. The stored node is changed in place, so every holder of it sees the
     * new size; updateTaskStatus works the same way.
     */
    public synchronized TransNode updateTaskProgress(String taskId, long completeSize){
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        taskInfo.completeSize = completeSize;
        return taskInfo;
    }

    public synchronized TransNode updateTaskStatus(String taskId, McsStatus mcsStatus){
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        taskInfo.status = mcsStatus;
        return taskInfo;
    }

    /**
     * Locked wrapper that looks up the node by id and runs changeStatus on it.
     */
    public synchronized TransNode updateTaskStatusAndPriority(String taskId, McsStatus mcsStatus){
        TransNode taskInfo = getCurIdList().get(taskId);
        if(taskInfo == null){
            return null;
        }

        return changeStatus(taskInfo, mcsStatus);
    }
}
