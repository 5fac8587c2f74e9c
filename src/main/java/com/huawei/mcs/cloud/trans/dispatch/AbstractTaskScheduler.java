/*
 * Applies bulk status changes to the transfer nodes in the FileTaskCenter singleton's map. Each
 * public method is synchronized on the scheduler and walks getCurIdList. It rewrites status,
 * lastStatus and resumable on the nodes in place. Every method except the two pause methods then
 * hands the list of changed nodes to scheduleNodes, which writes them with
 * TransListDb.replaceTasks through TaskExecutor. Several transitions depend on
 * NetworkUtil2.checkNetStatus being compared with 3 and 0, and getTaskType from the subclass is
 * read only by startNodesOfCategory.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import static com.huawei.mcs.base.constant.McsStatus.failed;
import static com.huawei.mcs.base.constant.McsStatus.paused;
import static com.huawei.mcs.base.constant.McsStatus.pendding;
import static com.huawei.mcs.base.constant.McsStatus.running;
import static com.huawei.mcs.base.constant.McsStatus.waitting;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.cloud.trans.base.database.TransListDb;
import com.huawei.mcs.cloud.trans.base.convert.TransTypes;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.mcs.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

public abstract class AbstractTaskScheduler {

    /**
     * Read only by startNodesOfCategory: a value of 1 keeps normal transfers, and any other value
     * keeps safe-box transfers.
     */
    public abstract int getTaskType();

    /**
     * Moves each paused node that passes the type filter to pendding, keeps paused in lastStatus
     * and clears resumable, so a later network-gated pass such as startPendingNodes or
     * resumeWaitingNodes can pick it up. Nodes in other states are left alone, and the write still
     * runs when the list is empty.
     */
    public synchronized void resumePausedNodes(Type type) {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (isTypeExcluded(type, tempNode)) {
                continue;
            }
            if (tempNode.status == paused) {
                tempNode.lastStatus = tempNode.status;
                tempNode.status = pendding;
                tempNode.resumable = false;
                arrayList.add(tempNode);
            }
        }
        scheduleNodes(arrayList);
    }

    /**
     * Each node that passes isTypeExcluded goes to queueNodeIfReady, which alone decides whether
     * it becomes waitting and is added to the list that gets written.
     */
    public synchronized void startNodesOfType(Type type, boolean resumeAll) {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (isTypeExcluded(type, tempNode)) {
                continue;
            }
            queueNodeIfReady(resumeAll, arrayList, tempNode);
        }
        scheduleNodes(arrayList);
    }

    /**
     * When resumeAll is false, any node whose lastStatus is paused is skipped with its state
     * unchanged, so a manual pause survives a general start.
     */
    public synchronized void startAllNodes(boolean resumeAll) {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        //查找等待中的任务,加入线程池
        int netStatus = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 3
                    && resumeAll) {
                tempNode.resumable = true;
                tempNode.lastStatus = tempNode.status;
                tempNode.status = waitting;
            }
            if (!resumeAll && tempNode.lastStatus == paused) {
                continue;
            }

            if (tempNode.status == running) {
                continue;
            }
            // A node is queued only when the cached status equals 3 or the node is resumable.
            // Otherwise it is set to pendding, lastStatus is not touched and it is left out of the
            // write. Example: status 5 with resumable false gives pendding, and status 3 gives
            // waitting whatever resumable is.
            if (netStatus == 3 || tempNode.resumable) {
                tempNode.lastStatus = tempNode.status;
                tempNode.status = waitting;
            } else {
                tempNode.status = pendding;
                continue;
            }
            arrayList.add(tempNode);
        }
        scheduleNodes(arrayList);
    }

    /**
     * Every node that is not running becomes waitting, whatever its type, resumable flag or the
     * network status, and its previous status is kept in lastStatus.
     */
    public synchronized void startAllNotRunning() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (tempNode.status == running) {
                continue;
            }

            tempNode.lastStatus = tempNode.status;
            tempNode.status = waitting;
            arrayList.add(tempNode);
        }
        scheduleNodes(arrayList);
    }

    /**
     * An already paused node ends with lastStatus paused, which queueNodeIfReady later treats as a
     * manual pause when resumeAll is false. Nothing is written here, so the change stays in memory
     * until a later pass writes the node.
     */
    public synchronized void pauseNodesOfType(Type type) {
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (isTypeExcluded(type, tempNode)) {
                continue;
            }
            if (tempNode.status == running || tempNode.status == pendding || tempNode.status == waitting
                    || tempNode.status == paused) {
                tempNode.lastStatus = tempNode.status;
                tempNode.status = paused;
            }
        }
    }

    /**
     * Same loop as startNodesOfType; both leave the per-node decision to queueNodeIfReady, so a
     * change there affects both.
     */
    public synchronized void restartNodesOfType(Type type, boolean resumeAll) {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (isTypeExcluded(type, tempNode)) {
                continue;
            }
            queueNodeIfReady(resumeAll, arrayList, tempNode);
        }
        scheduleNodes(arrayList);
    }

    /**
     * Only nodes that are not paused, running, waitting or failed are considered. The network
     * check runs for each node: when it is not 3, a non-resumable node is set to pendding and left
     * out of the write. A resumable node becomes waitting, as does every node when the status is
     * 3.
     */
    public synchronized void startPendingNodes() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (tempNode.status == paused || tempNode.status == running || tempNode.status == waitting
                    || tempNode.status == failed) {
                continue;
            }
            if (NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 3
                    && !tempNode.resumable) {
                tempNode.status = pendding;
                continue;
            }
            tempNode.lastStatus = tempNode.status;
            tempNode.status = waitting;
            arrayList.add(tempNode);
        }
        scheduleNodes(arrayList);
    }

    public synchronized void startNodesOfCategory() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            // Paused and running nodes are skipped after this filter whichever category is kept.
            if (getTaskType() == 1) {
                // 普通任务，先过滤保险箱
                if (!TransTypes.isNormalTransfer(tempNode.type)) {
                    continue;
                }
            } else {
                // 保险箱任务，需要过滤普通先
                if (!TransTypes.isSafeBox(tempNode.type)) {
                    continue;
                }
            }
            if (tempNode.status == paused || tempNode.status == running) {
                continue;
            }
            tempNode.lastStatus = tempNode.status;
            tempNode.status = waitting;
            arrayList.add(tempNode);
        }
        scheduleNodes(arrayList);
    }

    public synchronized void resumeWaitingNodes() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        // 检查下是否不可做waitting，pendding的任务 加入线程池和重启任务
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        // One status read governs the whole pass; when it is 3 or 0 no node changes and an empty
        // list is still written.
        int netStatus = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (netStatus != 3 && netStatus != 0
                    && !tempNode.resumable) {
                if (tempNode.status == paused || tempNode.status == pendding) {
                    tempNode.lastStatus = tempNode.status;
                    tempNode.status = waitting;
                    tempNode.resumable = true;
                    arrayList.add(tempNode);

                    // Besides being written, the node is pushed onto the task center's wait queue;
                    // no other method here feeds a queue directly.
                    getTaskCenter().addTaskToWaitQueue(tempNode);
                }
            }
        }
        scheduleNodes(arrayList);
    }

    /**
     * Only nodes that are neither resumable nor paused are demoted; each is reported through
     * changeStatus as well as written. Resumable and paused nodes keep their state.
     */
    public synchronized void pendAllNodes() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            // 都修改为pendding
            if (!tempNode.resumable && tempNode.status != paused) {
                tempNode.lastStatus = tempNode.status;
                tempNode.status = pendding;
                tempNode.resumable = false;
                getTaskCenter().changeStatus(tempNode, pendding);
                arrayList.add(tempNode);
            }
        }
        scheduleNodes(arrayList);
    }

    /**
     * Forces every node to pendding with resumable cleared, whatever its status or flag, reports
     * each one through changeStatus and writes them all.
     */
    public synchronized void resetAllNodesPending() {
        final ArrayList<TransNode> arrayList = new ArrayList<TransNode>();
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            tempNode.lastStatus = tempNode.status;
            tempNode.status = pendding;
            tempNode.resumable = false;
            getTaskCenter().changeStatus(tempNode, pendding);
            arrayList.add(tempNode);
        }
        scheduleNodes(arrayList);
    }

    // 暂停正在执行的线程
    public synchronized void pauseActiveNodes() {
        // Unlike pauseNodesOfType, this ignores type and leaves already paused nodes alone, so
        // their lastStatus is not overwritten; like it, nothing is written.
        Iterator<Entry<String, TransNode>> iterator = getTaskCenter().getCurIdList().entrySet().iterator();
        while (iterator.hasNext()) {
            TransNode tempNode = iterator.next().getValue();
            if (tempNode.status == running || tempNode.status == pendding || tempNode.status == waitting) {

                tempNode.lastStatus = tempNode.status;
                tempNode.status = paused;
            }
        }
    }

    /**
     * Fixed to the FileTaskCenter singleton, so every subclass that does not override this reads
     * and changes the same node map.
     */
    public TransTaskInfoCenter getTaskCenter() {
        return FileTaskCenter.getInstance();
    }

    /**
     * Returns true when the node should be skipped. Upload and download filters match by category
     * through TransTypes, so any upload-kind node passes an upload filter. Any other filter type
     * needs an exact match with node.type.
     */
    private boolean isTypeExcluded(Type type, TransNode node) {
        if (TransTypes.isUpload(type)) {
            return !TransTypes.isUpload(node.type);
        }
        if (TransTypes.isDownload(type)) {
            return !TransTypes.isDownload(node.type);
        }
        if (node.type != type) {
            return true;
        }
        return false;
    }

    /**
     * With resumeAll true and a network status that is neither 3 nor 0, the node is marked
     * resumable and waitting up front and then falls through to be queued. Example: a paused node
     * with resumeAll false and lastStatus paused returns untouched. The same node with resumeAll
     * true and status 1 ends waitting and is added, with lastStatus waitting.
     */
    private void queueNodeIfReady(boolean resumeAll, ArrayList<TransNode> arrayList, TransNode tempNode) {
        if (NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 3
                && NetworkUtil2.checkNetStatus(McsContextHolder.getContext()) != 0
                && resumeAll) {
            tempNode.resumable = true;
            tempNode.status = waitting;
        }
        // Without resumeAll, a node whose lastStatus is pendding is put back to pendding, and the
        // running/pendding check below then leaves it out.
        if (!resumeAll && tempNode.lastStatus == pendding) {
            tempNode.status = tempNode.lastStatus;
        }
        if (!resumeAll && tempNode.lastStatus == paused) {
            // 如果是手动暂停，重启时，不做操作
            return;
        }
        if (tempNode.status == running || tempNode.status == pendding) {
            return;
        }
        // lastStatus takes the status as it stands here, which may already be waitting from the
        // resumeAll block above.
        tempNode.lastStatus = tempNode.status;
        tempNode.status = waitting;
        arrayList.add(tempNode);
    }

    /**
     * Writes the batch by giving TaskExecutor.execute a Runnable that calls
     * TransListDb.replaceTasks. Each caller builds a fresh list for each call and does not change
     * it after this point.
     */
    private void scheduleNodes(final ArrayList<TransNode> arrayList) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                TransListDb.replaceTasks(McsContextHolder.getContext(), arrayList);
            }
        });
    }
}
