/*
 * Shows the device's local picture folders so the user can pick albums, and hands the choice back
 * to the calling activity as a result. The caller normally supplies the folder list through
 * start(), which stores it in a static field before launching. If no list was given, FolderTask
 * scans the device in the background, writes the result into that same field and calls getImages
 * to build the adapter. The FORM_IMAGE_BACKUP extra selects the mode. Single-select returns the
 * tapped folder at once, while backup mode toggles isChoose flags and a confirm view returns every
 * chosen folder.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.MediaUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.bean.ChooseAlbum;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.ChoosePictureAlbumAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片相册 Activity
 */
@Route(path = "/trans/cloudSdk/CloudSdkChoosePictureAlbumActivity")
public class CloudSdkChoosePictureAlbumActivity extends CloudSdkBaseActivity {

    private RecyclerView recyclerView;
    private ChoosePictureAlbumAdapter adapter;
    private View mChooseOk;

    /**
     * Static so that start() can pass the list without putting it in the Intent; onCreate reads
     * it, and onDestroy sets it back to null.
     */
    private static List<PictureFolderBean> mPictureFolderList;

    /**
     * Read from the intent in initIntent; true turns on multi-select mode and shows the confirm
     * view.
     */
    private boolean isFormImageBackup = false;
    /**
     * Local paths supplied for backup mode and passed to the adapter; stays null in single-select
     * mode.
     */
    private List<String> mChooseAlbumList;

    /**
     * Must run before the activity is created, because onCreate reads the static list; passing
     * null makes the screen scan the device instead.
     */
    public static void start(Activity context, List<PictureFolderBean> list, int requestCode) {
        mPictureFolderList = list;
        Intent intent = new Intent(context, CloudSdkChoosePictureAlbumActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Only the confirm view is registered for no-double clicks in onCreate, so this is its one
     * entry point.
     */
    @Override
    public void onClickNoDouble(View v) {
        int i = v.getId();
        if (i == R.id.ly_choose) {
            doCho0seAlbum();
        }
    }

    /**
     * Keeps the folders whose isChoose flag is set, in adapter order; for example, with three
     * folders shown and the first and third marked, the result holds those two.
     */
    private void doCho0seAlbum() {
        ChooseAlbum chooseAlbum = new ChooseAlbum();
        List<PictureFolderBean> chooseList = new ArrayList<>();
        for (PictureFolderBean pictureFolderBean : adapter.getData()) {
            if (pictureFolderBean.isChoose) {
                chooseList.add(pictureFolderBean);
            }
        }
        chooseAlbum.setFolderBeanList(chooseList);
        Intent intent = new Intent();
        intent.putExtra("ChooseAlbum", chooseAlbum);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_local_album);
        // Must come before the visibility check below, which depends on isFormImageBackup.
        initIntent();
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(titleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        titleBar.setBackClickListener(v -> finish());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new LinearItemDecoration(new Divider.Builder()
                .color(Color.parseColor("#00000000"))
                .sizeInPx(SystemUtil.dip2px(this, 2))
                .build()));

        mChooseOk = findViewById(R.id.ly_choose);
        setOnNoDoubleClickListener(R.id.ly_choose);

        if (!isFormImageBackup) {
            mChooseOk.setVisibility(View.GONE);
        } else {
            mChooseOk.setVisibility(View.VISIBLE);
        }
        // A null list means start() supplied none, so the folders are scanned asynchronously; in
        // that case initData runs later through getImages.
        if (mPictureFolderList == null) {
            load();
        } else {
            initData();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        isFormImageBackup = intent.getBooleanExtra("FORM_IMAGE_BACKUP",false);
        if (isFormImageBackup){
            mChooseAlbumList = intent.getStringArrayListExtra("PIC_LOCAL_PATH_LIST");
        }
    }

    private void load() {
        new FolderTask(this).execute();
    }

    /**
     * Called by FolderTask on the main thread after it has stored the scan result in the static
     * list.
     */
    public void getImages() {
        initData();
    }

    private void initData() {
        // The adapter is given the mode and the preselected paths first; the click handler and
        // data are attached after it is set on the view.
        adapter = new ChoosePictureAlbumAdapter(isFormImageBackup, mChooseAlbumList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> onItemClickListener(position));
        adapter.setData(mPictureFolderList);
        adapter.notifyDataSetChanged();
    }

    private void onItemClickListener(int position) {
        if (isFormImageBackup){
            // 相册备份，可多选
            int chooseCount = adapter.getChooseCount();
            PictureFolderBean item = adapter.getItem(position);
            // Blocks deselecting the last chosen album: when exactly one folder is chosen and the
            // tapped item is that one, toggling would leave zero.
            if (chooseCount==1
                    && item.isChoose){
                showToast("请至少选择一个相册");
            }else {
                item.isChoose = !item.isChoose;
                adapter.notifyDataSetChanged();
            }
        }else {
            // 单选，直接返回所选相册
            Intent intent = new Intent();
            // In single-select mode the tapped folder is returned under "key_intent" and the
            // screen closes immediately.
            intent.putExtra("key_intent", adapter.getItem(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A static nested class that holds the activity only weakly, so a running scan does not keep a
     * closed screen reachable.
     */
    static class FolderTask extends AsyncTask<Void, Void, List<PictureFolderBean>> {

        private final String LOG_TAG = getClass().getSimpleName();
        private WeakReference<CloudSdkChoosePictureAlbumActivity> mActivity;

        FolderTask(CloudSdkChoosePictureAlbumActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Logger.i(LOG_TAG, "开始扫描");
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().showProgress();
            }
        }

        @Override
        protected List<PictureFolderBean> doInBackground(Void... params) {
            if (mActivity != null && mActivity.get() != null) {
                // Runs on a worker thread; it yields null if the activity has already been
                // collected.
                return MediaUtil.getImages(mActivity.get());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PictureFolderBean> beanList) {
            // A null result is logged as zero folders.
            Logger.i(LOG_TAG, "扫描完成,发现" + (beanList == null ? 0 : beanList.size()) + "个图片文件夹");
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().hideProgress();
            }

            // Skipped when the activity is gone or destroyed, so getImages never builds an adapter
            // for a dead screen.
            if (null != mActivity && null != mActivity.get() && !mActivity.get().isDestroyed()) {
                CloudSdkChoosePictureAlbumActivity activity = mActivity.get();
                // The result goes into the static field first because initData reads the list from
                // there.
                mPictureFolderList = beanList;
                mActivity.get().getImages();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later launch without a list rescans instead of reusing this one.
        mPictureFolderList = null;
    }
}
