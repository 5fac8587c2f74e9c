/*
 * Gson model of a response's result code and description, both strings.
 */
package com.huawei.mcs.cloud.page.result;

import com.google.gson.annotations.SerializedName;

public class ResultInfo {
    @SerializedName("resultCode")
    public String resultCode;

    @SerializedName("resultDesc")
    public String resultDesc;
}
