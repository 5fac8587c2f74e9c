/*
 * Shows the selected photos or videos before upload and lets the user choose the target family
 * album. onCreate runs initIntent, initView, initTitleBar and initData in that order. The adapter
 * needs selectList and mimeType from the intent, and initData uses the views. initData picks the
 * album, draws its row and refreshes the row's covers from the server. The album row opens
 * SelectAlbumActivity, and its result replaces the album, stores it as the first album and redraws
 * the row. The upload button either returns the album ID to the caller or queues one family upload
 * per selected file, then posts EventBus notices and finishes.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentinfo.QueryContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.PictureFinishEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.UploadPhotoDescriptionAdapter;
import com.chinamobile.mcloud.sdk.family.bean.LocalMedia;
import com.chinamobile.mcloud.sdk.family.model.SelectCurrentAlbumModel;
import com.chinamobile.mcloud.sdk.family.presenter.UploadPhotoDescPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyUtil;
import com.chinamobile.mcloud.sdk.family.widget.GridSpacingItemDecoration;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.upload.family.bean.FaUploadBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 上传照片页面
 */
@Route(path = "/family/cloudSdk/UploadPhotoDescriptionActivity")
public class UploadPhotoDescriptionActivity extends FamilyBaseActivity {
    /**
     * Used only as the denominator of the counter text, which initData sets to "0/80".
     */
    private final int maxCount = 80;
    private EditText descriptionEt;
    private TextView counterTv, tipsTv;
    private TextView tvCount;
    private TextView tvName;
    private RecyclerView photoRlv;
    private UploadPhotoDescriptionAdapter adapter;
    private UploadPhotoDescPresenter mUploadPhotoDescPresenter;
    private List<LocalMedia> selectList;
    private View footer;
    private LinearLayout descriptionLl;
    /**
     * Request code for SelectAlbumActivity, and the only request code that onActivityResult
     * handles.
     */
    private static final int reqCode = 100;
    private boolean isFirstCreate;
    private boolean isFromPhotoIn = false;
    private CloudSdkTitleBar mTitleBar;
    private View uploadView;
    private ImageView img1, img2, img3;
    /**
     * The only code handleMessage handles. initSelectAlbumFromHome reaches resetAlbumListCover
     * through mHandler.post instead.
     */
    private static final int MSG_RESET_ALBUMLIST_COVER = 1;
    private LinearLayout mSelectAlbum;
    private ImageView mArrowRight;
    /**
     * Target album for the upload. It is set in initData from the stored first or current album,
     * and replaced by the picker result in onActivityResult.
     */
    private CloudPhoto cloudPhoto;
    /* 是否是彩云照片置入 */
    private boolean isFromMcloud;
    public static final String CLOUD_ALBUM_INFO = "cloud_album_info";

    private static final String IS_DELETE_FAMILY_CLOUD = "is_delete_family_cloud";

    private static final String TAG = "UploadPhotoDescriptionActivity";

    /**
     * -1 when the intent has no "mimeType" extra. The value 2 switches the title to the video text
     * and is also passed to FamilyUtil.obtainMultipleResult and the adapter.
     */
    private int mimeType;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESET_ALBUMLIST_COVER:
                QueryContentInfoRsp queryContentInfoRsp = (QueryContentInfoRsp) msg.obj;
                resetAlbumListCover(queryContentInfoRsp);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG,"requestCode:" + requestCode);
        // SelectAlbumActivity sets RESULT_OK only when the network is connected, so leaving it
        // while offline keeps the current album.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case reqCode:
                    /* 相册返回，重新设置相册信息 */
                    cloudPhoto = (CloudPhoto) data.getSerializableExtra(CLOUD_ALBUM_INFO);
                    if (cloudPhoto != null) {
                        Logger.i(TAG,"onActivityResult:cloudPhoto" + cloudPhoto.toString());
                    }
                    FamilyCommonUtil.setFirstCloudPhoto(cloudPhoto);
                    setSelectAlbumToUpload(cloudPhoto);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo_description);
        // initIntent must come first: initView builds the adapter from selectList and mimeType.
        initIntent();
        initView();
        initTitleBar();
        initData();
    }

    private void initIntent() {
        mimeType = getIntent().getIntExtra("mimeType", -1);
        isFromMcloud = getIntent().getBooleanExtra("is_from_mcloud", false);
        // Read from shared preferences, not the intent. When true, the album row is hidden and
        // initData prefers the current album.
        isFromPhotoIn = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
        initSelecteList(getIntent());
    }

    private void initTitleBar() {
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.getTvBack().setTextColor(ResourcesUtil.getColor(R.color.fa_blue_color));
        mTitleBar.setBackClickListener(view -> finish());
        mTitleBar.setTitle(getResources().getString(R.string.txt_family_description_photo));
        mTitleBar.setRightText(getResources().getString(R.string.upload_window_upload));
        mTitleBar.setRightTextClickListener(view -> {
            upload();
        });
        // 2 表示视频
        if (mimeType == 2) {
            mTitleBar.setTitle(getResources().getString(R.string.txt_family_description_video));
        }
    }


    private void upload() {
        // Repeated taps within DoubleClickUtil's interval are ignored, so the same files are not
        // queued twice.
        if (DoubleClickUtil.isFastClick()) {
            return;
        }
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            showToast("网络异常，请检查网络后重试");
            return;
        }
        if (isFromMcloud) {
            // For isFromMcloud nothing is queued here. The chosen album ID goes back to the caller
            // instead.
            contentReViewSuc();
        } else {
            List<FaUploadBean> selectMultis = new ArrayList<>();
            for (LocalMedia mediaFile : selectList) {
                // Skips the placeholder item that putAddition appends, so only real files are
                // uploaded.
                if (!mediaFile.isAddition()) {
                    FaUploadBean fileInfo = new FaUploadBean();
                    fileInfo.setFilePath(mediaFile.getPath());
                    // File time is the local file's last-modified time, and File.lastModified
                    // returns 0 if the path does not exist.
                    fileInfo.setFileTime(new File(mediaFile.getPath()).lastModified());
                    fileInfo.setCloudID(FamilyCommonUtil.getFamilyCloud().cloudID);
                    fileInfo.setContentType("1");
                    fileInfo.setCategoryId("UploadPhotoDescriptionActivity");
                    fileInfo.setCatalogType(1);
                    fileInfo.setPhotoId(cloudPhoto.getPhotoID());
                    // The catalog ID is the family album path prefix followed by the target
                    // album's photo ID.
                    fileInfo.setCatalogID(CloudSdkBaseUrlConfig.FAMILY_ALBUM_PATH + cloudPhoto.getPhotoID());
                    fileInfo.setTargetName(FamilyCommonUtil.getFamilyCloud().cloudNickName);
                    fileInfo.setCloudName(cloudPhoto.getPhotoName());
                    selectMultis.add(fileInfo);
                }
            }
            // After queuing, an ADD_UPLOAD_TASK update event is posted, and a PictureFinishEvent
            // is posted for the selection page, before this screen closes.
            UploadEvent.getInstance().startPictureFamilyUpload(selectMultis);
            /* 通知主页变更UI */
            UpdateNotifyEvent updateNotifyEvent = new UpdateNotifyEvent(0);
            updateNotifyEvent.eventTag = EventTag.ADD_UPLOAD_TASK;
            EventBus.getDefault().post(updateNotifyEvent);
            /* 结束选择页 */
            EventBus.getDefault().post(new PictureFinishEvent());
            showToast("已添加至上传列表");
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initSelecteList(Intent intent) {
        selectList = FamilyUtil.obtainMultipleResult(mimeType, intent);
    }

    private void initSelectAlbumFromHome() {
        setSelectAlbumToUpload(cloudPhoto);
        // The album at request time is remembered. A late response is applied only if cloudPhoto
        // still refers to that same object, so covers from an older album cannot overwrite the row
        // after the user picks another one.
        final CloudPhoto queriedAlbum = cloudPhoto;
        int sortType = FamilyCommonUtil.getAlbumDetailSortType(cloudPhoto.getPhotoID());
        new SelectCurrentAlbumModel().loadAlbumListViewHolderCover(FamilyCommonUtil.getFamilyCloud().cloudID,
                cloudPhoto.getPhotoID(), sortType, new okhttp3.Callback() {


                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {

                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // This runs on OkHttp's callback thread. Parsing happens here, and the
                        // view update is posted to mHandler.
                        String rspStr = response.body().string();
                        Logger.d("TAG", "QueryCloudPhotoRsp = " + rspStr);
                        QueryContentInfoRsp queryContentInfoRsp = JsonUtil.parseJsonObject(rspStr, QueryContentInfoRsp.class);
                        if (queryContentInfoRsp != null) {
                            mHandler.post(() -> {
                                if (queriedAlbum == cloudPhoto) {
                                    resetAlbumListCover(queryContentInfoRsp);
                                }
                            });
                        }
                    }
                });
    }

    private void initSelectAlbumsView() {
        mSelectAlbum = (LinearLayout) findViewById(R.id.ll_select_album);
        uploadView = findViewById(R.id.ly_upload_select_item);
        img1 = uploadView.findViewById(R.id.iv_item1);
        img2 = uploadView.findViewById(R.id.iv_item2);
        img3 = uploadView.findViewById(R.id.iv_item3);
        tvCount = uploadView.findViewById(R.id.tv_upload_select_count);
        tvName = uploadView.findViewById(R.id.tv_upload_select_name);
        mArrowRight = uploadView.findViewById(R.id.image_next);
        // The row is hidden when isFromPhotoIn is set, so the user cannot change the target album.
        mSelectAlbum.setVisibility(isFromPhotoIn ? View.GONE : View.VISIBLE);
        mSelectAlbum.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectAlbumActivity.class);
            // The current album is passed so the picker marks it, and it comes back as the result
            // if the user just leaves.
            intent.putExtra(CLOUD_ALBUM_INFO, cloudPhoto);
            startActivityForResult(intent, reqCode);
        });
    }


    private void initView() {
        mTitleBar = findViewById(R.id.top_title_bar);
        counterTv = findViewById(R.id.counter);
        tipsTv = findViewById(R.id.tv_tips);
        photoRlv = findViewById(R.id.rlv_photo);
        footer = findViewById(R.id.ll_foot);
        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new UploadPhotoDescriptionAdapter(this, selectList, new UploadPhotoDescriptionAdapter.OnItemClickListener() {
            @Override
            public void onPictureItemClick(int position, View v) {

            }

            @Override
            public void onAddClick() {
                // The add item's click closes this screen rather than opening a picker.
                finish();
            }
        }, mimeType);

        // Four-column grid with 1-unit spacing between cells; false leaves out the outer edge
        // spacing.
        photoRlv.addItemDecoration(new GridSpacingItemDecoration(4, 1, false));
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 4);
        photoRlv.setLayoutManager(linearLayoutManager);
        photoRlv.setAdapter(adapter);
    }

    /**
     * Appends a blank LocalMedia flagged as an addition to the given list, which is the same list
     * instance passed to the adapter. upload skips this item.
     */
    private List<LocalMedia> putAddition(List<LocalMedia> list) {
        LocalMedia addition = new LocalMedia();
        addition.setAddition(true);
        list.add(addition);
        return list;
    }

    private void initData() {
        mUploadPhotoDescPresenter = new UploadPhotoDescPresenter();
        cloudPhoto = FamilyCommonUtil.getFirstCloudPhoto();
        // The count is taken before putAddition runs. With 3 files selected the tip says 3, even
        // though the list later holds 4 items.
        String tips = String.format(getString(R.string.txt_family_upload_photo_tips), String.valueOf(selectList.size()));
        //默认置入到当前相册
        if (isFromPhotoIn) {
            // For isFromPhotoIn, the current album is used and the tip names it. If there is no
            // current album, it falls back to the stored first album without naming one.
            cloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
            if (cloudPhoto != null) {
                tips = String.format(getString(R.string.txt_family_upload_photo_tips_2),
                        String.valueOf(selectList.size()), cloudPhoto.getPhotoName());
            } else {
                cloudPhoto = FamilyCommonUtil.getFirstCloudPhoto();
            }
        }

        tipsTv.setText(tips);
        String curStr = String.valueOf(0).concat("/").concat(String.valueOf(maxCount));
        counterTv.setText(curStr);
        // This runs after the adapter was built, so the placeholder reaches the adapter through
        // the shared list, not through a new list.
        putAddition(selectList);
        footer.setVisibility(View.GONE);
        initSelectAlbumsView();
        initSelectAlbumFromHome();
    }

    /* 跳转到上传界面 */
    private void contentReViewSuc() {
        Intent intent = new Intent();
        // The album ID is returned under the "Photo_Id" extra together with RESULT_OK.
        intent.putExtra("Photo_Id", cloudPhoto.getPhotoID());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setSelectAlbumToUpload(CloudPhoto cloudPhoto) {
        if (cloudPhoto != null) {
            FamilyUtil.loadImage(this, R.mipmap.bg_album_small, R.mipmap.bg_album_small, cloudPhoto.getFirstURL(), img1);
            FamilyUtil.loadImage(this, R.mipmap.bg_album_small, R.mipmap.bg_album_small, cloudPhoto.getSecondURL(), img2);
            FamilyUtil.loadImage(this, R.mipmap.bg_album_small, R.mipmap.bg_album_small, cloudPhoto.getThirdURL(), img3);
            tvName.setText(cloudPhoto.getPhotoName());
            // The count is shown with a "张" suffix: 0 gives "0张" and 12 gives "12张".
            tvCount.setText(cloudPhoto.getContentNum() == 0 ? "0张" : cloudPhoto.getContentNum() + "张");
        }
    }

    private void resetAlbumListCover(QueryContentInfoRsp contentInfoRsp) {
        // Covers are applied only for result code "0" with a disk result present. Any other
        // response leaves the row unchanged.
        if (contentInfoRsp != null && contentInfoRsp.result != null && "0".equals(contentInfoRsp.result.getResultCode()) && contentInfoRsp.getGetDiskResult() != null) {
            List<ContentInfo> contentInfoList = contentInfoRsp.getGetDiskResult().getContentList();
            int count = contentInfoRsp.getGetDiskResult().getNodeCount();
            if (contentInfoList != null) {
                String firstCover = "";
                String secondCover = "";
                String thirdCover = "";
                // Takes the big thumbnails of the first three items at most. With 2 items the
                // third cover stays empty, and the count comes from nodeCount, not from the list
                // size.
                for (int i = 0; i < contentInfoList.size(); i++) {
                    if (i == 0) {
                        firstCover = contentInfoList.get(0).getBigthumbnailURL();
                    } else if (i == 1) {
                        secondCover = contentInfoList.get(1).getBigthumbnailURL();
                    } else if (i == 2) {
                        thirdCover = contentInfoList.get(2).getBigthumbnailURL();
                    }
                }
                // The album object is updated in place and then redrawn, so later reads of
                // cloudPhoto see the new covers and count.
                cloudPhoto.setFirstURL(firstCover);
                cloudPhoto.setSecondURL(secondCover);
                cloudPhoto.setThirdURL(thirdCover);
                cloudPhoto.setContentNum(count);
                setSelectAlbumToUpload(cloudPhoto);
            }
        }
    }
}
