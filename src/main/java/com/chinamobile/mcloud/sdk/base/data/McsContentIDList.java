package com.chinamobile.mcloud.sdk.base.data;
import java.util.ArrayList;

import java.util.List;

public class McsContentIDList implements java.io.Serializable {
    public List<String> contentIDList;
    public int length;
}
