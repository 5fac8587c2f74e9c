/*
 * Shows one folder of the user's personal cloud disk as a list, on top of the shared
 * multiple-choice file list activity. The title bar opens an upload popup, with local picture,
 * video, file and music pickers or a new folder, and a transfer manager. Entering selection mode
 * shows a bottom menu for move, rename, download, delete and share. Each server action builds an
 * XML body, posts it through CloudSdkBaseNetWork.requestXml, and on success clears the selection
 * and reloads the current folder with requestDiskList. Callbacks arrive off the UI thread, so view
 * changes go through runOnUiThread. Transfer-count updates and deferred refreshes go through
 * mHandler to handleMessage.
 */
package com.chinamobile.mcloud.sdk.file.filelist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogIDList;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExt;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtReq;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtRsp;
import com.chinamobile.mcloud.sdk.base.data.getoutLink.GetOutLinkReq;
import com.chinamobile.mcloud.sdk.base.data.getoutLink.GetOutLinkRsp;
import com.chinamobile.mcloud.sdk.base.data.getoutLink.getOutLinkResOne;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfo;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoReq;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo.McsUpdateCatalogInfoReq;
import com.chinamobile.mcloud.sdk.base.data.updateCatalogInfo.McsUpdateCatalogInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.updateContentInfo.McsUpdateContentInfoReq;
import com.chinamobile.mcloud.sdk.base.data.updateContentInfo.McsUpdateContentInfoRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.file.R;
import com.chinamobile.mcloud.sdk.file.filelist.activity.CloudSdkOldFileListActivity;
import com.chinamobile.mcloud.sdk.file.move.CloudSdkMoveFileActivity;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocVideoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 文件列表页面
 */
@Route(path = "/file/cloudSdk/CloudSdkFileListActivity")
public class CloudSdkFileListActivity extends CloudSdkCommFileMultipleChoiceActivity {

    /**
     * Created in initFileListAdapter with whatever mBottomMenu holds at that moment, so
     * initBottomMenuBar has to run first for the adapter to receive a real menu.
     */
    CloudSdkFileListAdapter mFileListAdapter;

    /**
     * Request code passed to ActivityCompat.requestPermissions when storage read and write are
     * asked for together.
     */
    private final int CODE_REQUEST_PERMISSION = 5;

    /**
     * What code for mHandler messages that carry the transfer count as a boxed Integer in obj,
     * produced by initTitleTransferCount.
     */
    private static final int CODE_TRANSFER_COUNT = 1;
    /**
     * What code for a forced reload of the current folder, sent by onUpdateNotifyEvent or by
     * onCancel when a refresh was deferred.
     */
    private static final int CODE_PULL_REFRESH = 2;

    /**
     * Upper bound on how many selected items one share request may include; showShareConfirmDialog
     * compares getSelectCount against it, so 51 selected items give a toast and no request.
     */
    private final int SHARE_LENGTH_MAXIMUM = 50;

    /**
     * Built once on the first initUploadWindow call and reused on later calls; mUploadWindowView
     * is the inflated content that both the window and its click listeners use.
     */
    private CloudSdkUploadWindow mUploadWindow;
    private View mUploadWindowView;

    /**
     * The menu and its anchor view are always shown or hidden together in the selection-state
     * callbacks.
     */
    private BottomMenu mBottomMenu;
    private View mAnchorBottomMenu;

    private CloudSdkSelectedTitleBar mSelectedTitleBar;

    /**
     * Read from the launching intent in onCreate; when set together with mIntentBackFinish,
     * backing out of this folder finishes the activity instead of moving up a level.
     */
    private McsCatalogInfo mIntentCatalog;
    private boolean mIntentBackFinish;

    /**
     * Set when an upload finishes while the adapter's show state is not 1; onCancel consumes it by
     * sending CODE_PULL_REFRESH and then clearing it, so the reload happens only once.
     */
    private boolean isCancelRefreshNow;

    /**
     * Kept in a field so the dialog's own right-button listener can dismiss it and drop the
     * reference before asking for permissions.
     */
    private CloudSdkBaseDialog mPermissionDialog;
    private TextView mTvEmptyTip;

    @Override
    protected CloudSdkFileListAdapter getFileListAdapter() {
        return mFileListAdapter;
    }


    /**
     * Returns true only when both external storage read and write are granted. Otherwise it shows
     * a dialog that cannot be cancelled by back or an outside tap, and returns false at once. Its
     * right button requests both permissions, and nothing here waits for the answer, so the caller
     * stops and the user has to start the action again after granting.
     */
    private boolean checkPermission() {
        int readPerm = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePerm = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lacking either permission is enough to show the dialog, because the request always asks
        // for both.
        if (readPerm != PackageManager.PERMISSION_GRANTED || writePerm != PackageManager.PERMISSION_GRANTED) {
            mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("")
                    .setMessage("\u4e0a\u4f20\u6587\u4ef6\u9700\u8981\u83b7\u53d6\u60a8\u7684\u624b\u673a\u5b58\u50a8\u6743\u9650\u54e6\uff5e\n\u60a8\u4e5f\u53ef\u5230\u624b\u673a\u7cfb\u7edf\u4e2d\u624b\u52a8\u8bbe\u7f6e")
                    .setRight("")
                    .showLeft(false)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setWidthScale(0.7f)
                    .setOnRightClickListener(view -> {
                        // Cleared before the request, so a later denial builds a fresh dialog on
                        // the next checkPermission call.
                        mPermissionDialog.dismiss();
                        mPermissionDialog = null;
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CODE_REQUEST_PERMISSION);
                    })
                    .create();
            mPermissionDialog.show();
            return false;
        }
        return true;
    }


    /**
     * Opens an upload picker aimed at the current folder, but only when storage permission is
     * already held. The folder id, name and path list go twice: inside an UploadFileParam under
     * INTENT_PARAM_CLASS, and as three separate extras, so a picker can read either form.
     */
    private void gotoNextPage(Class jumpClass) {

        if (!checkPermission()) {
            return;
        }
        Intent intent = new Intent(this, jumpClass);
        UploadFileParam uploadFileParam =
                new UploadFileParam();
        uploadFileParam.cloudType = Constant.TYPE_CLOUD_PERSONAL;
        uploadFileParam.catalogId = mFilePathLayout.getCurrentCategoryId();
        uploadFileParam.catalogName = mFilePathLayout.getCurrentLevel().catalogName;
        // The raw cast needs getPathData to return an ArrayList at runtime; any other List type
        // would throw ClassCastException here.
        uploadFileParam.catalogPathList = (ArrayList) mFilePathLayout.getPathData();
        intent.putExtra("INTENT_PARAM_CLASS", uploadFileParam);
        intent.putExtra("INTENT_CATALOG_ID", mFilePathLayout.getCurrentCategoryId());
        intent.putExtra("INTENT_CATALOG_NAME", mFilePathLayout.getCurrentLevel().catalogName);
        intent.putExtra("INTENT_CATALOG_PATH_LIST",
                (ArrayList) mFilePathLayout.getPathData());
        startActivity(intent);
    }

    private void gotoTransManager() {
        startActivity(new Intent(this, TransManagerActivity.class));
    }

    /**
     * Closes the upload popup only if it exists and is showing, so it can be called from the
     * cancel icon, the close event, the create-folder dialog and the delete confirmation without
     * checks.
     */
    final void dismiss() {
        if (mUploadWindow != null && mUploadWindow.isShowing()) {
            mUploadWindow.dismiss();
        }
    }


    /**
     * Checks connectivity first: with no active network it shows a toast and stops. On mobile
     * data, when CloudSdkDialogUtil says the download tip is enabled, a confirm dialog decides:
     * the positive button calls startDownload and the negative one does nothing. In all other
     * cases the download starts at once.
     */
    private void doDownload() {
        if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        boolean isMobileNet = NetworkUtil.isMobileNetType(this);
        if (isMobileNet && CloudSdkDialogUtil.isShowDownloadTips()) {
            CloudSdkDialogUtil.createDownloadDialog(this,
                    "\u60a8\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\uff1f", "", "", null, "",
                    view -> startDownload(),
                    view -> {
                    })
                    .show();
        } else {

            startDownload();
        }
    }

    /**
     * Binds the bottom menu from the layout and sends each item type to its action; every action
     * works on the adapter's current selection.
     */
    private void initBottomMenuBar() {
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        mAnchorBottomMenu = findViewById(R.id.anchor_bottom_menu);
        mBottomMenu.setOnClickListener((BottomMenu.OnClickListener) item -> {
            switch (item.type) {
                case MOVE: {
                    // The move screen gets the current folder, the selected folder and file ids,
                    // and their combined count, for example 3 files and 2 folders give
                    // moveFileCount 5. onActivityResult reacts to the RESULT_MOVE result code, not
                    // to request code 1001.
                    Intent intent = new Intent(getApplication(), CloudSdkMoveFileActivity.class);
                    intent.putExtra("currentCatalogId", mFilePathLayout.getCurrentCategoryId());
                    intent.putExtra("catalogIds", mFileListAdapter.getCatalogSelectIds());
                    intent.putExtra("contentIds", mFileListAdapter.getContentSelectIds());
                    intent.putExtra("moveFileCount",
                            mFileListAdapter.getContentSelectIds().size() + mFileListAdapter.getCatalogSelectIds().size());
                    startActivityForResult(intent, 1001);
                    break;
                }
                case RENAME: {
                    if (mFileListAdapter == null) {
                        return;
                    }
                    // Rename runs only when exactly one item is selected; with zero or several
                    // selected, the tap does nothing.
                    int size = mFileListAdapter.getSelectCount();
                    if (size == 1) {
                        prepareReName();
                    }

                    break;
                }
                case DOWNLOAD: {
                    doDownload();
                    break;
                }
                case DELETE: {
                    // The menu's current type picks the wording of the confirmation, folder-style
                    // or file-style.
                    showDeleteDialog(mBottomMenu.getMenuType());
                    break;
                }
                case SHARE: {
                    showShareConfirmDialog();
                    break;
                }
            }
        });
    }

    /**
     * Counts transfers on TransferUtil's executor, off the UI thread, then posts the number to
     * mHandler so handleMessage can update the title badge on the handler's thread.
     */
    private void initTitleTransferCount() {
        TransferUtil.mExecutor.execute(() -> {
            int count = TransferUtil.getTransferCount();
            mHandler.obtainMessage(CODE_TRANSFER_COUNT, count)
                    .sendToTarget();
        });
    }

    /**
     * Builds the popup on the first call and wires all seven clickable views to
     * mWindowClickListener. Each call then re-attaches a dismiss listener that restores window
     * alpha to 1.0, dims the activity to 0.5, and shows the popup at the bottom. Any exception
     * while setting up or showing it is caught and printed.
     */
    private void initUploadWindow() {
        if (mUploadWindow == null) {
            // Inflated with a null parent, so the popup supplies its own layout params.
            mUploadWindowView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_upload_windows, null);
            mUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_picture).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_video).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_music).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.ll_upload_newfile).setOnClickListener(mWindowClickListener);
            mUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(mWindowClickListener);
            mUploadWindow = new CloudSdkUploadWindow(
                    this, mUploadWindowView);
        }
        try {
            mUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mUploadWindow.showAtLocation(mUploadWindowView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress and asks the server for a share link covering every selected folder and file.
     * The account and token from CloudSdkAccountManager supply both the request body and the
     * headers. Whatever the outcome, the response path ends by cancelling the selection on the UI
     * thread and hiding progress. The failure path does the same, with a retry-later toast first.
     */
    private void requestOutLink() {
        showProgress();
        UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        GetOutLinkReq outlinkreq = new GetOutLinkReq();
        outlinkreq.account = userinfo.getAccount();
        ArrayList<String> catalogIds = mFileListAdapter.getCatalogSelectIds();
        ArrayList<String> contentIds = mFileListAdapter.getContentSelectIds();
        outlinkreq.caIDLst = catalogIds;
        outlinkreq.coIDLst = contentIds;

        String body = outlinkreq.getBody();
        java.util.Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userinfo.getAccount(),
                userinfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443//richlifeApp/devapp/IOutLink",
                body, headers, new okhttp3.Callback() {

                    @Override
                    public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                        showToast(getString(R.string.sharing_failed_please_try_again_later));
                        hideProgress();
                        // Adapter changes must run on the UI thread because okhttp callbacks
                        // arrive on a background thread.
                        runOnUiThread(() -> mFileListAdapter.cancel(true));
                    }

                    @Override
                    public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                        // Reads the whole body as a String on the callback thread; string()
                        // consumes the body, so it can be read only once.
                        String result = response.body().string();
                        GetOutLinkRsp getOutLinkRsp = XmlUtil.xml2Object(result, GetOutLinkRsp.class);
                        // A zero result code alone is not enough: the result set must also be
                        // present and non-empty, or the generic failure toast is shown.
                        if (getOutLinkRsp != null && getOutLinkRsp.resultCode == 0) {
                            if (getOutLinkRsp.getOutLinkRes != null && getOutLinkRsp.getOutLinkRes.getOutLinkResSet != null && getOutLinkRsp.getOutLinkRes.getOutLinkResSet.size() > 0) {

                                // Only the first entry of the result set is used, whatever the
                                // number of selected items.
                                getOutLinkResOne getOutLinkResOne = getOutLinkRsp.getOutLinkRes.getOutLinkResSet.get(0);
                                String linkID = getOutLinkResOne.linkID;
                                String objID = getOutLinkResOne.objID;
                                String linkUrl = getOutLinkResOne.linkUrl;
                                String linkUrlMin = getOutLinkResOne.linkUrlMin;
                                String passwd = getOutLinkResOne.passwd;
                                // The file_out_link_tip format receives linkUrl first and passwd
                                // second; the finished text is what lands on the clipboard.
                                String linkShareUrl = String.format(getString(R.string.file_out_link_tip), linkUrl, passwd);
                                runOnUiThread(() -> {
                                    SystemUtil.copyToClipboard(linkShareUrl);
                                    showToast(getString(R.string.link_copied_to_clipboard));
                                });
                            } else {
                                showToast(getString(R.string.sharing_failed_please_try_again_later));
                            }
                        } else {
                            // Non-zero codes map to messages: the 50-item limit constant gets the
                            // length message, 9470 gets the
                            // get_out_link_fail_format_does_not_support string, and anything else,
                            // including an unparsable response, gets the generic retry message.
                            if (getOutLinkRsp != null && getOutLinkRsp.resultCode == Constant.XML_RESULT_CODE_LENGTH_MAXIMUM_50) {
                                showToast(getString(R.string.get_out_link_fail_length_maximum_50));
                            } else if (getOutLinkRsp != null && getOutLinkRsp.resultCode == 9470) {
                                showToast(getString(R.string.get_out_link_fail_format_does_not_support));
                            } else {
                                showToast(getString(R.string.sharing_failed_please_try_again_later));
                            }
                        }
                        runOnUiThread(() -> mFileListAdapter.cancel(true));
                        hideProgress();
                    }
                });
    }

    /**
     * Closes the upload popup, then asks for a folder name of at most 40 characters, with the
     * current location as the message. An empty name or one that StringUtil.isErrorCodeStr flags
     * gives a toast and creates nothing. A valid name is created inside the current folder through
     * createCatalogExt.
     */
    final void showCreateNewFolderDialog() {
        dismiss();
        new CloudSdkFileInputDialog(this)
                .setMessageSingleLineMiddle()
                .setTitle("")
                .setMessage(getFormatPathText())
                .setEditTextLimitLenght(true)
                .setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String folderName) {

                        if (TextUtils.isEmpty(folderName)) {
                            Toast.makeText(getContext(), "\u8bf7\u8f93\u5165\u65b0\u6587\u4ef6\u5939\u7684\u540d\u79f0",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (StringUtil.isErrorCodeStr(folderName)) {
                            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        createCatalogExt(mFilePathLayout.getCurrentCategoryId(),
                                folderName);
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();

    }

    /**
     * Builds the location line for the new-folder dialog. A missing level or an empty catalog name
     * gives one fixed text, the top level gives another, and any deeper folder gives its own name.
     */
    public String getFormatPathText() {
        McsCatalogInfo currentFolderInfo = mFilePathLayout.getCurrentLevel();
        if (currentFolderInfo == null || TextUtils.isEmpty(currentFolderInfo.catalogName)) {
            return "\u6240\u5728\u4f4d\u7f6e\uff1a\u4e2a\u4eba\u4e91";
        }
        if (mFilePathLayout.isTopLevel()) {
            return "\u6240\u5728\u4f4d\u7f6e\uff1a\u7f51\u76d8\u6839\u76ee\u5f55";
        }
        return currentFolderInfo.catalogName + "";
    }

    /**
     * Rejects selections over SHARE_LENGTH_MAXIMUM before any dialog appears; otherwise a
     * confirmation's right button starts requestOutLink.
     */
    private void showShareConfirmDialog() {

        int contentCount = mFileListAdapter.getSelectCount();
        if (contentCount > SHARE_LENGTH_MAXIMUM) {
            showToast(getString(R.string.get_out_link_fail_length_maximum_50));
            return;
        }

        CloudSdkDialogUtil.createCustomDialog(getContext(),
                "",
                "",
                "",
                null,
                "",
                new CloudSdkBaseDialog.OnRightClickListener() {
                    @Override
                    public void onRightClick(View v) {
                        requestOutLink();
                    }
                })
                .show();
    }

    /**
     * Queues only the selected files with DownloadEvent, because getSelectMcsContentList drops
     * folders. It then shows a toast that includes Constant.MCS_DOWNLOAD_PATH and clears the
     * selection.
     */
    private void startDownload() {

        ArrayList<CloudSdkFileInfoModel> listAll = mFileListAdapter.getSelectItem();
        ArrayList<String> catalogIds = mFileListAdapter.getCatalogSelectIds();
        ArrayList<String> contentIds = mFileListAdapter.getContentSelectIds();

        DownloadEvent.getInstance()
                .startMcsListDownload(getSelectMcsContentList(listAll));
        Toast.makeText(this, "\u5df2\u6dfb\u52a0\u81f3\u4e0b\u8f7d\u5217\u8868,\u4e0b\u8f7d\u8def\u5f84\u4e3a" + Constant.MCS_DOWNLOAD_PATH,
                Toast.LENGTH_SHORT).show();
        mFileListAdapter.cancel(true);


    }

    /**
     * Keeps only items that carry content info. For example, a selection of 2 files and 1 folder
     * yields a list of 2 McsContentInfo entries, in selection order.
     */
    private List<McsContentInfo> getSelectMcsContentList(ArrayList<CloudSdkFileInfoModel> list) {

        List<McsContentInfo> ret = new ArrayList<>();
        for (CloudSdkFileInfoModel cloudSdkFileInfoModel : list) {

            McsContentInfo info = cloudSdkFileInfoModel.getContentInfo();
            if (info != null) {
                ret.add(info);
            }
        }
        return ret;
    }

    /**
     * Routes taps inside the upload popup. Each upload option records the same analytics event
     * right after gotoNextPage, so the event is logged even when the permission dialog stops the
     * navigation.
     */
    private NoDoubleClickListener mWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {

            int id = v.getId();

            if (id == R.id.viewSpace) {

                // The blank area closes the popup directly, while the cancel icon goes through
                // dismiss(), which also checks that the window exists and is showing.
                mUploadWindow.dismiss();
            } else if (id == R.id.ll_upload_picture) {

                gotoNextPage(CloudSdkUploadLocPictureActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload.ways",
                        "");

            } else if (id == R.id.ll_upload_video) {

                gotoNextPage(CloudSdkUploadLocVideoActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload.ways",
                        "");

            } else if (id == R.id.ll_upload_file) {

                gotoNextPage(CloudSdkUploadLocFileActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload.ways",
                        "");

            } else if (id == R.id.ll_upload_music) {

                gotoNextPage(CloudSdkUploadLocMusicActivity.class);
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload.ways",
                        "");

            } else if (id == R.id.ll_upload_newfile) {
                showCreateNewFolderDialog();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload.ways",
                        "");

            } else if (id == R.id.iv_cancle) {
                dismiss();
            }
        }
    };

    /**
     * Creates a folder named newcatalogName under parentcatalogID. The request is wrapped in
     * McsCreateCatalogExt before XML serialization. On success the parent's cached listing is
     * dropped, then the new folder is pushed as the current level, its title is set, and its
     * listing is requested. A sensitive-word rejection reopens the name dialog; other failures
     * only show a toast.
     */
    public void createCatalogExt(String parentcatalogID, String newcatalogName) {
        UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        McsCreateCatalogExtReq req = new McsCreateCatalogExtReq();
        req.parentcatalogID = parentcatalogID;
        req.newcatalogName = newcatalogName;
        req.ownerMSISDN = userinfo.getAccount();
        McsCreateCatalogExt createCatalogExt = new McsCreateCatalogExt();
        createCatalogExt.createCatalogExtReq = req;

        String body = XmlUtil.Object2XmlString(createCatalogExt);
        java.util.Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userinfo.getAccount(),
                userinfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443/richlifeApp/devapp/ICatalog",
                body, headers, new okhttp3.Callback() {

                    @Override
                    public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                        showToast(getString(R.string.Create_failed_please_try_again_later));
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                        String result = response.body().string();
                        McsCreateCatalogExtRsp createCatalogExtRsp = XmlUtil.xml2Object(result,
                                McsCreateCatalogExtRsp.class);
                        if (createCatalogExtRsp != null && createCatalogExtRsp.resultCode == 0) {

                            // Runs before addLevel, so getCurrentCategoryId still returns the
                            // parent whose cached listing now lacks the new folder; after the push
                            // it would name the new folder instead.
                            removeCacheData(mFilePathLayout.getCurrentCategoryId());
                            runOnUiThread(() -> {
                                McsCatalogInfo catalogInfo = createCatalogExtRsp.catalogInfo;
                                mFilePathLayout.addLevel(catalogInfo);
                                mTitleBar.setTitle(catalogInfo.catalogName);

                                // Loads the new folder's listing, so the user ends up inside the
                                // folder just created.
                                requestDiskList(catalogInfo.catalogID);

                                showToast(getString(R.string.create_success));
                                dismiss();
                            });

                        } else {
                            if (createCatalogExtRsp != null && createCatalogExtRsp.resultCode == Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX) {

                                showToast(getString(R.string.catalog_level_max_tip));
                            } else if (createCatalogExtRsp != null && createCatalogExtRsp.resultCode == Constant.XML_RESULT_CODE_SENSITIVE_WORDS) {

                                showToast(getString(R.string.cloud_sensitive_word_error_re_enter));
                                runOnUiThread(() -> {
                                    // The reopened dialog starts with an empty field, because
                                    // showCreateNewFolderDialog sets no initial text.
                                    showCreateNewFolderDialog();
                                });

                            } else {
                                showToast(getString(R.string.Create_failed_please_try_again_later));
                            }
                        }
                    }
                });
    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int position) {
        // Casts the adapter's untyped item; every row in this adapter is expected to be a
        // CloudSdkFileInfoModel.
        return (CloudSdkFileInfoModel) mFileListAdapter.getItem(position);
    }
    //================================重命名=================================

    /**
     * 准备重命名
     */
    public void prepareReName() {


        // Renames the first selected item; the bottom menu only calls this when exactly one is
        // selected. An item with content info is treated as a file, even if it also has catalog
        // info. Both branches, on success, clear the selection and reload the current folder.
        ArrayList<CloudSdkFileInfoModel> selectList = mFileListAdapter.getSelectItem();
        if (selectList.size() == 0) {
            return;
        }
        CloudSdkFileInfoModel cloudSdkFileInfoModel = selectList.get(0);
        final McsContentInfo contentInfo = cloudSdkFileInfoModel.getContentInfo();
        final McsCatalogInfo catalogInfo = cloudSdkFileInfoModel.getCatalogInfo();
        if (contentInfo != null) {

            // Files are edited without their suffix: the dialog is seeded from getNoSuffixName,
            // and the typed text goes through getSuffixName with the original contentSuffix before
            // sending.
            showInputDialog(CloudSdkFileModuleUtil.getNoSuffixName(contentInfo.contentName,
                    contentInfo.contentSuffix), (inputContent) -> {

                inputContent = CloudSdkFileModuleUtil.getSuffixName(inputContent,
                        contentInfo.contentSuffix);
                updateContentInfo(contentInfo.contentID, inputContent, () -> {
                    // 清除Adapter中的选中
                    if (mFileListAdapter != null) {
                        mFileListAdapter.cancel(true);

                        // 更新UI
                        isUpDownRefresh = true;
                        requestDiskList(mFilePathLayout.getCurrentCategoryId());
                    }
                });
            });
        } else if (cloudSdkFileInfoModel.getCatalogInfo() != null) {
            showInputDialog(catalogInfo.catalogName, (inputContent) -> {

                updateCatalogInfo(catalogInfo.catalogID, inputContent, () -> {
                    // 清除Adapter中的选中
                    if (mFileListAdapter != null) {
                        mFileListAdapter.cancel(true);

                        // 更新UI
                        isUpDownRefresh = true;
                        requestDiskList(mFilePathLayout.getCurrentCategoryId());
                    }
                });
            });
        }
    }

    /**
     * Shows a 40-character name editor seeded with defalutName. The positive button passes the
     * text to the listener as typed, with no empty or error-string check, unlike the new-folder
     * dialog. The negative button does nothing.
     */
    public void showInputDialog(String defalutName,
                                CloudSdkOldFileListActivity.OnSuccessValueListener mSuccessValueListener) {

        new CloudSdkFileInputDialog(this).setTitle("").setEditText(defalutName).setEditTextLimitLenght(
                true).setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String newName) {

                        mSuccessValueListener.onSuccess(newName);
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();

    }

    /**
     * Sends a folder rename for the user's account and shows progress until either callback ends.
     * Result code 0 runs the success listener on the UI thread. The sensitive-word code picks its
     * own toast. Any other code, or a response that does not parse, shows the initial toastStr.
     */
    public void updateCatalogInfo(String catalogID, String catalogName,
                                  final CloudSdkOldFileListActivity.OnSuccessListener mSuccessListener) {
        showProgress();
        final UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        McsUpdateCatalogInfoReq req = new McsUpdateCatalogInfoReq();
        req.msisdn = userinfo.getAccount();
        req.catalogID = catalogID;
        req.catalogName = catalogName;

        // Folder renames serialize the request with XmlUtil, while file renames use the request's
        // own getBody.
        String body = XmlUtil.Object2XmlString(req);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userinfo.getAccount(),
                userinfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443/richlifeApp/devapp/ICatalog",
                body, headers, new okhttp3.Callback() {

                    @Override
                    public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        showToast("");
                        hideProgress();
                    }

                    @Override
                    public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                        String result = response.body().string();
                        McsUpdateCatalogInfoRsp rsp = XmlUtil.xml2Object(result,
                                McsUpdateCatalogInfoRsp.class);
                        String toastStr = "";
                        if (rsp != null) {
                            if (rsp.resultCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSuccessListener.onSuccess();
                                    }
                                });
                                Logger.i("MainTest", "\u6587\u4ef6\u5939\u91cd\u547d\u540d\u6210\u529f");

                            } else if (rsp.resultCode == Constant.XML_RESULT_CODE_SENSITIVE_WORDS) {
                                toastStr = getString(R.string.cloud_sensitive_word_error_re_enter);
                            }
                        }

                        showToast(toastStr);
                        hideProgress();
                    }
                });
    }

    /**
     * 重命名文件
     */
    public void updateContentInfo(String contentID, String contentName,
                                  final CloudSdkOldFileListActivity.OnSuccessListener mSuccessListener) {
        showProgress();
        final UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        McsUpdateContentInfoReq req = new McsUpdateContentInfoReq();
        req.msisdn = userinfo.getAccount();
        req.contentID = contentID;
        req.contentName = contentName;

        String body = req.getBody();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userinfo.getAccount(),
                userinfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443/richlifeApp/devapp/IContent",
                body, headers, new okhttp3.Callback() {

                    @Override
                    public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        showToast("");
                        hideProgress();
                    }

                    @Override
                    public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                        String result = response.body().string();
                        McsUpdateContentInfoRsp rsp = XmlUtil.xml2Object(result,
                                McsUpdateContentInfoRsp.class);
                        String toastStr = "";
                        if (rsp != null) {
                            if (rsp.resultCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSuccessListener.onSuccess();
                                    }
                                });
                                Logger.i("MainTest", "\u6587\u4ef6\u5939\u91cd\u547d\u540d\u6210\u529f");
                                toastStr = null;
                            } else if (rsp.resultCode == Constant.XML_RESULT_CODE_SENSITIVE_WORDS) {
                                toastStr = getString(R.string.cloud_sensitive_word_error_re_enter);
                            }
                        }

                        showToast(toastStr);
                        hideProgress();
                    }
                });
    }


    /**
     * When the activity was opened on a given folder with the back-finish flag, backing out while
     * that folder is still current closes the activity and reports the back press as handled. In
     * every other case the base class moves up a level.
     */
    @Override
    protected boolean processPreviousCatalog() {
        if (mIntentCatalog != null && mIntentBackFinish
                && mIntentCatalog.catalogID.equals(mFilePathLayout.getCurrentCategoryId())) {
            finish();
            return true;
        }
        return super.processPreviousCatalog();
    }

    /**
     * Sets the root catalog id to the user id joined with
     * CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT. If the intent carries a McsCatalogInfo, it is
     * pushed as a level, so the first listing is that folder rather than the root. The listing is
     * requested only after initSystemCatalog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvEmptyTip=findViewById(R.id.tv_empty_tip);
        mTvEmptyTip.setText(getString(R.string.no_content_yet));
        UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        mFilePathLayout.setRootCatalogId(userinfo.getUserid() + CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT);
        mFilePathLayout.setRootCatalogName("");
        Intent intent = getIntent();
        if (intent != null) {

            mIntentCatalog = (McsCatalogInfo) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            // Defaults to false, so back navigation climbs levels unless the caller asks
            // otherwise.
            mIntentBackFinish = intent.getBooleanExtra("INTENT_BACK_FINISH", false);
            if (mIntentCatalog != null) {
                mTitleBar.setTitle(mIntentCatalog.catalogName);
                mFilePathLayout.addLevel(mIntentCatalog);
            }
        }
        initSystemCatalog();
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-load and page-pause records use the same key, so analytics can pair each resume
        // with its pause.
        CloudSdkRecordUtil.onPageLoad("SDK.Android.pcloud.mainpage.load");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.pcloud.mainpage.load");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_base_file_list;
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        // Transfer count: 0 hides the badge, 1 to 99 show the number, and anything larger shows
        // 99+, so 150 displays as 99+. Pull refresh: the cached data of the previous catalog and
        // the cached entry of the current one are removed before a forced reload of the current
        // folder.
        switch (message.what) {
            case CODE_TRANSFER_COUNT: {
                // obj is the Integer boxed by initTitleTransferCount; any other sender of this
                // code must also put an Integer there.
                int count = (Integer) message.obj;
                if (count != 0) {
                    mTitleBar.setCountVisibility(View.VISIBLE);
                    if (count > 99) {
                        mTitleBar.setMessageCount("99+");
                    } else {
                        mTitleBar.setMessageCount("" + count);
                    }
                } else {
                    mTitleBar.setCountVisibility(View.GONE);
                }
                break;
            }
            case CODE_PULL_REFRESH: {
                isUpDownRefresh = true;
                mPullRefreshLayout.setPullUpEnable(true);
                removeCacheData(mFilePathLayout.getPreviousCatalogId());
                mCacheCatalogList.remove(mFilePathLayout.getCurrentCategoryId());
                // The true argument and null callback go to the base-class overload of
                // requestDiskList.
                requestDiskList(mFilePathLayout.getCurrentCategoryId(), true, null);
                break;
            }
            default:
                break;
        }
    }


    @Override
    protected void initFileListAdapter() {
        // The bottom menu is passed in so the adapter can act on it as the selection changes.
        mFileListAdapter = new CloudSdkFileListAdapter(this, mBottomMenu);
    }

    @Override
    protected void initFileListRecyclerView() {
        super.initFileListRecyclerView();
        // The adapter drives the selection UI through this listener. onSelectMode shows the bottom
        // menu and selected title bar and disables pull gestures. onCancel reverses that and
        // flushes a deferred upload refresh. onSelect and onUnSelect update the count text against
        // the adapter total.
        mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener() {
            @Override
            public void onDone(ArrayList<Integer> ids) {

            }

            @Override
            public void onDelete(ArrayList<Integer> ids) {

            }

            @Override
            public void onCancel() {
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.GONE);
                    mSelectedTitleBar.showSelectedAllText();
                }

                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
                mPullRefreshLayout.setPullDownEnable(true);
                mPullRefreshLayout.setPullUpEnable(true);

                // A refresh deferred by onUpdateNotifyEvent while selecting runs only now, after
                // the list has left selection mode.
                if (isCancelRefreshNow) {
                    mHandler.obtainMessage(CODE_PULL_REFRESH).sendToTarget();
                    isCancelRefreshNow = false;
                }
            }

            @Override
            public void onSelect(int psotion, int selectCount) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectCount);
                    mSelectedTitleBar.refreshShowText(selectCount, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onUnSelect(int psotion, int selectCount) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectCount);
                    mSelectedTitleBar.refreshShowText(selectCount, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onSelectMode() {
                mBottomMenu.setVisibility(View.VISIBLE);
                mAnchorBottomMenu.setVisibility(View.VISIBLE);
                mSelectedTitleBar.setVisibility(View.VISIBLE);
                mPullRefreshLayout.setPullDownEnable(false);
                mPullRefreshLayout.setPullUpEnable(false);
            }

            @Override
            public void onSelectUncheckAllMode() {
                // Unchecking everything hides the bottom menu but leaves the selected title bar
                // visible, so the user can still select again or cancel.
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    protected void initTitleBar() {
        // Base setup has to run first; mTitleBar is used right below.
        super.initTitleBar();

        mSelectedTitleBar = findViewById(R.id.selected_titleBar);
        mSelectedTitleBar.setCancelTextClickListener(view -> {
            if (mFileListAdapter != null) {
                mFileListAdapter.cancel(true);
            }
        });
        mSelectedTitleBar.setSelectAllClickListener(
                new CloudSdkSelectedTitleBar.OnSelectAllClickListener() {
                    @Override
                    public void onSelectAllClick(View v) {
                        if (mFileListAdapter != null) {
                            mFileListAdapter.selectAll();
                        }
                    }

                    @Override
                    public void onUnSelectAllClick(View v) {
                        if (mFileListAdapter != null) {
                            mFileListAdapter.selectNothing();
                        }
                    }
                });
        // The first right icon opens the upload popup and records a click; the second opens the
        // transfer manager.
        mTitleBar.setRightFirstIconClickListener(view -> {
            initUploadWindow();
            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.pcloud.click.upload");
        });
        mTitleBar.setRightSecondIconClickListener(view -> gotoTransManager());
        // Only FrameLayout params get the extra right margin. For example, an existing rightMargin
        // of 10px plus 8dp at density 2 gives 26px; other param types are left unchanged.
        ViewGroup.LayoutParams rightSecondLayoutParams = mTitleBar.getRightSecondImg().getLayoutParams();
        if (rightSecondLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) rightSecondLayoutParams;
            frameLayoutParams.setMargins(0, 0,
                    frameLayoutParams.rightMargin + SystemUtil.dip2px(getContext(), 8f), 0);
        }
        // Loads the initial transfer badge once the title bar exists; handleMessage writes to the
        // same title bar.
        initTitleTransferCount();

    }

    @Override
    protected void initView() {
        // Runs before super.initView, so mBottomMenu is already set if the base setup creates the
        // adapter through initFileListAdapter.
        initBottomMenuBar();
        super.initView();
        mPullRefreshLayout.setTarget(mFileListRv);
        initTranslucenceProgress();
    }


    /**
     * Lets other screens close the upload popup by posting CloseUploadWindowEvent; it is delivered
     * on the main thread because it touches the window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseUploadWindEvent(CloseUploadWindowEvent event) {
        dismiss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only the result code, so any child returning RESULT_MOVE reloads the current
        // level and clears the selection.
        if (resultCode == CloudSdkMoveFileActivity.RESULT_MOVE && mFilePathLayout != null &&
                mFileListAdapter != null) {
            requestDiskList(mFilePathLayout.getCurrentLevel().catalogID);
            mFileListAdapter.cancel(true);
        }
    }

    /**
     * Picks the confirmation title from the menu type: folder-containing selections get the folder
     * wording, and any other type keeps the file wording. The message fills the keep-days value
     * into a format string. Confirming deletes the selected ids and, on success, removes the rows
     * from the adapter and reloads the folder.
     */
    void showDeleteDialog(BottomMenu.MenuType menuType) {
        String tips = getString(R.string.confirm_delete_files);
        switch (menuType) {
            case CATALOG_AND_CONTENT:
            case SINGLE_CATALOG:
            case MULTIPLE_CATALOG:
                tips = getString(R.string.confirm_delete_all_files_in_folder);
                break;
            case SINGLE_CONTENT:
            case MULTIPLE_CONTENT:
                tips = getString(R.string.confirm_delete_files);
                break;
            default:
                break;
        }
        // Falls back to 7 when nothing is stored under McsRecycleKeepDays; a stored value of 30
        // would appear as 30 in the message.
        String recycleKeepDays = SharePreferencesUtil.getString(
                "McsRecycleKeepDays", "7");
        String message = String.format(getResources().getString(R.string.can_retrieved_in_7_days),
                recycleKeepDays);

        new CloudSdkConfirmDialog(this, CloudSdkConfirmDialog.Style.STYLE_GRAY)
                .setTitle(tips)
                .setMessage(message)
                .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dismiss();
                        // Ids are read when the user confirms, not when the dialog opens.
                        ArrayList<String> catalogIds = mFileListAdapter.getCatalogSelectIds();
                        ArrayList<String> contentIds = mFileListAdapter.getContentSelectIds();

                        deleteCatatlogContent(contentIds, catalogIds, () -> {
                            if (mFileListAdapter != null) {
                                mFileListAdapter.delete(true);
                            }
                            isUpDownRefresh = true;
                            requestDiskList(mFilePathLayout.getCurrentCategoryId());
                        });
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();
    }

    /**
     * Sends one request that covers both selected files and folders. A list is attached only when
     * its argument is not null, and its length is set to the list's size. The gray progress is
     * hidden in both callbacks, and the success listener runs on the UI thread only for result
     * code 0.
     */
    void deleteCatatlogContent(List<String> contentIDs, List<String> catalogIDs,
                               final CloudSdkOldFileListActivity.OnSuccessListener mSuccessListener) {
        final UserInfo userinfo = CloudSdkAccountManager.getUserInfo();
        McsMgtVirDirInfo info = new McsMgtVirDirInfo();
        McsMgtVirDirInfoReq mgtVirDirInfoReq = new McsMgtVirDirInfoReq();
        if (contentIDs != null) {
            McsContentIDList contentIDList = new McsContentIDList();
            contentIDList.contentIDList = contentIDs;
            contentIDList.length = contentIDs.size();
            mgtVirDirInfoReq.contentIDList = contentIDList;
        }

        if (catalogIDs != null) {
            McsCatalogIDList catagoryIdList = new McsCatalogIDList();
            catagoryIdList.catalogIDList = catalogIDs;
            catagoryIdList.length = catalogIDs.size();
            mgtVirDirInfoReq.catalogIDList = catagoryIdList;
        }

        // opr is fixed at 2 for this call, and virCatalogID is sent with a fixed value.
        mgtVirDirInfoReq.opr = 2;
        mgtVirDirInfoReq.virCatalogID = "";
        mgtVirDirInfoReq.account = userinfo.getAccount();

        info.mgtVirDirInfoReq = mgtVirDirInfoReq;
        String body = XmlUtil.Object2XmlString(info);

        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userinfo.getAccount(),
                userinfo.getToken());

        // Progress appears only after the body and headers are built, just before the request is
        // sent.
        showGrayProgress();
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443/richlifeApp/devapp/ICatalog",
                body, headers, new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                        showToast(getString(R.string.delete_failed));
                        e.printStackTrace();
                        hideProgress();
                    }

                    @Override
                    public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                        String result = response.body().string();
                        McsMgtVirDirInfoRsp rsp = XmlUtil.xml2Object(result,
                                McsMgtVirDirInfoRsp.class);

                        if (rsp != null && rsp.resultCode == 0) {
                            Logger.i("MainTest", "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSuccessListener.onSuccess();
                                }
                            });

                            showToast(getString(R.string.delete_success));
                        } else {
                            showToast(getString(R.string.delete_failed));
                        }
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onItemCatalogClick(View view, int position,
                                      McsCatalogInfo catalogInfo) {
        // Plain pass-through to the base handling for folder taps.
        super.onItemCatalogClick(view, position, catalogInfo);
    }

    @Override
    protected void onItemFileClick(View view, int position,
                                   McsContentInfo contentInfo) {
        super.onItemFileClick(view, position, contentInfo);
    }

    /**
     * Handles transfer notifications on the main thread. A type-0 upload-finish event reloads at
     * once when the adapter's show state is 1, and otherwise sets isCancelRefreshNow so onCancel
     * reloads later. Every event, whatever its type, then recounts transfers for the title badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        int msgType = event.msgType;
        String eventTag = event.eventTag;
        switch (msgType) {
            case 0:
                if (EventTag.ON_UPLOAD_FINISH.equals(eventTag)) {
                    if (mFileListAdapter.getShowState() == 1) {
                        mHandler.obtainMessage(CODE_PULL_REFRESH)
                                .sendToTarget();
                    } else {
                        isCancelRefreshNow = true;
                    }
                }
                break;
        }
        initTitleTransferCount();
    }


}
