/*
 * Callback that receives an operation's outcome together with its event, batch info and resulting
 * file nodes.
 */
package com.huawei.mcs.cloud.file;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.file.node.FileNode;

public interface FileResultListener {

    /**
     * 结果回调
     */
    int onResult(Object owner, McsOperation ope, McsEvent event, BatchInfo batch, FileNode[] nodes);
}
