/*
 * Lets the user browse cloud-drive catalogs and pick one as a destination, creating new folders
 * along the way if needed. onCreate turns off disk content and sets up system catalogs and the
 * progress view. initData then reads the starting catalog and path from the intent, seeds the path
 * layout and title, and requests that catalog's listing. The bottom menu shows the formatted path
 * and is refreshed whenever the path layout changes. Confirming returns the chosen catalog both as
 * an activity result and as a posted ChooseFilePathEvent, while folder creation sends an XML
 * request and, on success, steps into the new folder.
 */
package com.chinamobile.mcloud.sdk.common.activity.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExt;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtReq;
import com.chinamobile.mcloud.sdk.base.data.createcatalogext.McsCreateCatalogExtRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;
import com.chinamobile.mcloud.sdk.common.widget.BottomSelectFolderMenu;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class CloudSdkChooseFilePathActivity extends CloudSdkCommFileListActivity {

    /**
     * Extra keys for the result Intent, which is built only when a catalog other than the starting
     * one is confirmed.
     */
    public static final String RESULT_FULL_ID_PATH = "RESULT_FULL_ID_PATH";
    public static final String RESULT_CATALOG_PATH_LIST = "RESULT_CATALOG_PATH_LIST";
    public static final String RESULT_CATALOG_ID = "RESULT_CATALOG_ID";
    public static final String RESULT_CATALOG_NAME = "RESULT_CATALOG_NAME";
    private BottomSelectFolderMenu mBtmSelectMenu;
    private TextView mTvCancel;
    //传过来的文件夹id
    private String mIntentCatalogId = null;
    //传过来的文件夹名字
    private String mIntentCatalogName = null;
    //文件路径目录
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * Created in initFileListAdapter; getAdapterItem and getFileListAdapter return it without
     * checks.
     */
    private CloudSdkChooseFilePathAdapter mFileListAdapter;

    /**
     * 创建文件夹
     * @param catalogId
     * @param newcatalogName
     * @param listener
     */
    public void createCatalogExt(String catalogId, String newcatalogName, OnCommValueListener<McsCatalogInfo> listener){
        // The XML body is built from the parent id, the new name and the signed-in account, then
        // sent with ID-and-token headers. Only result code 0 passes the new catalog to listener,
        // on the UI thread.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();

        McsCreateCatalogExtReq  extReq = new McsCreateCatalogExtReq();
        extReq.parentcatalogID = catalogId;
        extReq.newcatalogName = newcatalogName;
        extReq.ownerMSISDN = userInfo.getAccount();
        McsCreateCatalogExt catalogExt = new McsCreateCatalogExt();
        catalogExt.createCatalogExtReq = extReq;
        String XmlParams = XmlUtil.Object2XmlString(catalogExt);
        Map<String,String> headerMap = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),userInfo.getToken());

        CloudSdkBaseNetWork.getInstance().requestXml("", "https://cloud-api.example:443/richlifeApp/devapp/ICatalog", XmlParams, headerMap, new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                SystemUtil.networkErrorToast(getBaseActivity(),"创建失败，请稍后重试");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, hence the runOnUiThread hop before
                // the listener touches views.
                String str = response.body().string();
                McsCreateCatalogExtRsp createCatalogExtRsp = XmlUtil.xml2Object(str, McsCreateCatalogExtRsp.class);
                // A null parse result falls through to the generic failure toast, while the two
                // named result codes get their own messages.
                if (createCatalogExtRsp != null && 0 == createCatalogExtRsp.resultCode) {
                    final McsCatalogInfo catalogInfo = createCatalogExtRsp.catalogInfo;
                    Logger.i("MainTest","创建文件夹成功");
                    runOnUiThread(() -> {
                        listener.onResult(catalogInfo);
                    });
                    showToast(getResources().getString(R.string.create_success));

                } else if (createCatalogExtRsp != null && Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX == createCatalogExtRsp.resultCode) {
                    showToast(getString(R.string.catalog_level_max_tip));
                } else if (createCatalogExtRsp != null && Constant.XML_RESULT_CODE_SENSITIVE_WORDS == createCatalogExtRsp.resultCode) {
                    showToast(getString(R.string.cloud_sensitive_word_error_re_enter));
                } else {
                    showToast(getString(R.string.Create_failed_please_try_again_later));
                }
            }
        });

    }

    @Override
    public CloudSdkFileInfoModel getAdapterItem(int pos) {
        // Works only after initFileListAdapter has created the adapter.
        return mFileListAdapter.getItem(pos);
    }

    @Override
    protected CloudSdkChooseFilePathAdapter getFileListAdapter() {
        return mFileListAdapter;
    }

    /**
     * Example: a path text of A/B gives the root name followed by /A/B, while a null layout or an
     * empty path gives just the root name.
     */
    public String getFormatFullPathText(CloudSdkFilePathLayout filePathLayout) {
        String pathText = filePathLayout != null ? filePathLayout.getPathText() : null;
        if (filePathLayout != null && !TextUtils.isEmpty(pathText)) {
            return getRootPathName() + "/" + pathText;
        }

        return getRootPathName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_file_upload_choose_path;
    }

    public String getRootPathName() {
        return getString(R.string.my_network_drive);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    /**
     * Must run after the path layout exists, since the initial path text is read from it at the
     * end.
     */
    public void initBottomSelectMenu() {
        mBtmSelectMenu = (BottomSelectFolderMenu) findViewById(R.id.btm_select_menu);
        mBtmSelectMenu.setConfirmBtnText(getResources().getString(R.string.comm_confirm));
        //确认操作
        mBtmSelectMenu.setConfirmClickListener(view -> {
            if (mFilePathLayout != null && mFilePathLayout.getCurrentLevel() != null) {

                // Confirming the catalog the screen was opened with just closes it without setting
                // a result, so the caller sees RESULT_CANCELED and no event is posted.
                if (mFilePathLayout.getCurrentCategoryId().equals(mIntentCatalogId)) {
                    finish();
                    return;
                }

                // The result extras and the event carry the same four values, so callers using
                // either activity results or EventBus get the chosen catalog.
                Intent data = new Intent();
                data.putExtra(RESULT_FULL_ID_PATH, mFilePathLayout.getFilePathIdParam());
                data.putExtra(RESULT_CATALOG_PATH_LIST,(ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData());
                data.putExtra(RESULT_CATALOG_ID,mFilePathLayout.getCurrentCategoryId() );
                data.putExtra(RESULT_CATALOG_NAME,mFilePathLayout.getCurrentLevel().catalogName );
                setResult(RESULT_OK, data);

                ChooseFilePathEvent event = new ChooseFilePathEvent();
                event.catalogName = mFilePathLayout.getCurrentLevel().catalogName;
                event.categoryId = mFilePathLayout.getCurrentCategoryId();
                event.catalogPathList = (ArrayList<McsCatalogInfo>) mFilePathLayout.getPathData();
                event.catalogPathIdParam = mFilePathLayout.getFilePathIdParam();
                EventBus.getDefault().post(event);
                finish();
            }
        });

        //点击创建文件夹
        mBtmSelectMenu.setCreateFolderClickListener(view ->
        {
            // The new folder is created under the level currently shown in the path layout.
            if (mFilePathLayout != null && mFilePathLayout.getCurrentLevel() != null) {

                showInputDialog(getFormatFullPathText(mFilePathLayout), folderName ->  {
                    createCatalogExt(mFilePathLayout.getCurrentLevel().catalogID, folderName,catalog -> {
                                // On success the new folder becomes the current level and its
                                // listing is requested. The parent, now the previous level, has
                                // its cached data removed because it gained a child.
                                mFilePathLayout.addLevel(catalog);
                                requestDiskList(catalog.catalogID);
                                removeCacheData(mFilePathLayout.getPreviousCatalogId());
                            });
                });
            }
        });
        //路径
        mBtmSelectMenu.setPath(getFormatFullPathText(mFilePathLayout));
    }

    /**
     * Missing intent extras fall back to the disk root, which is the user id followed by the
     * root-catalog constant.
     */
    public void initData() {
        String userId = CloudSdkAccountManager.getUserInfo().getUserid();
        String diskRootId = userId+CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
        Intent intent = getIntent();
        if (intent != null) {
            mIntentCatalogId = intent.getStringExtra("INTENT_CATALOG_ID");
            mIntentCatalogName = intent.getStringExtra("INTENT_CATALOG_NAME");
            mPathCatalogList = (ArrayList<McsCatalogInfo>) intent.getSerializableExtra("INTENT_CATALOG_PATH_LIST");
        }

        if (mIntentCatalogId == null){
            mIntentCatalogId = diskRootId;
        }

        // A passed-in path list restores the full trail. Without one, only the photo and video
        // system catalogs get a single named level, and any other starting id adds none.
        if (mPathCatalogList != null) {
            mFilePathLayout.addLevelData(mPathCatalogList);
        } else {
            McsCatalogInfo catalogInfo = new McsCatalogInfo();
            if (mIntentCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)) {
                catalogInfo.catalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO;
                catalogInfo.catalogName = getString(R.string.cloud_phone_picture);
                mFilePathLayout.addLevel(catalogInfo);

            } else if (mIntentCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO)) {
                catalogInfo.catalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO;
                catalogInfo.catalogName = getString(R.string.cloud_phone_video);
                mFilePathLayout.addLevel(catalogInfo);
            }
        }

        // Title priority: the photo or video name first, then the intent's catalog name, then the
        // drive name.
        if (mIntentCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO)) {
            mTitleBar.setTitle(getString(R.string.cloud_phone_picture));
        } else if (mIntentCatalogId.equals(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO)) {
            mTitleBar.setTitle(getString(R.string.cloud_phone_video));
        } else if (!TextUtils.isEmpty(mIntentCatalogName)) {
            mTitleBar.setTitle(mIntentCatalogName);
        } else {
            mTitleBar.setTitle(getString(R.string.my_network_drive));
        }
        String rootId =diskRootId;
        // The root is always the user's disk root, whatever catalog the listing starts in.
        mFilePathLayout.setRootCatalogId(rootId);
        mFilePathLayout.setRootCatalogName(getString(R.string.my_network_drive));
        // Loads the starting catalog, which may sit below the root.
        requestDiskList(mIntentCatalogId);
    }

    @Override
    protected void initFileListAdapter() {
        mFileListAdapter = new CloudSdkChooseFilePathAdapter(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        initBottomSelectMenu();
        //取消界面
        mTvCancel.setOnClickListener(view -> finish());

        // Keeps the bottom menu path in step with navigation and hides the title bar's left image
        // at the top level. INVISIBLE keeps its space, so the title does not shift.
        mFilePathLayout.setOnPathChangeListener( filePathLayout -> {
            mBtmSelectMenu.setPath(getFormatFullPathText(mFilePathLayout));
            mTitleBar.setLeftImgVisibility(filePathLayout.isTopLevel() ? View.INVISIBLE: View.VISIBLE);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initData triggers the first listing request.
        mNeedDiskContent = false;
        initSystemCatalog();
        initTranslucenceProgress();

        initData();
    }

    /**
     * The message shows the location label followed by fullPath. Confirming passes the entered
     * text unchanged to listener, and cancelling does nothing further here.
     */
    public void showInputDialog(String fullPath, OnSuccessValueListener listener) {
        new CloudSdkFileInputDialog(this)
                .setTitle(getString(R.string.create_folder))
                .setEditHintText(getString(R.string.enter_folder_name))
                .setMessage(getString(R.string.comm_sdk_location) + fullPath)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onNegtiveClick() {
                    }

                    @Override
                    public void onPositiveClick(String text) {
                        listener.onSuccess(text);
                    }
                })
                .show();
    }

}
