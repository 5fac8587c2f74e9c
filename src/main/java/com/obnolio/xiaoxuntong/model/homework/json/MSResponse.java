/*
 * A generic response envelope: an error code and message, plus a typed payload read from "data".
 */
package com.obnolio.xiaoxuntong.model.homework.json;

import com.google.gson.annotations.SerializedName;

public class MSResponse<T> {

    public Integer errCode;
    public String errMsg;

    @SerializedName("data")
    public T responseData;
}
