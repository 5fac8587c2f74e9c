/*
 * Sends family album requests through CloudSdkBaseNetWork: batched photo deletion, paged content
 * listing and a cloud photo query. Deletion splits the content IDs with FileBatchOperation and
 * sends one request per batch. Each next batch starts only after the previous one returns result
 * code "0", and only the last batch's raw response reaches the caller's callback. loadContentInfo
 * parses its own response, fills in creation time and phone tag on each item, stores the reported
 * node count for getNodeCount and reports through NetCallBack. Every request carries the common
 * account info and POST headers from FamilyCommonUtil.
 */
package com.chinamobile.mcloud.sdk.family.model;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.util.FileBatchOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class AlbumDetailModel {

    /**
     * Set by loadContentInfo only on a successful response that has a disk result; stays 0 until
     * then.
     */
    private int nodeCount = 0;
    private static final String TAG = "AlbumDetailPresenter";


    /**
     * Pipe-separated image and video extensions, some listed in both cases, sent as contentSuffix
     * by loadContentInfo.
     */
    private static final String FILTER_SUFFIX = "bmp|ilbm|png|gif|jpeg|jpg|mng|ppm" +
            "|AVI|MPEG|MPG|DAT|DIVX|XVID|RM|RMVB|MOV|QT|ASF|WMV|nAVI|vob|3gp|mp4|flv|AVS|MKV|ogm|ts|tp|nsv|swf"+
            "|heic|HEIC|heif|HEIF";


    /**
     * isLast is read after getNext and decides whether this request reports straight to callback.
     * When op.hasNext() is false nothing is sent and callback is never called.
     */
    private void deletePhoto2(FileBatchOperation op, String cloudID, String albumID, Callback callback) {
        if (op.hasNext()) {
            FileBatchOperation.OperateFile operateFile = op.getNext();
            boolean isLast = op.isLast();

            doDeletePhoto(op, cloudID,albumID,
                    Arrays.asList(operateFile.getContentIds()), callback, isLast);

        }
    }

    private List<String> getContentIDs( List<ContentInfo> contentInfoList) {
        List<String> contentIDList = new ArrayList<>();
        for(ContentInfo contentInfo: contentInfoList) {
            contentIDList.add(contentInfo.getContentID());
        }
        return contentIDList;
    }

    /**
     * Passes an empty first array and the content IDs as the second array of FileBatchOperation.
     * All batches share the caller's callback, which fires at most once: on the first failure, or
     * with the last batch's response.
     */
    public void deletePhoto(String cloudID, String albumID, List<String> contentIDList, Callback callback) {
        deletePhoto2(new FileBatchOperation(new String[0], contentIDList.toArray(new String[0])), cloudID,albumID, callback);

    }

    /**
     * Builds one DeleteContentsReq whose path is FAMILY_ALBUM_PATH followed by albumID, e.g. album
     * "a1" gives FAMILY_ALBUM_PATH + "a1".
     */
    public void doDeletePhoto(FileBatchOperation op, String cloudID, String albumID, List<String> contentIDList, Callback callback, boolean isLast) {

        DeleteContentsReq req = new DeleteContentsReq();
        req.commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        req.catalogType = 1;

        req.cloudID = cloudID;
        req.cloudType = 1;
        req.contentIDList = contentIDList;
        req.path = CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + albumID;

        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String json = JsonUtil.object2JsonString(req);
        Logger.d(TAG, "DeleteContentsReq = " + json);

        // The last batch reports straight to the caller; earlier batches chain to the next one on success
        if (isLast) {
            // On the last batch the caller receives the raw Response and must parse the deletion
            // result itself.
            CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.album.example/andAlbum/openApi/deleteContents", json, headers, callback);
        } else {
            CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.album.example/andAlbum/openApi/deleteContents", json, headers, new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // A transport failure on an earlier batch ends the chain, so later batches are
                    // not sent; with a null callback it ends silently.
                    if (null != callback)
                        callback.onFailure(call, e);
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // The body of an intermediate batch is consumed here, so only the last batch's
                    // body ever reaches the caller.
                    String jsonStr = response.body().string();
                    Logger.d("TAG", "QueryCloudPhotoRsp = " + jsonStr);
                    DeleteContentsRsp queryCloudPhotoData = JsonUtil.parseJsonObject(jsonStr, DeleteContentsRsp.class);

                    if (queryCloudPhotoData != null && queryCloudPhotoData.result != null) {
                        String rs = queryCloudPhotoData.result.resultCode;
                        // Only result code "0" moves on; with batches A, B and C, a failure on B
                        // means C is never sent.
                        if ("0".equals(rs)) {
                            deletePhoto2(op, cloudID,albumID, callback);
                        } else {
                            // Calling this callback's own onFailure hands the caller a null
                            // exception, so the caller's onFailure must accept a null IOException
                            // for a rejected or unparseable response.
                            onFailure(call,null);
                        }
                    } else {
                        onFailure(call,null);
                    }
                }
            });

        }
    }


    /**
     * Result interface for loadContentInfo: onSuccess gets the item list, and onFailed gets the
     * server result code or an empty string when there is none.
     */
    public interface NetCallBack<T> {
        void onSuccess(T obj);

        void onFailed(String errorCode);
    }

    public int getNodeCount(){
        return nodeCount;
    }

    /**
     * Requests the items of catalogID from startNumber to endNumber with the given sort type and
     * FILTER_SUFFIX, then reports through one call of onSuccess or onFailed.
     */
    public void loadContentInfo(String catalogID, int startNumber, int endNumber,int sortType,  NetCallBack<Iterable<ContentInfo>> netCallBack) {

        QueryContentInfoReq req = new QueryContentInfoReq();
        req.setChannelList("");
        req.setCatalogID(catalogID);
        req.setIsSumnum(1);
        req.setSortDirection(1);
        req.setContentType(0);
        req.setContentSortType(sortType);
        req.setContentSuffix(FILTER_SUFFIX);
        req.setStartNumber(startNumber);
        req.setEndNumber(endNumber);
        CommonAccountInfo commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();

        req.setCommonAccountInfo(commonAccountInfo);
        // MSISDN is set only when account info is available; otherwise the request goes out
        // without it.
        if (null != commonAccountInfo) {
            req.setMSISDN(commonAccountInfo.account);
        }
        String url= "https://photo.album.example/andAlbum/openApi/queryContentInfo";
        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String json = JsonUtil.object2JsonString(req);
        Logger.d(TAG, "jonStr = " + json);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logger.d(TAG, "QueryContentInfoRsp = " + e.getMessage());
                // Transport errors report an empty error code, the same as an unparseable body.
                netCallBack.onFailed("");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String jsonStr = response.body().string();
                Logger.d(TAG, "QueryContentInfoRsp = " + jsonStr);
                QueryContentInfoRsp s = JsonUtil.parseJsonObject(jsonStr, QueryContentInfoRsp.class);
                // The phone number is read when the response arrives, so it reflects the account
                // at that moment.
                String phoneNum = CloudSdkAccountManager.getUserInfo().getAccount();
                if (s != null && s.result != null) {
                    String rs = s.result.getResultCode();
                    if ("0".equals(rs)) {
                        // A successful result with no disk result or no phone number still reports
                        // success with an empty list. In that case nodeCount and the stored sort
                        // type stay unchanged.
                        if (s.getGetDiskResult() != null
                                && !StringUtil.isEmpty(phoneNum)) {

                            List<ContentInfo> contentInfoList = s.getGetDiskResult().getContentList();
                            // Every item gets the same tag, the phone number followed by the
                            // catalog ID, e.g. "p" and "c1" give "pc1".
                            String phoneTag = phoneNum + catalogID;
                            AlbumDetailModel.this.nodeCount = s.getGetDiskResult().getNodeCount();
                            // The sort type is saved for this catalog only after a successful
                            // load, so a failed request keeps the previous one.
                            FamilyCommonUtil.setAlbumDetailSortType(catalogID, sortType);
                            for (ContentInfo contentInfo : contentInfoList) {
                                // Prefers the EXIF creation time and falls back to the update time
                                // when EXIF is absent or its createTime is empty.
                                contentInfo.setCreateTime(null != contentInfo.exif && !StringUtil.isEmpty(contentInfo.exif.createTime) ? contentInfo.exif.createTime : contentInfo.getUpdateTime());
                                contentInfo.setPhoneTag(phoneTag);
                            }
                            netCallBack.onSuccess(contentInfoList);
                        } else {
                            List<ContentInfo> noDatas = new ArrayList<>();
                            netCallBack.onSuccess(noDatas);
                        }

                    } else {
                        netCallBack.onFailed(rs);
                    }
                } else {
                    netCallBack.onFailed("");
                }
            }
        });
    }



    /**
     * Asks for a page of cloud photos with PageInfo(99, pageNumber) and leaves parsing to
     * callback. Unlike SelectCurrentAlbumModel.queryCloudPhotoInfo, it sets no photoType and sends
     * even an empty cloudID.
     */
    public void queryCloudPhoto(String cloudID, int pageNumber, Callback callback) {
    CommonAccountInfo commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
    QueryCloudPhotoReq req = new QueryCloudPhotoReq();
        req.commonAccountInfo = commonAccountInfo;
    req.cloudID = cloudID;
    req.pageInfo = new PageInfo(99, pageNumber);

    Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
    String json = JsonUtil.object2JsonString(req);
    Logger.d(TAG, "jonStr = " + json);
    CloudSdkBaseNetWork.getInstance().requestJson("", "https://photo.album.example/andAlbum/openApi/queryCloudPhoto", json, headers, callback);
}
}
