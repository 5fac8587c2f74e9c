package com.chinamobile.mcloud.sdk.family.presenter;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.model.SelectCurrentAlbumModel;
import com.chinamobile.mcloud.sdk.family.view.ISelectAlbumView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Lists the albums to choose an upload's target album from, a page at a time. */
public class SelectCurrentAlbumPresenter {
    private final ISelectAlbumView view;
    private final SelectCurrentAlbumModel model = new SelectCurrentAlbumModel();

    public SelectCurrentAlbumPresenter(ISelectAlbumView view) {
        this.view = view;
    }

    public void queryCloudPhotoInfo(String cloudId, int pageIndex) {
        view.showLoading();
        model.queryCloudPhotoInfo(cloudId, pageIndex, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.hideLoading();
                view.onQueryCouldPhotoInfoFail("");
            }

            @Override
            public void onResponse(Call call, Response response) {
                QueryCloudPhotoRsp rsp = JsonUtil.parseObject(response, QueryCloudPhotoRsp.class);
                view.hideLoading();
                if (rsp != null && rsp.isSuccess()) {
                    view.onQueryCloudPhotoInfoSuccess(rsp);
                } else {
                    view.onQueryCouldPhotoInfoFail(rsp == null || rsp.result == null ? "" : rsp.result.resultDesc);
                }
            }
        });
    }
}
