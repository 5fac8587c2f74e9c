/*
 * Abstract base for transfer requests built on the XML operation flow. It picks the HTTPS or plain
 * client from a config flag, adds the current network type after the inherited request headers,
 * and answers both the success and error hooks with 0.
 */
package com.huawei.mcs.cloud.trans;

import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.XmlOperation;
import com.huawei.mcs.cloud.trans.util.NetworkUtil2;
import com.huawei.tep.utils.LogUtil2;

public abstract class TransRequest extends XmlOperation {
    public TransRequest(Object param, McsCallback callback) {
        super(param, callback);
    }

    @Override
    protected int onSuccess() {
        return 0;
    }

    @Override
    protected int onError() {
        return 0;
    }

    @Override
    protected HttpTaskClient getHttpClient() {
        // The null check must come first, because casting a null Object to boolean would throw on
        // unboxing; a missing flag selects the plain client.
        if (null != McsConfig.getObject("use_https_hicloud_trans")
                && (boolean) McsConfig.getObject("use_https_hicloud_trans")) {
            return McsClientHolder.getHttpsClient();
        }
        return McsClientHolder.getClient();
    }

    @Override
    protected void setRequestHead() throws McsException {
        super.setRequestHead();
        int netType = NetworkUtil2.checkNetStatus(McsContextHolder.getContext());

        LogUtil2.info("TransRequest", "transfer NetworkUtil netType:" + netType);
        // A status of 0 sends no x-NetType header; any other value, e.g. 2, is sent as the string
        // "2".
        if (0 != netType) {
            mRequestHeadMap.put("x-NetType", String.valueOf(netType));
        }
    }

}
