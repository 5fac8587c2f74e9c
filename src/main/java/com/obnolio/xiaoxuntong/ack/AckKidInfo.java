/*
 * Child record whose toString returns the object serialized as JSON by a new Gson instance on
 * every call.
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.Gson;

import java.io.Serializable;

public class AckKidInfo implements Serializable {
    public long classId;
    public String kidName;
    public long kidId;
    public String parentId;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
