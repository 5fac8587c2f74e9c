package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.createcloudphoto.CreateCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumCreateView;

import java.util.HashMap;
import java.util.Map;

/** Creates an album in a family cloud; the reply reaches the view on a worker thread. */
public class AlbumCreatePresenter {
    protected final Context context;
    private final IAlbumCreateView view;

    public AlbumCreatePresenter(Context context, IAlbumCreateView view) {
        this.context = context;
        this.view = view;
    }

    public void createFamilyAlbum(String cloudId, String photoName) {
        Map<String, Object> req = new HashMap<>();
        req.put("commonAccountInfo", FamilyCommonUtil.getCommonAccountInfo());
        req.put("cloudID", cloudId);
        req.put("photoName", photoName);
        FamilyCommonUtil.post("createCloudPhoto", req, CreateCloudPhotoRsp.class, rsp -> {
            if (rsp != null && rsp.isSuccess()) {
                view.createFamilyAlbumSuccess(rsp);
            } else {
                view.createFamilyAlbumFailed(rsp == null ? new CreateCloudPhotoRsp() : rsp);
            }
        });
    }
}
