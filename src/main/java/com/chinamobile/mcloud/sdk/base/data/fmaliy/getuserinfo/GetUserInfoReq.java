package com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo;

import java.util.List;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;

public class GetUserInfoReq {
    public String msisdn;
    public List<CommonAccountInfo> commonAccountInfoList;
}
