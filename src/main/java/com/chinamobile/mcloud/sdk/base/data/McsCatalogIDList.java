package com.chinamobile.mcloud.sdk.base.data;
import java.util.ArrayList;

import java.util.List;

public class McsCatalogIDList implements java.io.Serializable {
    public List<String> catalogIDList;
    public int length;
}
