/*
 * Plain bean for one search: the keywords, a list of matching cloud files, a total count and the
 * isfresh flag. Its fields start at null, 0 and false.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import java.util.List;

public class FilesSearch {
    private String keyWords;
    private int totalNum;
    private boolean isfresh;
    private List<CloudFileInfoModel> cloudFiles;

    public List<CloudFileInfoModel> getCloudFiles() {
        return cloudFiles;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public boolean isIsfresh() {
        return isfresh;
    }

    /**
     * The caller's list is stored by reference, without a copy.
     */
    public void setCloudFiles(List<CloudFileInfoModel> cloudFiles) {
        this.cloudFiles = cloudFiles;
    }

    public void setIsfresh(boolean isfresh) {
        this.isfresh = isfresh;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
