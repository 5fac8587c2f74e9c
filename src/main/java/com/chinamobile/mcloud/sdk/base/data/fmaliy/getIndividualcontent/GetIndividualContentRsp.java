package com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent;
import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;

public class GetIndividualContentRsp extends BaseRsp {
    public List<CloudContent> contentList;
}
