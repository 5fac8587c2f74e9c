/*
 * Sends the album list's cover and photo queries and passes the raw network response to the
 * caller's Callback without parsing it. Cover loading is handed to AlbumCoverModel, while the
 * cloud photo request is built here.
 */
package com.chinamobile.mcloud.sdk.family.model;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoReq;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.util.Map;

import okhttp3.Callback;

public class SelectCurrentAlbumModel {


    /**
     * A new AlbumCoverModel is made per call, so nothing is kept between cover loads.
     */
    public void loadAlbumListViewHolderCover(String cloudID, String phoneNum, int startNumber, Callback callback) {
        AlbumCoverModel modle = new AlbumCoverModel();
        modle.queryContentInfo(cloudID, phoneNum, startNumber, callback);
    }

    public void queryCloudPhotoInfo( String cloudID, int pageNumber, Callback callback) {

        // An empty or null cloudID returns without a request and without calling callback, so a
        // caller waiting on callback gets no answer.
        if (TextUtils.isEmpty(cloudID)) {
            return;
        }

        int photoType = 99;

        CommonAccountInfo commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        QueryCloudPhotoReq req = new QueryCloudPhotoReq();
        req.commonAccountInfo = commonAccountInfo;
        req.cloudID = cloudID;
        // photoType is the one field this request sets beyond what
        // AlbumDetailModel.queryCloudPhoto sends.
        req.photoType = photoType;
        req.pageInfo = new PageInfo(99, pageNumber);

        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String json = JsonUtil.object2JsonString(req);
        Logger.d("TAG", "jonStr = " + json);
        CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.album.example/andAlbum/openApi/queryCloudPhoto", json, headers, callback);
    }

   public static int queryOrderBy(String nickName,String phoneTag, String nodeCount) {
        return 4;
    }


}
