/*
 * Reply of the subtask detail query, filled by Gson; the annotations bind the JSON keys
 * qryCloudChangTaskDetail and result to these fields.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import com.google.gson.annotations.SerializedName;
import com.huawei.mcs.cloud.page.result.ResultInfo;

import java.io.Serializable;

public class QryCloudChangDetailTaskRsp implements Serializable {

    @SerializedName("qryCloudChangTaskDetail")
    public QryCloudChangTaskDetail qryCloudChangTaskDetail;
    @SerializedName("result")
    public ResultInfo result;


}
