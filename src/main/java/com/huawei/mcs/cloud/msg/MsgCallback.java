package com.huawei.mcs.cloud.msg;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;

/**
 * 消息类的回调, 主要用于返回消息节点数组
 * 
 * 
 */
public interface MsgCallback
{
    
    /**
     * 
     * @param caller
     *            调用者
     * @param operation
     *            操作类型
     * @param event
     *            成功或者失败,是否完成,返回失败原因
     * @param batchInfo
     *            关于显示的部分属性
     * @param msgNodes
     *            消息节点数组
     */
    public int msgCallback(Object caller, McsOperation operation, McsEvent event, BatchInfo batchInfo,
        MsgNode[] msgNodes);
    
}
