/*
 * Base for XML file requests; it changes only which HTTP client is used.
 */
package com.huawei.mcs.cloud.file;

import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.cloud.XmlOperation;

public abstract class FileOperation extends XmlOperation {

    public FileOperation(Object owner, McsCallback callback) {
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
    protected HttpTaskClient getHttpClient() {
        // The HTTPS client is chosen only when use_https_hicloud_file is set and true. An absent
        // or false setting keeps the plain client.
        if (McsConfig.getObject("use_https_hicloud_file") != null && (boolean) McsConfig.getObject("use_https_hicloud_file")) {
            return McsClientHolder.getHttpsClient();
        } else {
            return McsClientHolder.getClient();
        }
    }
}
