/*
 * Static entry points that hand back message operations of six classes. Four of them take an
 * object from the operation class's getInstance() and set it up with the new arguments, so whether
 * two calls share state depends on getInstance; createOperation and createFlaggedNodesOperation
 * build a fresh object on every call.
 */
package com.huawei.mcs.cloud.msg.factory;

import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.BackupMsgOperation;
import com.huawei.mcs.cloud.msg.operation.DeleteMsgOperation;
import com.huawei.mcs.cloud.msg.operation.ListMsgOperation;
import com.huawei.mcs.cloud.msg.operation.ListMsgSessionOperation;
import com.huawei.mcs.cloud.msg.operation.RestoreMsgOperation;
import com.huawei.mcs.cloud.msg.operation.SumMsgOperation;

/**
 * 消息类任务,工程创建类
 * 
 * 
 */
public class MsgOperationFactory
{
    
    /**
     * 通过该方法创建获取根目录下所有目录内容的Operation
     * 
     * @param invoker
     *            调用者,一般传this
     * @param startIndex
     *            起始下标(从0开始)
     * @param endIndex
     *            结束下标
     * @param callback
     *            回调监听
     * @return Operation
     */
    public static McsOperation createListOperation(Object invoker, int startIndex, int endIndex, MsgCallback callback)
    {
        // The object from getInstance is set up with this call's invoker, index range and callback
        // before being returned.
        ListMsgSessionOperation listMsgOperation = ListMsgSessionOperation.getInstance();
        
        listMsgOperation.initParams(invoker, startIndex, endIndex, callback);
        
        return listMsgOperation;
    }
    
    /**
     * 通过该方法创建获取指定目录下的目录内容的排序列表的Operation
     * 
     * @param invoker
     *            调用者,一般传this
     * @param startIndex
     *            起始下标(从0开始)
     * @param endIndex
     *            结束下标
     * @param order
     *            对结果进行排序的依据
     * @param contactKey
     *            父联系人标识
     * @param callback
     *            回调监听
     * @return Operation
     */
    public static McsOperation createSortedListOperation(Object invoker, int startIndex, int endIndex, MsgNode.Order order,
        String contactKey, MsgCallback callback)
    {
        
        // Same pattern as the session list, with the sort order and contactKey passed along too.
        ListMsgOperation listMsgOperation = ListMsgOperation.getInstance();
        
        listMsgOperation.initParams(invoker, startIndex, endIndex, order, contactKey, callback);
        
        return listMsgOperation;
        
    }
    
    /**
     * @param msgFlag
     *            短信类型,短信,彩信,群聊
     */
    public static McsOperation createOperation(Object invoker, MsgCallback msgcallback, int msgFlag)
    {
        // A new SumMsgOperation is made on every call, with msgFlag passed through unchecked.
        return new SumMsgOperation(invoker, msgcallback, msgFlag);
    }
    
    /**
     * 创建备份短信类
     */
    public static McsOperation createNodesOperation(Object invoker, MsgNode[] msgNodes, String[] deviceCacheID,
        MsgCallback callback)
    {
        // deviceCacheID is handed to initParams along with the nodes to back up.
        BackupMsgOperation msgOperation = BackupMsgOperation.getInstance();
        msgOperation.initParams(invoker, msgNodes, deviceCacheID, callback);
        return msgOperation;
    }
    
    /**
     * 删除短信
     */
    public static McsOperation createFlaggedNodesOperation(Object invoker, MsgNode[] msgNodes, String[] deviceIndexId,
        boolean isCloudDel, MsgCallback callback)
    {
        // isCloudDel goes straight to DeleteMsgOperation, which is built fresh on each call.
        return new DeleteMsgOperation(invoker, msgNodes, deviceIndexId, isCloudDel, callback);
    }
    
    /**
     * 服务器恢复短信数据
     */
    public static McsOperation createGroupNodesOperation(Object invoker, MsgNode[] msgNodes, String[] deviceIndexId,
        MsgCallback callback)
    {
        // Unlike the other getInstance methods, restore loads its arguments with init rather than
        // initParams.
        RestoreMsgOperation restoreMsgOperation = RestoreMsgOperation.getInstance();
        restoreMsgOperation.init(invoker, msgNodes, deviceIndexId, callback);
        return restoreMsgOperation;
    }
    
}
