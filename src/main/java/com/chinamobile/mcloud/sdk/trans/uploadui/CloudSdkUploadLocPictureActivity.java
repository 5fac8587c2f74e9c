/*
 * Scans the device's images in the background, shows one folder's pictures in a four-column grid
 * grouped under date headers, and lets the user select pictures and send them to an upload path
 * that depends on the cloud type. onCreate reads the launch parameters and wires the title bar,
 * the target-directory row and the upload button, then starts FolderTask. The scan result is
 * stored in mPictureFolderList, and getImages picks the starting folder. resetData then flattens
 * that folder into the adapter's mixed list of headers and pictures. Selection state lives on the
 * beans and in the adapter's select count, and setButtonState rebuilds the title bar and upload
 * button from that count. EventBus events update the target directory and close the screen.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import androidx.core.content.ContextCompat;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureTitleBean;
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
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.PictureNewAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * ARouter route path that callers use to open this screen by string, so renaming it breaks those
 * lookups.
 */
@Route(path = "/trans/cloudSdk/CloudSdkUploadLocPictureActivity")
public class CloudSdkUploadLocPictureActivity extends CloudSdkBaseActivity {

    /**
     * Request code for the album-folder picker; onActivityResult swaps the displayed folder only
     * for this code.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Request code passed to the directory chooser; onActivityResult does not handle it, and this
     * class updates the directory in choosePersonalFilePathEvent.
     */
    private final int REQUEST_CHOOSE_PATH = 2;
    /**
     * Right title-bar label while not every picture is selected; the click listener and
     * setButtonState switch between this and UN_SELECT_ALL.
     */
    private final String SELECT_ALL = "全选";
    private final String UN_SELECT_ALL = "全不选";
    private TextView mTvTitle, mTvDirPath, mTvUpload;
    private CloudSdkTitleBar mTitleBar;
    private Drawable mDrawable;
    /**
     * Folder name shown in the title while nothing is selected; setButtonState puts it back when
     * the selection count drops to zero.
     */
    private String mCurrentTitle = "";
    private RecyclerView mRecyclerView;
    private PictureNewAdapter mNewAdapter;
    /**
     * Folders found by FolderTask; null until the scan finishes. With fewer than two folders,
     * folder switching is disabled and the arrow is hidden.
     */
    private List<PictureFolderBean> mPictureFolderList;
    private CloudSdkEmptyView mEmptyView;
    private String mGroupId = "";
    /**
     * Upload target catalog. It starts as the photo catalog and is replaced by a non-empty launch
     * catalogId or by a chosen directory.
     */
    private String mCatalogId = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO;
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    private String mCatalogName;
    private String mGroupName = "";
    /**
     * Decides the bottom bar shown, the directory label, whether a directory can be picked, and
     * which branch doUpload takes.
     */
    private int mCloudType = Constant.TYPE_CLOUD_PERSONAL;
    /**
     * Directory path sent with group uploads. It is set from the launch param only for the
     * share-group type, but every path-choice event overwrites it.
     */
    private String mGroupPath = "";
    private boolean mIsFromAlBumDetail;
    private String mFilePath = "";

    private UploadFileParam mUploadFileParam;// 上传文件的参数

    private View mBottomPathLayout;//底部选择保存目录- 个人云
    private View mBottomFamilyPathLayout;//底部选择保存目录- 家庭云
    String mRootCatalogName = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the three @Subscribe handlers receive
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_upload_loc_picture);

        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        SystemUtil.resizeTitleBar(mTitleBar);
        initDefaultProgress();

        // Must run before the branches below, because mCloudType, mCatalogName and mCatalogId set
        // there choose the bottom bar and the directory label.
        initParam();
        mBottomPathLayout = findViewById(R.id.layout_bottom);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mEmptyView = (CloudSdkEmptyView) findViewById(R.id.emptyView);
        mEmptyView.setType(801);
        mEmptyView.setEmptyText("暂无内容");
        mEmptyView.setEmptyImageResources(com.chinamobile.mcloud.sdk.common.R.mipmap.ic_img_family_nofile);
        this.mTvDirPath = findViewById(R.id.tv_dir_path);
        // Group shows the catalog name or the default drive label, family swaps in the family
        // bottom bar, image backup shows a fixed label, and personal picks its label from the
        // catalog id.
        if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {//群组
            mTvDirPath.setText(TextUtils.isEmpty(mCatalogName) ? getString(R.string.my_network_drive) : mCatalogName);
            mRootCatalogName = mCatalogName;
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {//家庭
            mBottomPathLayout.setVisibility(View.GONE);
            mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
        } else if (mCloudType == Constant.TYPE_CLOUD_IMAGE_BACKUP) {
            mTvDirPath.setText(getString(R.string.my_network_drive_image_backup));
        } else {
            if (mCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)) {
                mTvDirPath.setText(getString(R.string.main_text_mobile_photo));
            } else if (mCatalogId.indexOf(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT) == -1) {
                mTvDirPath.setText(mCatalogName);
            } else {
                mTvDirPath.setText(getString(R.string.my_network_drive));
            }

            mRootCatalogName = getString(R.string.my_network_drive);
        }

        // While anything is selected, back clears the selection instead of closing; only with zero
        // selected does it finish the screen.
        mTitleBar.setBackClickListener(v -> {
            if (mNewAdapter != null && mNewAdapter.getSelectCount() > 0) {
                isSelectAll(false);
                return;
            }

            finish();
        });
        // isChecked is true when every picture is already selected, so the tap clears the
        // selection. For example, with 12 of 12 selected, isSelectAll(false) runs and the label
        // becomes SELECT_ALL. The count compared is pictures only, not headers.
        mTitleBar.setRightTextClickListener(v -> {
            if (mNewAdapter == null || mNewAdapter.getItemCount() == 0)
                return;

            boolean isChecked = false;
            if (mNewAdapter.getSelectCount() == getItemCount())
                isChecked = true;

            isSelectAll(!isChecked);

            mTitleBar.setRightText(isChecked ? SELECT_ALL : UN_SELECT_ALL);
        });

        // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable whose bounds are empty.
        mDrawable = ContextCompat.getDrawable(this, com.chinamobile.mcloud.sdk.common.R.mipmap.icon_arrow_down_gray);
        if (mDrawable != null)
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());

        mTvTitle = mTitleBar.getTvTitle();
        mTvTitle.setCompoundDrawablePadding(SystemUtil.dip2px(this, 3));
        mTvTitle.setCompoundDrawables(null, null, mDrawable, null);

        // Opens the picker only when at least two folders exist; setButtonState also disables the
        // title while a selection is active.
        mTvTitle.setOnClickListener(v -> {
            if (mPictureFolderList == null || mPictureFolderList.size() <= 1)
                return;

            //开启相册目录选择页
            CloudSdkChoosePictureAlbumActivity.start(this, mPictureFolderList, REQUEST_CODE);
        });

        // The family type uses the upload button in the family bottom bar; every other type uses
        // the personal bar's button.
        mTvUpload = findViewById(mCloudType == Constant.TYPE_CLOUD_FAMILY ? R.id.tv_family_upload : R.id.tv_upload);

        // Only the personal and share-group types open a chooser; any other type returns at once.
        // Both choosers receive the current catalog path list.
        findViewById(R.id.layout_dir_path).setOnClickListener(v -> {
            Intent intent = null;
            if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
                intent = new Intent(CloudSdkUploadLocPictureActivity.this, CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_NAME", mCatalogName);
            } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
                intent = new Intent(CloudSdkUploadLocPictureActivity.this, CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
            } else {
                return;
            }
            intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
            startActivityForResult(intent, REQUEST_CHOOSE_PATH);
        });

        //家庭云预览按钮
        findViewById(R.id.tv_family_preview).setOnClickListener(v -> {
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        // Four columns per row; getSpanSize gives each date header all four spans so it takes a
        // full row, and each picture one span.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mNewAdapter.getItem(position) instanceof PictureTitleBean ? 4 : 1;
            }
        });
        // Every item gets a 1dp margin on each side, so neighbouring cells end up 2dp apart.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int margin = SystemUtil.dip2px(getContext(), 1);
                outRect.set(margin, margin, margin, margin);
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mNewAdapter = new PictureNewAdapter();
        mNewAdapter.setUploadFileParam(mUploadFileParam);
        // Upload needs an active network. On a mobile network, doUpload runs only from the
        // dialog's confirm button; on other networks it runs at once.
        mTvUpload.setOnClickListener(v -> {
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                Toast.makeText(getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            //移动网络，弹出提示
            if (NetworkUtil.isMobileNetType(getContext())) {
                CloudSdkDialogUtil.createCustomDialog(CloudSdkUploadLocPictureActivity.this,
                        ResourcesUtil.getString(R.string.txt_trans_dialog_title),
                        ResourcesUtil.getString(R.string.txt_trans_dialog_upload_content), "取消", null, "确定",
                        v1 -> doUpload()).show();

            } else {
                doUpload();
            }
        });
        // The adapter reports selection changes from item taps, so the title bar and upload button
        // follow every toggle.
        mNewAdapter.setOnSelectCountChangeListener(selectCount -> setButtonState(selectCount));
        mRecyclerView.setAdapter(mNewAdapter);

        //扫描图片
        new FolderTask(this).execute();
    }

    /**
     * Collects the selected pictures and dispatches them by cloud type. Personal and group queue
     * the uploads, broadcast CloseUploadWindowEvent and close. Family caches the list in
     * DataCacheCenter and opens the description screen without finishing. Image backup caches the
     * list and returns RESULT_OK. Any other type does nothing.
     */
    private void doUpload() {
        List<PictureInfoBean> uploadList = new ArrayList<>();
        // The adapter list mixes headers and pictures; headers are skipped, and only
        // PictureInfoBean entries with isSelected set are uploaded.
        for (Object object : mNewAdapter.getData()) {
            if (!(object instanceof PictureInfoBean))
                continue;

            PictureInfoBean bean = (PictureInfoBean) object;
            if (bean.isSelected)
                uploadList.add(bean);
        }

        if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
            UploadEvent.getInstance().startPictureMcsUpload(uploadList, getCatalogId());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            UploadEvent.getInstance().startPictureGroupUpload(uploadList, mGroupId, getGroupPath());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            Map<String, Object> param = new HashMap<>();
            param.put("CLOUD_ID", mGroupId);
            param.put("PHOTO_ID", mCatalogId);
            param.put("mimeType", 1);//文件类型
            DataCacheCenter.addUploadPictureToPhotoDesc(uploadList);
            // Writes back the flag that initParam read at launch before opening the description
            // screen.
            SharePreferencesUtil.putBoolean("is_from_photo_in", mIsFromAlBumDetail);
            ActivityUtil.startActivity("/family/cloudSdk/UploadPhotoDescriptionActivity", param);
        } else if (mCloudType == Constant.TYPE_CLOUD_IMAGE_BACKUP) {
            DataCacheCenter.addUploadPictureToPhotoDesc(uploadList);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取目录层级
     * @return
     */
    private String getGroupPath() {
        return mGroupPath;
    }

    /**
     * 全选或全不选
     *
     * @param isSelectAll
     */
    private void isSelectAll(boolean isSelectAll) {
        if (mNewAdapter == null)
            return;

        List<Object> list = mNewAdapter.getData();
        int selectCount = 0;
        if (isSelectAll) {
            for (Object obj : list) {
                if (obj instanceof PictureTitleBean) {
                    PictureTitleBean bean = (PictureTitleBean) obj;
                    bean.isSelectedAll = true;
                    bean.selectPicCount = bean.picCount;
                    continue;
                }

                if (obj instanceof PictureInfoBean) {
                    selectCount++;
                    ((PictureInfoBean) obj).isSelected = true;
                }
            }
        } else {
            for (Object obj : list) {
                if (obj instanceof PictureTitleBean) {
                    PictureTitleBean bean = (PictureTitleBean) obj;
                    bean.isSelectedAll = false;
                    bean.selectPicCount = 0;
                    continue;
                }

                if (obj instanceof PictureInfoBean)
                    ((PictureInfoBean) obj).isSelected = false;
            }
        }

        mNewAdapter.setSelectCount(selectCount);
        setButtonState(mNewAdapter.getSelectCount());
        // A full refresh is needed because the check state of every row may have changed.
        mNewAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureFinishEvent(PictureFinishEvent event) {
        // Broadcasts CloseUploadWindowEvent before finishing, so any open upload window closes
        // along with this screen.
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled picker, leaves the current folder and selection
        // untouched.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CODE && null != data) {
            // The album picker returns the folder under "key_intent"; anything that is not a
            // PictureFolderBean is ignored.
            Serializable object = data.getSerializableExtra("key_intent");
            if (object instanceof PictureFolderBean) {
                PictureFolderBean bean = (PictureFolderBean) object;
                if (bean.name == null) {
                    mTvTitle.setText("");
                } else {
                    mTvTitle.setText(mCurrentTitle = bean.name);
                }
                // resetData also clears the selection, so switching folders never carries selected
                // pictures across.
                resetData(bean.list);
            }
        }
    }

    /**
     * 重置数据
     *
     * @param dataList
     */
    private void resetData(List<PictureBean> dataList) {
        mNewAdapter.setSelectCount(0);
        setButtonState(mNewAdapter.getSelectCount());

        List<Object> list = new ArrayList<>();
        int picTotal = 0;
        if (dataList != null) {
            for (PictureBean bean : dataList) {
                if (bean.list == null || bean.list.isEmpty())
                    continue;

                PictureTitleBean titleBean = new PictureTitleBean();
                titleBean.date = bean.date;
                titleBean.isSelectedAll = bean.isSelectedAll;
                titleBean.picCount = bean.list.size();
                // Positions are indexes in the flat list. For a first group of 3 pictures, the
                // header sits at 0 with first=1 and end=3. A second group of 2 then gets its
                // header at 4 with first=5 and end=6.
                titleBean.firstPicPosition = list.size() + 1;
                titleBean.endPicPosition = list.size() + titleBean.picCount;
                list.add(titleBean);
                int titleBeanPosition = list.size() - 1;

                // Each picture stores the index of its own header in the flat list.
                for (PictureInfoBean infoBean : bean.list)
                    infoBean.titleBeanPosition = titleBeanPosition;

                // picTotal counts pictures only; getItemCount and every all-selected check use it,
                // not the adapter's row count.
                picTotal += titleBean.picCount;
                list.addAll(bean.list);
            }
        }

        mNewAdapter.setPicTotal(picTotal);
        mNewAdapter.setDataList(dataList);
        mNewAdapter.setData(list);

        mNewAdapter.notifyDataSetChanged();

        // With zero pictures the grid is hidden and the empty view shown, and the reverse
        // otherwise.
        mEmptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
        mRecyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置上传按钮状态
     *
     * @param selectCount
     */
    private void setButtonState(int selectCount) {
        boolean isSelectAll = selectCount == getItemCount() && selectCount > 0;
        mTitleBar.setRightText(isSelectAll ? UN_SELECT_ALL : SELECT_ALL);
        mTitleBar.setBackText(selectCount > 0 ? "取消" : "");
        mTitleBar.setBackTextColor(Color.parseColor("#0060E6"));
        mTitleBar.setLeftImgVisibility(selectCount > 0 ? View.GONE : View.VISIBLE);

        mTvUpload.setEnabled(selectCount > 0);
        mTvUpload.setText(mTvUpload.isEnabled() ? String.format("上传(%1$s)", selectCount) : "上传");

        mTvTitle.setEnabled(selectCount <= 0);
        mTvTitle.setCompoundDrawables(null, null, (selectCount > 0 || mPictureFolderList == null || mPictureFolderList.size() <= 1)
                ? null : mDrawable, null);

        mTvTitle.setText(selectCount > 0 ? String.format("已选中%1$s项", selectCount) : mCurrentTitle);
    }

    /**
     * 获取条目数量
     *
     * @return
     */
    private int getItemCount() {
        // Number of pictures, not counting headers; 0 before the adapter is created.
        return mNewAdapter == null ? 0 : mNewAdapter.getPicTotal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(PictureSelectEvent event) {
        if (mNewAdapter == null)
            return;

        mNewAdapter.onSelectEvent(event);
    }

    /**
     * 查询图片文件夹任务类
     */
    static class FolderTask extends AsyncTask<Void, Void, List<PictureFolderBean>> {
        private final String LOG_TAG = getClass().getSimpleName();//日志标记
        private WeakReference<CloudSdkUploadLocPictureActivity> mActivity;

        FolderTask(CloudSdkUploadLocPictureActivity activity) {
            super();
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected List<PictureFolderBean> doInBackground(Void... voids) {
            // Runs off the main thread; returns null without scanning when the activity is gone.
            return mActivity == null || mActivity.get() == null
                    ? null : MediaUtil.getImages(mActivity.get());
        }

        @Override
        protected void onPreExecute() {
            Logger.i(LOG_TAG, "开始扫描");
            if (mActivity != null && mActivity.get() != null)
                mActivity.get().showProgress();
        }

        @Override
        protected void onPostExecute(List<PictureFolderBean> list) {
            Logger.i(LOG_TAG, "扫描完成,发现" + (list == null ? 0 : list.size()) + "个图片文件夹");
            if (mActivity != null && mActivity.get() != null)
                mActivity.get().hideProgress();

            // The result is stored before getImages runs, because getImages reads
            // mPictureFolderList.
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().mPictureFolderList = list;
                mActivity.get().getImages();
            }
        }
    }

    /**
     * Chooses the starting folder: the first one whose name is "camera" ignoring case, otherwise
     * the first in the list. The title arrow is removed when there are fewer than two folders.
     * With no folders it returns without filling the grid.
     */
    private void getImages() {
        if (mPictureFolderList == null || mPictureFolderList.size() <= 1)
            mTvTitle.setCompoundDrawables(null, null, null, null);

        if (mPictureFolderList == null || mPictureFolderList.isEmpty())
            return;

        PictureFolderBean bean = mPictureFolderList.get(0);
        for (PictureFolderBean p : mPictureFolderList) {
            if ("camera".equalsIgnoreCase(p.name)) {
                bean = p;
                break;
            }
        }
        // The title and mCurrentTitle are set together so setButtonState can put the name back
        // after the selection is cleared.
        mTvTitle.setText(mCurrentTitle = bean.name);

        resetData(bean.list);
    }

    /**
     * Reads UploadFileParam from the launch intent under "INTENT_PARAM_CLASS". Without it the
     * defaults stay: personal type, photo catalog and empty group fields.
     */
    public void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mUploadFileParam = (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            if (mUploadFileParam != null) {
                mGroupId = mUploadFileParam.groupId;
                mCatalogName = mUploadFileParam.catalogName;
                mCloudType = mUploadFileParam.cloudType;
                mGroupName = mUploadFileParam.groupName;
                // fullCatalogIdPath becomes the group path only for the share-group type; every
                // other type stores it in mFilePath.
                if(mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP){
                    mGroupPath = mUploadFileParam.fullCatalogIdPath;
                }else{
                    mFilePath = mUploadFileParam.fullCatalogIdPath;
                }
                mPathCatalogList = mUploadFileParam.catalogPathList;
                String catalogId = mUploadFileParam.catalogId;
                // A null or empty catalogId keeps the default photo catalog.
                if(!TextUtils.isEmpty(catalogId)) mCatalogId = catalogId;
            }
        }
        // Read whether or not an intent is present; doUpload writes it back on the family path.
        this.mIsFromAlBumDetail = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * 根据选择目录回调
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePersonalFilePathEvent(ChooseFilePathEvent event) {
        mPathCatalogList = event.catalogPathList;
        mFilePath = event.catalogPathIdParam;
        mGroupPath = event.catalogPathIdParam;
        mCatalogId = event.categoryId;
        mCatalogName = event.catalogName;
        mTvDirPath.setText(event.catalogName);
        mNewAdapter.setChooseFilePathEvent(event);
    }

    /**
     * Target catalog used by doUpload for personal uploads; choosePersonalFilePathEvent and
     * setCatalogId can change it.
     */
    public String getCatalogId() {
        return mCatalogId;
    }

    public void setCatalogId(String catalogId) {
        this.mCatalogId = catalogId;
    }
}
