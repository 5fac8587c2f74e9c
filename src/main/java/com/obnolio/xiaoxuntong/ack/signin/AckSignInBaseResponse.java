/*
 * Base for sign-in responses, adding Gson-mapped error_code and error_msg fields on top of the
 * library's MSBaseResponse.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.google.gson.annotations.SerializedName;

public class AckSignInBaseResponse extends MSBaseResponse {
    @SerializedName("error_code")
    public int error_code;   //返回代码
    @SerializedName("error_msg")
    public String error_msg;    //返回代码描述
}
