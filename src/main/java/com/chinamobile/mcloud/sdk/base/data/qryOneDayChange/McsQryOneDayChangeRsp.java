package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;

public class McsQryOneDayChangeRsp implements java.io.Serializable {
    public McsQryOneDayChangeResObject qryResentChangeRspObject;
    public int resultCode;
}
