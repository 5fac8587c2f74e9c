/*
 * Token reply extending MSBaseResponse. Gson reads an "id" and a "result" object. That object
 * nests a code, a message and a "data" object with the access token and its expiry time as a
 * string.
 */
package com.obnolio.xiaoxuntong.ack;

import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AckLeChengToken extends MSBaseResponse {
    @SerializedName("result")
    public LeChengTokenInfoParcel mLeChengTokenInfoParcel;

    public static class LeChengTokenInfoParcel {
        @SerializedName("data")
        public LeChengTokenInfo mLeChengTokenInfo;

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String msg;
    }

    @SerializedName("id")
    public int id;

    public static class LeChengTokenInfo implements Serializable {
        public String accessToken;
        public String expireTime;
    }
}
