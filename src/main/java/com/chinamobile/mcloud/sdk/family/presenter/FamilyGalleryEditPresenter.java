package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.BaseRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IFamilyGalleryEditView;

import java.util.HashMap;
import java.util.Map;

/** Renames or deletes a family album. */
public class FamilyGalleryEditPresenter {
    private final Context context;
    private final IFamilyGalleryEditView view;

    public FamilyGalleryEditPresenter(Context context, IFamilyGalleryEditView view) {
        this.context = context;
        this.view = view;
    }

    private Map<String, Object> album(String cloudId, String photoId) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        req.put("cloudID", cloudId);
        req.put("photoID", photoId);
        return req;
    }

    public void deleteCloudPhoto(String cloudId, String photoId) {
        view.showLoading("");
        FamilyCommonUtil.post("deleteCloudPhoto", album(cloudId, photoId), BaseRsp.class, rsp -> {
            view.hideLoading();
            if (rsp == null) {
                view.showNetError();
            } else if (rsp.isSuccess()) {
                view.deleteCloudPhotoSuccess();
            } else {
                view.deleteCloudPhotoFailed();
            }
        });
    }

    public void modifyCloudPhoto(String cloudId, String photoId, String photoName) {
        Map<String, Object> req = album(cloudId, photoId);
        req.put("photoName", photoName);
        view.showLoading("");
        FamilyCommonUtil.post("modifyCloudPhoto", req, BaseRsp.class, rsp -> {
            view.hideLoading();
            if (rsp == null) {
                view.showNetError();
            } else if (rsp.isSuccess()) {
                view.modifyCloudPhotoSuccess();
            } else {
                view.modifyCloudPhotoFailed(rsp.result == null ? "" : rsp.result.resultCode);
            }
        });
    }
}
