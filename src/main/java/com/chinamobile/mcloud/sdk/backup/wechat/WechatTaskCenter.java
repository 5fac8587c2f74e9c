/*
 * Keeps a separate upload queue for backup transfers on top of TransTaskInfoCenter. Every task
 * goes to one waiting queue, under the key 10 from genTransQueueKey, and idTransNodeMap indexes
 * tasks by id. getTaskToRun picks waiting tasks from that queue until the running count reaches
 * maxUploadTaskNum (1 by default), so uploads run one at a time. filterTaskByTypes removes tasks
 * of the given file types from both the queue and the id map, and a single shared instance is
 * reached through getInstance.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.dispatch.TransTaskDispatcher;
import com.huawei.mcs.cloud.trans.dispatch.TransTaskInfoCenter;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

//微信备份上传，单独上传队列，相关流程及信息
public class WechatTaskCenter extends TransTaskInfoCenter {

    private static final String TAG = "WechatTaskCenter";

    /**
     * A concurrent map, so other threads can read and change it while filterTaskByTypes walks its
     * entries, without a ConcurrentModificationException.
     */
    private Map<String, TransNode> idTransNodeMap = new ConcurrentHashMap<String, TransNode>();
    /**
     * Public and changeable; getUploadTaskToRun and getLowPriorityRunTask compare running-task
     * counts against it.
     */
    public int maxUploadTaskNum = 1;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static WechatTaskCenter instance = new WechatTaskCenter();
    }
    public static WechatTaskCenter getInstance() {
        return InstanceHolder.instance;
    }


    @Override
    protected Map<String, TransNode> getCurIdList() {
        return idTransNodeMap;
    }

    /**
     * types must not be null, because contains is called on it for every task that has a file.
     */
    public void filterTaskByTypes(List<FileNode.Type> types){
        // 上传队列中的数据筛选
        Iterator<TransNode> uploadWaitTaskIterator = null;
        int key = genTransQueueKey(null);
        BlockingQueue<TransNode> uploadList = waitingTasks.get(key);
        if(uploadList != null && !uploadList.isEmpty()){
            uploadWaitTaskIterator = uploadList.iterator();
            while(uploadWaitTaskIterator != null && uploadWaitTaskIterator.hasNext()){
                TransNode waitTask = uploadWaitTaskIterator.next();
                if(waitTask != null && waitTask.file != null){
                    if(types.contains(waitTask.file.type)){
                        String taskid = waitTask.id;
                        // The task is removed through the iterator and then by id from the map, so
                        // a queue and map that agree stay in agreement.
                        uploadWaitTaskIterator.remove();
                        getCurIdList().remove(taskid);
                    }
                }
            }
        }
        // The second pass removes any remaining matching entries in the id map, including tasks
        // that were not waiting in the queue.
        Map<String, TransNode> idTransNodeMap = getCurIdList();
        if(idTransNodeMap != null && !idTransNodeMap.isEmpty()){
            Iterator<Map.Entry<String, TransNode>> iterator = idTransNodeMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, TransNode> entry = iterator.next();
                if(entry != null){
                    TransNode transNode = entry.getValue();
                    if(transNode != null && transNode.file != null){
                        if(types.contains(transNode.file.type)){
                            String taskid = transNode.id;
                            iterator.remove();
                        }
                    }
                }
            }
        }else{
            LogUtil.i(TAG,"wechat backup filterTaskByTypes task center is empty");
        }
    }

    /**
     * A constant key makes every node, whatever its kind, share one queue.
     */
    @Override
    protected int genTransQueueKey(TransNode transNode) {
        return 10;
    }

    //取低优先级的正在运行的上传任务
    public TransNode getLowPriorityRunTask(TransNode.Type taskType) {
        TransNode lowestPriorityTask = null;

        List<TransNode> list = new ArrayList<>();
        int key = genTransQueueKey(null);
        BlockingQueue<TransNode> queue = waitingTasks.get(key);

        if (queue != null && ! queue.isEmpty()) {
            for (TransNode task : queue) {
                if (task.status == McsStatus.running) {
                    list.add(task);
                }
            }

            int taskNum = list.size();
            if (taskType == TransNode.Type.weChatUpload && taskNum >= maxUploadTaskNum) {
                lowestPriorityTask = list.get(taskNum - 1);
            }
        }

        return lowestPriorityTask;
    }

    /**
     * Only upload tasks are returned; the dispatcher's running count is passed to
     * getUploadTaskToRun.
     */
    public List<TransNode> getTaskToRun() {
        List<TransNode> tasks = new ArrayList<TransNode>();


        //上传
        int runningTaskCount = TransTaskDispatcher.getRunningTaskCount();
        List<TransNode> uploadRunningTasks = getUploadTaskToRun(runningTaskCount);
        int uploadRunningTaskSize = uploadRunningTasks.size();
        tasks.addAll(uploadRunningTasks);
        return tasks;
    }

    private List<TransNode> getUploadTaskToRun(int runningTaskCount) {
        int index = 0;
        List<TransNode> tasks = new ArrayList<TransNode>();

        int key = genTransQueueKey(null);
        BlockingQueue<TransNode> queue = waitingTasks.get(key);
        if (queue == null || queue.isEmpty()) {
            return tasks;
        }

        Iterator<TransNode> iterator = queue.iterator();

        // This local shadows the field. It starts at the number of running tasks and grows with
        // each task picked. With the cap at 1, no task running and a queue of waiting A and
        // waiting B, A is picked and the loop stops before B. With one task already running,
        // nothing is picked.
        int maxUploadTaskNum = getUploadTaskNum();
        while (iterator.hasNext()) {
            TransNode nextTask = iterator.next();

            if (maxUploadTaskNum >= this.maxUploadTaskNum) {
                LogUtil2.info(TAG, "transTask, getUploadTaskToRun, maxUploadTaskNum over MaxNum, maxUploadTaskNum = " + maxUploadTaskNum);
                break;
            }

            // Tasks in any status other than waitting are passed over and not counted.
            if(nextTask.status == McsStatus.waitting){
                tasks.add(nextTask);
                maxUploadTaskNum ++;
            }

        }

        return tasks;
    }

    //获取正在运行的上传任务个数
    private int getUploadTaskNum() {
        int uploadTaskNum = 0;
        int key = genTransQueueKey(null);
        BlockingQueue<TransNode> queue = waitingTasks.get(key);
        if (queue == null || queue.isEmpty()) {
            return 0;
        }

        // Counts running nodes in the shared queue; the result is 0 when the queue is missing or
        // empty.
        Iterator<TransNode> iterator = queue.iterator();
        while (iterator.hasNext()) {
            TransNode nextTask = iterator.next();
            if(nextTask.status == McsStatus.running){
                uploadTaskNum ++;
            }
        }

        return uploadTaskNum;
    }

}
