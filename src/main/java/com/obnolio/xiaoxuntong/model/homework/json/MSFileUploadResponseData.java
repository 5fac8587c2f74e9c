/*
 * Holds an upload response whose "url" field carries a JSON string, and parses that string into an
 * MSFilesBean with the custom adapter the first time it is asked for, then caches the result.
 */
package com.obnolio.xiaoxuntong.model.homework.json;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MSFileUploadResponseData {
    @Expose
    private MSFilesBean filesBean;

    @SerializedName("url")
    public String filesBeanString;

    public MSFilesBean getFilesBean() {
        if (filesBean == null) {
            filesBean = new GsonBuilder().registerTypeAdapter(MSFilesBean.class, new MSFilesBean.MSFilesBeanAdapter()).create().fromJson(filesBeanString, MSFilesBean.class);
        }
        return filesBean;
    }
}
