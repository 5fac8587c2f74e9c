/*
 * Receives each request event with its invoker, the request, the event kind and optional batch
 * details.
 */
package com.huawei.mcs.base.request;

import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;

public interface McsCallback {

    int mcsCallback(Object object, McsRequest request, McsEvent event, BatchInfo batchInfo);

}
