/*
 * Base for XML requests. After the parent's headers it adds the same gzip, authorization and event
 * headers as the JSON base, but declares a text/xml body.
 */
package com.huawei.mcs.cloud;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;

public abstract class XmlOperation extends McsRequest {

    public XmlOperation(Object owner, McsCallback callback) {
        super(owner, callback);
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
    protected void setRequestHead() throws McsException {
        super.setRequestHead();

        // Gzip is requested only when Mcs_GZip_Response is true. The setting must be present,
        // since unboxing null throws.
        boolean isGzip = (Boolean) McsConfig.getObject("Mcs_GZip_Response");
        if (isGzip) {
            mRequestHeadMap.put("Accept-Encoding", "gzip,deflate");
        }
        mRequestHeadMap.put("Authorization", McsConfig.getString("user_author_key"));
        if (eventID != null) {
            mRequestHeadMap.put("X-EventID", eventID); //事件ID
        }
        mRequestHeadMap.put("Content-Type", "text/xml; charset=UTF-8");
    }
}
