package com.chinamobile.mcloud.sdk.trans.bean;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;

public class ChooseAlbum implements java.io.Serializable {
    public List<PictureFolderBean> folderBeanList;
    public List<PictureFolderBean> getFolderBeanList() { return folderBeanList; }
    public void setFolderBeanList(List<PictureFolderBean> folderBeanList) { this.folderBeanList = folderBeanList; }
}
