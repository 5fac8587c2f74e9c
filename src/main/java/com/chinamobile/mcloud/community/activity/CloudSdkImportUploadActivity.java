/*
 * Lets the user pick files and folders and save them into a share group catalog or a family cloud
 * location; the list comes from the personal cloud disk, or from the family content list in family
 * music mode. onCreate reads the destination and mode from the intent, then requestDiskList loads
 * pages into the multi-choice adapter. Paging state lives in mIndex, and a response for a catalog
 * the user has already left is dropped. Tapping the upload button picks one of three save paths
 * from mCloudType and the family flags. Each path ends by toasting the saved count, posting
 * CloseUploadWindowEvent and finishing.
 */
package com.chinamobile.mcloud.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsDynamicContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsUserDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.createUserDynamicInfo.McsCreateUserDynamicInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs.CopyContentsMCSReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs.CopyContentsMCSRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent.GetIndividualContentReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent.GetIndividualContentRsp;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog.McsMoveGroupContentCatalogRsp;
import com.chinamobile.mcloud.sdk.base.data.uploadConsToGroCatalog.McsUploadConsToGroCatalogReq;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

/**
 * Subclass of the shared multi-choice file screen that supplies its own adapter, layout and list
 * loading, and drives inherited state such as mFilePathLayout, mPullRefreshLayout, mIndex,
 * mHandler and isUpDownRefresh.
 */
public class CloudSdkImportUploadActivity extends CloudSdkCommFileMultipleChoiceActivity {
  private String TAG = getClass().getSimpleName();

  private CloudSdkImportUploadAdapter mFileListAdapter;
  private CloudSdkSelectedTitleBar mSelectedTitleBar;
  private TextView mTvUpload;
  private TextView mTvDirPath;
  private TextView mTvShareLocation;

  /**
   * Request codes for the catalog chooser and the family album description screen, matched in
   * onActivityResult; MSG_SAVE_ERROR is a handler message that handleMessage turns into a failure
   * toast.
   */
  private final int REQUEST_CHOOSE_PATH = 2;
  private final int MSG_SAVE_ERROR = 3;
  private final int REQUEST_FAMILY_PHOTO_CHOOSE = 4;

  private String mGroupName;
  private String mGroupId;
  /**
   * Destination catalog; it starts as mGroupId and is replaced by a non-empty catalog id from the
   * intent or by the chooser result.
   */
  private String mCatalogId;
  private String mCatalogName;
  /**
   * Full id path of the destination; family file saves use it as destPath and share group saves
   * use it as destCatalogID.
   */
  private String mFullIdPath;
  private String mOptNickName;
  private ArrayList<McsCatalogInfo> mPathCatalogList;

  /**
   * Selects the save flow: TYPE_CLOUD_FAMILY uses mFamilyCloudId and the family flags, and any
   * other value is handled as a share group.
   */
  private int mCloudType = Constant.TYPE_CLOUD_SHARE_GROUP;
  private String mFamilyCloudId;
  /**
   * Album id for family photo saves; while it is null an upload tap goes through copyToFamilyPhoto
   * first, and it is filled from that screen's result.
   */
  private String mPhotoId;
  boolean mIsFamilyPhoto;
  boolean mIsFamilyMusic;

  /**
   * Extras are read before super.onCreate; with no intent every field keeps its default, so the
   * default share group mode with a null mGroupId fails the id check below.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Intent intent = getIntent();
    if (intent != null) {
      mGroupId = intent.getStringExtra("groupId");
      mGroupName = intent.getStringExtra("groupName");
      mOptNickName = intent.getStringExtra("optNickName");
      mCatalogName = intent.getStringExtra("INTENT_CATALOG_NAME");
      String catalogId = intent.getStringExtra("INTENT_CATALOG_ID");
      mPathCatalogList = (ArrayList<McsCatalogInfo>) intent.getSerializableExtra("INTENT_CATALOG_PATH_LIST");
      mFullIdPath = intent.getStringExtra("INTENT_FULL_ID_PATH");
      mCloudType = intent.getIntExtra("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_SHARE_GROUP);
      mFamilyCloudId = intent.getStringExtra("INTENT_FAMILY_CLOUD_ID");
      mIsFamilyPhoto = intent.getBooleanExtra("INTENT_FAMILY_PHOTO", false);
      mIsFamilyMusic = intent.getBooleanExtra("INTENT_FAMILY_MUSIC", false);
      mPhotoId = intent.getStringExtra("INTENT_FAMILY_PHOTO_ID");
      // Defaults to the group id, so an absent or empty catalog extra targets the group itself.
      mCatalogId = mGroupId;
      if (!TextUtils.isEmpty(catalogId)){
        mCatalogId = catalogId;
      }
    }
    initSystemCatalog();
    super.onCreate(savedInstanceState);

    // Each mode needs its own id to address a destination; without it the screen toasts and
    // finishes before touching any view.
    if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
      if (mFamilyCloudId == null) {
        showToast("未获取到家庭信息");
        finish();
        return;
      }
    } else {
      if (mGroupId == null) {
        showToast("未获取到群组信息");
        finish();
        return;
      }
    }

    mTvDirPath = (TextView) findViewById(R.id.tv_dir_path);
    // Shows the catalog name only when a sub-catalog was chosen; when mCatalogId equals mGroupId,
    // the group root, it shows the generic all label.
    mTvDirPath.setText(mCatalogId != null && !mCatalogId.equals(mGroupId) ? mCatalogName : getString(R.string.comm_all));
    mTvShareLocation.setText(mGroupName);

    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
    // The personal disk root is the user id followed by the root suffix constant; the path layout
    // uses it as its top level.
    String rootCatalogID = userInfo.getUserid() + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
    mFilePathLayout.setRootCatalogId(rootCatalogID);
    mFilePathLayout.setRootCatalogName(getString(R.string.comm_all));

    // First page load for whatever catalog the path layout currently shows.
    requestDiskList(mFilePathLayout.getCurrentCategoryId());
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_cloud_sdk_import_upload;
  }

  @Override
  protected void initView() {
    super.initView();
    mSelectedTitleBar = findViewById(R.id.selected_titleBar);
    initTranslucenceProgress();
    CloudSdkImportUploadActivity activity = this;

    mTitleBar.setTitle(getString(R.string.comm_all));
    mSelectedTitleBar.setTitle(getString(R.string.comm_all));

    mTvUpload = (TextView) findViewById(R.id.tv_upload);
    mTvShareLocation = (TextView) findViewById(R.id.tv_share_location);
    // Navigating to another folder turns pull refresh back on, since selection mode turns it off,
    // and leaves selection mode unless the adapter's show state is 1.
    mFilePathLayout.setOnPathChangeListener(filePathLayout -> {
      activity.mPullRefreshLayout.setPullUpEnable(true);
      activity.mPullRefreshLayout.setPullDownEnable(true);
      if (activity.mFileListAdapter.getShowState() != 1) {
        activity.mFileListAdapter.cancel(true);
      }
    });

    // Family saves register ignore type 2 with the adapter before any data is loaded.
    if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
      mFileListAdapter.addIgnoreType(2);
    }

    // Family album saves go through copyToFamilyPhoto when no album id is known yet and straight
    // to requestUploadToFamilyPhoto otherwise; other family saves copy into mFullIdPath; share
    // group saves send the adapter's selected catalog and content ids. The share group callback
    // hides the progress itself, while the family callbacks rely on the request's onSuccess to
    // hide it.
    mTvUpload.setOnClickListener(v -> {
      if (activity.mCloudType == Constant.TYPE_CLOUD_FAMILY) {
        if (activity.mIsFamilyPhoto) {
          Logger.d(TAG, "家庭云相册转存");
          if (activity.mPhotoId == null) {
            activity.copyToFamilyPhoto();
          } else {
            activity.requestUploadToFamilyPhoto(activity.mPhotoId);
          }
        } else {
          Logger.d(TAG, "家庭云文件转存");
          activity.requestUploadConsToFamilyCatalog(activity.mFullIdPath, activity.mFileListAdapter.getFamilyCatalogSelectIds(activity.mFilePathLayout),
              activity.mFileListAdapter.getFamilyContentSelectIds(activity.mFilePathLayout), () -> {
                activity.showToast(activity.generateSaveSuccessTip());
                EventBus.getDefault().post(new CloseUploadWindowEvent());
                activity.finish();
              });
        }
      } else {
        Logger.d(TAG, "共享群转存");
        activity.requestUploadConsToGroCatalog(activity.mFileListAdapter.getCatalogSelectIds(), activity.mFileListAdapter.getContentSelectIds(), () -> {
          activity.hideProgress();
          activity.showToast(activity.generateSaveSuccessTip());
          //通知主窗口关闭
          EventBus.getDefault().post(new CloseUploadWindowEvent());
          activity.finish();
        });
      }
    });

    // Opens the group catalog chooser seeded with the current destination; onActivityResult
    // applies the result under REQUEST_CHOOSE_PATH.
    findViewById(R.id.layout_dir_path).setOnClickListener(v -> {
      Intent intent = new Intent(activity, CloudSdkChooseGroupFilePathActivity.class);
      intent.putExtra("INTENT_GROUP_ID", activity.mGroupId);
      intent.putExtra("INTENT_GROUP_NAME", activity.mGroupName);
      intent.putExtra("INTENT_TITLE", activity.mCatalogName);
      intent.putExtra("INTENT_CATALOG_ID", activity.mCatalogId);
      intent.putExtra("INTENT_CATALOG_PATH_LIST", activity.mPathCatalogList);
      activity.startActivityForResult(intent, REQUEST_CHOOSE_PATH);
    });

    // Keeps the upload button and pull refresh in step with the selection: pull refresh is off
    // while selecting so the list does not reload under a selection, and the button label tracks
    // getSelectCount.
    mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener() {
      @Override
      public void onSelectMode() {
        mTvUpload.setEnabled(true);
        refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
        mPullRefreshLayout.setPullDownEnable(false);
        mPullRefreshLayout.setPullUpEnable(false);
      }

      @Override
      public void onCancel() {
        mTvUpload.setEnabled(false);
        mPullRefreshLayout.setPullDownEnable(true);
        mPullRefreshLayout.setPullUpEnable(true);
        refreshConfirmBtnCount(0);
      }

      @Override
      public void onDone(ArrayList<Integer> removeList) {

      }

      @Override
      public void onSelect(int index, int categroy) {
        refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
      }

      @Override
      public void onUnSelect(int index, int categroy) {
        refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
      }

      @Override
      public void onDelete(ArrayList<Integer> removing) {
        refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
      }

      @Override
      public void onSelectUncheckAllMode() {
        // Selection mode stays on with nothing checked, so only the button is disabled.
        mTvUpload.setEnabled(false);
        refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
      }
    });

  }

  @Override
  protected void initFileListAdapter() {
    mFileListAdapter = new CloudSdkImportUploadAdapter(this);
  }

  @Override
  protected CloudSdkImportUploadAdapter getFileListAdapter() {
    return mFileListAdapter;
  }

  @Override
  public CloudSdkFileInfoModel getAdapterItem(int position) {
    return mFileListAdapter.getItem(position);
  }

  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case MSG_SAVE_ERROR:
        showToast("共享操作失败");
        break;
      default:
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful results are applied; a cancelled chooser leaves the destination unchanged.
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CHOOSE_PATH) {
        if (data != null) {
          String catalogId = data.getStringExtra("RESULT_CATALOG_ID");
          String catalogName = data.getStringExtra("RESULT_CATALOG_NAME");
          String fullIdPath = data.getStringExtra("RESULT_FULL_ID_PATH");
          mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
          // All destination fields are replaced together, so catalog id, name, full path and path
          // list stay consistent with each other.
          this.mCatalogId = catalogId;
          this.mCatalogName = catalogName;
          this.mFullIdPath = fullIdPath;
          mTvDirPath.setText(catalogName);
        }
      } else if (requestCode == REQUEST_FAMILY_PHOTO_CHOOSE) {
        // Storing the album id means a later upload tap goes straight to
        // requestUploadToFamilyPhoto instead of reopening the description screen.
        mPhotoId = data.getStringExtra("Photo_Id");
        requestUploadToFamilyPhoto(mPhotoId);
      }
    }
  }

  //更新按钮上的已选择的数量
  public void refreshConfirmBtnCount(int count) {
    // With nothing selected the button shows only the label; otherwise the label and the count are
    // formatted together, e.g. a count of 3 passes "3" as the second argument.
    if (count == 0) {
      mTvUpload.setText(getString(R.string.cloud_share_group_confirm_save_to));
    } else {
      mTvUpload.setText(String.format(getString(R.string.cloud_preview_file_name), getString(R.string.cloud_share_group_confirm_save_to), "" + count));
    }
  }

  /**
   * Copies the selected items into the family cloud at path full. Either id list may be null,
   * which leaves the matching array field unset. Progress is shown before the request and hidden
   * in both callbacks, and listener runs on the UI thread only on success.
   */
  public void requestUploadConsToFamilyCatalog(String full, List<String> selectCatalogIds, List<String> selectContentIds, OnSuccessListener listener) {
    CopyContentsMCSReq req = new CopyContentsMCSReq();
    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
    CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
    commonAccountInfo.account = userInfo.getAccount();
    commonAccountInfo.accountType = 1 + "";
    req.commonAccountInfo = commonAccountInfo;
    req.sourceType = 3000;
    req.destCloudID = mFamilyCloudId;
    req.destPath = full;
    // The destination type follows the flags, with photo taking precedence: photo gives 1000,
    // music gives 1001 and anything else gives 1002.
    req.destType = mIsFamilyPhoto ? 1000 : mIsFamilyMusic ? 1001 : 1002;
    if (selectCatalogIds != null) {
      req.catalogList = selectCatalogIds.toArray(new String[selectCatalogIds.size()]);
    }
    if (selectContentIds != null) {
      req.contentList = selectContentIds.toArray(new String[selectContentIds.size()]);
    }
     showGrayProgress();
    Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    String url = "https://photo.cloud.example/andAlbum/openApi/copyContentsMCS";
    String json = JsonUtil.object2JsonString(req);
    CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new CloudSdkCallback<CopyContentsMCSRsp>(false) {

      @Override
      public String getDefaultMsg() {
        return "转存失败，请稍后再试";
      }

      @Override
      public void onError(@NotNull String code, @Nullable String msg, @Nullable Response response) {
        // One server code gets its own toast; every other code goes through showErrorToast.
        if (code.equals("1809111400")) {
          showToast("转存失败，转存内容不能超过200");
        } else {
            showErrorToast(code);
        }
          hideProgress();
      }

      @Override
      public void onSuccess(@NotNull CopyContentsMCSRsp rsp, @NotNull String msg, @NotNull Response response) {
        runOnUiThread(listener::onSuccess);
        // ImportUploadEvent carries 1 for photo, 3 for music and 2 for plain family files, while
        // share group saves post 0.
        if (mIsFamilyPhoto) {
          EventBus.getDefault().post(new ImportUploadEvent(1));
        } else if (mIsFamilyMusic) {
          EventBus.getDefault().post(new ImportUploadEvent(3));
        } else {
          EventBus.getDefault().post(new ImportUploadEvent(2));
        }
        hideProgress();
      }
    });
  }

  /**
   * Saves the selected ids into the share group at mFullIdPath. Success does not call listener
   * directly; it chains to requestCreateUserDynamicInfo, whose onFinally runs listener, so the
   * progress stays up until that second request ends.
   */
  public void requestUploadConsToGroCatalog(List<String> uploadCatalogList, List<String> uploadContentList, OnSuccessListener listener) {
    McsUploadConsToGroCatalogReq req = new McsUploadConsToGroCatalogReq();
    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
    McsAccountInfo accountInfo = new McsAccountInfo();
    accountInfo.accountName = userInfo.getAccount();
    accountInfo.accountType = 1 + "";
    req.accountInfo = accountInfo;
    req.groupID = mGroupId;
    req.uploadCatalogList = uploadCatalogList;
    req.uploadContentList = uploadContentList;
    req.destCatalogID = mFullIdPath;
    showGrayProgress();
    Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/uploadConsToGroCatalog";
    String json = JsonUtil.object2JsonString(req);
    CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new CloudSdkCallback<McsMoveGroupContentCatalogRsp>(false) {

      @Override
      public String getDefaultMsg() {
        return "转存失败，请稍后再试";
      }

      @Override
      public void onError(@NotNull String code, @Nullable String msg, @Nullable Response response) {
        // On error the progress is hidden here; on success it stays up for the follow-up request.
        hideProgress();
        if (code.equals("1909011511")) {
          showToast("需要上传的文件或文件夹不属于该群组");
        } else {
              showErrorToast(code);
        }
      }

      @Override
      public void onSuccess(@NotNull McsMoveGroupContentCatalogRsp rsp, @NotNull String msg, @NotNull Response response) {
        requestCreateUserDynamicInfo(listener);
        EventBus.getDefault().post(new ImportUploadEvent(0));
      }
    });
  }

  /**
   * Records a group activity entry that lists every currently selected item. Its outcome is only
   * logged, and onFinally calls listener either way, so a failed entry never blocks the save
   * success flow.
   */
  public void requestCreateUserDynamicInfo(OnSuccessListener listener) {
    McsCreateUserDynamicInfoReq req = new McsCreateUserDynamicInfoReq();
    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
    McsAccountInfo accountInfo = new McsAccountInfo();
    accountInfo.accountName = userInfo.getAccount();
    accountInfo.accountType = 1 + "";
    McsUserDynamicInfo userDynamicInfo = new McsUserDynamicInfo();
    userDynamicInfo.accountInfo = accountInfo;
    userDynamicInfo.groupID = mGroupId;
    userDynamicInfo.dynamicType = 1 + "";
    List<McsDynamicContentInfo> userDynamicContentInfoList = new ArrayList<>();
    // Reads the selection at call time, so this must run before anything clears the adapter's
    // selection.
    List<CloudSdkFileInfoModel> selectFileList = mFileListAdapter.getSelectItem();
    for (CloudSdkFileInfoModel fileInfoModel : selectFileList) {
      McsDynamicContentInfo contentInfo = new McsDynamicContentInfo();
      // Files contribute their full content details and folders only their id and name; an item
      // with neither still adds an empty entry.
      if (fileInfoModel.getContentInfo() != null) {
        contentInfo.contentType = Constant.CONTENT_TYPE_CONTENT;
        contentInfo.contentID = fileInfoModel.getContentInfo().contentID;
        contentInfo.contentName = fileInfoModel.getContentInfo().contentName;
        contentInfo.contentSize = fileInfoModel.getContentInfo().contentSize;
        contentInfo.thumbnailURL = fileInfoModel.getContentInfo().thumbnailURL;
        contentInfo.bigthumbnailURL = fileInfoModel.getContentInfo().bigthumbnailURL;
        contentInfo.presentURL = fileInfoModel.getContentInfo().presentURL;
        contentInfo.userContentType = fileInfoModel.getContentInfo().contentType;
      } else if (fileInfoModel.getCatalogInfo() != null) {
        contentInfo.contentType = Constant.CONTENT_TYPE_CATALOG;
        contentInfo.contentID = fileInfoModel.getCatalogInfo().catalogID;
        contentInfo.contentName = fileInfoModel.getCatalogInfo().catalogName;
      }
      userDynamicContentInfoList.add(contentInfo);
    }
    userDynamicInfo.dynamicType = 1 + "";
    userDynamicInfo.userDynamicContentInfoList = userDynamicContentInfoList;
    req.userDynamicInfo = userDynamicInfo;
    Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createUserDynamicInfo";
    String json = JsonUtil.object2JsonString(req);
    CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new CloudSdkCallback<McsMoveGroupContentCatalogRsp>(false) {

      @Override
      public void onError(@NotNull String code, @Nullable String msg, @Nullable Response response) {
        Logger.d(TAG, "创建用户动态 失败");
      }

      @Override
      public void onSuccess(@NotNull McsMoveGroupContentCatalogRsp rsp, @NotNull String msg, @NotNull Response response) {
        Logger.d(TAG, "创建用户动态 成功");
      }

      @Override
      public void onFinally() {
          runOnUiThread(listener::onSuccess);
      }
    });

  }
  @Override
  public void requestDiskList(String catalogId) {
    if (mCloudType == Constant.TYPE_CLOUD_FAMILY && mIsFamilyMusic) {
      requestFamilyDiskList(catalogId, true, null);
    } else {
      requestPersonalDiskList(catalogId, true, null);
    }
  }

  @Override
  protected void requestDiskList(String catalogId, boolean isRefreshAll, OnSuccessListener listener) {
    if (mCloudType == Constant.TYPE_CLOUD_FAMILY && mIsFamilyMusic) {
      requestFamilyDiskList(catalogId, isRefreshAll, listener);
    } else {
      requestPersonalDiskList(catalogId, isRefreshAll, listener);
    }
  }

  /**
   * Loads one page of family content of the type chosen by the flags. A full refresh asks for the
   * first page; otherwise it asks for the page after mIndex.
   */
  protected void requestFamilyDiskList(final String catalogId, final boolean isRefreshAll, final OnSuccessListener listener) {
    // The loading overlay appears only for a full refresh that was not started by a pull gesture;
    // the flag is then cleared, so the next call decides afresh.
    if (isRefreshAll && !isUpDownRefresh) {
      mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
    }
    isUpDownRefresh = false;
    GetIndividualContentReq req = new GetIndividualContentReq();
    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

    CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
    commonAccountInfo.account = userInfo.getAccount();
    commonAccountInfo.accountType = 1 + "";

    req.commonAccountInfo = commonAccountInfo;
    // Content type follows the flags: music gives 2, photo gives 1 and anything else gives 0.
    if (mIsFamilyMusic) {
      req.contentType = 2;
    } else if (mIsFamilyPhoto) {
      req.contentType = 1;
    } else {
      req.contentType = 0;
    }
    req.sortDirection = 1;
    req.contentSortType = 0;
    if (isRefreshAll) {
      req.startNumber = 1;
      req.endNumber = Constant.PAGE_SIZE;
      mPullRefreshLayout.setPullUpEnable(true);
    } else {
      // Paging example: with a page size of 20 and mIndex 1 this asks for items 21 to 40, while a
      // full refresh always asks for 1 to 20 and later resets mIndex to 1.
      req.startNumber = mIndex * Constant.PAGE_SIZE + 1;
      req.endNumber = (mIndex + 1) * Constant.PAGE_SIZE;
    }
    Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());

    String json = JsonUtil.object2JsonString(req);
    String url = "https://photo.cloud.example/andAlbum/openApi/getIndividualContent";
    CloudSdkBaseNetWork.getInstance().requestJson("", url, json, headers, new CloudSdkCallback<GetIndividualContentRsp>() {
      @Override
      public void onError(@NotNull String code, @Nullable String msg, @Nullable Response response) {
          // On failure the empty-state message is still sent so the status layout leaves loading,
          // and the refresh spinner is stopped.
          mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
          mPullRefreshLayout.stopRefresh(600L);
      }

      @Override
      public void onFinally() {
          hideProgress();
      }

      @Override
      public void onSuccess(@NotNull GetIndividualContentRsp rsp, @NotNull String msg, @NotNull Response response) {
        // Drops the response if the user has moved to another folder since the request was sent,
        // so an old page never overwrites the current list.
        String currentDirPath = mFilePathLayout.getCurrentCategoryId();
        if(!currentDirPath.equals(catalogId)) {
          mPullRefreshLayout.stopRefresh(600L);
          return;
        }
        List<CloudSdkFileInfoModel> list = new ArrayList<>();
        if (rsp.contentList != null) {
          for (CloudContent cloudContnt : rsp.contentList) {
            McsContentInfo contentInfo = CloudSdkFileModuleUtil.convertCloudContent(cloudContnt);
            CloudSdkFileInfoModel fileInfo = new CloudSdkFileInfoModel();
            fileInfo.setContentInfo(contentInfo);
            list.add(fileInfo);
          }

          // Adapter and mIndex changes happen on the UI thread: a full refresh replaces the data
          // and sets mIndex to 1, while a later page appends and advances mIndex. The page is then
          // cached under the catalog id with its index.
          runOnUiThread(() -> {
            if (isRefreshAll) {
              mIndex = 1;
              getFileListAdapter().setData(list);
            } else {
              getFileListAdapter().addData(list);
              mIndex++;
            }
            getFileListAdapter().notifyDataSetChanged();
            putCacheData(catalogId, mIndex, list);
          });
        }
        // An empty page turns pull-up off, which ends paging for this catalog.
        if (rsp == null || rsp.contentList == null || list.size() == 0) {
          mPullRefreshLayout.setPullUpEnable(false);
          hideProgress();
        }
        mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
        mPullRefreshLayout.stopRefresh(600L);
        if (listener != null) {
          runOnUiThread(listener::onSuccess);
        }
      }
    });
  }

  /**
   * @param catalogID 目录的id
   */
  protected void requestPersonalDiskList(final String catalogID, final boolean isRefreshAll, final OnSuccessListener listener) {
    // Uses the same paging, loading overlay and stale-response rules as requestFamilyDiskList, but
    // against the personal disk XML interface with raw OkHttp callbacks, which run off the UI
    // thread.
    if (isRefreshAll && !isUpDownRefresh) {
      mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
    }
    isUpDownRefresh = false;

    McsGetDiskReq req = new McsGetDiskReq();
    UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

    req.catalogID = catalogID;
    req.sortDirection = 1;
    req.contentSortType = 0;
    req.msisdn = userInfo.getAccount();
    req.catalogType = -1;
    if (isRefreshAll) {
      req.startNumber = 1;
      req.endNumber = Constant.PAGE_SIZE;
      mPullRefreshLayout.setPullUpEnable(true);
    } else {
      req.startNumber = mIndex * Constant.PAGE_SIZE + 1;
      req.endNumber = (mIndex + 1) * Constant.PAGE_SIZE;
    }
    Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    CloudSdkBaseNetWork.getInstance().requestXml("", "https://files.cloud.example:443/richlifeApp/devapp/ICatalog", XmlUtil.Object2XmlString(req), headers,
        new Callback() {
          @Override
          public void onFailure(@NotNull Call call, @NotNull IOException e) {
            // On network failure the progress and spinner are stopped, the empty state is sent and
            // a network error toast is shown.
            e.printStackTrace();
            hideProgress();
            mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
            mPullRefreshLayout.stopRefresh(600L);
            SystemUtil.networkErrorToast(CloudSdkImportUploadActivity.this, "请求失败");
          }

          @Override
          public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
            String currentDirPath = mFilePathLayout.getCurrentCategoryId();
            if(!currentDirPath.equals(catalogID)) {
              // Closing the discarded response releases its connection, because its body is never
              // read on this path.
              response.close();
              mPullRefreshLayout.stopRefresh(600L);
              return;
            }
            List<CloudSdkFileInfoModel> list = new ArrayList<>();
            McsGetDiskRsp rsp = XmlUtil.xml2Object(response.body().string(), McsGetDiskRsp.class);
            if (rsp != null) {
              if (rsp.resultCode == 0) {
                Logger.i("MainTest", "获取云盘列表成功");
                // On a full refresh at the top level the three system folders go first, ahead of
                // anything from the server.
                if (isRefreshAll && mFilePathLayout.isTopLevel() && mSysPhotoInfoModel != null) {
                  list.add(mSysPhotoInfoModel);
                  list.add(mSysVideoInfoModel);
                  list.add(mSysAppCollectionInfoModel);
                }
                if (rsp.getDiskResult != null && rsp.getDiskResult.catalogList != null) {
                  for (McsCatalogInfo mcsCatalogInfo : rsp.getDiskResult.catalogList) {
                    // At the top level, a server folder whose id matches a system folder refreshes
                    // that model in place and is skipped, so it is not listed twice.
                    if (mSysPhotoInfoModel != null && mFilePathLayout.isTopLevel()) {
                      if (CloudSdkStringUtil.safeEquals(mcsCatalogInfo.catalogID, mSysPhotoInfoModel.getCatalogInfo().catalogID)) {
                        mSysPhotoInfoModel.setCatalogInfo(mcsCatalogInfo);
                        continue;
                      } else if (CloudSdkStringUtil.safeEquals(mcsCatalogInfo.catalogID, mSysVideoInfoModel.getCatalogInfo().catalogID)) {
                        mSysVideoInfoModel.setCatalogInfo(mcsCatalogInfo);
                        continue;
                      } else if (CloudSdkStringUtil.safeEquals(mcsCatalogInfo.catalogID, mSysAppCollectionInfoModel.getCatalogInfo().catalogID)) {
                        mSysAppCollectionInfoModel.setCatalogInfo(mcsCatalogInfo);
                        continue;
                      }
                    }
                    CloudSdkFileInfoModel fileInfoModel = new CloudSdkFileInfoModel();
                    fileInfoModel.setCatalogInfo(mcsCatalogInfo);
                    list.add(fileInfoModel);
                  }
                }
                if (rsp.getDiskResult != null && rsp.getDiskResult.contentList != null) {
                  for (McsContentInfo mcsContentInfo : rsp.getDiskResult.contentList) {
                    CloudSdkFileInfoModel fileInfoModel = new CloudSdkFileInfoModel();
                    fileInfoModel.setContentInfo(mcsContentInfo);
                    // The suffix is lowercased before lookup so JPG and jpg are treated alike;
                    // family photo mode keeps only photo and video suffixes, and family music mode
                    // keeps only music suffixes.
                    String contentSuffix = mcsContentInfo.contentSuffix == null ? null : mcsContentInfo.contentSuffix.toLowerCase();
                    if (mIsFamilyPhoto) {
                      if (CloudSdkFileUtil.FILE_PHOTO_VIDEO_EXTEND_TYPE.get(contentSuffix) == null) {
                        continue;
                      }
                    } else if (mIsFamilyMusic) {
                      if (CloudSdkFileUtil.FILE_MUSIC_EXTEND_TYPE.get(contentSuffix) == null) {
                        continue;
                      }
                    }
                    list.add(fileInfoModel);
                  }
                }
                // OkHttp delivers this callback on a background thread, so the adapter and mIndex
                // changes are posted to the UI thread.
                runOnUiThread(() -> {
                  if (isRefreshAll) {
                    mIndex = 1;
                    getFileListAdapter().setData(list);
                  } else {
                    getFileListAdapter().addData(list);
                    mIndex++;
                  }
                  getFileListAdapter().notifyDataSetChanged();
                  putCacheData(catalogID, mIndex, list);
                });

              }
            }
            // Any of these cases ends paging by turning pull-up off; on a top-level full refresh
            // the system folders keep the list non-empty.
            if (rsp == null || rsp.getDiskResult == null || list.size() == 0) {
              mPullRefreshLayout.setPullUpEnable(false);
              hideProgress();
            }
            mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
            mPullRefreshLayout.stopRefresh(600L);
            // listener runs only after a response that was not discarded; a stale or failed load
            // never calls it.
            if (listener != null) {
              runOnUiThread(listener::onSuccess);
            }
          }
        });
  }

  /**
   * Uses the adapter's selection count at call time: with 3 selected the success text includes the
   * 3 and the file suffix, and with 0 it is the plain success text.
   */
  public String generateSaveSuccessTip() {
    int count = mFileListAdapter.getSelectCount();
    if (count == 0)
      return "转存成功";
    return "转存成功" + count + "个文件";
  }

  /**
   * Hands the selected family contents to the album description screen: each item's big thumbnail
   * URL becomes a picture path stored in DataCacheCenter, and the screen is then opened for
   * REQUEST_FAMILY_PHOTO_CHOOSE.
   */
  private void copyToFamilyPhoto() {
    List<McsContentInfo> selectContent = mFileListAdapter.getFamilyContentSelect();
    List<PictureInfoBean> photoUrls = new ArrayList<>();
    for (McsContentInfo content : selectContent) {
      PictureInfoBean info = new PictureInfoBean();
      info.path = content.bigthumbnailURL;
      photoUrls.add(info);
    }

    Map<String, Object> params = new HashMap<>();
    DataCacheCenter.addUploadPictureToPhotoDesc(photoUrls);
    // The cloud id is the family cloud id and the album id is taken from mCatalogId.
    params.put("CLOUD_ID", mFamilyCloudId);
    params.put("PHOTO_ID", mCatalogId);
    params.put("mimeType", 1);
    params.put("is_from_mcloud", true);
    ActivityUtil.startActivityForResult(this, "/family/cloudSdk/UploadPhotoDescriptionActivity",
        params, REQUEST_FAMILY_PHOTO_CHOOSE);
  }

  /**
   * Builds the album destination and copies the current selection there; on success it toasts,
   * asks the main window to close and finishes.
   */
  public void requestUploadToFamilyPhoto(String photoId) {

    // photoId is appended directly to the family root photo catalog id, with no separator added
    // here.
    String savePosition = CloudSdkBaseUrlConfig.FAMILY_ROOT_PHOTO_CATALOG_ID + photoId;
    CloudSdkImportUploadActivity activity = this;
    requestUploadConsToFamilyCatalog(savePosition, mFileListAdapter.getFamilyCatalogSelectIds(mFilePathLayout),
        mFileListAdapter.getFamilyContentSelectIds(mFilePathLayout), () -> {
          activity.showToast(activity.generateSaveSuccessTip());
          //通知主窗口关闭
          EventBus.getDefault().post(new CloseUploadWindowEvent());
          activity.finish();
        });
  }
}
