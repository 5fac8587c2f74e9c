/*
 * Gson body for a paged query; isReturnTotal is sent as a string, not a boolean.
 */
package com.huawei.mcs.cloud.page;

import com.google.gson.annotations.SerializedName;

public class PageRequest {

    @SerializedName("pageNum")
    public int pageNum;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("isReturnTotal")
    public String isReturnTotal;
}
