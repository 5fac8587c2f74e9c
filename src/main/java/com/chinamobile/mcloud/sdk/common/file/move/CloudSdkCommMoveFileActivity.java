/*
 * Provides the screen for picking a destination folder and moving the selected folders and files
 * into it. The ids to move, the source folder id and the item count arrive as intent extras in
 * onCreate. initView wires the bottom menu: confirm checks the current path level and calls the
 * subclass's requestMoveFile, and create-folder opens an input dialog whose name goes to the
 * subclass's createCatalogExt. Path changes show the title bar's left image everywhere except the
 * top level. On a successful move the activity sets RESULT_MOVE and finishes.
 */
package com.chinamobile.mcloud.sdk.common.file.move;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.event.CloudClearFileCacheEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;
import com.chinamobile.mcloud.sdk.common.widget.BottomMoveMenu;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 移动文件列表页面
 */

public abstract class CloudSdkCommMoveFileActivity extends CloudSdkCommFileListActivity {
    /**
     * Result code set just before finishing after a successful move, so the launching screen can
     * tell a move happened.
     */
    public static final int RESULT_MOVE = 10011;

    private BottomMoveMenu mBtmSelectMenu;
    private String currentCatalogId;
    private ArrayList<String> catalogIds;
    private ArrayList<String> contentIds;
    private int mMoveFileCount;

    private TextView mTvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so these fields are already filled for any setup
        // that call performs; without an intent they stay null or 0.
        Intent data = getIntent();
        if (data != null) {
            currentCatalogId = data.getStringExtra("currentCatalogId");
            catalogIds = (ArrayList<String>) data.getSerializableExtra("catalogIds");
            contentIds = (ArrayList<String>) data.getSerializableExtra("contentIds");
            // A missing extra gives 0, which initView treats as "no count to show".
            mMoveFileCount = data.getIntExtra("moveFileCount", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitleBar.setTitle(getResources().getString(R.string.comm_move_to));
        mTitleBar.setCanChangeTitle(false);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(v -> finish());
        mBtmSelectMenu = findViewById(R.id.btm_select_menu);
        // With 0 the button shows only the move label; with 3 the count string "3" is filled into
        // the formatted label with it.
        if (mMoveFileCount == 0) {
            mBtmSelectMenu.setConfirmBtnText(getString(R.string.comm_sdk_move));
        } else {
            mBtmSelectMenu.setConfirmBtnText(String.format(getString(R.string.cloud_preview_file_name), getString(R.string.comm_sdk_move), "" + mMoveFileCount));
        }
        mBtmSelectMenu.setConfirmClickListener(v -> {
            // Without a current path level there is no target folder id, so the tap is ignored.
            if (null == mFilePathLayout || null == mFilePathLayout.getCurrentLevel()) {
                return;
            }
            // Only one of the two id lists needs to be present; a null list is passed on to
            // requestMoveFile as it is.
            if (null == catalogIds && null == contentIds) {
                return;
            }
            String tragetCatalogID = mFilePathLayout.getCurrentLevel().catalogID;
            // Moving into the folder the items came from is refused with a toast; a null source id
            // skips this check.
            if (currentCatalogId != null && currentCatalogId.equals(tragetCatalogID)) {
                showToast(getString(R.string.cloud_tips_move_select_same_target_directory));
                return;
            }

            requestMoveFile(catalogIds, contentIds, tragetCatalogID, () -> {
                setResult(RESULT_MOVE);
                CloudSdkCommMoveFileActivity.this.finish();
            });
        });
        mBtmSelectMenu.setCreateFolderClickListener(view -> {
            if (mFilePathLayout == null || mFilePathLayout.getCurrentLevel() == null) {
                return;
            }
            // The dialog message is the full path of the current level, and the entered name is
            // created under that level's catalog id.
            showInputDialog(getFormatFullPathText(mFilePathLayout), filePathName -> createCatalogExt(mFilePathLayout.getCurrentLevel().catalogID, filePathName, newCatalog -> {
                // The new folder becomes the current level and its listing is loaded, so the user
                // lands inside it.
                mFilePathLayout.addLevel(newCatalog);
                requestDiskList(newCatalog.catalogID);
                // Posted after addLevel, so the previous catalog id is read once the new folder is
                // current.
                EventBus.getDefault().post(new CloudClearFileCacheEvent(mFilePathLayout.getPreviousCatalogId()));
            }));
        });

        mTitleBar.setLeftImgVisibility(View.GONE);
        //根据新的目录变化，动态修改标题栏提示
        mFilePathLayout.setOnPathChangeListener(p -> {
            if (p.isTopLevel()) {
                mTitleBar.setLeftImgVisibility(View.GONE);
            } else {
                mTitleBar.setLeftImgVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 直接写死路径名称
     */
    public String getRootPathName() {
        // Fixed prefix used alone at the root and before the joined path text elsewhere.
        return "所在位置：个人云";
    }

    /**
     * 格式化并还原为完整地址层级名称
     */
    public String getFormatFullPathText(CloudSdkFilePathLayout currentFilePathLayout) {
        // A null layout or an empty path text returns only the root name; a path text "A/B" gives
        // the root name + "/A/B".
        if (currentFilePathLayout != null) {
            String textPath = currentFilePathLayout.getPathText();
            if (!TextUtils.isEmpty(textPath)) {
                return getRootPathName() + "/" + textPath;
            }
        }
        return getRootPathName();
    }

    /**
     * 输入框弹窗
     *
     * @param listener 输入确认回调
     */
    public void showInputDialog(String text, CloudSdkCommFileListActivity.OnSuccessValueListener listener) {
        CloudSdkFileInputDialog dialog = new CloudSdkFileInputDialog(CloudSdkCommMoveFileActivity.this);
        dialog.setTitle("新建文件夹");
        dialog.setEditHintText("输入文件夹名称");
        dialog.setMessage(text);
        dialog.setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick(String filePathName) {
                listener.onSuccess(filePathName);
            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    /**
     * Called by requestMoveFile implementations when the move succeeds; the confirm handler then
     * sets the result and finishes.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * 移动文件请求
     *
     * @param catalogIds      移动文件夹对应ids
     * @param contentIds      移动文件对应ids
     * @param targetCatalogId 目标文件夹id
     * @param listener        成功回调接口
     */
    public abstract void requestMoveFile(List<String> catalogIds, List<String> contentIds, String targetCatalogId, CloudSdkCommMoveFileActivity.OnSuccessListener listener);


    public abstract void createCatalogExt(String parentCatalogId, String name, OnCommValueListener<McsCatalogInfo> listener);
}
