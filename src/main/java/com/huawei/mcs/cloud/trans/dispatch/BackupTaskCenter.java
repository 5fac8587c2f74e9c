/*
 * Chooses which queued backup nodes may start, under a limit per media kind and the shared total
 * limit. Nodes wait in the inherited waitingTasks queues: key 2 for photo, 3 for video and 4 for
 * application. They are also kept by id in idNodeMap, which getCurIdList exposes. getNodesToRun
 * starts from TransTaskDispatcher's running count and asks the photo, video and app pickers in
 * that order, passing each the total grown by the picks before it. Picking reads queues and
 * statuses but removes no node and changes no status.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import static com.huawei.mcs.base.constant.McsStatus.canceled;
import static com.huawei.mcs.base.constant.McsStatus.pendding;
import static com.huawei.mcs.base.constant.McsStatus.running;
import static com.huawei.mcs.base.constant.McsStatus.waitting;

import com.huawei.mcs.cloud.file.node.FileNode.Type;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class BackupTaskCenter extends TransTaskInfoCenter {

    /**
     * Created eagerly; getInstance only returns this field.
     */
    private static BackupTaskCenter mInstance = new BackupTaskCenter();

    public static synchronized BackupTaskCenter getInstance() {
        return mInstance;
    }

    /** 当前record集合 */
    private Map<String, TransNode> idNodeMap = new ConcurrentHashMap<String, TransNode>();

    private BackupTaskCenter() {

    }

    /**
     * Walks queue 2 in iteration order, starting from the count of running photo nodes, and takes
     * only waitting nodes; pendding ones are stepped over without counting. It stops when 10 photo
     * nodes would be running, when checkTotalTaskNum reports true, or when the queue ends.
     * Example: with 8 running photos and three waitting nodes, the first two are taken and the
     * next pass returns at the cap.
     */
    private List<TransNode> getPhotoNodesToRun(int curRunningTaskNum) {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(2);
        if (blockingQueue != null && !blockingQueue.isEmpty()) {
            Iterator<TransNode> nodes = blockingQueue.iterator();
            int curPhotoTaskNum = countRunningNodes(Type.photo);
            while (nodes.hasNext()) {
                // Checked before each node, using a total that already includes the picks made in
                // this call.
                if (checkTotalTaskNum(curRunningTaskNum)) {
                    // 总并发数超过
                    LogUtil2.warn("BakTaskInfoCenter", "transTask, getPhotoTaskToRun, curRunningTaskNum over MaxNum");
                    return nodeList;
                }
                if (curPhotoTaskNum < 10) {
                    TransNode node = nodes.next();
                    if (node.status == waitting) {
                        nodeList.add(node);
                        curPhotoTaskNum++;
                        curRunningTaskNum++;
                    }
                } else {
                    LogUtil2.warn("BakTaskInfoCenter",
                            "transTask, getPhotoTaskToRun, curPhotoTaskNum over MaxNum, curPhotoTaskNum = "
                                    + curPhotoTaskNum);
                    return nodeList;
                }
            }
        }
        return nodeList;
    }

    /**
     * Counts running nodes in the type's queue whose mode equals the type, so a node in that queue
     * with another mode is not counted.
     */
    private int countRunningNodes(Type type) {
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(getQueueKey(type));
        if (blockingQueue == null || blockingQueue.isEmpty()) {
            return 0;
        }
        int count = 0;
        Iterator<TransNode> nodes = blockingQueue.iterator();
        while (nodes.hasNext()) {
            TransNode tempNode = nodes.next();
            if (tempNode.mode == type && tempNode.status == running) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same walk as the photo picker over queue 3 with a cap of 10, except that pendding nodes are
     * taken as well as waitting ones.
     */
    private List<TransNode> getVideoNodesToRun(int curRunningTaskNum) {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(3);
        if (blockingQueue != null && !blockingQueue.isEmpty()) {
            Iterator<TransNode> nodes = blockingQueue.iterator();
            int curVideoTaskNum = countRunningNodes(Type.video);
            while (nodes.hasNext()) {
                if (checkTotalTaskNum(curRunningTaskNum)) {
                    // 总并发数超过
                    LogUtil2.warn("BakTaskInfoCenter", "transTask, getVideoTaskToRun, curRunningTaskNum over MaxNum");
                    return nodeList;
                }
                if (curVideoTaskNum < 10) {
                    TransNode node = nodes.next();
                    if (node.status == waitting || node.status == pendding) {
                        nodeList.add(node);
                        curVideoTaskNum++;
                        curRunningTaskNum++;
                    }
                } else {
                    LogUtil2.warn("BakTaskInfoCenter",
                            "transTask, getVideoTaskToRun, curVideoTaskNum over MaxNum, curVideoTaskNum = "
                                    + curVideoTaskNum);
                    return nodeList;
                }
            }
        }
        return nodeList;
    }

    /**
     * Any other type falls back to key 2, the same queue as photo.
     */
    private int getQueueKey(Type type) {
        if (type == Type.photo) {
            return 2;
        }
        if (type == Type.video) {
            return 3;
        }
        if (type == Type.application) {
            return 4;
        }
        return 2;
    }

    /**
     * 获取需要执行的app(目前只有1个)
     */
    private List<TransNode> getAppNodesToRun(int curRunningTaskNum) {
        // Queue 4 has a cap of 1: if an application-mode node is already running nothing is taken,
        // otherwise the first waitting or pendding node in iteration order is.
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(4);
        if (blockingQueue != null && !blockingQueue.isEmpty()) {
            Iterator<TransNode> nodes = blockingQueue.iterator();

            int curAppTaskNum = countRunningNodes(Type.application);
            while (nodes.hasNext()) {
                if (checkTotalTaskNum(curRunningTaskNum)) {
                    // 总并发数超过
                    LogUtil2.warn("BakTaskInfoCenter", "transTask, getAppTaskToRun, curRunningTaskNum over MaxNum");
                    return nodeList;
                }
                if (curAppTaskNum < 1) {
                    TransNode node = nodes.next();
                    if (node.status == waitting || node.status == pendding) {
                        nodeList.add(node);
                        curAppTaskNum++;
                        curRunningTaskNum++;
                    }
                } else {
                    LogUtil2.warn("BakTaskInfoCenter",
                            "transTask, getAppTaskToRun, curAppTaskNum over MaxNum, curAppTaskNum = " + curAppTaskNum);
                    return nodeList;
                }
            }
        }
        return nodeList;
    }

    /**
     * Returns the last running node of that mode, in queue order, only when the running count has
     * reached the type's cap: 1 for application, 10 for video and 10 for photo. Below the cap, for
     * any other type, or with an empty or absent queue, it returns null.
     */
    public synchronized TransNode getLastRunningNode(Type type) {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(getQueueKey(type));
        if (blockingQueue == null || blockingQueue.isEmpty()) {
            return null;
        }
        Iterator<TransNode> nodes = blockingQueue.iterator();
        while (nodes.hasNext()) {
            TransNode tempNode = nodes.next();
            if (tempNode.mode == type && tempNode.status == running) {
                nodeList.add(tempNode);
            }
        }
        if (type == Type.application && nodeList.size() >= 1) {
            return nodeList.get(nodeList.size() - 1);
        }
        if (type == Type.video && nodeList.size() >= 10) {
            return nodeList.get(nodeList.size() - 1);
        }
        if (type == Type.photo && nodeList.size() >= 10) {
            return nodeList.get(nodeList.size() - 1);
        }

        return null;
    }

    /**
     * 取消执行
     */
    public synchronized TransNode cancelNode(String nodeID) {
        // The node is dropped from idNodeMap and marked canceled before it leaves its wait queue,
        // whose key comes from the inherited genTransQueueKey; an unknown id returns null and
        // touches no queue.
        TransNode removeNode = idNodeMap.remove(nodeID);
        if (removeNode == null) {
            return null;
        }

        removeNode.status = canceled;
        BlockingQueue<TransNode> taskQueue = waitingTasks.get(genTransQueueKey(removeNode));
        taskQueue.remove(removeNode);

        return removeNode;
    }

    /**
     * 获取一组需要执行的任务
     */
    public synchronized List<TransNode> getNodesToRun() {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        // Starts from the dispatcher's count of running tasks, so picks made here add to work
        // already under way.
        int curRunningTotalNum = TransTaskDispatcher.getRunningTaskCount();

        // Photos are picked first, so when the total limit is close they take precedence over
        // video and app nodes.
        List<TransNode> photoTasks = getPhotoNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + photoTasks.size();

        List<TransNode> videoTasks = getVideoNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + videoTasks.size();

        List<TransNode> appTasks = getAppNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + appTasks.size();

        nodeList.addAll(photoTasks);
        nodeList.addAll(videoTasks);
        nodeList.addAll(appTasks);
        return nodeList;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return idNodeMap;
    }

}
