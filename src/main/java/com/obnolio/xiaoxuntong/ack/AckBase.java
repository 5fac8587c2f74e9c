/*
 * Generic reply envelope that Gson fills from JSON: a status code, an error message and a payload
 * of type T.
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.annotations.SerializedName;

public class AckBase<T> {
    @SerializedName("errorMsg")
    public String errorMsg ;

    public T data;

    @SerializedName("status")
    public int status ;

}
