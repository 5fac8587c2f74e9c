/*
 * Chooses which queued file-transfer nodes may start and tracks group-share batches. Download
 * types wait in inherited waitingTasks queue 0 and other transfers in queue 1, each under its own
 * configurable cap, while queue 6 holds shoot nodes under a fixed cap of 1. getNodesToRun starts
 * from TransTaskDispatcher's running count and asks the download, upload and shoot pickers in that
 * order, each seeing the total grown by the picks before it. Batches live in the inherited
 * idGroupShareTransNodeMap keyed by batch id. idNodeMap, keyed by node id, is the map
 * AbstractTaskScheduler walks through getCurIdList.
 */
package com.huawei.mcs.cloud.trans.dispatch;

import static com.huawei.mcs.base.constant.McsStatus.pendding;
import static com.huawei.mcs.base.constant.McsStatus.running;
import static com.huawei.mcs.base.constant.McsStatus.waitting;

import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.tep.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class FileTaskCenter extends TransTaskInfoCenter{
    
    /**
     * Caps on running nodes in queues 0 and 1, used by the pickers and by getLastRunningNode;
     * volatile so that the value the constructor writes is visible to other threads that read it.
     */
    private static volatile int maxDownloadTaskNum = 1;
    private static volatile int maxUploadTaskNum = 1;
    
    /**
     * Declared after the two caps, so the static initialisers run in that order and the
     * constructor's config values are not reset to 1 afterwards.
     */
    private static FileTaskCenter mInstance = new FileTaskCenter();


    public static synchronized FileTaskCenter getInstance() {
        return mInstance;
    }

    /** 当前record集合 */
    protected Map<String, TransNode> idNodeMap = new ConcurrentHashMap<String, TransNode>();
    
    private FileTaskCenter()
    {
        // When the key is present, both caps take the same value. A value that is not numeric
        // makes Integer.valueOf throw NumberFormatException, which escapes this class's static
        // initialiser.
        if(McsConfig.getObject("HiCloud_FileTask_Threads") != null){
            maxDownloadTaskNum = Integer.valueOf(McsConfig.getString("HiCloud_FileTask_Threads"));
            maxUploadTaskNum = Integer.valueOf(McsConfig.getString("HiCloud_FileTask_Threads"));
            
            LogUtil2.info("FileTaskInfoCenter", "FileTaskInfoCenter, maxDownloadTaskNum = " + maxDownloadTaskNum + "; maxUploadTaskNum = " + maxUploadTaskNum);
        }
    }
    
    /**
     * Walks queue 0 in iteration order from the number of nodes already running there and takes
     * waitting nodes only. It stops when maxDownloadTaskNum would be running, when
     * checkTotalTaskNum reports true, or when the queue ends. Example: with the default cap of 1
     * and one running download, the first pass takes the cap branch and returns an empty list.
     */
    private List<TransNode> getDownloadNodesToRun(int curRunningTaskNum)
    {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(0); 
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return nodeList;
        }
        
        Iterator<TransNode> nodes = blockingQueue.iterator();
        int curDownloadTaskNum = countRunningDownloads();
        while(nodes.hasNext()){    
            if(checkTotalTaskNum(curRunningTaskNum)){
                // 总并发数超过
                LogUtil2.warn("FileTaskInfoCenter", "transTask, getDownloadTaskToRun, curRunningTaskNum over MaxNum");
                return nodeList;
            }
            
            if(curDownloadTaskNum < maxDownloadTaskNum){
                TransNode node = nodes.next();
                if(node.status == waitting){
                    nodeList.add(node);
                    curDownloadTaskNum++;
                    curRunningTaskNum++;
                }
            } else {
                LogUtil2.warn("FileTaskInfoCenter", "transTask, getDownloadTaskToRun, curDownloadTaskNum over MaxNum, curDownloadTaskNum = " + curDownloadTaskNum);
                return nodeList;
            }
        }  
        return nodeList;
    }
    
    /**
     * Mirrors the download picker over queue 1, bounded by maxUploadTaskNum; nodes in other states
     * are stepped over without counting.
     */
    private List<TransNode> getUploadNodesToRun(int curRunningTaskNum) {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(1); 
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return nodeList;
        }
        Iterator<TransNode> nodes = blockingQueue.iterator();  
        int curUploadTaskNum = countRunningUploads();
        while(nodes.hasNext()){
            if(checkTotalTaskNum(curRunningTaskNum)){
                // 总并发数超过
                LogUtil2.warn("FileTaskInfoCenter", "transTask, getUploadTaskToRun, curRunningTaskNum over MaxNum");
                return nodeList;
            }
            if(curUploadTaskNum < maxUploadTaskNum){
                TransNode node = nodes.next();
                if(node.status == waitting){
                    nodeList.add(node);
                    curUploadTaskNum++;
                    curRunningTaskNum++;
                }
            }else{
                LogUtil2.warn("FileTaskInfoCenter", "transTask, getUploadTaskToRun, maxUploadTaskNum over MaxNum, maxUploadTaskNum = " + curUploadTaskNum);
                return nodeList;
            }
        }  
        return nodeList;
    }
    
    /**
     * Counts every running node in queue 0 whatever its type; this is the starting point for the
     * download cap.
     */
    private int countRunningDownloads()
    {
        int count = 0;
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(0); 
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return count;
        }
        Iterator<TransNode> nodes = blockingQueue.iterator();  
        while(nodes.hasNext()){
            TransNode tempNode = nodes.next();
            if (tempNode.status == running) {
                count++;
            }
        }
        return count;
    }
    
     /**
      * Queue 6 has a fixed cap of 1, and unlike downloads and uploads, pendding nodes qualify as
      * well as waitting ones. At most one node is returned, and none when one is already running
      * there.
      */
     private List<TransNode> getShootNodesToRun(int curRunningTaskNum)
     {
         List<TransNode> nodeList = new ArrayList<TransNode>();
         BlockingQueue<TransNode> blockingQueue = waitingTasks.get(6);
         if(blockingQueue == null || blockingQueue.isEmpty()){
             return nodeList;
         }
         Iterator<TransNode> nodes = blockingQueue.iterator();
         int curShootTaskNum = countRunningShoots();
         while(nodes.hasNext()){
             if(checkTotalTaskNum(curRunningTaskNum)){
                 // 总并发数超过
                 LogUtil2.warn("FileTaskInfoCenter", "transTask, getShootTaskToRun, curRunningTaskNum over MaxNum");
                 return nodeList;
             }
             if(curShootTaskNum < 1){
                 TransNode node = nodes.next();
                 if(node.status == waitting || node.status == pendding){
                     nodeList.add(node);
                     curShootTaskNum = curShootTaskNum + 1;
                     curRunningTaskNum = curRunningTaskNum + 1;
                 } 
             }else{
                 LogUtil2.warn("FileTaskInfoCenter", "transTask, getShootTaskToRun, curShootTaskNum over MaxNum, curShootTaskNum = " + curShootTaskNum);
                 return nodeList;
             }
         }  
         return nodeList;
     }
     
    private int countRunningUploads()
    {
        int count = 0;
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(1);
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return count;
        }
        Iterator<TransNode> nodes = blockingQueue.iterator();
        while(nodes.hasNext()){
            TransNode tempNode = nodes.next();
            if (tempNode.status == running) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same count as for queues 0 and 1, here over queue 6, and it feeds the cap of 1 in
     * getShootNodesToRun.
     */
    private int countRunningShoots()
    {
        int count = 0;
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(6);
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return count;
        }
        Iterator<TransNode> nodes = blockingQueue.iterator();
        while(nodes.hasNext()){
            TransNode tempNode = nodes.next();
            if (tempNode.status == running) {
                count++;
            }
        }
        return count;
    }

    /**
     * download and groupShareDownload read queue 0, and every other type reads queue 1. The last
     * running node in iteration order is returned only when the running count has reached that
     * direction's cap. Types that are neither downloads nor uploads always get null, as do empty
     * or absent queues. Example: maxUploadTaskNum 2 with two running uploads returns the second.
     */
    public synchronized TransNode getLastRunningNode(Type type) {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        int queueNum = type == Type.download || type == Type.groupShareDownload
                ? 0
                : 1;
        BlockingQueue<TransNode> blockingQueue = waitingTasks.get(queueNum);
        if(blockingQueue == null || blockingQueue.isEmpty()){
            return null;
        } 
        Iterator<TransNode> nodes = blockingQueue.iterator();
        while(nodes.hasNext()){
            TransNode tempNode = nodes.next();
            if(tempNode.status==running){
                nodeList.add(tempNode);
            }
        }
        if(type == Type.download || type == Type.groupShareDownload){
            if(nodeList.size() >= maxDownloadTaskNum){
                return nodeList.get(nodeList.size()-1);
            }
        }
        
        if(type == Type.upload || type == Type.groupShareUpload){
            if(nodeList.size() >= maxUploadTaskNum){
                return nodeList.get(nodeList.size()-1);
            }
        }
        
        return null;
    }
    
    /** 更新群共享批量任务中对应子任务的状态 */
    public ArrayList<TransNode> updateGroupNodeStatus(TransNode node, McsStatus status){
        // Sets the status on every member of node's batch whose id equals node.id, matching by id
        // rather than by reference; the returned list is null when the batch is unknown.
        ArrayList<TransNode> list = getGroupNodes(node.batchID);
        if(list != null && list.size() > 0){
            for(TransNode subNode : list){
                if(node.id.equals(subNode.id)){
                    subNode.status = status;
                }
            }
        }
        return list;
    }
    
    /** 查询群共享文件或文件夹相应的所有子任务 */
    public ArrayList<TransNode> getGroupNodes(String GroupTransRecorderId){
        // Returns the list stored for the batch, the same one addGroupNode appends to, or null for
        // an empty or null id or an unknown batch.
        if(TextUtils.isEmpty(GroupTransRecorderId)){
            return null;
        }
        if(idGroupShareTransNodeMap.containsKey(GroupTransRecorderId)){
            return idGroupShareTransNodeMap.get(GroupTransRecorderId);
        }
        return null;
    }
    
    /** 从批量中删除相应的任务 */
    public synchronized void removeGroupNode(TransNode node){
        // Removes the first member equal to node from its batch list; the batch entry stays in the
        // map even when its list becomes empty.
        ArrayList<TransNode> list = getGroupNodes(node.batchID);
        list.remove(node);
    }
    
    /** 添加批量任务 */
    public synchronized void addGroupNode(String groupShareTransId,TransNode node){
        // Appends to the batch's list and creates it on first use; adding the same node twice
        // leaves two entries.
        if(idGroupShareTransNodeMap.containsKey(groupShareTransId)){
            ArrayList<TransNode> list = idGroupShareTransNodeMap.get(groupShareTransId);
            list.add(node);
        }else{
            ArrayList<TransNode> nodeList = new ArrayList<TransNode>();
            nodeList.add(node);
            idGroupShareTransNodeMap.put(groupShareTransId, nodeList);
        }
    }
    
    /**
     * 获取一组需要执行的任务
     */
    public synchronized List<TransNode> getNodesToRun()
    {
        List<TransNode> nodeList = new ArrayList<TransNode>();
        int curRunningTotalNum = TransTaskDispatcher.getRunningTaskCount();
        
        // 优先安排下载
        List<TransNode> downloadTaskArray = getDownloadNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + downloadTaskArray.size();
        
        // Each later picker gets the total including earlier picks, so downloads can use up the
        // shared limit before uploads or shoot nodes are considered.
        List<TransNode> uploadTaskArray = getUploadNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + uploadTaskArray.size();
        
        List<TransNode> shootNodes = getShootNodesToRun(curRunningTotalNum);
        curRunningTotalNum = curRunningTotalNum + shootNodes.size();
        
        nodeList.addAll(downloadTaskArray);
        nodeList.addAll(uploadTaskArray);
        nodeList.addAll(shootNodes);
        
        return nodeList; 
    }


    @Override
    protected Map<String, TransNode> getCurIdList() {
        return idNodeMap;
    }
}
