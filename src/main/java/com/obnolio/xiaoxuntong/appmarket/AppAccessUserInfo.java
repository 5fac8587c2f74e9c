/*
 * Holds one user entry (id, name, class name, role and an access token) that Gson fills from the
 * JSON keys given in each @SerializedName.
 */
package com.obnolio.xiaoxuntong.appmarket;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppAccessUserInfo implements Serializable {

    /**
     * 用户id
     */
    @SerializedName("user_id")
    public String user_id;
    /**
     * 用户姓名
     */
    @SerializedName("user_name")
    public String user_name;

    /**
     * 班级名称
     */
    @SerializedName("class_name")
    public String class_name;

    /**
     * 用户角色类型
     */
    @SerializedName("user_role")
    public String user_role;

    /**
     * The JSON key accesstoken lands in childAccessToken, so the Java name and the key differ.
     */
    @SerializedName("accesstoken")
    public String childAccessToken;

}
