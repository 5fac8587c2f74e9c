package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;

import java.util.ArrayList;

/** The cloud folder chosen in a folder picker. */
public class ChooseFilePathEvent {
    public String catalogName;
    public String categoryId;
    public ArrayList<McsCatalogInfo> catalogPathList;
    public String catalogPathIdParam;
}
