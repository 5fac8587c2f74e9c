/*
 * Shows a preview screen for one file, either a local file named by a path extra or a cloud file
 * that is downloaded first and then displayed in the embedded reader view. onCreate reads the
 * intent extras, picks local or download mode, and fills in the file name, icon and action button.
 * Tapping the button runs startProcess, which either opens the file already at hand or checks the
 * network and starts a download suited to the cloud type. The shared downloadListener moves the
 * progress bar forward, records the finished path in the cache table keyed by content ID, and
 * tries to show the file. When the reader view cannot show a file, openWithTools hands it to
 * another app, and apk files first go through an install-permission check.
 */
package com.chinamobile.mcloud.community.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.db.CloudDownloadFileTable;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.db.CloudSQLiteManager;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.chinamobile.mcloud.sdk.common.util.OnSuccessListener;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkMiddleMultilineTextView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkOpenFileProgressBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTbsFileReaderView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.download.mcs.bean.McsDownloadBean;
import com.chinamobile.mcloud.sdk.trans.listener.ContentInfoProgressListener;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件打开预览页
 * <p>
 * 加载本地文件
 * intent
 * INTENT_LOCAL_FILE_PATH 本地文件地址
 */
@Route(path = "/community/cloudSdk/CloudSdkDocumentPreviewActivity")
public class CloudSdkDocumentPreviewActivity extends CloudSdkBaseActivity {


    /**
     * 本地文件路径
     */
    public static String INTENT_LOCAL_FILE_PATH = "INTENT_LOCAL_FILE_PATH";


    //预览本地文件
    private final int TYPE_LOCAL_FILE = 1;
    //预览下载文件
    private final int TYPE_CONTENT = 2;
    /**
     * Defaults to download mode; onCreate switches to TYPE_LOCAL_FILE only when the local path
     * extra is present. startProcess and onRequestPermissionsResult use it to choose between
     * mLocalFile and mDownloadFile.
     */
    private int mPreviewType = TYPE_CONTENT;

    /**
     * Read from the "INTENT_CLOUD_TYPE" extra; startNetWorkDownload uses it to choose the family
     * download, the share-group download, or the personal download for any other value.
     */
    private int mCloudType = Constant.TYPE_CLOUD_PERSONAL;  //云类型

    /**
     * 本地路径
     */
    private File mLocalFile;
    /**
     * Path stored in the cache table for mContentInfo.contentID. When it names an existing file,
     * startNetWorkDownload displays it without downloading, and initDownloadModeView labels the
     * button for opening instead of downloading.
     */
    private String mCachedFilePath;
    /**
     * 下载到本地的文件
     */
    File mDownloadFile;


    /**
     * Its stored progress value is compared with each new percentage in onProgress, so the bar
     * only moves forward.
     */
    CloudSdkOpenFileProgressBar mFileDownloadProgress;
    /**
     * 标题栏
     */
    private CloudSdkTitleBar mTitleBar;


    /**
     * Read from "INTENT_CONTENT_CLASS". In download mode onCreate finishes when it is null, so
     * later download code can rely on it; its contentID is the key for the cache table.
     */
    McsContentInfo mContentInfo;       // 文件信息

    /**
     * Panel holding the file icon, name, hint and action button; hidden while a download runs or
     * once the reader shows the file, and shown again when the reader cannot show it or the
     * download fails.
     */
    ConstraintLayout mShowErrorLayout;


    /**
     * displayFile returns whether the file could be shown; a false result leads to openWithTools
     * or switches the button to opening with another app.
     */
    CloudSdkTbsFileReaderView mFileReaderView;  // 文档打开工具类
    private WebView mTbsWebView;

    /**
     * Created in readDataBaseCache and reused in onFinish for the insert, so readDataBaseCache has
     * to run before a download finishes; download mode ensures this through initDownloadModeView.
     */
    CloudDownloadFileTable mCloudDownloadFileTable;

    /**
     * Read only in download mode and passed to startFamilyDownload together with mFullIdPath.
     */
    private String mFamilyCloudId; //家庭云id
    private String mFullIdPath; //全路径

    private CloudSdkMiddleMultilineTextView mTvOpenFileName;
    TextView mTvOpen;

    private ImageView mIvOpenFileType;

    /**
     * True when a file on the device is ready to open: set at once in local mode, and after a
     * finished download the reader could not show. While it is true, startProcess opens that file
     * instead of downloading.
     */
    boolean isOpenFile;

    /**
     * Group ID from "INTENT_GROUP_ID", used only for share-group downloads.
     */
    private String mGroupId;


    /**
     * No messages are handled here; mHandler is only used to post progress text in onProgress.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Returns false for a null or empty path, otherwise whether the file exists; a cached path
     * whose file has since been deleted returns false, so the file is downloaded again.
     */
    private boolean checkPathExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * The cache is read first because the button text chosen below depends on mCachedFilePath.
     */
    private void initDownloadModeView() {
        //查询
        readDataBaseCache();
        //设置文件名称
        CloudSdkFileModuleUtil.setFileName(getContext(), mTvOpenFileName, R.string.cloud_preview_file_name, mContentInfo);

        // The icon comes from the file suffix; a suffix missing from the mapping falls back to the
        // generic unknown-file icon.
        Integer iconRes = CloudSdkFileUtil.getSupportFileMapping().get(mContentInfo.contentSuffix);
        if (iconRes == null) {
            iconRes = R.mipmap.ic_file_item_unknown;
        }
        mFileDownloadProgress.setCoverImageDrawable(iconRes);
        mFileDownloadProgress.setFileName(mContentInfo);
        mIvOpenFileType.setImageResource(iconRes);

        //只有文档类型走preview
        if (mContentInfo.contentType == Constant.TYPE_CONTENT_DOCUMENT || mContentInfo.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL
                || mContentInfo.contentType == Constant.TYPE_CONTENT_SHARED_PPT) {
            // Documents, shared Excel and shared PPT files get a "preview" button with the hint
            // hidden, since the reader view is expected to show them.
            mTvTipOpenUseOther.setVisibility(View.GONE);
            mTvOpen.setText(getString(R.string.cloud_preview));
        } else {
            mTvTipOpenUseOther.setVisibility(View.VISIBLE);
            // Other types show the hint; the button offers to open with another app when a cached
            // copy exists, and to download otherwise.
            if (checkPathExists(mCachedFilePath)) {
                mTvOpen.setText(getString(R.string.open_with_other_app));
            } else {
                mTvOpen.setText(getString(R.string.community_download));
            }
        }

    }

    private void initLocaFileModeView() {
        //设置文件名称
        CloudSdkFileModuleUtil.setFileName(getContext(), mTvOpenFileName, R.string.cloud_preview_file_name, mLocalFile);
        mFileDownloadProgress.setVisibility(View.GONE);
        mShowErrorLayout.setVisibility(View.VISIBLE);
        // The icon is chosen from the extension of the absolute path, with the same fallback as in
        // download mode.
        String absolutePath = mLocalFile.getAbsolutePath();
        String fileExtends = CloudSdkFileUtil.getFileExtends(absolutePath);
        Integer iconRes = CloudSdkFileUtil.getSupportFileMapping().get(fileExtends);
        if (iconRes == null) {
            iconRes = R.mipmap.ic_file_item_unknown;
        }

        mIvOpenFileType.setImageResource(iconRes);
        mTvTipOpenUseOther.setVisibility(View.GONE);
        mFileDownloadProgress.setVisibility(View.VISIBLE);
    }

    private void initWebSettings() {
        // JavaScript, DOM storage, the database and the app cache are enabled, and the app cache
        // is kept in the app's cache directory.
        WebSettings webSetting = mTbsWebView.getSettings();
        mTbsWebView.requestFocusFromTouch();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);//是否可以缩放
        webSetting.setDisplayZoomControls(false);//是否显示缩放按钮
        webSetting.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应版面
        webSetting.supportMultipleWindows();
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDomStorageEnabled(true);//允许开启DOM storage,既可使用localstorage
        webSetting.setDatabaseEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);  //默认缓存模式
        //HTML5中，Offline Web Applications（脱机Web应用）是一项比较实用性的功能；
        //HTML5 Offline Web Applications具有以下几个方面好处：
        // 1. 可用性与性能。	2. 应对网络速度与可靠性 。	3. 脱机（无网络）时的支持。
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(mTbsWebView.getContext().getCacheDir().getAbsolutePath());
        webSetting.setAllowFileAccess(true);
        webSetting.setNeedInitialFocus(true);

        // Images load automatically only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        webSetting.setNeedInitialFocus(true);
        webSetting.setDefaultTextEncodingName("UTF-8"); //设置编码格式
        // File access stays allowed, but on API 15 and later pages loaded from file URLs may not
        // read other files or other origins.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

    }

    private void initWebViewClient() {
        // Each link is loaded in the same web view, and returning true marks the navigation as
        // handled, so it never leaves the app.
        mTbsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                webView.loadUrl(webResourceRequest.getUrl().toString());
                return true;
            }
        });
    }


    /**
     * 从数据库读取缓存
     */
    private void readDataBaseCache() {
        //初始化数据库查询
        CloudSQLiteManager.getInstance().init(getContext(), "mcloud_sdk_cache");
        // A new table object is registered on each call; the query runs between open and close, so
        // the database is closed again when this method returns.
        mCloudDownloadFileTable = new CloudDownloadFileTable();
        CloudSQLiteManager.getInstance().registerTable(mCloudDownloadFileTable);

        CloudSQLiteManager.getInstance().open();

        //查询
        mCachedFilePath = mCloudDownloadFileTable.query(mContentInfo.contentID);

        CloudSQLiteManager.getInstance().close();

    }

    /**
     * Shared by all three download paths. Its UI updates go through mHandler or runOnUiThread, and
     * most of them check that the views are not null.
     */
    ContentInfoProgressListener downloadListener = new ContentInfoProgressListener() {
        @Override
        public void onStart(Progress progress) {
            Logger.d("tag", "onStart");
        }

        @Override
        public void onProgress(Progress progress) {
            Logger.d("tag", "onProgress" + progress.fraction);
            if (mFileDownloadProgress == null) {
                return;
            }

            int pastProcess = mFileDownloadProgress.getProgress();
            // Percentage of bytes done, for example 2,500,000 of 10,000,000 gives 25.0 and then
            // 25. The bar updates only when this integer rises above its current value, so
            // progress is redrawn at most once per percent. When totalSize is 0, Java gives
            // Infinity (cast to Integer.MAX_VALUE) or NaN (cast to 0).
            final double v = progress.currentSize * 1.0 / progress.totalSize * 1.0 * 100;
            int newProcess = (int) v;
            if (newProcess > pastProcess) {
                mFileDownloadProgress.setProgress(newProcess);

                // The "done of total" text is formatted from the byte sizes and set through
                // mHandler, while the bar value is set directly.
                mHandler.post(() -> {
                    String size = FileUtil.formatSize(progress.totalSize);
                    String completeSize = FileUtil.formatSize(progress.currentSize);
                    String typeText = String.format(getString(R.string.cloud_files_down_loading),
                            String.valueOf(completeSize), String.valueOf(size));
                    mFileDownloadProgress.setTvProcess(typeText);
                });

                Logger.i(getClass().getSimpleName(), progress.filePath + "文件下载进度:completeSize:" + progress.currentSize + ",totalSize" + progress.totalSize + ",newProcess" + newProcess);
            }
        }

        @Override
        public void onError(Progress progress) {
            Logger.d("tag", "onError");
            showToast("下载失败，请稍后再试");
            runOnUiThread(() -> {
                if (mFileDownloadProgress != null) {
                    mFileDownloadProgress.getProgress();
                    mFileDownloadProgress.setVisibility(View.GONE);
                }
                if (mShowErrorLayout != null) {
                    mShowErrorLayout.setVisibility(View.VISIBLE);
                    mTvOpen.setText(getString(R.string.comm_sdk_download));
                    mTvTipOpenUseOther.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onFinish(Progress progress) {
            mShowErrorLayout.setVisibility(View.GONE);
            Logger.d("tag", "onFinish");
            runOnUiThread(() -> {
                // Stops here when the activity is no longer valid, so nothing is written to the
                // table and no view is touched.
                if (!SystemUtil.isValidContext(getActivity())) {
                    return;
                }
                if (mFileDownloadProgress != null) {
                    mFileDownloadProgress.setVisibility(View.GONE);
                }
                mDownloadFile = new File(progress.filePath);
                //插入数据库
                CloudSQLiteManager.getInstance().open();
                // Keyed by contentID, the same key that readDataBaseCache queries.
                mCloudDownloadFileTable.insert(mContentInfo.contentID, progress.filePath);
                CloudSQLiteManager.getInstance().close();


                boolean result = mFileReaderView != null
                        && mFileReaderView.displayFile(new File(mDownloadFile.getAbsolutePath()));
                if (!result && mShowErrorLayout != null) {
                    mShowErrorLayout.setVisibility(View.VISIBLE);
                    mTvTipOpenUseOther.setVisibility(View.VISIBLE);
                    mTvOpen.setText(getString(R.string.open_with_other_app));
                    isOpenFile = true;
                }
            });

        }

        @Override
        public void onRemove(Progress progress) {
            Logger.d("tag", "onRemove");
        }
    };


    /**
     * Personal-cloud download: builds a one-item list carrying the content info, its upload time
     * as the date and its name, saved under DownloadEvent.PICTURE_PATH.
     */
    private void startDownload(McsContentInfo mcsContentInfo) {
        List<McsDownloadBean> mcsDownloadBeanList = new ArrayList<>();
        McsDownloadBean mcsDownloadBean = new McsDownloadBean();
        mcsDownloadBean.setMcsContentInfo(mcsContentInfo);
        mcsDownloadBean.setDate(mcsContentInfo.uploadTime);
        mcsDownloadBean.setFileName(mcsContentInfo.contentName);
        mcsDownloadBean.setSavePath(DownloadEvent.PICTURE_PATH);
        mcsDownloadBeanList.add(mcsDownloadBean);
        DownloadEvent.getInstance().startMcsDownload(mcsDownloadBeanList, downloadListener);
    }

    private void startFamilyDownload(McsContentInfo mcsContentInfo, String cloudId) {
        // Family-cloud download: copies the needed fields into a ContentInfo, using uploadTime as
        // createTime, and passes the family cloud ID and mFullIdPath along.
        List<ContentInfo> contentList = new ArrayList<>();
        ContentInfo temp = new ContentInfo();
        temp.contentID = mcsContentInfo.contentID;
        temp.bigthumbnailURL = mcsContentInfo.bigthumbnailURL;
        temp.contentType = mcsContentInfo.contentType;
        temp.contentName = mcsContentInfo.contentName;
        temp.presentURL = mcsContentInfo.presentURL;
        temp.presentHURL = mcsContentInfo.presentHURL;
        temp.contentSuffix = mcsContentInfo.contentSuffix;
        temp.contentSize = Long.valueOf(mcsContentInfo.contentSize);
        temp.parentCatalogId = mcsContentInfo.parentCatalogId;
        temp.updateTime = mcsContentInfo.updateTime;
        temp.createTime = mcsContentInfo.uploadTime;

        contentList.add(temp);
        DownloadEvent.getInstance().startFileFamilyDownload(contentList, cloudId, mFullIdPath, false, downloadListener);
    }

    private void startGroupDownload(McsContentInfo mcsContentInfo, String groupId) {
        // Share-group download: passes the content info and the group ID straight through.
        DownloadEvent.getInstance().startFileGroupDownload(mcsContentInfo, groupId, downloadListener);
    }


    private void startNetWorkDownload() {
        // A cached copy is tried first: it is shown in the reader when possible, otherwise it goes
        // to openWithTools, and no download starts.
        if (checkPathExists(mCachedFilePath)) {
            boolean result = mFileReaderView != null && mFileReaderView.displayFile(new File(mCachedFilePath));
            if (result) {
                mShowErrorLayout.setVisibility(View.GONE);
                mFileDownloadProgress.setVisibility(View.GONE);
            } else {
                openWithTools(mCachedFilePath);
            }
            return;
        }
        // The panel is hidden and the progress bar shown before the download starts, so the
        // listener callbacks update a visible bar.
        mShowErrorLayout.setVisibility(View.GONE);
        mFileDownloadProgress.setVisibility(View.VISIBLE);

        if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            startFamilyDownload(mContentInfo, mFamilyCloudId);
        } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            startGroupDownload(mContentInfo, mGroupId);
        } else {
            startDownload(mContentInfo);
        }


    }

    /**
     * Runs on each tap of the action button. An open-ready file is shown in the reader or sent to
     * openWithTools; otherwise a download is started after the network checks.
     */
    private void startProcess() {
        if (isOpenFile) {
            File file = mPreviewType == TYPE_LOCAL_FILE ? mLocalFile : mDownloadFile;
            String absolutePath = file.getAbsolutePath();
            boolean result = mFileReaderView != null && mFileReaderView.displayFile(new File(absolutePath));
            if (result) {
                mShowErrorLayout.setVisibility(View.GONE);
                mFileDownloadProgress.setVisibility(View.GONE);
            } else {
                openWithTools(absolutePath);
            }
            return;
        }


        // Without an active network it only shows a toast and returns.
        if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
            showToast("");
            return;
        }
        // On mobile data, when the download tip is enabled, a confirmation dialog appears:
        // confirming starts the download and cancelling does nothing.
        if (NetworkUtil.isMobileNetType(this) && CloudSdkDialogUtil.isShowDownloadTips()) {
            com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog dialog = CloudSdkDialogUtil.createDownloadDialog(this, "您当前正在使用移动网络，是否继续下载？",
                    "", "", null, "", view -> {
                        startNetWorkDownload();
                    }, view -> {
                    });
            dialog.show();
        } else {
            startNetWorkDownload();
        }
    }

    /**
     * Request code for the install-permission request; onActivityResult reruns startProcess when a
     * result with this code comes back OK.
     */
    private int REQUEST_INSTALL_PACKAGES = 2001;

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_INSTALL_PACKAGES) {
            startProcess();
        }
    }

    /**
     * Views are looked up before the intent is read because initLocaFileModeView and
     * initDownloadModeView use them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_download_preview);
        initTitleBar();
        mFileReaderView = findViewById(R.id.tbs_file_reader);
        mTbsWebView = findViewById(R.id.tbs_web_view);


        mFileDownloadProgress = findViewById(R.id.ofp_progress);
        mShowErrorLayout = findViewById(R.id.ll_show_error);

        mTvOpenFileName = findViewById(R.id.tv_open_file_name);
        mTvOpen = findViewById(R.id.tv_open_other_app);
        mIvOpenFileType = findViewById(R.id.iv_open_file_type);
        mTvTipOpenUseOther = findViewById(R.id.tv_open_use_other);

        mTvOpen.setOnClickListener(v -> {
            startProcess();
        });

        Intent intent = getIntent();
        if (intent != null) {
            mContentInfo = (McsContentInfo) intent.getSerializableExtra("INTENT_CONTENT_CLASS");

            String path = intent.getStringExtra(INTENT_LOCAL_FILE_PATH);
            mCloudType = intent.getIntExtra("INTENT_CLOUD_TYPE", Constant.TYPE_CLOUD_PERSONAL);
            mGroupId = intent.getStringExtra("INTENT_GROUP_ID");

            // A path extra takes precedence: local mode is chosen, and a path that does not exist
            // shows a toast and finishes the screen.
            if (path != null) {
                mPreviewType = TYPE_LOCAL_FILE;
                mLocalFile = new File(path);
                if (!mLocalFile.exists()) {
                    showToast("未获取到文件信息");
                    finish();
                    return;
                }
                mTitleBar.setTitle(mLocalFile.getName());

            }
            // Download mode needs the content info; without it the screen finishes, otherwise the
            // title and the family-cloud extras are set.
            if (mPreviewType == TYPE_CONTENT) {
                if (mContentInfo == null) {
                    showToast("未获取到文件信息");
                    finish();
                    return;
                }
                mTitleBar.setTitle(mContentInfo.contentName);

                mFamilyCloudId = intent.getStringExtra("INTENT_FAMILY_CLOUD_ID");
                mFullIdPath = intent.getStringExtra("INTENT_FULL_ID_PATH");

            }

            // Local mode is open-ready at once, so the first tap opens the file instead of
            // downloading.
            if (mPreviewType == TYPE_LOCAL_FILE) {
                isOpenFile = true;
                initLocaFileModeView();
            } else {
                //初始化
                initDownloadModeView();

            }
        } else {
            showToast("未获取到文件信息");
            finish();
        }

    }


    TextView mTvTipOpenUseOther;

    /**
     * Sets up the title bar and a translucent status bar; the back button finishes the activity.
     */
    public void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(v -> {
            finish();
        });
    }

    @Override
    public void finish() {
        // Stops the reader display before the activity finishes; onDestroy stops it again, with a
        // null check.
        mFileReaderView.onStopDisplay(getWindow().getDecorView().getBackground());
        super.finish();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onDestroy() {
        if (mFileReaderView != null) {
            mFileReaderView.onStopDisplay(getWindow().getDecorView().getBackground());
        }
        super.onDestroy();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen for allowing this package to install unknown apps.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }

    /**
     * Acts only on API 26 and later with a non-empty result. If the first result is denied while
     * the package manager reports that installs can be requested, the current file (local or
     * downloaded) is opened with another app; otherwise the install settings screen opens.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_DENIED && getPackageManager().canRequestPackageInstalls()) {
            File file = mPreviewType == TYPE_LOCAL_FILE ? mLocalFile : mDownloadFile;
            String absolutePath = file.getAbsolutePath();
            String fileMIME = CloudSdkFileUtil.getFileMIME(absolutePath);
            CloudSdkFileUtil.checkPermissionAndJumpToPage(absolutePath, fileMIME, CloudSdkDocumentPreviewActivity.this);
        } else {
            startInstallPermissionSettingActivity();
        }

    }


    public void openWithTools(String path) {
        // Stops with a toast when no MIME type is found for the path or the file does not exist.
        // Apk files pass through verifyInstallPermissions before opening; other types open right
        // away.
        String fileMIME = CloudSdkFileUtil.getFileMIME(path);
        if (CloudSdkFileUtil.isEmpty(fileMIME)) {
            showToast(getString(R.string.cloud_transfer_no_relate_software));
            return;
        }
        if (!FileUtil.isFileExist(path)) {
            showToast(getString(R.string.cloud_transfer_file_not_exists));
            return;
        }

        if ("apk".equals(CloudSdkFileUtil.getFileExtends(path))) {
            verifyInstallPermissions(() -> {
                CloudSdkFileUtil.checkPermissionAndJumpToPage(path, fileMIME, CloudSdkDocumentPreviewActivity.this);
            });
        } else {
            CloudSdkFileUtil.checkPermissionAndJumpToPage(path, fileMIME, this);
        }

    }

    /**
     * 检查并跳转安装允许第三方安装权限
     */
    public void verifyInstallPermissions(OnSuccessListener listener) {
        // On API 26 and later, a permission request is made and the method returns if the install
        // permission is not granted, and the settings screen opens if installs are not allowed.
        // The listener runs only when both checks pass, or always below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //检查是否有安装未知应用权限
            int storageState = ActivityCompat.checkSelfPermission(
                    CloudSdkDocumentPreviewActivity.this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (storageState != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CloudSdkDocumentPreviewActivity.this,
                        new String[]{}, REQUEST_INSTALL_PACKAGES);
                return;
            }
            if (!getPackageManager().canRequestPackageInstalls()) {
                startInstallPermissionSettingActivity();
                return;
            }
        }
        listener.onSuccess();
    }

}
