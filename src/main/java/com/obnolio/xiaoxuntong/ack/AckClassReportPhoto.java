/*
 * Photo record that converts to and from org.json objects. The JSONObject constructor reads each
 * known key only when present. toJSONObject writes back only the fields that are set, so in a
 * round trip absent keys stay absent, except createTime.
 */
package com.obnolio.xiaoxuntong.ack;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AckClassReportPhoto implements Serializable {
    public AckClassReportPhoto() {

    }

    public AckClassReportPhoto(JSONObject jsonObject) {
        // A null object leaves every field at its default: 0, null or false.
        if (jsonObject == null) {
            return;
        }
        // Each key is read only when has() reports it, so missing keys keep the field defaults.
        if (jsonObject.has("detailId")) {
            detailId = jsonObject.optInt("detailId");
        }
        if (jsonObject.has("thumbUrl")) {
            thumbUrl = jsonObject.optString("thumbUrl");
        }
        if (jsonObject.has("url")) {
            url = jsonObject.optString("url");
        }
        if (jsonObject.has("originalUrl")) {
            originalUrl = jsonObject.optString("originalUrl");
        }
        if (jsonObject.has("createTime")) {
            createTime = jsonObject.optLong("createTime");
        }
    }

    public int detailId;
    public String thumbUrl;
    public String url;
    public String originalUrl;

    public long createTime;

    /**
     * isChecked is neither read nor written by the JSON methods, so it stays local to this object.
     */
    public boolean isChecked;

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A detailId of 0 or below counts as unset and is left out. For example, a photo built
            // from an object without "detailId" writes no such key back.
            if (detailId > 0) {
                jsonObject.put("detailId", detailId);
            }
            if (thumbUrl != null) {
                jsonObject.put("thumbUrl", thumbUrl);
            }
            if (url != null) {
                jsonObject.put("url", url);
            }
            if (originalUrl != null) {
                jsonObject.put("originalUrl", originalUrl);
            }
            // createTime is always written, even when it is 0.
            jsonObject.put("createTime", createTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
