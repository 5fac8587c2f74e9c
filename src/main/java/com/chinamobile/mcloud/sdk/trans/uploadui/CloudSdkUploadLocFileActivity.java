/*
 * Lets the user pick local documents found by a background media scan and queue them for upload to
 * a personal, share-group or family cloud folder. onCreate reads the destination from the
 * launching intent (initParam), builds the views (initView), then starts FileMimeTask, which shows
 * progress, scans off the main thread and hands the result to setData. Filter chips call
 * refreshData, which rebuilds the visible subset through filterData and matchType. Two counters
 * are shared across these methods: mSelectedCount counts selections in the whole list, and
 * mCurrentSelectCount counts them in the visible subset. The upload button checks the network,
 * asks for confirmation on mobile data, and doUpload queues the selection through UploadEvent by
 * mCloudType and closes the screen. initParam must run before initView, because view setup
 * branches on mCloudType.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.MediaUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileFilterView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.FileAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkUploadLocFileActivity extends CloudSdkBaseActivity {
    /**
     * Request code for the path chooser; onActivityResult only reads a result whose request code
     * equals this.
     */
    private final int REQUEST_CHOOSE_PATH = 2;

    private CloudSdkTitleBar mTitleBar;
    private CloudSdkFileFilterView mFilterAll;
    private CloudSdkFileFilterView mFilterDoc;
    private CloudSdkFileFilterView mFilterXls;
    private CloudSdkFileFilterView mFilterPPT;
    private CloudSdkFileFilterView mFilterPdf;
    private CloudSdkFileFilterView mFilterZip;
    private View mLayoutFilter;

    /**
     * Filter ids, matched in matchType's switch and in refreshData's chip highlighting.
     */
    private final int TYPE_ALL = 0;
    private final int TYPE_DOC = 1;
    private final int TYPE_XLS = 2;
    private final int TYPE_PPT = 3;
    private final int TYPE_PDF = 4;
    private final int TYPE_ZIP = 5;

    private TextView mTvUpload;
    private View mBottomPathLayout;
    private View mBottomFamilyPathLayout;
    private RecyclerView mRecyclerView;
    private CloudSdkEmptyView mEmptyView;

    private FileAdapter mAdapter;
    private List<FileBean> mData;

    private final String SELECT_ALL = "全选";
    private final String UN_SELECT_ALL = "全不选";
    /**
     * Remembered filter, so isSelectAll can copy a bulk change back onto every matching entry of
     * mData.
     */
    private int mCurrentFilterType = TYPE_ALL;
    /**
     * Selected files across all of mData, whatever the filter; drives the upload button text and
     * the title count.
     */
    private int mSelectedCount = 0;
    String mRootCatalogName = null;
    /**
     * Destination id path for group and family uploads; initParam falls back to the intent extra
     * when it is still null.
     */
    private String mFullIdPath = "";

    /**
     * Personal-cloud target folder; it stays at the root id unless the intent or the path chooser
     * supplies another.
     */
    private String mCatalogId = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT;
    private String mCatalogName;

    private String mGroupId = "";
    private String mCloudId = "";
    private String mGroupName = "";
    private String mNickName = "";
    private String mCloudName = "";
    private TextView mTvDirPath;
    private int mCloudType = Constant.TYPE_CLOUD_PERSONAL; //分享类型 0--彩云, 1--群组, 2--家庭  默认彩云
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * Selected files among those the adapter shows now; compared with the adapter's item count to
     * pick the select-all label.
     */
    private int mCurrentSelectCount = 0;

    /**
     * initView attaches this to whichever upload button the cloud type uses, so both ids are
     * handled here.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_upload || id == R.id.tv_family_upload) {
                // Without a network nothing is queued and the screen stays open.
                if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                    Toast.makeText(getContext(),"网络异常，请检查网络后重试",Toast.LENGTH_SHORT).show();
                    return;
                }

                // On mobile data, doUpload runs only from the dialog's confirm button; the cancel
                // button has a null action.
                if(NetworkUtil.isMobileNetType(getContext())) {
                    String title = ResourcesUtil.getString(R.string.txt_trans_dialog_title);
                    String msg = ResourcesUtil.getString(R.string.txt_trans_dialog_upload_content);
                    CloudSdkDialogUtil.createCustomDialog(CloudSdkUploadLocFileActivity.this, title, msg, "取消", null, "确定", (view) -> { doUpload();}).show();
                    return;
                }
                doUpload();
            }
        }
    };

    /**
     * Collects selections from the full mData, not the filtered view, so files picked under
     * another filter are uploaded too. For example, 2 PDFs picked under the PDF filter plus 1 doc
     * picked under the doc filter give a list of 3.
     */
    final void doUpload() {
        if (mData == null || mData.isEmpty()) {
            return;
        }

        List<FileBean> selectedFileList = new ArrayList<>();
        for (FileBean file : mData) {
            if (file.isSelected) {
                selectedFileList.add(file);
            }
        }

        // If mCloudType matches no branch, nothing is queued, but the event, toast and finish
        // below still happen.
        if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) {
            UploadEvent.getInstance().startFileMcsUpload(selectedFileList, mCatalogId);
        } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            UploadEvent.getInstance().startFileGroupUpload(selectedFileList, mGroupId, mFullIdPath);
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            UploadEvent.getInstance().startFileFamilyUpload(selectedFileList, mCloudId, mCloudName, mNickName, mFullIdPath);
        }

        EventBus.getDefault().post(new CloseUploadWindowEvent());
        Toast.makeText(getContext(), "已添加至上传列表", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns a new list, and as a side effect sets mCurrentSelectCount to the selected count in
     * that list. For TYPE_ALL the whole list is visible, so it equals mSelectedCount. With 3 PDFs
     * of which 2 are selected, the PDF filter returns 3 entries and sets the count to 2. Empty or
     * null input gives an empty list and leaves the count unchanged.
     */
    private List<FileBean> filterData(int type, List<FileBean> data) {
        List<FileBean> list = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return list;
        }

        if (type == TYPE_ALL) {
            mCurrentSelectCount = mSelectedCount;
            list.addAll(mData);
        } else {
            int currentSelectCount = 0;
            for (FileBean fileBean : data) {
                // Lowercasing lets "Report.PDF" match ".pdf".
                if (matchType(type, fileBean.name.toLowerCase())) {
                    currentSelectCount += fileBean.isSelected ? 1 : 0;
                    list.add(fileBean);
                }
            }
            mCurrentSelectCount = currentSelectCount;
        }

        return list;
    }

    /**
     * Uses mTitleBar, which onCreate finds first, and mCloudType, which initParam sets first.
     */
    private void initView() {
        mBottomPathLayout = findViewById(R.id.layout_bottom);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mLayoutFilter = findViewById(R.id.layout_filter);

        mTitleBar.setTitle("已选中0项");
        mTitleBar.setRightText(SELECT_ALL);

        mFilterAll = (CloudSdkFileFilterView) findViewById(R.id.filter_all);
        mFilterDoc = (CloudSdkFileFilterView) findViewById(R.id.filter_doc);
        mFilterXls = (CloudSdkFileFilterView) findViewById(R.id.filter_xls);
        mFilterPPT = (CloudSdkFileFilterView) findViewById(R.id.filter_ppt);
        mFilterPdf = (CloudSdkFileFilterView) findViewById(R.id.filter_pdf);
        mFilterZip = (CloudSdkFileFilterView) findViewById(R.id.filter_zip);

        // Family uploads use a separate bottom bar with its own upload button.
        mTvUpload = findViewById(mCloudType == Constant.TYPE_CLOUD_FAMILY ? R.id.tv_family_upload : R.id.tv_upload);
        mTvUpload.setOnClickListener(clickListener);

        mEmptyView = (CloudSdkEmptyView) findViewById(R.id.emptyView);
        mEmptyView.setEmptyText("暂无可选文件");
        mEmptyView.setType(801);
        mEmptyView.setEmptyImageResources(com.chinamobile.mcloud.sdk.common.R.mipmap.ic_img_family_nofile);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mFilterAll.setOnContentClickListener((v -> refreshData(TYPE_ALL)));
        mFilterDoc.setOnContentClickListener(v -> refreshData(TYPE_DOC));
        mFilterXls.setOnContentClickListener(v -> refreshData(TYPE_XLS));
        mFilterPPT.setOnContentClickListener(v -> refreshData(TYPE_PPT));
        mFilterPdf.setOnContentClickListener(v -> refreshData(TYPE_PDF));
        mFilterZip.setOnContentClickListener(v -> refreshData(TYPE_ZIP));

        mTvUpload.setText("上传(0)");
        mRecyclerView.addItemDecoration(new LinearItemDecoration(new Divider.Builder()
                .sizeInPx(1)
                .color(Color.parseColor("#0D001026"))
                .build()));


        mAdapter = new FileAdapter();
        // A tap flips one item and moves both counters by one, since the item is in both the full
        // and the visible list.
        mAdapter.setOnItemClickListener((view, position) -> {
            FileBean item = mAdapter.getItem(position);
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                mSelectedCount += 1;
                mCurrentSelectCount += 1;
            } else {
                mSelectedCount -= 1;
                mCurrentSelectCount -= 1;
            }

            if (!item.isSelected) {
                mTitleBar.setRightText(SELECT_ALL);
            }

            setButtonState(mSelectedCount);
            // This final label follows the visible count, not the global count that setButtonState
            // uses. Example: the PDF filter shows 2 items, both selected, and a doc is also
            // selected. mSelectedCount is 3 against 2 items, so setButtonState shows select-all,
            // but here 2 == 2 gives un-select-all.
            mTitleBar.setRightText(mCurrentSelectCount == mAdapter.getItemCount() && mCurrentSelectCount > 0 ? UN_SELECT_ALL : SELECT_ALL);
            mAdapter.notifyItemChanged(position);
        });


        mRecyclerView.setAdapter(mAdapter);


        // Group shows the catalog name or the default drive name. Family swaps in the family
        // bottom bar. Personal shows the default drive name when the catalog id contains the root
        // id.
        mTvDirPath = findViewById(R.id.tv_dir_path);
        if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) {
            mTvDirPath.setText(!TextUtils.isEmpty(mCatalogName) ? mCatalogName : getString(R.string.my_network_drive));
        } else if (mCloudType == Constant.TYPE_CLOUD_FAMILY) {
            mBottomPathLayout.setVisibility(View.GONE);
            mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
        } else {
            mTvDirPath.setText(mCatalogId.indexOf(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT) != -1 ? getString(R.string.my_network_drive) : mCatalogName);
        }

        // Only personal and group destinations open a chooser; for family the click does nothing.
        // The result returns through onActivityResult with REQUEST_CHOOSE_PATH.
        findViewById(R.id.layout_dir_path).setOnClickListener(v -> {
            Intent intent = null;
            if (mCloudType == Constant.TYPE_CLOUD_PERSONAL) { //彩云
                intent = new Intent(this, CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_NAME", this.mCatalogName);
            } else if (mCloudType == Constant.TYPE_CLOUD_SHARE_GROUP) { //进入群组选择路径 时，目录Id传参变化,还要带群组ID,群组名字
                intent = new Intent(this, CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
            } else {
                return;
            }
            intent.putExtra("INTENT_CATALOG_PATH_LIST", this.mPathCatalogList); //上传组织路径集合
            startActivityForResult(intent, REQUEST_CHOOSE_PATH);
        });

        // While anything is selected, back clears the visible items instead of closing. Items
        // selected under other filters stay selected, so back closes only once mSelectedCount
        // reaches zero.
        mTitleBar.setBackClickListener((v) -> {
            if (mAdapter != null && mSelectedCount > 0) {
                isSelectAll(false);
            } else {
                finish();
            }
        });

        // If every visible item is selected, this clears them; otherwise it selects all visible
        // items.
        mTitleBar.setRightTextClickListener((v) -> {
            if (mAdapter == null || mAdapter.getItemCount() == 0) {
                return;
            }
            boolean currentSelectAll = (mCurrentSelectCount == mAdapter.getItemCount());
            isSelectAll(!currentSelectAll);
            mTitleBar.setRightText(currentSelectAll ? SELECT_ALL : UN_SELECT_ALL);
        });
    }

    /**
     * Works on the adapter's current list, which holds the same FileBean objects that filterData
     * took from mData. mSelectedCount changes only for items whose state flips. With 4 visible
     * items, 1 of them selected, and select true, the offsets add 3.
     */
    private void isSelectAll(boolean select) {
        if (mAdapter == null) {
            return;
        }

        List<FileBean> data = mAdapter.getData();
        for (FileBean fileBean : data) {
            boolean callbackNotify = fileBean.isSelected != select;
            int offset = callbackNotify ? (select ? 1 : -1) : 0;
            // Ends as the item count or 0. With an empty list the loop doesn't run and the value
            // is kept.
            mCurrentSelectCount = select ? mAdapter.getItemCount() : 0;
            mSelectedCount += offset;
            fileBean.isSelected = select;
        }

        setButtonState(mSelectedCount);
        mAdapter.notifyDataSetChanged();

        // Applies the same state to every mData entry matching the current filter, so the full
        // list agrees with what was shown.
        for (FileBean fileBean : mData) {
            if (matchType(mCurrentFilterType, fileBean.name.toLowerCase())) {
                fileBean.isSelected = select;
            }
        }

    }

    /**
     * Matches by name suffix on the lowercased name. An empty name never matches, even for
     * TYPE_ALL, and an unknown type gives false.
     */
    private boolean matchType(int type, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        boolean match = false;
        switch (type) {
            case TYPE_DOC:
                match = fileName.endsWith(".doc") || fileName.endsWith(".docx");
                break;
            case TYPE_XLS:
                match = fileName.endsWith(".xls") || fileName.endsWith(".xlsx");
                break;
            case TYPE_PPT:
                match = fileName.endsWith(".ppt") || fileName.endsWith(".pptx");
                break;
            case TYPE_PDF:
                match = fileName.endsWith(".pdf");
                break;
            case TYPE_ZIP:
                // This group also takes .rar and .apk names.
                match = fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".apk");
                break;
            case TYPE_ALL:
                match = true;
                break;
        }
        return match;
    }

    /**
     * Highlights one chip, swaps in the filtered list, and sets the select-all label from the new
     * subset.
     */
    private void refreshData(int type) {
        mCurrentFilterType = type;
        mFilterAll.setSelect(mCurrentFilterType == TYPE_ALL);
        mFilterDoc.setSelect(mCurrentFilterType == TYPE_DOC);
        mFilterXls.setSelect(mCurrentFilterType == TYPE_XLS);
        mFilterPPT.setSelect(mCurrentFilterType == TYPE_PPT);
        mFilterPdf.setSelect(mCurrentFilterType == TYPE_PDF);
        mFilterZip.setSelect(mCurrentFilterType == TYPE_ZIP);

        List<FileBean> selectedFiles = filterData(type, mData);
        // An empty subset keeps this true, but the label is hidden below in that case.
        boolean currentSelectAll = true;
        for (FileBean fileBean : selectedFiles) {
            if (!fileBean.isSelected) {
                currentSelectAll = false;
                break;
            }
        }

        mTitleBar.setRightText(currentSelectAll ? UN_SELECT_ALL : SELECT_ALL);

        mAdapter.setData(selectedFiles);
        mAdapter.notifyDataSetChanged();
        // The empty view, the right text and the list toggle together on whether anything is
        // visible.
        boolean dataNotEmpty = mAdapter.getItemCount() > 0;
        mEmptyView.setVisibility(dataNotEmpty ? View.GONE : View.VISIBLE);
        mTitleBar.setRightTextVisibility(dataNotEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(dataNotEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Derives the title bar and upload button from a count. With 3, the button reads "上传(3)", the
     * title reads "已选中3项", the back text becomes "取消" and the left icon hides. With 0, the button
     * is disabled and reads "上传".
     */
    private void setButtonState(int selectedCount) {
        // Compares against the visible item count, so under a filter this can disagree with the
        // full list.
        boolean selectedAll = (selectedCount == mAdapter.getItemCount() && selectedCount > 0);
        mTitleBar.setRightText(selectedAll ? UN_SELECT_ALL : SELECT_ALL);
        final boolean mChooseFile = selectedCount > 0;
        mTitleBar.setBackText(mChooseFile ? "取消" : "");
        mTitleBar.setLeftImgVisibility(mChooseFile ? View.GONE : View.VISIBLE);
        mTvUpload.setEnabled(mChooseFile);
        mTvUpload.setText(mChooseFile ? String.format("上传(%1$s)", selectedCount) : "上传");
        mTitleBar.setTitle(String.format("已选中%1$s项", selectedCount));
    }

    /**
     * Called from FileMimeTask.onPostExecute with the scan result, which may be null; doUpload
     * then returns early. It replaces the full list and resets the global count.
     */
    private void setData(List<FileBean> fileBeanList) {
        this.mData = fileBeanList;

        mSelectedCount = 0;
        setButtonState(mSelectedCount);

        mAdapter.setData(fileBeanList);
        mAdapter.notifyDataSetChanged();

        boolean dataNotEmpty = mAdapter.getItemCount() > 0;
        mEmptyView.setVisibility(dataNotEmpty ? View.GONE : View.VISIBLE);
        mTitleBar.setRightTextVisibility(dataNotEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(dataNotEmpty ? View.VISIBLE : View.GONE);
        // The filter bar shows only when the scan found files.
        mLayoutFilter.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Copies the destination from the UploadFileParam extra. mCloudName takes the group name, and
     * a non-empty catalogId replaces the root default.
     */
    public void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            UploadFileParam argParam = (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            if (argParam != null) {
                this.mGroupId = argParam.groupId;
                this.mGroupName = argParam.groupName;
                this.mCloudName = argParam.groupName;
                this.mNickName = argParam.nickName;
                this.mCatalogName = argParam.catalogName;
                this.mCloudType = argParam.cloudType;
                this.mFullIdPath = argParam.fullCatalogIdPath;
                this.mCloudId = argParam.cloudId;
                this.mPathCatalogList = argParam.catalogPathList;
                String catalogId = argParam.catalogId;
                if (!TextUtils.isEmpty(catalogId)) {
                    this.mCatalogId = catalogId;
                }
            }
            // Covers a missing param and a param whose path is null.
            if (this.mFullIdPath == null) {
                this.mFullIdPath = intent.getStringExtra("INTENT_FULL_ID_PATH");
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == REQUEST_CHOOSE_PATH && data != null) {
            String catalogId = data.getStringExtra("RESULT_CATALOG_ID");
            this.mCatalogName = data.getStringExtra("RESULT_CATALOG_NAME");
            this.mFullIdPath = data.getStringExtra("RESULT_FULL_ID_PATH");
            this.mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
            this.mCatalogId = catalogId;
            this.mTvDirPath.setText(this.mCatalogName);
        }
    }

    /**
     * Order matters: the title bar must exist before initView, initParam before initView, and the
     * scan last because setData needs the adapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload_loc_file);
        this.mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        initDefaultProgress();

        initParam();
        initView();

        new FileMimeTask(this).execute();


    }

    /**
     * Holds the activity weakly so the scan doesn't keep it alive. If it is gone, the scan returns
     * null and the result is dropped.
     */
    static class FileMimeTask extends AsyncTask<Void, Void, List<FileBean>> {
        private final String LOG_TAG = this.getClass().getSimpleName();
        private WeakReference<CloudSdkUploadLocFileActivity> mActivity;

        FileMimeTask(CloudSdkUploadLocFileActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected List<FileBean> doInBackground(Void... voids) {
            List<FileBean> files = null;

            if (mActivity != null && mActivity.get() != null) {
                files = MediaUtil.getFilesByMime(mActivity.get());
            }
            return files;
        }

        @Override
        protected void onPostExecute(List<FileBean> files) {
            Logger.i(LOG_TAG, "扫描完成,发现" + (files == null ? 0 : files.size()) + "个文件");
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().hideProgress();
            }
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().setData(files);
            }
        }

        @Override
        protected void onPreExecute() {
            Logger.i(LOG_TAG, "开始扫描");
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().showProgress();
            }
        }
    }
}
