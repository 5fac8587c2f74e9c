/*
 * Gson model holding one long read from the JSON key "effective_duration".
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AckCameraPlayTime implements Serializable{

    @SerializedName("effective_duration")
    public long effective_duration;


}
