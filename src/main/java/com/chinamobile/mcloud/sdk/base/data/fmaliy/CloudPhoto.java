package com.chinamobile.mcloud.sdk.base.data.fmaliy;


public class CloudPhoto implements java.io.Serializable {
    public int hasLoadCover;
    public CommonAccountInfo commonAccountInfo;
    public String cloudID;
    public boolean selected;
    public int contentNum;
    public String lastUpdateTime;
    public String thirdURL;
    public String secondURL;
    public String firstURL;
    public String photoName;
    public String photoID;
    public String getLastUpdateTime() { return lastUpdateTime; }
    public String getPhotoID() { return photoID; }
    public String getPhotoName() { return photoName; }
    public String getFirstURL() { return firstURL; }
    public String getSecondURL() { return secondURL; }
    public String getThirdURL() { return thirdURL; }
    public int getContentNum() { return contentNum; }
    public void setFirstURL(String firstURL) { this.firstURL = firstURL; }
    public void setSecondURL(String secondURL) { this.secondURL = secondURL; }
    public void setThirdURL(String thirdURL) { this.thirdURL = thirdURL; }
    public void setContentNum(int contentNum) { this.contentNum = contentNum; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getCloudID() { return cloudID; }
    public void setCommonAccountInfo(CommonAccountInfo commonAccountInfo) { this.commonAccountInfo = commonAccountInfo; }
    public void setCloudID(String cloudID) { this.cloudID = cloudID; }
    public void setPhotoID(String photoID) { this.photoID = photoID; }
    public void setPhotoName(String photoName) { this.photoName = photoName; }
    public CommonAccountInfo getCommonAccountInfo() { return commonAccountInfo; }
    public void setHasLoadCover(int hasLoadCover) { this.hasLoadCover = hasLoadCover; }
    public boolean isSelected() { return selected; }
    public int getHasLoadCover() { return hasLoadCover; }
}
