package com.chinamobile.mcloud.sdk.family.model;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoReq;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import okhttp3.Callback;

/** Fetches an album's cover: its first three contents in the album's sort order, and its count. */
public class AlbumCoverModel {

    public void queryContentInfo(String cloudID, String photoID, int sortType, Callback callback) {
        QueryContentInfoReq req = new QueryContentInfoReq();
        req.setCommonAccountInfo(FamilyCommonUtil.getCommonAccountInfo());
        req.setMSISDN(req.commonAccountInfo.account);
        req.setCatalogID(photoID);
        req.setIsSumnum(1);
        req.setSortDirection(1);
        req.setContentSortType(sortType);
        req.setStartNumber(1);
        req.setEndNumber(3);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentInfo",
                JsonUtil.object2JsonString(req), FamilyCommonUtil.getPostHeaders(), callback);
    }
}
