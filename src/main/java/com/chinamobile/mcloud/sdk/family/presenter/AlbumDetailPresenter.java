package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.model.AlbumDetailModel;
import com.chinamobile.mcloud.sdk.family.view.IAlbumDetailView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An album's detail: its contents page by page, put into rows of four per day (newest first as
 * the server sorts them) and kept in AlbumDetailCache; the album itself among the family's albums;
 * deleting contents.
 */
public class AlbumDetailPresenter {
    private static final int ROW_SIZE = 4;
    private final Context context;
    private final IAlbumDetailView view;
    private final AlbumDetailModel model = new AlbumDetailModel();
    private final List<ContentInfo> loaded = new ArrayList<>();

    public AlbumDetailPresenter(Context context, IAlbumDetailView view) {
        this.context = context;
        this.view = view;
    }

    /** Contents startNumber to endNumber; page 1 starts the list again. */
    public void loadContentInfo(String photoId, int startNumber, int endNumber, int sortType, boolean isHasUploading) {
        view.showLoading("");
        model.loadContentInfo(photoId, startNumber, endNumber, sortType, new AlbumDetailModel.NetCallBack<Iterable<ContentInfo>>() {
            @Override
            public void onSuccess(Iterable<ContentInfo> contents) {
                List<ContentInfo> page = new ArrayList<>();
                for (ContentInfo info : contents) page.add(info);
                ArrayList<AlbumDetailItem> rows;
                synchronized (loaded) {
                    if (startNumber == 1) loaded.clear();
                    loaded.addAll(page);
                    rows = toRows(loaded);
                }
                AlbumDetailCache.getInstance().setAlbumDetailItemList(photoId, rows);
                view.hideLoading();
                view.onLoadAlbumSuccess(rows, model.getNodeCount(), page.size());
            }

            @Override
            public void onFailed(String errorCode) {
                view.hideLoading();
                view.loadFail(errorCode);
            }
        });
    }

    /** Rows of at most four contents of one day; the first row of a day carries the date. */
    static ArrayList<AlbumDetailItem> toRows(List<ContentInfo> contents) {
        ArrayList<AlbumDetailItem> rows = new ArrayList<>();
        AlbumDetailItem row = null;
        for (ContentInfo info : contents) {
            String date = groupDate(info.createTime);
            boolean newDay = row == null || !date.equals(row.groupDate);
            if (newDay || row.contents.size() == ROW_SIZE) {
                row = new AlbumDetailItem();
                row.groupDate = date;
                row.newGroupDate = newDay;
                rows.add(row);
            }
            row.contents.add(info);
            row.selectList.add(false);
            row.selectNo.add(0);
        }
        return rows;
    }

    /** "yyyyMMdd..." as the day's title, "yyyy年MM月dd日". */
    private static String groupDate(String time) {
        if (time == null || time.length() < 8) return "";
        return time.substring(0, 4) + "年" + time.substring(4, 6) + "月" + time.substring(6, 8) + "日";
    }

    public void queryCloudPhoto(String cloudId, int pageNum, boolean isHasUploading) {
        model.queryCloudPhoto(cloudId, pageNum, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.queryCloudPhotoFailed("");
            }

            @Override
            public void onResponse(Call call, Response response) {
                QueryCloudPhotoRsp rsp = JsonUtil.parseObject(response, QueryCloudPhotoRsp.class);
                if (rsp != null && rsp.isSuccess()) {
                    view.queryCloudPhotoSuccess(rsp);
                } else {
                    view.queryCloudPhotoFailed(rsp == null || rsp.result == null ? "" : rsp.result.resultCode);
                }
            }
        });
    }

    public void deleteContentInfo(String cloudId, String photoId, List<String> contentIds) {
        view.showLoading("");
        model.deletePhoto(cloudId, photoId, contentIds, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                view.hideLoading();
                view.deleteContentsFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                DeleteContentsRsp rsp = JsonUtil.parseObject(response, DeleteContentsRsp.class);
                view.hideLoading();
                if (rsp != null && rsp.isSuccess()) {
                    view.deleteContentsSuccess();
                } else {
                    view.deleteContentsFailed();
                }
            }
        });
    }
}
