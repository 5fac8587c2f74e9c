package com.chinamobile.mcloud.sdk.base.data.getoutLink;

import java.util.List;

public class GetOutLinkRsp {
    public GetOutLinkRes getOutLinkRes;
    public int resultCode;
    public static class GetOutLinkRes {
        public List<getOutLinkResOne> getOutLinkResSet;
    }
}
