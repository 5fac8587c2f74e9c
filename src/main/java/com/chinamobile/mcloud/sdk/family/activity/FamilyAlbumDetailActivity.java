/*
 * Shows one family album's photos and videos as a paged list with pull refresh, a batch-selection
 * mode, sorting, uploading, copying, downloading and deleting. AlbumDetailPresenter does the
 * requests and reports back through the IAlbumDetailView callbacks. Each callback only posts a
 * message to mHandler, so the UI work happens in handleMessage. Paging state is a window from
 * startNodeCount to endNodeCount that moves forward by reqNodeCount items. The first load is not
 * started in onCreate: onResume asks for the transfer count, and handling CODE_TRANSFER_COUNT
 * calls loadData, which needs mCloudPhoto and mPresenter from initData.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudphoto.QueryCloudPhotoRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.AlbumDetailAdapter;
import com.chinamobile.mcloud.sdk.family.bean.AlbumDetailItem;
import com.chinamobile.mcloud.sdk.family.bean.FamilyMainDataEvent;
import com.chinamobile.mcloud.sdk.family.cache.AlbumDetailCache;
import com.chinamobile.mcloud.sdk.family.presenter.AlbumDetailPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumDetailView;
import com.chinamobile.mcloud.sdk.family.widget.DetailBottomMenuPopwindow;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the click listener for every bottom-bar item, and passed to the presenter as the
 * view that receives its results.
 */
public class FamilyAlbumDetailActivity extends FamilyBaseActivity implements OnClickListener, IAlbumDetailView {

  private CloudSdkTitleBar mTitleBar;
  private AlbumDetailAdapter mAlbumDetailAdapter;

  private View mIncludeEmptyView;
  private View mIncludeBottomNormalBar;
  private View mIncludeBatchManagerBar;
  private LinearLayout mLlEditAlbum;
  private TextView mEditTv;
  private ImageView mEditIv;
  private LinearLayout mLlBatchManage;
  private TextView mBatchManageTv;
  private ImageView mBatchManageIv;
  private LinearLayout mLlShare;
  private LinearLayout mLlMore;
  private TextView mMoreTv;
  private ImageView mMoreIv;

  private LinearLayout mCopyToLayout;
  private LinearLayout mShareLayout;
  private LinearLayout mDownloadLayout;
  private LinearLayout mDeleteLayout;

  private DetailBottomMenuPopwindow mMenuPopwindow;

  /**
   * Sort order passed to every content query; the menu maps position 0 to 5 and position 1 to 4,
   * and initData reloads it per album ID. Being static, one value is shared by all instances and
   * survives this activity.
   */
  public static int sortType = 4;

  /**
   * The codes from here to CODE_DELETE_CONTENTS_FAIL are message types dispatched in
   * handleMessage; a few others below are activity or permission request codes.
   */
  private static final int MSG_QUERY_CONTENT_INFO = 1;
  private static final int MSG_QUERY_CONTENT_INFO_FAIL = 2;
  private static final int MSG_QUERY_CLOUD_PHOTO = 3;
  private static final int MSG_QUERY_CLOUD_PHOTO_FAIL = 4;
  private static final int MSG_QUERY_SHOW_PROGRESS = 5;
  private static final int MSG_QUERY_HIDE_PROGRESS = 6;
  /**
   * Request code for AddToOtherAlbumActivity, checked in onActivityResult.
   */
  private static final int COPY_T0_OTHER_CODE = 7;
  private static final int CODE_REQUEST_PERMISSION = 8;
  private static final int CODE_TRANSFER_COUNT = 9;

  private static final int CODE_ON_UPLOAD_FINISH = 16;
  private static final int CODE_DELETE_CONTENTS = 17;
  private static final int CODE_DELETE_CONTENTS_FAIL = 18;
  private static final int CODE_QUEST_EDIT = 19;

  /**
   * Items per content page; with the window starting at 1 the first request covers 1 to 50, the
   * next 51 to 100, and so on.
   */
  private int reqNodeCount = 50;
  private int startNodeCount = 1;
  /**
   * Page of the album-list query used by checkCloudPhoto; it is separate from the content window
   * and only reloadData resets it.
   */
  private int pageNum = 1;
  private int endNodeCount = reqNodeCount;

  private CloudPhoto mCloudPhoto;
  private CloudSdkPullRefreshLayout mPullRefreshLayout;
  private CloudSdkPullRefreshLayout mPullRefreshLayoutEmpty;
  private RecyclerView mRecyclerView;
  private AlbumDetailPresenter mPresenter;

  /**
   * True while a pull gesture drives the load, so showLoading and hideLoading skip the progress
   * dialog; hideLoading clears it again.
   */
  private boolean isPullRefresh = false;
  /**
   * Mirrors whether the adapter is in selection mode; goBack uses it to leave that mode before
   * finishing.
   */
  private boolean isBatchManager = false;

  // *******上传显示相关*******
  private boolean isHasUploading = false; // 判断是否有上传的
  private CloudSdkUploadWindow mUploadWindow;
  private View mUploadWindowView;

  private CloudSdkBaseDialog mPermissionDialog;

  /**
   * Set by hasAlbumContentInfo when the last response had more items past endNodeCount; gates
   * pull-up loading.
   */
  private boolean isCanLoadMore = false;

  /**
   * Returns true only when both storage read and write are granted. Otherwise it shows a dialog
   * that cannot be dismissed by back or an outside touch, and returns false so the caller does not
   * open the upload page. Its button starts the system permission request.
   */
  private boolean checkPermission(){
    //判断读取权限
    int read = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
    int write = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    boolean hasReadAndWritePermission = (read == PackageManager.PERMISSION_GRANTED) && (write == PackageManager.PERMISSION_GRANTED);
    if(!hasReadAndWritePermission){
      mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext()).setTitle("")
          .setMessage("上传文件需要获取您的手机存储权限哦～\n您也可到手机系统中手动设置")
          .setRight("")
          .showLeft(false).canBack(false)
          .setTouchOutside(false).setWidthScale(0.7f)
          .setOnRightClickListener(v -> {
            // The field is cleared, so the next failed check builds a new dialog rather than
            // reusing a dismissed one.
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
            ActivityCompat.requestPermissions(FamilyAlbumDetailActivity.this.getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                CODE_REQUEST_PERMISSION);
          }).create();
      mPermissionDialog.show();
      return false;
    }
    return true;
  }

  /**
   * Shared by the list layout and the empty layout: pulling up loads the next page and pulling
   * down reloads from the first item.
   */
  private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {

    @Override
    public void onUpRefresh() {
      onPullUpRefresh();
    }

    @Override
    public void onDownRefresh() {
      onPullDownRefresh();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // initView must run before initData, because initData changes the edit button views that
    // initBottomNormalBar looks up.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_detail);
    initView();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Looks up the views and wires their listeners; it starts no network request.
   */
  private void initView() {
    mTitleBar = findViewById(R.id.tb_album_detail);
    mPullRefreshLayout = findViewById(R.id.pullRefreshLayout);
    mPullRefreshLayout.setOnRefresh(onRefreshListener);
    mPullRefreshLayoutEmpty = findViewById(R.id.pullRefreshLayout_empty);
    mPullRefreshLayoutEmpty.setOnRefresh(onRefreshListener);
    mRecyclerView = findViewById(R.id.recyclerView);
    initTitleBar();
    initDefaultProgress();
    initBottomNormalBar();
    initBatchManagerBar();
    initMenuPopwindow();
    initEmptyView();
  }

  /**
   * The empty layout only allows pull-down, so there is nothing to page. Its upload link opens the
   * same window as the title bar's upload icon.
   */
  private void initEmptyView() {
    mPullRefreshLayoutEmpty.setPullUpEnable(false);
    mIncludeEmptyView = findViewById(R.id.include_empty_view);
    mIncludeEmptyView.findViewById(R.id.tv_upload).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        initUploadWindow();
      }
    });
    mIncludeEmptyView.setVisibility(View.VISIBLE);
  }

  /**
   * Built once; choosing a menu row re-sorts through doSortByMenuPosition.
   */
  private void initMenuPopwindow() {
    if (mMenuPopwindow == null) {
      mMenuPopwindow = new DetailBottomMenuPopwindow(this, 0, false);
      mMenuPopwindow.setOnClickEvent((v, position) -> doSortByMenuPosition(position));
    }
  }

  /**
   * Back goes through goBack so that batch mode is left first; the two right icons open the upload
   * window and the transfer manager.
   */
  private void initTitleBar() {
    SystemUtil.resizeTitleBar(mTitleBar);
    SystemUtil.translucentStatusBar(this);
    SystemUtil.refreshStatusBarTextColor(this, true);
    mTitleBar.setBackClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });
    mTitleBar.setRightFirstIconClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        initUploadWindow();
      }
    });
    mTitleBar.setRightSecondIconClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        gotoTransManager();
      }
    });
  }

  /**
   * Builds the upload window and its view once, then reuses them on later calls. Picture and video
   * upload go through checkPermission first, while import from the cloud does not. While the
   * window is shown the activity window is dimmed to alpha 0.5, and the dismiss listener restores
   * 1.
   */
  private void initUploadWindow() {
    CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload");
    if (mUploadWindow == null) {
      mUploadWindowView = LayoutInflater.from(FamilyAlbumDetailActivity.this).inflate(R.layout.layout_family_album_upload_windows, null);
      mUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          mUploadWindow.dismiss();
        }
      });
      mUploadWindowView.findViewById(R.id.ll_upload_picture).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
          if(checkPermission()){
            gotoNextPage(CloudSdkUploadLocPictureActivity.class);
          }

        }
      });
      mUploadWindowView.findViewById(R.id.ll_upload_video).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
          if(checkPermission()){
            gotoNextPage(CloudSdkUploadLocVideoActivity.class);
          }
        }
      });
      mUploadWindowView.findViewById(R.id.ll_upload_mcloud).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.album.click.upload.ways", "");
          gotoNextPage(CloudSdkImportUploadActivity.class);
        }
      });
      mUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
        }
      });
      mUploadWindow = new CloudSdkUploadWindow(this, mUploadWindowView);
    }
    try {
      // The listener is set again on each show, replacing the earlier one.
      mUploadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          WindowManager.LayoutParams params = getWindow().getAttributes();
          params.alpha = 1f;
          getWindow().setAttributes(params);
        }
      });
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.alpha = 0.5f;
      getWindow().setAttributes(params);
      mUploadWindow.showAtLocation(mUploadWindowView, Gravity.BOTTOM, 0, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initData() {
    // Without a current album the method stops here, and the presenter, adapter and creator checks
    // are never set up.
    mCloudPhoto = FamilyCommonUtil.getCurrentCloudPhoto();
    if (mCloudPhoto == null) {
      return;
    }
    sortType = FamilyCommonUtil.getAlbumDetailSortType(mCloudPhoto.getPhotoID());
    mPresenter = new AlbumDetailPresenter(this, this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    mAlbumDetailAdapter = new AlbumDetailAdapter(this);
    mRecyclerView.setAdapter(mAlbumDetailAdapter);
    // A tap opens the zoom viewer; the selection callback shows the number of selected items in
    // the title, or an empty title when none are selected.
    mAlbumDetailAdapter.setOnItemClick(new AlbumDetailAdapter.OnItemClick() {
      @Override
      public void onClick(ContentInfo info) {
        // Drops rapid repeat taps, so the viewer is not started twice.
        if (DoubleClickUtil.isFastClick()) {
          return;
        }
        // The viewer gets the adapter's image list together with the index of the tapped item in
        // it, which becomes the starting position.
        ImageContentList imageContentList = mAlbumDetailAdapter.getImageContentList(info.contentID);
        // ZoomActivityData is a set of static fields, so it must be filled in fully before the
        // route is started; bean is reset to null so values from an earlier viewer session are not
        // reused.
        com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo data = new McsTypeChangeInfo();
        data.contentItems = imageContentList.imageList;
        ZoomActivityData.position = imageContentList.selectedImageIndex;
        ZoomActivityData.info = data;
        ZoomActivityData.showBottom = true;
        ZoomActivityData.bean = null;
        ZoomActivityData.zoomType = 3;
        ZoomActivityData.groupID = mCloudPhoto.getCloudID();
        ZoomActivityData.photoID = mCloudPhoto.getPhotoID();
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");

      }

      @Override
      public void onSelect(int count) {
        if (count > 0) {
          setTitle("" + count + ")");
        } else {
          setTitle("");
        }
      }
    });

    // The adapter has already switched mode on a long press, so only the bars and title are
    // updated here. The title uses the same count format as onSelect.
    mAlbumDetailAdapter.setOnItemLongClick(isBatch -> {
      changeBottomBarByLongClick(isBatch);
      int count = mAlbumDetailAdapter.getSelectContentList().size();
      if (count > 0) {
        setTitle("" + count + ")");
      } else {
        setTitle("");
      }
    });

    // Only the album creator may edit, so the edit button is made unclickable and greyed out for
    // everyone else; gotoEditAlbum checks again.
    if (!isCloudPhotoCreator()) {
      mLlEditAlbum.setClickable(false);
      mEditIv.setImageResource(R.mipmap.ic_botmbars_no_edit);
      mEditTv.setTextColor(ResourcesUtil.getColor(R.color.fa_detail_bottom_text2));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onImportUploadEvent(ImportUploadEvent importUploadEvent) {
    if (importUploadEvent.importType == 1) {
      reloadData();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseUploadWindEvent(CloseUploadWindowEvent closeUploadWindowEvent) {
    dismiss();
  }

  @Override
  protected void handleMessage(Message message) {
    Object obj = message.obj;
    switch (message.what) {
      case MSG_QUERY_CONTENT_INFO:
        hasAlbumContentInfo((List<AlbumDetailItem>) obj, message.arg1, message.arg2);
        break;
      case MSG_QUERY_CONTENT_INFO_FAIL:
        getAlbumContentInfoFail(String.valueOf(obj));
        break;
      case MSG_QUERY_CLOUD_PHOTO:
        checkCloudPhoto((QueryCloudPhotoRsp) obj);
        break;
      case MSG_QUERY_CLOUD_PHOTO_FAIL:
        getCloudPhotoFailed(String.valueOf(obj));
        break;
      case MSG_QUERY_SHOW_PROGRESS:
        showProgress(String.valueOf(obj));
        break;
      case MSG_QUERY_HIDE_PROGRESS:
        hideProgress();
        break;

      case CODE_ON_UPLOAD_FINISH: {
        // The message carries the album ID of the finished upload; refreshUploadData ignores it
        // unless it matches this album.
        String photoID = (String) message.obj;
        refreshUploadData(photoID);
      }
      break;
      case CODE_DELETE_CONTENTS:
        // In selection mode changeBottomBar switches back to the normal bar and clears the
        // selection before the list is reloaded.
        changeBottomBar();
        reloadData();
        showToast("");
        break;
      case CODE_DELETE_CONTENTS_FAIL:
        showToast("");
        break;
      case CODE_TRANSFER_COUNT:
        // The badge is capped, so 120 shows as "99+" and 7 shows as "7".
        int count = (int) message.obj;
        if(count != 0){
          mTitleBar.setCountVisibility(View.VISIBLE);
          if(count > 99){
            mTitleBar.setMessageCount("99+");
          }else {
            mTitleBar.setMessageCount(""+count);
          }
          if (mAlbumDetailAdapter.getItemCount() == 0) { // the album's first load, while transfers are queued
            loadData();
          }
        }else {
          // With no transfers left, the upload flag is cleared and the current window loads
          // normally.
          mTitleBar.setCountVisibility(View.GONE);
          isHasUploading = false;
          loadData();
        }
        break;

      default:
        break;
    }

  }

  /**
   * 切换多选的bottomBar与normalBar
   */
  private void changeBottomBar() {
    if (!mAlbumDetailAdapter.isSelectMode()) {
      isBatchManager = true;
      mAlbumDetailAdapter.onItemLongClickOperation();
    } else {
      isBatchManager = false;
      mAlbumDetailAdapter.cancelAllSelected();
      mAlbumDetailAdapter.clearSelectMode();
      mAlbumDetailAdapter.notifyDataSetChanged();
    }
    changeTitleBar(isBatchManager);
    mIncludeBottomNormalBar.setVisibility(isBatchManager ? View.GONE : View.VISIBLE);
    mIncludeBatchManagerBar.setVisibility(isBatchManager ? View.VISIBLE : View.GONE);
  }

  /**
   * 改变批量管理栏
   */
  private void changeBottomBarByLongClick(boolean isBatch) {
    isBatchManager = isBatch;
    changeTitleBar(isBatchManager);
    mIncludeBottomNormalBar.setVisibility(isBatch ? View.GONE : View.VISIBLE);
    mIncludeBatchManagerBar.setVisibility(isBatch ? View.VISIBLE : View.GONE);
  }

  /**
   * 更换标题栏
   */
  private void changeTitleBar(boolean isBatch) {
    if (isBatch) {
      mPullRefreshLayout.setPullDownEnable(false);
      mTitleBar.setTitle("");
      mTitleBar.setRightFirstImgVisibility(View.GONE);
      mTitleBar.setRightSecondLayoutVisibility(View.GONE);
    } else {
      mPullRefreshLayout.setPullDownEnable(true);
      mTitleBar.setTitle(mCloudPhoto.getPhotoName());
      mTitleBar.setRightFirstImgVisibility(View.VISIBLE);
      mTitleBar.setRightSecondLayoutVisibility(View.VISIBLE);
    }
  }

  /**
   * A full restart: the content window goes back to 1..reqNodeCount, the album-list page goes back
   * to 1, and the upload flag is cleared before loading.
   */
  private void reloadData() {
    startNodeCount = 1;
    pageNum = 1;
    endNodeCount = reqNodeCount;
    isHasUploading = false;
    loadData();
  }

  private void initBatchManagerBar() {
    mIncludeBatchManagerBar = findViewById(R.id.include_bottom_manager_bar);

    mCopyToLayout = findViewById(R.id.act_select_picture_copy_ll);
    mCopyToLayout.setOnClickListener(this);

    mShareLayout = findViewById(R.id.act_select_picture_share_ll);
    mShareLayout.setOnClickListener(this);

    mDownloadLayout = findViewById(R.id.act_select_picture_download_ll);
    mDownloadLayout.setOnClickListener(this);

    mDeleteLayout = findViewById(R.id.act_select_picture_delete_ll);
    mDeleteLayout.setOnClickListener(this);
  }

  private void initBottomNormalBar() {
    mIncludeBottomNormalBar = findViewById(R.id.include_bottom_normal_bar);

    mLlEditAlbum = findViewById(R.id.act_edit_album_ll);
    mEditTv = findViewById(R.id.act_edit_album_text);
    mEditIv = findViewById(R.id.iv_edit_album);
    mLlEditAlbum.setOnClickListener(this);

    mLlBatchManage = findViewById(R.id.act_batch_manager_ll);
    mBatchManageIv = findViewById(R.id.iv_batch_manager);
    mBatchManageTv = findViewById(R.id.act_batch_manager_text);
    mLlBatchManage.setOnClickListener(this);

    mLlShare = findViewById(R.id.act_album_share_ll);
    mLlShare.setOnClickListener(this);

    mLlMore = findViewById(R.id.act_more_ll);
    mMoreIv = findViewById(R.id.iv_more);
    mMoreTv = findViewById(R.id.act_more_text);
    mLlMore.setOnClickListener(this);
  }

  /**
   * Same as a reload except that pageNum is kept, and isPullRefresh is set so no progress dialog
   * appears.
   */
  private void onPullDownRefresh() {
    isPullRefresh = true;
    isHasUploading = false;
    mPullRefreshLayout.setPullUpEnable(true);
    startNodeCount = 1;
    endNodeCount = reqNodeCount;
    loadData();
  }

  /**
   * Requests only the next content window, and never the album list. It does nothing until a
   * previous response has set isCanLoadMore, and nothing when the list is empty.
   */
  private void onPullUpRefresh() {
    if (isCanLoadMore && mAlbumDetailAdapter.getItemCount() > 0) {
      mPresenter.loadContentInfo(mCloudPhoto.getPhotoID(), startNodeCount, endNodeCount, sortType, false);
    }
  }

  /**
   * Two requests go out together: the album list, whose result checkCloudPhoto uses to refresh the
   * album's details, and the current content window.
   */
  private void loadData() {
    mPullRefreshLayout.setPullDownEnable(true);
    mPresenter.queryCloudPhoto(mCloudPhoto.getCloudID(), pageNum, isHasUploading);
    mPresenter.loadContentInfo(mCloudPhoto.getPhotoID(), startNodeCount, endNodeCount, sortType, isHasUploading);
  }

  /**
   * The count is read through TransferUtil.mExecutor and posted back as CODE_TRANSFER_COUNT, where
   * the badge is updated and the load may start.
   */
  private void initTitleTransferCount() {
    TransferUtil.mExecutor.execute(() -> {
      int count = TransferUtil.getTransferCount();
      mHandler.obtainMessage(CODE_TRANSFER_COUNT,count).sendToTarget();
    });
  }

  @Override
  public void showNetError() {

  }

  @Override
  public void showLoading(String msg) {
    if (!isPullRefresh) {
      mHandler.obtainMessage(MSG_QUERY_SHOW_PROGRESS, msg).sendToTarget();
    }
  }

  @Override
  public void hideLoading() {
    if (!isPullRefresh) {
      mHandler.obtainMessage(MSG_QUERY_HIDE_PROGRESS).sendToTarget();
    } else {
      isPullRefresh = false;
    }
  }

  @Override
  public void onLoadAlbumSuccess(List<AlbumDetailItem> albumDetailItems, int totalCount, int resultCount) {
    mHandler.obtainMessage(MSG_QUERY_CONTENT_INFO, totalCount, resultCount, albumDetailItems).sendToTarget();
    mPullRefreshLayout.stopRefresh(300);
    mPullRefreshLayoutEmpty.stopRefresh(300);
  }

  @Override
  public void loadFail(String fail) {
    mHandler.obtainMessage(MSG_QUERY_CONTENT_INFO_FAIL, fail).sendToTarget();
    mPullRefreshLayout.stopRefresh(300);
    mPullRefreshLayoutEmpty.stopRefresh(300);
  }

  @Override
  public void queryCloudPhotoSuccess(QueryCloudPhotoRsp rsp) {
    mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO, rsp).sendToTarget();
  }

  @Override
  public void queryCloudPhotoFailed(String fail) {
    mHandler.obtainMessage(MSG_QUERY_CLOUD_PHOTO_FAIL, fail).sendToTarget();
  }

  @Override
  public void deleteContentsSuccess() {
    mHandler.obtainMessage(CODE_DELETE_CONTENTS).sendToTarget();
  }

  @Override
  public void deleteContentsFailed() {
    mHandler.obtainMessage(CODE_DELETE_CONTENTS_FAIL).sendToTarget();
  }

  /**
   * Looks for the current album by both cloud ID and photo ID in the returned page. On a match,
   * the stored album is replaced and the title updated. Otherwise the next page is requested while
   * items remain, assuming 99 albums per page: with a total of 150, page 1 leaves 51 and page 2 is
   * requested, while page 2 leaves -48 and the search stops. An empty page does nothing.
   */
  private void checkCloudPhoto(QueryCloudPhotoRsp rsp) {
    List<CloudPhoto> photos = rsp.getCloudPhotoList();
    String cloudID = mCloudPhoto.getCloudID();
    String photoID = mCloudPhoto.getPhotoID();
    if (!photos.isEmpty()) {
      CloudPhoto photoTmp = null;
      for (CloudPhoto photo : photos) {
        if (cloudID.equals(photo.getCloudID()) && photoID.equals(photo.getPhotoID())) {
          //查询到，更新标题
          photoTmp = photo;
          mCloudPhoto = photoTmp;
          setTitle(photoTmp.getPhotoName());
        }
      }
      //当前没有找到,并且还有下一页，就再查一页
      if (photoTmp == null) {
        if (rsp.getTotalCount() != null && rsp.getTotalCount() - (pageNum * 99) > 0) {
          pageNum++;
          mPresenter.queryCloudPhoto(cloudID, pageNum, false);
        }
      }
    }
  }

  /**
   * Maps specific failure codes to a toast about leaving the family or the album being deleted;
   * any other code shows nothing.
   */
  private void getCloudPhotoFailed(String msg) {
    if ("".equals(msg) || "".equals(msg)) {
      showToast("您已经被移出家庭");
    } else if ("".equals(msg)) {
      showToast("该相册已删除，无法查看啦");
    }
  }

  private void setTitle(String title) {
    mTitleBar.setTitle(title);
  }

  /**
   * "400" reports no network and "404" reports the album as missing. Some other codes are ignored
   * on purpose, and unknown codes show nothing.
   */
  private void getAlbumContentInfoFail(String msg) {
    if ("400".equals(msg)) {
      showToast("网络连接不可用，请检查您的网络设置");
    } else if ("404".equals(msg)) {
      showToast("这个相册不见了，请稍后再试");
    } else if ("".equals(msg)) {
      showToast("这个相册不见了，请稍后再试");
    } else if ("".equals(msg) || "".equals(msg)) {
      showToast("您已经被移出家庭");
    } else if ("".equals(msg) || "".equals(msg) || "".equals(msg)) {
      // 这些错误不提示
    } else if ("".equals(msg)) {
      showToast("该相册已删除，无法查看啦");
    }
  }

  public void noMoreAlbumList() {
    mPullRefreshLayout.setPullUpEnable(false);
  }

  /**
   * The item list is only checked for emptiness here; the adapter update methods take no
   * arguments. When the list is empty, the empty layout is shown and batch and sort are disabled.
   */
  private void hasAlbumContentInfo(List<AlbumDetailItem> albumDetailItems, int totalCount, int resultCount) {
    setTitle(mCloudPhoto.getPhotoName());
    //判断是否空视图和更新适配器
    if (albumDetailItems.isEmpty()) {
      mPullRefreshLayoutEmpty.setVisibility(View.VISIBLE);
      mPullRefreshLayout.setVisibility(View.GONE);
      resetNormalBarStatus(false);
    } else {
      mPullRefreshLayoutEmpty.setVisibility(View.GONE);
      mPullRefreshLayout.setVisibility(View.VISIBLE);
      resetNormalBarStatus(true);
      // The first window replaces the list. After an upload finishes, updateDataByLoading is used
      // instead of updateData. Later windows are appended.
      if (startNodeCount == 1) {
        if(isHasUploading){
          mAlbumDetailAdapter.updateDataByLoading();
        }else {
          mAlbumDetailAdapter.updateData();
        }
        mAlbumDetailAdapter.notifyDataSetChanged();
      } else {
        mAlbumDetailAdapter.updateLoadMoreData();
      }

      // Moves the window forward while items remain. With a total of 120, the window goes from
      // 1..50 to 51..100, then to 101..150; at that point 150 is not below 120, so pull-up is
      // turned off.
      if (endNodeCount < totalCount) {
        isCanLoadMore = true;
        startNodeCount = startNodeCount + reqNodeCount;
        endNodeCount = endNodeCount + reqNodeCount;
        mPullRefreshLayout.setPullUpEnable(true);
      } else {
        isCanLoadMore = false;
        noMoreAlbumList();
      }
    }
  }

  /**
   * Enables or greys out batch management and the sort ("more") button together; edit and share
   * are left unchanged.
   */
  private void resetNormalBarStatus(boolean hasAlbumData) {
    if (hasAlbumData) {
      mLlBatchManage.setClickable(true);
      mLlMore.setClickable(true);
      mBatchManageIv.setImageResource(R.mipmap.ic_botmbars_manage);
      mBatchManageTv.setTextColor(ResourcesUtil.getColor(R.color.fa_detail_bottom_text1));
      mMoreIv.setImageResource(R.mipmap.ic_menu_sort_gray);
      mMoreTv.setTextColor(ResourcesUtil.getColor(R.color.fa_detail_bottom_text1));
    } else {
      mLlBatchManage.setClickable(false);
      mLlMore.setClickable(false);
      mBatchManageIv.setImageResource(R.mipmap.ic_management_no);
      mBatchManageTv.setTextColor(ResourcesUtil.getColor(R.color.fa_detail_bottom_text2));
      mMoreIv.setImageResource(R.mipmap.ic_menu_sort_no);
      mMoreTv.setTextColor(ResourcesUtil.getColor(R.color.fa_detail_bottom_text2));
    }
  }

  private void showProgress(String msg) {
    // The dialog is set up by initDefaultProgress in initView; without it the message is dropped.
    if (mProgressDialog != null) {
      mProgressDialog.setProgressTip(msg);
      showProgress();
    }
  }

  @Override
  public void onClick(View view) {
    // One guard covers every bottom-bar item, so a quick double tap cannot, for example, toggle
    // batch mode twice.
    if (DoubleClickUtil.isFastClick()) {
      return;
    }
    int i = view.getId();
    if (i == R.id.act_edit_album_ll) {//编辑相册
      gotoEditAlbum();

    } else if (i == R.id.act_batch_manager_ll) {//批量管理
      changeBottomBar();

    } else if (i == R.id.act_album_share_ll) {//直接分享
      doShare();

    } else if (i == R.id.act_more_ll) {//更多
      doSort();

    } else if (i == R.id.act_select_picture_copy_ll) {//复制
      doCopy();

    } else if (i == R.id.act_select_picture_download_ll) {//下载
      doDownload();

    } else if (i == R.id.act_select_picture_delete_ll) {//删除
      doDelete();

    }
  }

  /**
   * Only the creator can open the editor; the result comes back as CODE_QUEST_EDIT and is handled
   * in onActivityResult.
   */
  private void gotoEditAlbum() {
    if (isCloudPhotoCreator()) {
      Intent intent = new Intent();
      intent.setClass(this, CloudSdkFamilyGalleryEditActivity.class);
      intent.putExtra("IS_FORM_DETAIL", true);
      startActivityForResult(intent, CODE_QUEST_EDIT);
    } else {
      showToast(ResourcesUtil.getString(R.string.txt_family_edit_no_permission_tips));
    }
  }

  private void doShare() {

  }

  /**
   * 复制操作
   */
  private void doCopy() {
    // Needs an active network; otherwise a toast is shown and nothing else happens.
    if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
      Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
      return;
    }
    ArrayList<ContentInfo> selectList = mAlbumDetailAdapter.getSelectContentList();
    if (selectList.size() > 0) {
      Intent intent = new Intent(FamilyAlbumDetailActivity.this, AddToOtherAlbumActivity.class);
      // The selected items go to the next screen through the AlbumDetailCache singleton, while the
      // source album is passed as an intent extra.
      AlbumDetailCache.getInstance().setSelectContentList(selectList);
      //保存当前相册目录
      intent.putExtra("ALBUM_INFO", mCloudPhoto);
      startActivityForResult(intent, COPY_T0_OTHER_CODE);
    } else {
      showToast("");
    }
  }

  private void doDownload() {
    if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
      Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
      return;
    }
    // On a mobile network, and only while the tip setting is on, the user must confirm before the
    // download is queued; otherwise it starts directly.
    if (NetworkUtil.isMobileNetType(this) && CloudSdkDialogUtil.isShowDownloadTips()) {
      CloudSdkDialogUtil.createDownloadDialog(this, ResourcesUtil.getString(R.string.txt_family_dialog_download_content), "", ResourcesUtil.getString(R.string.txt_family_cancel), null, ResourcesUtil.getString(R.string.txt_family_allow_download), view -> {
        startDownload();
      }, view -> {
      }).show();
    } else {
      startDownload();
    }
  }

  private void startDownload() {
    if (mAlbumDetailAdapter != null) {
      if (mAlbumDetailAdapter.getSelectContentList().size() > 0) {
        // The selected items are queued under the family cloud's ID and this album's ID, after
        // which batch mode is left so the selection is cleared.
        DownloadEvent.getInstance().startFamilyDownload(mAlbumDetailAdapter.getSelectContentList(), FamilyCommonUtil.getFamilyCloud().cloudID, mCloudPhoto.getPhotoID());
        changeBottomBar();
        Toast.makeText(FamilyAlbumDetailActivity.this, "已添加至下载列表,下载路径为" + Constant.MCS_DOWNLOAD_PATH, Toast.LENGTH_SHORT).show();
      } else {
        showToast("");
      }
    }
  }

  /**
   * Only items that pass isCommonAccountInfo are sent for deletion. If all of them pass, a plain
   * confirmation is shown. If some pass, the confirmation warns that only your own uploads are
   * deleted: with 5 selected and 3 passing, only those 3 IDs are sent. If none pass, only an
   * information dialog is shown. The result comes back through deleteContentsSuccess or
   * deleteContentsFailed.
   */
  private void doDelete() {
    if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
      Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
      return;
    }
    if (mAlbumDetailAdapter != null) {
      int allSize = mAlbumDetailAdapter.getSelectContentList().size();
      if (allSize > 0) {
        ArrayList<String> canDeleteIds = new ArrayList<>();
        for (ContentInfo info : mAlbumDetailAdapter.getSelectContentList()) {
          if (isCommonAccountInfo(info)) {
            canDeleteIds.add(info.getContentID());
          }
        }

        String title = String.format("", allSize + "");
        CloudSdkBaseDialog dialog;
        if (canDeleteIds.size() == allSize) {
          dialog = CloudSdkDialogUtil.createCustomDialog(this, title, "", "", null, "", view -> {
            String catalogId = mCloudPhoto.getCloudID();
            String photoId = mCloudPhoto.getPhotoID();
            mPresenter.deleteContentInfo(catalogId, photoId, canDeleteIds);
          });
        } else if (canDeleteIds.size() > 0 && canDeleteIds.size() < allSize) {
          dialog = CloudSdkDialogUtil.createCustomDialog(this, title, "只能删除自己上传的图片/视频，确定删除？", "", null, "", view -> {
            String catalogId = mCloudPhoto.getCloudID();
            String photoId = mCloudPhoto.getPhotoID();
            mPresenter.deleteContentInfo(catalogId, photoId, canDeleteIds);
          });
        } else {
          dialog = CloudSdkDialogUtil.createSingleDialog(this, title, "删除失败，只能删除自己上传的图片/视频", "", null);
        }
        dialog.show();
      } else {
        showToast("");
      }
    }

  }

  /**
   * Compares the signed-in account with the album creator's account; if either account info is
   * missing, the answer is false.
   */
  private boolean isCloudPhotoCreator() {
    CommonAccountInfo accountInfo = FamilyCommonUtil.getCommonAccountInfo();
    CommonAccountInfo creatorAccountInfo = mCloudPhoto.getCommonAccountInfo();
    boolean isCloudPhotoAccount = false;
    if (accountInfo != null && creatorAccountInfo != null) {
      isCloudPhotoAccount = accountInfo.account.equals(creatorAccountInfo.account);
    }
    return isCloudPhotoAccount;
  }

  /**
   * Deletable when the family account is the album's creator, which makes every item deletable, or
   * when it is the item's modifier.
   */
  private boolean isCommonAccountInfo(ContentInfo info) {
    boolean isInfoAccount = false;
    String familyAccount = FamilyCommonUtil.getFamilyAccount();
    String creator = mCloudPhoto.getCommonAccountInfo().account;
    isInfoAccount = familyAccount.equals(creator);//是否是家庭云主人
    boolean isModifierAccount = familyAccount.equals(info.modifier);
    return isInfoAccount || isModifierAccount;
  }

  private void gotoTransManager() {
    Intent intent = new Intent(this, TransManagerActivity.class);
    startActivity(intent);
  }

  /**
   * 显示排序的BottomPopwindow
   */
  private void doSort() {
    showBottomMenuPopwindow(mIncludeBottomNormalBar);
  }

  /**
   * 显示底部Menu弹窗
   */
  private void showBottomMenuPopwindow(View belowView) {
    // Right-aligns the menu 80 pixels from the screen edge and places it directly above the
    // anchor. With a 1080-wide screen and a 400-wide menu, x is 1080 - 480 = 600, and y is the
    // anchor's top minus the menu height.
    if (mMenuPopwindow != null) {
      int[] location = new int[2];
      belowView.getLocationOnScreen(location);

      int marginRight = 80;
      int x = SystemUtil.getScreenWith(this) - (mMenuPopwindow.getWidth() + marginRight);
      int y = location[1] - mMenuPopwindow.getPopHeight();
      mMenuPopwindow.showAtLocation(belowView, Gravity.NO_GRAVITY, x, y);
    }
    //更新排序显示状态
    mMenuPopwindow.resetMenuItemBySortType(sortType);
  }

  /**
   * Needs a network. Positions 0 and 1 set the sort type to 5 and 4; any other position keeps the
   * current type but still reloads from the first item.
   */
  private void doSortByMenuPosition(int position) {
    if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
      Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
      return;
    }
    if (position == 0) {
      sortType = 5;
    } else if (position == 1) {
      sortType = 4;
    }

    reloadData();
    mMenuPopwindow.resetMenuItemBySortType(sortType);
    mMenuPopwindow.dismiss();
  }

  /**
   * Safe to call when the window was never built or is already closed.
   */
  private void dismiss() {
    if (mUploadWindow != null && mUploadWindow.isShowing()) {
      mUploadWindow.dismiss();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful results are handled. After editing, the activity either finishes, when the
    // user left the album, or applies the returned album. After copying, batch mode is left and
    // the main family page is told to refresh with event type 3.
    if (resultCode == Activity.RESULT_OK) {//标识操作成功
      if (requestCode == CODE_QUEST_EDIT) {
        boolean isExit = data.getBooleanExtra("IS_EXIT_ALBUM", false);
        CloudPhoto photo = (CloudPhoto) data.getSerializableExtra("ALBUM_INFO");
        if (isExit) {
          finish();
        } else {
          backResult(photo);
        }
      } else if (requestCode == COPY_T0_OTHER_CODE) {
        changeBottomBar();
        EventBus.getDefault().post(new FamilyMainDataEvent(3));
      }
    }
  }

  @Override
  protected void onResume() {
    // While an upload-triggered refresh is pending, the count query is skipped. Otherwise it runs
    // here, and its result also starts the first load.
    super.onResume();
    if(!isHasUploading){
      initTitleTransferCount();
    }

    CloudSdkRecordUtil.onPageLoad("SDK.Android.fcloud.mainpage.load");
  }

  @Override
  protected void onPause() {
    super.onPause();
    CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.fcloud.mainpage.load");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void goBack() {
    if (isBatchManager) {
      changeBottomBar();
    } else {
      finish();
    }
  }

  /**
   * The returned album is applied only when its name differs, and it is then also stored as the
   * current album.
   */
  private void backResult(CloudPhoto photo) {
    if (photo != null) {
      String photoName = photo.getPhotoName();
      if (!photoName.equals(mCloudPhoto.getPhotoName())) {
        mCloudPhoto = photo;
        FamilyCommonUtil.setCurrentCloudPhoto(mCloudPhoto);
        setTitle(photoName);
      }
    }
  }

  /**
   * Starts an upload screen aimed at this album. The group is the album's cloud ID, the catalog is
   * its photo ID, and the full ID path is the family photo root ID followed by the photo ID.
   */
  private void gotoNextPage(Class cls) {
    SharePreferencesUtil.putBoolean("is_from_photo_in", true);
    Intent intent = new Intent(FamilyAlbumDetailActivity.this, cls);
    UploadFileParam cloudSdkUploadFileParam = new UploadFileParam();
    cloudSdkUploadFileParam.cloudType = Constant.TYPE_CLOUD_FAMILY;
    cloudSdkUploadFileParam.groupId = mCloudPhoto.getCloudID();
    cloudSdkUploadFileParam.catalogId = mCloudPhoto.getPhotoID();
    intent.putExtra("INTENT_PARAM_CLASS", cloudSdkUploadFileParam);
    intent.putExtra("INTENT_FAMILY_CLOUD_ID", mCloudPhoto.getCloudID());
    intent.putExtra("INTENT_FAMILY_PHOTO", true);
    intent.putExtra("INTENT_FAMILY_PHOTO_ID", mCloudPhoto.getPhotoID());
    intent.putExtra("INTENT_FULL_ID_PATH", CloudSdkBaseUrlConfig.FAMILY_ROOT_PHOTO_CATALOG_ID + mCloudPhoto.getPhotoID());
    intent.putExtra("INTENT_CLOUD_TYPE", 2);
    startActivity(intent);
  }

  /**
   * Type 0 with the upload-finished tag refreshes the badge and posts a list refresh. Any other
   * type 0 event, and every type 1 event, only refreshes the badge. All other types are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
    int msgType = event.msgType;
    String eventTag = event.eventTag;
    String photoId = event.photoId;
    if (msgType == 0) {
      if (EventTag.ON_UPLOAD_FINISH.equals(eventTag)) {
        initTitleTransferCount(); //更新传输数量
        mHandler.obtainMessage(CODE_ON_UPLOAD_FINISH, photoId).sendToTarget();
        return;
      }
    } else if (msgType != 1) {
      return;
    }
    initTitleTransferCount();
  }

  /**
   * Refreshes only when the finished upload belongs to this album. It sets isHasUploading, so the
   * first window is redrawn with updateDataByLoading and onResume skips the count query. It
   * restarts the content window but keeps pageNum.
   */
  private void refreshUploadData(String photoId) {
    if (StringUtil.isEmpty(photoId) || mCloudPhoto == null || !photoId.equals(mCloudPhoto.getPhotoID())) {//提供调用的infoId 和当前相册id一样的时候执行刷新数据
      return;
    }
    isHasUploading = true;

    startNodeCount = 1;
    endNodeCount = reqNodeCount;
    Logger.d("TAG", "refreshUploadData");
    loadData();
  }
}
