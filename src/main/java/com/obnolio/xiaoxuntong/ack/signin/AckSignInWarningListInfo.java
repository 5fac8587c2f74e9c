/*
 * Gson model of a warning payload: the SMS text plus the user ids it lists, read as a List of
 * Long.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AckSignInWarningListInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("smscontent")
        public String smscontent;
        @SerializedName("smsuserids")
        public List<Long> smsuserids;
    }
}
