package com.chinamobile.mcloud.sdk.main.adapter;

import java.util.List;
import com.chinamobile.mcloud.sdk.main.data.FamilyNewsBean;

public class MainFamilyNewsFragmentAdapter {
    public List<FamilyNewsBean> data;
    public void setData(List<FamilyNewsBean> data) { this.data = data; }
}
