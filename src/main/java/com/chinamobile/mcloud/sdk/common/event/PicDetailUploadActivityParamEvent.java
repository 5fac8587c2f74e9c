package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;

import java.util.List;

/** Hands the picked pictures and the chosen folder to the picture preview screen. */
public class PicDetailUploadActivityParamEvent {
    public ChooseFilePathEvent chooseFilePathEvent;
    public int currentPosition;
    public int selectCount;
    public List<PictureInfoBean> pictureInfoBeanList;
    public UploadFileParam mUploadFileParam;
}
