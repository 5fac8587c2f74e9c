package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumTabView;

import java.util.List;

/**
 * Lists a family cloud's albums a page (99) at a time. An empty first page is an empty family, an
 * empty later page the end of the list.
 */
public class AlbumTabPresenter {
    private final Context context;
    private final IAlbumTabView view;

    public AlbumTabPresenter(Context context, IAlbumTabView view) {
        this.context = context;
        this.view = view;
    }

    public void queryCloudPhoto(String cloudId, int pageIndex) {
        QueryCloudPhotoReq req = new QueryCloudPhotoReq();
        req.commonAccountInfo = FamilyCommonUtil.getCommonAccountInfo();
        req.cloudID = cloudId;
        req.pageInfo = new PageInfo(99, pageIndex);
        FamilyCommonUtil.post("queryCloudPhoto", req, QueryCloudPhotoRsp.class, rsp -> {
            if (rsp == null) { // the error view is changed by the fragment itself, where the other answers go through its handler
                new Handler(Looper.getMainLooper()).post(view::showNetErrorView);
            } else if (!rsp.isSuccess()) {
                view.getAlbumFailure(rsp.result == null ? "" : rsp.result.resultDesc);
            } else {
                List<CloudPhoto> list = rsp.getCloudPhotoList();
                if (list != null && !list.isEmpty()) {
                    view.hasAlbumsView(list);
                } else if (pageIndex == 1) {
                    view.familyEmptyView();
                } else {
                    view.noMoreAlbumList();
                }
            }
        });
    }
}
