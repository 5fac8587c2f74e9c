/*
 * Singleton info center for URL downloads, with its own concurrent id map and queue 5, the key
 * genTransQueueKey gives downloadURL. Running URL nodes are found by their status in that queue.
 * getUrlTasksToRun hands out waiting or pending nodes in queue order while fewer than
 * maxRunningUrlTasks are running and the dispatcher is below the total limit.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class UrlTaskInfoCenter extends TransTaskInfoCenter {

    private static UrlTaskInfoCenter instance = new UrlTaskInfoCenter();
    /**
     * Limit on URL nodes in running status at one time.
     */
    private static int maxRunningUrlTasks = 1;
    private Map<String, TransNode> urlTasks = new ConcurrentHashMap<String, TransNode>();

    public static synchronized UrlTaskInfoCenter getInstance(){
        return instance;
    }

    private UrlTaskInfoCenter() {
        super();
    }

    private int countRunningTasks() {
        int count = 0;
        BlockingQueue<TransNode> queue = waitingTasks.get(5);
        if(queue != null && !queue.isEmpty()){
            for(TransNode taskInfo : queue){
                if(taskInfo.status == McsStatus.running){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Returns the last running node in queue order, but only when at least maxRunningUrlTasks
     * nodes are running; otherwise null.
     */
    public TransNode getLastRunningTask(TransNode.Type type){
        List<TransNode> runningTaskInfos = new ArrayList<TransNode>();
        BlockingQueue<TransNode> queue = waitingTasks.get(5);
        if(queue != null && !queue.isEmpty()){
            for(TransNode taskInfo : queue){
                if(taskInfo.status == McsStatus.running){
                    runningTaskInfos.add(taskInfo);
                }
            }

            if(runningTaskInfos.size() >= maxRunningUrlTasks){
                return runningTaskInfos.get(runningTaskInfos.size() - 1);
            }
        }

        return null;
    }

    /**
     * 获取需要执行的URL任务：等待中或挂起的任务
     */
    public synchronized List<TransNode> getUrlTasksToRun() {
        List<TransNode> tasksToStart = new ArrayList<TransNode>();

        BlockingQueue<TransNode> queue = waitingTasks.get(5);
        if(queue == null || queue.isEmpty()){
            return tasksToStart;
        }

        // Read once before the loop, so the global test never changes inside it and stops the loop
        // only when the dispatcher is already at the limit.
        int runningTaskNum = TransTaskDispatcher.getRunningTaskCount(); // 内存中执行的任务
        int curDownloadUrlTaskNum = countRunningTasks();

        // Example: with limit 1, no running URL node and a queue of waiting A then waiting B, the
        // result is [A]. The URL count reaches 1 after A, so the next pass breaks. The returned
        // nodes keep their status and queue place here.
        for(TransNode taskInfo : queue){
            if(checkTotalTaskNum(runningTaskNum)){
                LogUtil2.info("UrlTaskInfoCenter", "transTask, getUrlTaskToRun, curRunningTaskNum over MaxNum");
                break;
            }

            if (curDownloadUrlTaskNum < maxRunningUrlTasks) {
                // 等待中或挂起的任务
                if (taskInfo.status == McsStatus.waitting || taskInfo.status == McsStatus.pendding) {
                    tasksToStart.add(taskInfo);
                    curDownloadUrlTaskNum++;
                }
            } else {
                LogUtil2.info("UrlTaskInfoCenter", "transTask, getUrlTaskToRun, curDownloadUrlTaskNum over MaxNum, curDownloadUrlTaskNum = " + curDownloadUrlTaskNum);
                break;
            }
        }

        return tasksToStart;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return urlTasks;
    }
}
