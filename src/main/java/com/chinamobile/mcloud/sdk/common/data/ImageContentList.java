package com.chinamobile.mcloud.sdk.common.data;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;

public class ImageContentList {
    public List<McsContentItem> imageList;
    public int selectedImageIndex;
}
