/*
 * Callback contract for transfers: one method takes a caller object, the operation, its event,
 * batch info and transfer nodes, and returns an int.
 */
package com.huawei.mcs.cloud.trans;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;

public interface TransCallback {
    int transCallback(Object obj, McsOperation mcsOperation, McsEvent mcsEvent, BatchInfo batchInfo, TransNode[] transNodeArr);
}
