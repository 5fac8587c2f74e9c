/*
 * Keeps three lazily built, process-wide HTTP task clients: one for the configured addr_rif
 * address, one for addr_rif_https, and one with an empty base URL. Every getter is static
 * synchronized on the class, so creating and replacing a client never race. A held client whose
 * base URL reads as empty is cancelled and rebuilt from the current configuration.
 */
package com.huawei.mcs.base;

import com.huawei.mcs.api.client.ClientConfig;
import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

public class McsClientHolder {

    private static HttpTaskClient client = null;
    private static HttpTaskClient httpsClient = null;
    private static HttpTaskClient defaultClient = null;

    public synchronized static HttpTaskClient getClient() {
        if (client == null) {
            client = new HttpTaskClient(McsConfig.getString("addr_rif"));
        } else if (StringUtils.isEmpty(client.getBaseUrl())) {
            client.cancelAll();
            client = new HttpTaskClient(McsConfig.getString("addr_rif"));
        }
        return client;
    }

    public synchronized static HttpTaskClient getHttpsClient() {
        LogUtil2.debug("McsClient", "ADDR_RIF_HTTPS--->" + McsConfig.getString("addr_rif_https"));
        if (httpsClient == null) {
            httpsClient = new HttpTaskClient(McsConfig.getString("addr_rif_https"));
        } else if (StringUtils.isEmpty(httpsClient.getBaseUrl())) {
            httpsClient.cancelAll();
            httpsClient = new HttpTaskClient(McsConfig.getString("addr_rif_https"));
        }
        return httpsClient;
    }

    public synchronized static HttpTaskClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new HttpTaskClient("");
            // The shared progress interval is applied only when the default client is first built,
            // so later changes to Mcs_ProgressInterval are not picked up. A non-Integer stored
            // value throws ClassCastException.
            ClientConfig.setSharedValue((Integer) McsConfig.getObject("Mcs_ProgressInterval"));
        }
        return defaultClient;
    }

}
