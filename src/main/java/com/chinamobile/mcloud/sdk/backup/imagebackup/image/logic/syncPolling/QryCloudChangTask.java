/*
 * Sends a query for a top-level cloud change task to the ISBO endpoint
 * "/openApi/qryCloudChangTask" and parses the JSON reply into output. The caller sets input, whose
 * pack validates the task ID and account before the body is built. The rest follows the same order
 * as the detail task: choose client, build body and URL, then parse in onSuccess.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.huawei.mcs.api.patch.HttpTaskClient;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.McsClientHolder;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.common.GsonHelper;
import com.huawei.mcs.cloud.IsboOperation;
import com.huawei.tep.utils.LogUtil2;

public class QryCloudChangTask extends IsboOperation {
    private static final String TAG = "QryCloudChangTask";

    /**
     * Must be set before sending; a validation failure in its pack propagates out of
     * getRequestBody as McsException.
     */
    public QryCloudChangTaskReq input;

    public QryCloudChangTaskRsp output;

    public QryCloudChangTask(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected HttpTaskClient getHttpClient() throws McsException {
        // The HTTPS client is chosen only for a present, true config value; a missing value
        // selects the plain client.
        if(McsConfig.getObject("use_https_hicloud_file")!=null && (boolean)McsConfig.getObject("use_https_hicloud_file")){
            return McsClientHolder.getHttpsClient();
        }else{
            return McsClientHolder.getClient();
        }
    }

    @Override
    protected String getRequestBody() throws McsException {
        String packedData = input.pack();
        LogUtil2.info(TAG, "input.pack, packedData = " + packedData);
        return packedData;
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/qryCloudChangTask";
    }

    @Override
    protected int onSuccess() {
        try {
            GsonHelper gsonHelper = new GsonHelper();
            output = gsonHelper.fromJson(mcsResponse, QryCloudChangTaskRsp.class);
            LogUtil2.info(TAG, "mcsResponse：" + mcsResponse);
            LogUtil2.info(TAG, "parse json output" + output);
        } catch (Exception e) {
            // Parse errors are stored in result instead of being thrown, leaving output unchanged.
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse json error";
            LogUtil2.error(TAG, "parse(), exception = " + e);
        }
        // Returns 0 even after a parse error; callers must read result.mcsError to tell the cases
        // apart.
        return 0;
    }

}
