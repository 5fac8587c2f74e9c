package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.community.manager.CloudSdkFamilyManager;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontents.CopyContentsRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAddToOtherAlbumView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Copies an album's contents to an album of any of the user's family clouds. */
public class AddToOtherAlbumPresenter {
    private final Context context;
    private final IAddToOtherAlbumView view;

    public AddToOtherAlbumPresenter(Context context, IAddToOtherAlbumView view) {
        this.context = context;
        this.view = view;
    }

    public void queryFamilyCloud(PageInfo pageInfo) {
        view.showLoading("");
        CloudSdkFamilyManager.getInstance().getFamilyList(null, pageInfo, new CloudSdkFamilyManager.FamilyListCallback() {
            @Override
            public void onSuccess(QueryFamilyCloudRsp rsp) {
                view.hideLoading();
                view.queryFamilyCloudSuccess(rsp);
            }

            @Override
            public void onFailed() {
                view.hideLoading();
                view.queryFamilyCloudFail("");
            }
        });
    }

    /** The albums of the family cloud in row position. */
    public void queryCloudPhoto(String cloudId, int position) {
        QueryCloudPhotoReq req = new QueryCloudPhotoReq();
        req.commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        req.cloudID = cloudId;
        req.pageInfo = new PageInfo(99, 1);
        FamilyCommonUtil.post("queryCloudPhoto", req, QueryCloudPhotoRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) {
                view.queryCloudPhotoSuccess(rsp, position);
            } else {
                view.queryCloudPhotoFail(position, rsp == null || rsp.result == null ? "" : rsp.result.resultCode);
            }
        });
    }

    public void copyContents(String sourceCloudId, String sourcePath, String destCloudId, String destPath, List<String> contentIds) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        req.put("sourceCloudID", sourceCloudId);
        req.put("sourcePath", sourcePath);
        req.put("destCloudID", destCloudId);
        req.put("destPath", destPath);
        req.put("contentIDList", contentIds);
        view.showLoading("");
        FamilyCommonUtil.post("copyContents", req, CopyContentsRsp.class, rsp -> {
            view.hideLoading();
            if (rsp != null && rsp.isSuccess()) {
                view.copyContentsSuccess(rsp);
            } else {
                view.copyContentsFail(rsp == null || rsp.result == null ? "" : rsp.result.resultCode);
            }
        });
    }
}
