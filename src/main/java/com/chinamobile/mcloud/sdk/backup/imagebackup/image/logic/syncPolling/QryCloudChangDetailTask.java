/*
 * Sends a detail query for one subtask of a cloud change task to the ISBO endpoint
 * "/openApi/qryCloudChangTaskDetail" and parses the JSON reply. The caller sets input before
 * sending. getRequestBody then packs input into the body, getRequestUrl appends the path to the
 * inherited URL prefix, and getHttpClient picks the HTTP or HTTPS client. onSuccess fills output
 * from the inherited mcsResponse.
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

public class QryCloudChangDetailTask extends IsboOperation {
    private static final String TAG = "QryCloudChangDetailTask";

    /**
     * Must be set before the task is sent, because getRequestBody calls pack on it with no null
     * check.
     */
    public QryCloudChangDetailTaskReq input;

    public QryCloudChangDetailTaskRsp output;

    public QryCloudChangDetailTask(Object tag, McsCallback callback) {
        super(tag, callback);
    }

    @Override
    protected HttpTaskClient getHttpClient() throws McsException {
        // The HTTPS client is used only when the config value exists and is true; the null check
        // keeps the cast from unboxing a missing value.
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
        return ISBORequestURLPrefix + "/openApi/qryCloudChangTaskDetail";
    }

    @Override
    protected int onSuccess() {
        try {
            GsonHelper gsonHelper = new GsonHelper();
            output = gsonHelper.fromJson(mcsResponse, QryCloudChangDetailTaskRsp.class);
            LogUtil2.info(TAG, "mcsResponse：" + mcsResponse);
            LogUtil2.info(TAG, "parse json output" + output);
        } catch (Exception e) {
            // A parse failure is recorded in result rather than thrown, and output keeps its
            // previous value.
            result.mcsError = McsError.IllegalOutputParam;
            result.mcsDesc = "parse json error";
            LogUtil2.error(TAG, "parse(), exception = " + e);
        }
        // Returns 0 whether or not parsing succeeded, so a failure shows only through
        // result.mcsError and mcsDesc.
        return 0;
    }

}
