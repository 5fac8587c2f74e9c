/*
 * Plain holder that pairs an object ID with the cloud file model describing that object.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;

/**
 * 分享获取的文件信息Model<br>
 * 除了文件的objId还有与文件的拓展属性<br>
 */
public class ShareFileInfo {

  private String objId;//对象Id

  /**
   * Extended attributes of the file; null until setFileInfo is called.
   */
  private CloudFileInfoModel fileInfo;

  public CloudFileInfoModel getFileInfo() {
    return fileInfo;
  }

  public String getObjId() {
    return objId;
  }

  public void setFileInfo(CloudFileInfoModel fileInfo) {
    this.fileInfo = fileInfo;
  }

  public void setObjId(String objId) {
    this.objId = objId;
  }
}
