/*
 * Lets the user pick local videos and queue them for upload to a personal catalog, a share group
 * path, or a family album. On start-up a background FolderTask scans device videos into folders
 * and getVideos shows one folder. resetData flattens that folder into date header rows, each
 * followed by its video rows, and hands the list to VideoNewAdapter. Selection changes flow back
 * through setButtonState, which keeps the title bar and upload button in sync. The upload target
 * is first read from the launching intent in initParam and can later be replaced by a picker
 * result or a ChooseFilePathEvent. doUpload then sends only the selected videos down the branch
 * that matches mCloudType.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoTitleBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.MediaUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureFinishEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.VideoNewAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择本地视频
 *
 */
public class CloudSdkUploadLocVideoActivity extends CloudSdkBaseActivity {
    /**
     * Request code for the video folder chooser; its result carries a VideoFolderBean under
     * "key_intent".
     */
    private final int REQUEST_CODE = 0x01;
    /**
     * Request code for the personal and share-group catalog pickers; both reply with the same
     * RESULT_* extras.
     */
    private final int REQUEST_CHOOSE_PATH = 0x02;

    //标题栏右侧按钮文字
    private final String SELECT_ALL = "全选";
    private final String UN_SELECT_ALL = "全不选";

    private CloudSdkTitleBar mTitleBar;

    /**
     * Filled by FolderTask.onPostExecute; null or a single folder hides the title arrow and
     * disables the folder chooser.
     */
    private List<VideoFolderBean> mVideoFolderList;

    private TextView mTvTitle;

    //是否从相册详情进入
    private boolean mIsFromAlBumDetail;
    /** 上传 */
    private TextView mTvUpload;
    /** 上传至 */
    private TextView mTvDirPath;
    /** 标题下方箭头 */
    private Drawable mDrawable;

    private RecyclerView mRecyclerView;
    private VideoNewAdapter mNewAdapter;
    private View mBottomPathLayout;
    private View mBottomFamilyPathLayout;
    //目录id
    private String mCatalogId = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO;
    //群聊ID
    private String mGroupId = "";
    /**
     * Passed to the share-group path picker together with mGroupId.
     */
    private String mGroupName = "";
    //目录Id文件名字
    private String mCatalogName = "";
    /**
     * Read from the launching intent; also handed to the adapter before its data is set.
     */
    private UploadFileParam mUploadFileParam;
    private CloudSdkEmptyView mEmptyView;
    //云类型
    private int mCloudType = Constant.TYPE_CLOUD_PERSONAL;
    /**
     * Set in onCreate to the root label for the current cloud type.
     */
    String mRootCatalogName = null;

    /**
     * Passed to either path picker as its starting point and replaced by each picker result or
     * ChooseFilePathEvent.
     */
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * Full id path used as the upload target in share-group mode; picker results overwrite it
     * together with mFilePath.
     */
    private String mGroupPath = "";
    private String mFilePath = "";
    /**
     * Title text restored by setButtonState once the selection drops back to zero.
     */
    private String mCurrentTitle = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers leave the current state untouched.
        if (resultCode == RESULT_OK) {
            // Folder chooser result: switching folders rebuilds the grid and clears the selection
            // through resetData.
            if (requestCode == REQUEST_CODE) {
                if (data != null) {
                    Serializable serializable = data.getSerializableExtra("key_intent");
                    if (serializable instanceof VideoFolderBean) {
                        VideoFolderBean folderBean = (VideoFolderBean) serializable;
                        // 名称为空时只清空标题显示，保留当前标题
                        if (folderBean.name != null) {
                            mCurrentTitle = folderBean.name;
                        }
                        mTvTitle.setText(folderBean.name == null ? "" : folderBean.name);
                        resetData(folderBean.videoBeanList);
                    }
                }
            } else if (requestCode == REQUEST_CHOOSE_PATH) {
                if (data != null) {
                    // Path picker result: the catalog id, display name, path list and both path
                    // fields all change together, so a later upload uses the newly chosen
                    // location.
                    String categoryId = data.getStringExtra("RESULT_CATALOG_ID");
                    setCatalogId(categoryId);
                    mCatalogName = data.getStringExtra("RESULT_CATALOG_NAME");
                    String fullIdPath = data.getStringExtra("RESULT_FULL_ID_PATH");
                    mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
                    mFilePath = fullIdPath;
                    setGroupPath(fullIdPath);
                    mTvDirPath.setText(mCatalogName);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureFinishEvent(final PictureFinishEvent pictureFinishEvent){
        // Closes the upload window that is listening for this event, then closes this screen.
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        finish();
    }

    /**
     * Counts only video rows from the adapter's video total, never the date headers, so it can be
     * compared with the selected count.
     */
    private int getItemCount() {
        return mNewAdapter == null ? 0 : mNewAdapter.getVideoTotal();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void handleMessage(Message msg) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePersonalFilePathEvent(ChooseFilePathEvent event) {
        // Same update as the path-picker branch of onActivityResult, but delivered through
        // EventBus.
        mPathCatalogList = event.catalogPathList;
        mFilePath = event.catalogPathIdParam;
        mGroupPath = event.catalogPathIdParam;
        String categoryId = event.categoryId;
        setCatalogId(categoryId);
        mCatalogName = event.catalogName;
        mTvDirPath.setText(event.catalogName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_loc_video);
        // Paired with the unregister in onDestroy; the subscriber methods only receive events
        // between these two calls.
        EventBus.getDefault().register(this);
        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        SystemUtil.resizeTitleBar(mTitleBar);

        initDefaultProgress();
        // Must run before the views below are set up, because mCloudType decides which bottom bar
        // is shown and which upload button is used.
        initParam();
        mBottomPathLayout = findViewById(R.id.layout_bottom);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setType(801);
        mEmptyView.setEmptyText("暂无内容");
        mEmptyView.setEmptyImageResources(com.chinamobile.mcloud.sdk.common.R.mipmap.ic_img_family_nofile);
        mTvDirPath = findViewById(R.id.tv_dir_path);
        // Share group shows the passed catalog name, or the network-drive label when it is empty;
        // family swaps in its own bottom bar and sets no path label.
        if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
           mTvDirPath.setText(TextUtils.isEmpty(mCatalogName)?getString(R.string.my_network_drive):mCatalogName);
           mRootCatalogName = mCatalogName;
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            mBottomPathLayout.setVisibility(View.GONE);
            mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
        } else {
            // Example: the default video catalog id shows the mobile-video label; an id that does
            // not contain the root catalog id shows mCatalogName; any other id shows the
            // network-drive label.
            mTvDirPath.setText(mCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO) ? getString(R.string.main_text_mobile_video) : mCatalogId.indexOf(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT) == -1 ? mCatalogName : getString(R.string.my_network_drive));
            mRootCatalogName = getString(R.string.my_network_drive);
        }

        // With any selection the back button only clears it; it closes the screen only when
        // nothing is selected.
        mTitleBar.setBackClickListener(view -> {
            if (mNewAdapter != null && mNewAdapter.getSelectCount() > 0) {
                isSelectAll(false);
            } else {
                finish();
            }
        });


        mTitleBar.setRightTextClickListener(view -> {
            if (mNewAdapter == null || mNewAdapter.getItemCount() == 0) {
                return;
            }

            // Example: 5 of 5 selected means aLlSelected is true, so everything is deselected and
            // the button shows SELECT_ALL again.
            boolean aLlSelected = mNewAdapter.getSelectCount() == getItemCount();
            isSelectAll(!aLlSelected);
            mTitleBar.setRightText(aLlSelected ? SELECT_ALL : UN_SELECT_ALL);
        });

        mDrawable = ContextCompat.getDrawable(this, com.chinamobile.mcloud.sdk.common.R.mipmap.icon_arrow_down_gray);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        }
        mTvTitle = mTitleBar.getTvTitle();
        mTvTitle.setCompoundDrawablePadding(SystemUtil.dip2px(this, 3));
        mTvTitle.setCompoundDrawables(null, null, mDrawable, null);
        mTvTitle.setOnClickListener(view -> {
            // The chooser only opens when there is more than one folder to switch between.
            if (mVideoFolderList == null || mVideoFolderList.size() <= 1) {
                return;
            }
            CloudSdkChooseVideoAlbumActivity.start(this, mVideoFolderList, REQUEST_CODE);
        });

        // Family mode has its own bottom bar, so its upload button has a different view id.
        mTvUpload = findViewById(mCloudType == Constant.TYPE_CLOUD_FAMILY ? R.id.tv_family_upload : R.id.tv_upload);
        View imgPath = findViewById(R.id.layout_dir_path);
        imgPath.setOnClickListener(v -> {
            Toast.makeText(CloudSdkUploadLocVideoActivity.this, "选择要上传的网盘位置", Toast.LENGTH_SHORT).show();
            // Only personal and share-group modes open a picker; in any other mode the tap only
            // shows the toast.
            if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
                Intent intent = new Intent(CloudSdkUploadLocVideoActivity.this, CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_NAME", mCatalogName);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
                Intent intent = new Intent(CloudSdkUploadLocVideoActivity.this, CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            }


        });
        mRecyclerView = findViewById(R.id.recyclerView);
        // Four-column grid for video thumbnails.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Header rows (view type 1) span all 4 columns, so each date starts a new row; video rows
        // take one cell each. The lookup runs only at layout time, after mNewAdapter is set.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 日期标题占满一行
                return mNewAdapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });

        // Adds a 1dp gap on every side of each cell, converted from dp for the current screen
        // density.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int offset = SystemUtil.dip2px(CloudSdkUploadLocVideoActivity.this.getContext(), 1);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.left = offset;
                outRect.right = offset;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is created before the upload listener and FolderTask, both of which use it.
        mNewAdapter = new VideoNewAdapter();
        mNewAdapter.setUploadFileParam(mUploadFileParam);
        mTvUpload.setOnClickListener(view -> {
            // No network shows a toast. A mobile connection asks for confirmation first, and
            // doUpload runs only from the dialog's confirm button. Any other connection uploads at
            // once.
            if (!NetworkUtil.isActiveNetworkAvaliable(CloudSdkUploadLocVideoActivity.this.getContext())) {
                Toast.makeText(CloudSdkUploadLocVideoActivity.this.getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
            } else if (NetworkUtil.isMobileNetType(CloudSdkUploadLocVideoActivity.this.getContext())) {
                CloudSdkDialogUtil.createCustomDialog(CloudSdkUploadLocVideoActivity.this, ResourcesUtil.getString(R.string.txt_trans_dialog_title), ResourcesUtil.getString(R.string.txt_trans_dialog_upload_content), "取消", null, "确定", confirmView -> doUpload()).show();
            } else {
                doUpload();
            }

        });

        // Selection taps inside the adapter report the new count here, keeping the bar and buttons
        // current.
        mNewAdapter.setOnSelectCountChangeListener(CloudSdkUploadLocVideoActivity.this::setButtonState);
        mRecyclerView.setAdapter(mNewAdapter);
        // Started last, so the adapter and empty view already exist when onPostExecute calls
        // getVideos and resetData.
        new FolderTask(this).execute();
    }

    private void doUpload() {
        // Collects the selected videos in display order; header rows are skipped by the instanceof
        // check.
        List<Object> dataList = mNewAdapter.getData();
        List<VideoInfoBean> videoInfoBeans = new ArrayList<>();
        for (Object o : dataList) {
            if (o instanceof VideoInfoBean) {
                VideoInfoBean videoInfoBean = (VideoInfoBean) o;
                if (videoInfoBean.isSelected) {
                    videoInfoBeans.add(videoInfoBean);
                }
            }
        }

        // Personal upload goes to the current catalog id; the upload window is closed and this
        // screen finishes before the toast is shown.
        if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
            UploadEvent.getInstance().startVideoMcsUpload(videoInfoBeans, getCatalogId());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            // Share-group upload targets the group id plus the full id path held in mGroupPath.
            UploadEvent.getInstance().startVideoGroupUpload(videoInfoBeans, mGroupId, getGroupPath());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            // Family mode does not start the upload here. It stores the selected videos in
            // DataCacheCenter, saves the album-detail flag, and opens the description screen with
            // these parameters; this screen stays open.
            Map<String, Object> param = new HashMap<>();
            param.put("CLOUD_ID", mGroupId);
            param.put("PHOTO_ID", mCatalogId);
            param.put("mimeType", 2);
            DataCacheCenter.addUploadVideoToPhotoDesc(videoInfoBeans);
            SharePreferencesUtil.putBoolean("is_from_photo_in", mIsFromAlBumDetail);
            ActivityUtil.startActivity("/family/cloudSdk/UploadPhotoDescriptionActivity", param);
        }
    }

    private String getGroupPath() {
        return mGroupPath;
    }

    private void setGroupPath(String fullIdPath) {
        mGroupPath = fullIdPath;
    }

    public String getCatalogId() {
        return mCatalogId;
    }

    public void setCatalogId(String catalogId) {
        mCatalogId = catalogId;
    }

    /**
     * Reads the upload target from the launching intent; without an UploadFileParam every field
     * keeps its default value.
     */
    public void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mUploadFileParam = (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            if (mUploadFileParam != null) {
                mGroupId = mUploadFileParam.groupId;
                mGroupName = mUploadFileParam.groupName;
                mCatalogName = mUploadFileParam.catalogName;
                mCloudType = mUploadFileParam.cloudType;
                // The same fullCatalogIdPath goes to mFilePath in personal mode and to mGroupPath
                // in share-group mode; other types store neither.
                if (mCloudType == Constant.TYPE_CLOUD_PERSONAL)mFilePath = mUploadFileParam.fullCatalogIdPath;
                else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP)mGroupPath = mUploadFileParam.fullCatalogIdPath;
                mPathCatalogList = mUploadFileParam.catalogPathList;
                // An empty catalogId keeps the default video catalog instead of overwriting it.
                if (!TextUtils.isEmpty(mUploadFileParam.catalogId)) {
                    setCatalogId(mUploadFileParam.catalogId);
                }
            }
        }
        // Read even without an intent; doUpload writes it back to the same key in family mode.
        mIsFromAlBumDetail = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
    }

    /**
     * Sets or clears every header and video row in one pass, then pushes the count to the adapter
     * and the title bar.
     */
    private void isSelectAll(boolean selectAll) {
        if (mNewAdapter == null) return;
        List<Object> dataList = mNewAdapter.getData();
        int videoCount = 0;
        // When selecting, each header's selected count becomes its full video count and every
        // video row is counted; when clearing, videoCount stays 0, so the adapter count drops to
        // zero.
        if (selectAll) {
            for (Object o : dataList) {
                if (o instanceof VideoTitleBean) {
                    VideoTitleBean videoTitleBean = (VideoTitleBean) o;
                    videoTitleBean.isSelectedAll = true;
                    videoTitleBean.selectVideoCount = videoTitleBean.videoCount;
                } else if (o instanceof VideoInfoBean) {
                    VideoInfoBean videoInfoBean = (VideoInfoBean) o;
                    videoInfoBean.isSelected = true;
                    videoCount++;
                }
            }
        } else {
            for (Object o : dataList) {
                if (o instanceof VideoTitleBean) {
                    VideoTitleBean videoTitleBean = (VideoTitleBean) o;
                    videoTitleBean.isSelectedAll = false;
                    videoTitleBean.selectVideoCount = 0;
                } else if (o instanceof VideoInfoBean) {
                    VideoInfoBean videoInfoBean = (VideoInfoBean) o;
                    videoInfoBean.isSelected = false;
                }
            }
        }
        mNewAdapter.setSelectCount(videoCount);
        setButtonState(mNewAdapter.getSelectCount());
        mNewAdapter.notifyDataSetChanged();
    }

    private void setButtonState(int selectCount) {
        // Requires selectCount > 0, so an empty folder (0 == 0) still shows SELECT_ALL rather than
        // UN_SELECT_ALL.
        boolean aLlSelected = selectCount == getItemCount() && selectCount > 0;
        mTitleBar.setRightText(aLlSelected ? UN_SELECT_ALL : SELECT_ALL);
        mTitleBar.setBackText(selectCount > 0 ? "取消" : "");
        mTitleBar.setBackTextColor(Color.parseColor("#0060E6"));
        mTitleBar.setLeftImgVisibility(selectCount > 0 ? View.GONE : View.VISIBLE);
        mTvUpload.setEnabled(selectCount > 0);
        // Example: 3 selected gives "上传(3)"; 0 disables the button and shows the plain label.
        mTvUpload.setText(mTvUpload.isEnabled() ? String.format("上传(%1$s)", selectCount) : "上传");
        // While anything is selected the title shows the count and cannot open the folder chooser;
        // the arrow returns only with no selection and more than one folder.
        mTvTitle.setEnabled(selectCount <= 0);
        mTvTitle.setCompoundDrawables(null, null, selectCount <= 0 && mVideoFolderList != null && mVideoFolderList.size() > 1 ? mDrawable : null, null);
        mTvTitle.setText(selectCount > 0 ? String.format("已选中%1$s项", selectCount) : mCurrentTitle);
    }

    private void resetData(List<VideoBean> videoBeanList) {
        // Resets the selection before the data changes, so no stale count stays on screen.
        mNewAdapter.setSelectCount(0);
        setButtonState(mNewAdapter.getSelectCount());

        List<Object> list = new ArrayList<>();
        int videoTotal = 0;
        if (videoBeanList != null) {
            for (VideoBean videoBean : videoBeanList) {
                if (videoBean.list == null || videoBean.list.isEmpty()) {
                    continue;
                }

                // Dates with no videos are skipped above, so every header has at least one video
                // row after it.
                VideoTitleBean videoTitleBean = new VideoTitleBean();
                videoTitleBean.date = videoBean.date;
                videoTitleBean.isSelectedAll = videoBean.isSelectedAll;
                videoTitleBean.videoCount = videoBean.list.size();
                // Positions are indexes in the flat list. Example: a 3-video date gives a header
                // at 0 and videos at 1 to 3; a following 2-video date gives a header at 4 and
                // videos at 5 to 6.
                videoTitleBean.firstVideoPosition = list.size() + 1;
                videoTitleBean.endVideoPosition = list.size() + videoTitleBean.videoCount;
                list.add(videoTitleBean);

                // Each video records the index of its own header, which lets the adapter update
                // that header's selected count.
                int i = list.size() - 1;
                for (VideoInfoBean videoInfoBean : videoBean.list) {
                    videoInfoBean.titleBeanPosition = i;
                }

                videoTotal += videoTitleBean.videoCount;
                list.addAll(videoBean.list);
            }
        }
        // The total counts video rows only and is what getItemCount compares against the
        // selection.
        mNewAdapter.setVideoTotal(videoTotal);
        mNewAdapter.setData(list);
        mNewAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mNewAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        mRecyclerView.setVisibility(mNewAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void getVideos() {
        // Hides the title arrow when there is one folder or none, since switching would have
        // nothing to offer.
        if (mVideoFolderList == null || mVideoFolderList.size() <= 1) {
            mTvTitle.setCompoundDrawables(null, null, null, null);
        }

        // Defaults to the first folder but prefers one named "camera" (case-insensitive), which
        // also becomes the title.
        if (mVideoFolderList == null || mVideoFolderList.isEmpty()) return;
        VideoFolderBean folderBean = mVideoFolderList.get(0);
        for (VideoFolderBean item : mVideoFolderList) {
            if ("camera".equalsIgnoreCase(item.name)) {
                mTvTitle.setText(mCurrentTitle = item.name);
                folderBean = item;
                break;
            }
        }
        // An empty folder list returns earlier without calling resetData, so the grid keeps its
        // initial state.
        resetData(folderBean.videoBeanList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scans videos off the main thread and hands the folders back to the activity, which is held
     * through a WeakReference so the task does not keep it alive.
     */
    static class FolderTask extends AsyncTask<Void, Void, List<VideoFolderBean>> {

        private final String LOG_TAG = getClass().getSimpleName();
        private WeakReference<CloudSdkUploadLocVideoActivity> mActivity;

        FolderTask(CloudSdkUploadLocVideoActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Logger.i(LOG_TAG, "开始扫描");

        }

        @Override
        protected List<VideoFolderBean> doInBackground(Void... params) {
            // If the activity has been collected, no scan runs and null is returned.
            if (this.mActivity == null || this.mActivity.get() == null) return null;

            return MediaUtil.getVideos(mActivity.get());


        }

        @Override
        protected void onPostExecute(List<VideoFolderBean> albumList) {
            Logger.i(LOG_TAG, "扫描完成,发现" + (albumList == null ? 0 : albumList.size()) + "个视频文件夹");

            // Results are dropped if the activity is gone; otherwise the list is stored first,
            // because getVideos reads mVideoFolderList.
            if (this.mActivity == null || this.mActivity.get() == null) return;

            mActivity.get().mVideoFolderList = albumList;

            mActivity.get().getVideos();
        }

    }
}
