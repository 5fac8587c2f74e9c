/*
 * Shows a swipeable full-screen preview of pictures picked for upload, lets the user toggle each
 * picture's selection, and sends the selected ones to a personal cloud catalog, a share group or
 * the family photo flow. Nothing is built in onCreate; setup waits for a sticky
 * PicDetailUploadActivityParamEvent, whose handler fills the list, cloud type and catalog fields,
 * then builds the views in a fixed order. Selection toggles are posted back as PictureSelectEvent.
 * A new upload folder arrives either inside the param event or later as a ChooseFilePathEvent, and
 * both update the same catalog fields.
 */
package com.chinamobile.mcloud.community.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.adapter.PicDetailAdapter;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 上传图片预览界面
 */
@Route(path = "/community/cloudSdk/CloudSdkPicDetailUploadActivity")
public class CloudSdkPicDetailUploadActivity extends CloudSdkBaseActivity {

    private List<PictureInfoBean> mList;
    private int mPosition;
    private CloudSdkTitleBar mTitleBar;
    private ViewPager mViewPager;
    private PicDetailAdapter mAdapter;
    private View mLayoutBottom;
    private boolean mIsFromAlBumDetail;

    private TextView mTvDirPath;
    private TextView mTvUpload;

    /**
     * REQUEST_CHOOSE_PATH is the request code used when opening either path chooser; the folder
     * the user picks is applied by choosePersonalFilePathEvent.
     */
    private final int REQUEST_CODE = 1;
    private final int REQUEST_CHOOSE_PATH = 2;

    /**
     * Starts at event.selectCount and moves by one per toggle in the title bar; setButtonState
     * turns it into the upload button label.
     */
    private int mSelectedCount;
    /**
     * False while the title and bottom bars are visible; each tap on a page hides or shows them
     * and then flips this flag.
     */
    private boolean mClickState = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_pic_detail_upload);
        // Registering here also delivers an already posted sticky param event at once on the main
        // thread, which is what starts delayInit.
        EventBus.getDefault().register(this);
    }

    /**
     * A null event or an empty picture list closes the screen. initData must run first because
     * initView picks the upload button by mCloudType. initView must come before setButtonState and
     * initUploadView, which use mTvUpload. initViewPage must come before initTitleBar, which reads
     * mAdapter. initTargetPathInfo runs last so a chosen path overrides the label set from the
     * upload parameters.
     */
    private void delayInit(PicDetailUploadActivityParamEvent event) {
        if (event == null) {
            finish();
            return;
        }
        initData(event);
        if (mList == null || mList.isEmpty()) {
            finish();
            return;
        }
        initView();
        setButtonState();
        initUploadView();
        initViewPage();
        initTitleBar();
        initTargetPathInfo(event);
    }

    /**
     * For a share group, fullCatalogIdPath goes to mGroupPath; otherwise it goes to mFilePath. An
     * empty catalogId keeps the default photo catalog.
     */
    private void initData(PicDetailUploadActivityParamEvent event) {
        mList = event.pictureInfoBeanList;
        mPosition = event.currentPosition;
        mSelectedCount = event.selectCount;

        UploadFileParam uploadFileParam = event.mUploadFileParam;
        if (uploadFileParam != null) {
            mGroupId = uploadFileParam.groupId;
            mCatalogName = uploadFileParam.catalogName;
            mGroupName = uploadFileParam.groupName;
            mCloudType = uploadFileParam.cloudType;
            if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
                mGroupPath = uploadFileParam.fullCatalogIdPath;
            } else {
                mFilePath = uploadFileParam.fullCatalogIdPath;
            }
            mPathCatalogList = uploadFileParam.catalogPathList;
            String catalogId = uploadFileParam.catalogId;
            if (!TextUtils.isEmpty(catalogId)) {
                mCatalogId = catalogId;
            }
        }
        // The flag is written back to preferences before the family description screen opens.
        mIsFromAlBumDetail = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
    }

    /**
     * A share group shows its catalog name, or the network-drive label when the name is empty. The
     * family type swaps the normal bottom bar for the family layout. Other types label the folder
     * from mCatalogId.
     */
    private void initTargetPathInfo(PicDetailUploadActivityParamEvent event) {
        if(mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            mTvDirPath.setText(TextUtils.isEmpty(mCatalogName) ? getString(R.string.my_network_drive) : mCatalogName);
            mRootCatalogName = mCatalogName;
        } else if(mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            mLayoutBottom.setVisibility(View.GONE);
            mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
        } else {
            // mCatalogId holds its initial value here or a non-empty one from initData. The photo
            // catalog gets the mobile-photo label, an id without the root marker shows the catalog
            // name, and anything else shows the network-drive label.
            if (mCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)) {
                mTvDirPath.setText(getString(R.string.main_text_mobile_photo));
            } else if (mCatalogId.indexOf(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT) == -1) {
                mTvDirPath.setText(mCatalogName);
            } else {
                mTvDirPath.setText(getString(R.string.my_network_drive));
            }
            mRootCatalogName = getString(R.string.my_network_drive);
        }

        // A previously chosen path wins over the upload parameters. The same id path is written to
        // both mFilePath and mGroupPath, so it applies whichever cloud type is active.
        if (event.chooseFilePathEvent != null) {
            mPathCatalogList = event.chooseFilePathEvent.catalogPathList;
            mFilePath = event.chooseFilePathEvent.catalogPathIdParam;
            mGroupPath = event.chooseFilePathEvent.catalogPathIdParam;

            mCatalogId = event.chooseFilePathEvent.categoryId;
            mCatalogName = event.chooseFilePathEvent.catalogName;
            mTvDirPath.setText(event.chooseFilePathEvent.catalogName);
        }
    }

    private void initTitleBar() {
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, false);

        // Clamps the start page; for example, position 5 with 3 pictures falls back to page 0.
        int cur = 0;
        if (mPosition >= 0 && mPosition < mAdapter.getCount()) {
            cur = mPosition;
        }
        mViewPager.setCurrentItem(cur);
        PictureInfoBean pictureInfoBean = mAdapter.getItem(cur);
        mTitleBar.setTitle(pictureInfoBean != null && pictureInfoBean.name != null ? pictureInfoBean.name : "");

        mTitleBar.setRightThirdImgResources(pictureInfoBean != null && pictureInfoBean.isSelected ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        // The toggle flips isSelected on the bean the adapter returns, so onPageSelected and the
        // upload filter see the change. It then refreshes the icon, count and button, and posts
        // position, date and name so another screen can mirror the choice.
        mTitleBar.setRightThirdIconClickListener((v) -> {
            int currentItem = mViewPager.getCurrentItem();
            PictureInfoBean currentPicture = mAdapter.getItem(currentItem);
            currentPicture.isSelected = !currentPicture.isSelected;
            mTitleBar.setRightThirdImgResources(currentPicture.isSelected ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue: com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
            // Example: with 2 selected, deselecting gives 1 and the button reads "上传(1)".
            mSelectedCount = currentPicture.isSelected ? ++mSelectedCount : --mSelectedCount;
            setButtonState();

            PictureSelectEvent pictureSelectEvent = new PictureSelectEvent();
            pictureSelectEvent.isSelected = currentPicture.isSelected;
            pictureSelectEvent.position = currentItem;
            pictureSelectEvent.date = currentPicture.date;
            pictureSelectEvent.name = currentPicture.name;
            EventBus.getDefault().post(pictureSelectEvent);
        });
    }

    private void initUploadView() {
        mTvUpload.setOnClickListener(view -> {
            // Without a network, nothing is queued and the screen stays open.
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                Toast.makeText(getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            List<PictureInfoBean> pictureInfoBeans = mAdapter.getData();
            List<PictureInfoBean> pictureList = new ArrayList<>();
            // Collects the selected beans in adapter order, not only the ones seen during this
            // visit.
            for (PictureInfoBean pictureInfoBean : pictureInfoBeans) {
                if (pictureInfoBean.isSelected) {
                    pictureList.add(pictureInfoBean);
                }
            }

            if(mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
                UploadEvent.getInstance().startPictureMcsUpload(pictureList, mCatalogId);
            } else if(mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
                UploadEvent.getInstance().startPictureGroupUpload(pictureList, mGroupId, mGroupPath);
            } else if(mCloudType == Constant.TYPE_CLOUD_FAMILY) {
                Map<String, Object> mapParam = new HashMap<>();
                mapParam.put("CLOUD_ID", mGroupId);
                mapParam.put("PHOTO_ID", mCatalogId);
                mapParam.put("mimeType", 1);

                // The family flow stores the pictures in DataCacheCenter for the description
                // screen. It returns without finishing, so the user can come back to this preview.
                DataCacheCenter.addUploadPictureToPhotoDesc(pictureList);
                SharePreferencesUtil.putBoolean("is_from_photo_in", mIsFromAlBumDetail);
                ActivityUtil.startActivity("/family/cloudSdk/UploadPhotoDescriptionActivity", mapParam);
                return;
            }

            // Reached once a personal or share-group upload has been queued; it closes the upload
            // window and this preview.
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            EventBus.getDefault().post(new PictureFinishEvent());
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(view -> {
            finish();
        });

        mViewPager = findViewById(R.id.viewPage);

        mLayoutBottom = findViewById(R.id.layout_bottom_view);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mTvDirPath = findViewById(R.id.tv_dir_path);

        // The family type uses its own upload button inside the family bottom layout.
        mTvUpload = findViewById(mCloudType == Constant.TYPE_CLOUD_FAMILY ?R.id.tv_family_upload : R.id.tv_upload);

        // Only personal and share-group types open a folder chooser; a tap does nothing for other
        // types.
        findViewById(R.id.layout_dir_path).setOnClickListener(l->{

            if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
                Intent intent = new Intent(CloudSdkPicDetailUploadActivity.this,CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            } else if(mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
                Intent intent = new Intent(CloudSdkPicDetailUploadActivity.this,CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            }
        });
    }

    private void initViewPage() {
        mAdapter = new PicDetailAdapter();
        mAdapter.setOnItemClickListener((position, data) -> {
            // While mClickState is false the bars are hidden, so the first tap gives full-screen
            // viewing and the second tap restores them.
            mTitleBar.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            if(mCloudType == Constant.TYPE_CLOUD_FAMILY) {
                mBottomFamilyPathLayout.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            } else {
                mLayoutBottom.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            }

            mClickState = !mClickState;
        });

        mAdapter.setData(mList);
        // Keeps two pages on each side loaded so swiping between nearby pictures does not rebuild
        // them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the title and selection icon in step with the page swiped to, reading the
            // state that the toggle changed on the bean.
            @Override
            public void onPageSelected(int position) {
                PictureInfoBean pictureInfoBean = mAdapter.getItem(position);
                mTitleBar.setTitle(pictureInfoBean.name == null ? "" : pictureInfoBean.name);
                mTitleBar.setRightThirdImgResources(pictureInfoBean.isSelected ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A count of zero or less disables the button and shows the bare label; 3 gives "上传(3)".
     */
    private void setButtonState() {
        mTvUpload.setEnabled(mSelectedCount > 0);
        mTvUpload.setText(mTvUpload.isEnabled() ? String.format("上传(%1$s)", mSelectedCount) : "上传");
    }

    /**
     * Sticky delivery lets the sender post the parameters before this activity exists; the event
     * is delivered when onCreate registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void picDetailUploadActivityParamEvent(PicDetailUploadActivityParamEvent event) {
        delayInit(event);
    }

    /**
     * Other screens posting PictureFinishEvent close this preview too, after asking the upload
     * window to close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureFinishEvent(PictureFinishEvent event) {
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        finish();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * The default target is the phone-photo catalog, replaced by the upload parameters or a chosen
     * path.
     */
    private String mCatalogId = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO;
    /**
     * Stays 0 until initData copies the cloud type; it is compared against the Constant cloud
     * types throughout.
     */
    private int mCloudType = 0;

    private String mGroupId = "";
    private String mGroupName = "";
    private String mGroupPath = "";
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    private String mFilePath = "";
    private String mCatalogName;
    /**
     * Set by initTargetPathInfo to the share group's catalog name, or to the network-drive label
     * for other non-family types.
     */
    String mRootCatalogName = null;

    private View mBottomFamilyPathLayout;


    /**
     * Applies a folder picked in a chooser, updating the same fields as the chosen-path branch of
     * initTargetPathInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePersonalFilePathEvent(ChooseFilePathEvent event) {
        mPathCatalogList = event.catalogPathList;
        mFilePath = event.catalogPathIdParam;
        mGroupPath = event.catalogPathIdParam;
        mCatalogId = event.categoryId;
        mCatalogName = event.catalogName;
        mTvDirPath.setText(event.catalogName);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
