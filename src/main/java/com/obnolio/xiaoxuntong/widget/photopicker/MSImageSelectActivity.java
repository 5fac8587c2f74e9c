/*
 * Shows a three-column grid of photos from one album bucket held by the PhotoBucketState
 * singleton, choosing the bucket by the KEY_SELECTED_BUCKET_ID extra. PhotoGridAdapter handles the
 * taps and reports them through onSelected and onDeselected. Those callbacks add or remove a small
 * thumbnail in the selected strip and refresh the confirm button's count. The confirm button
 * returns the adapter's selected ImageItem list as KEY_SELECTED_IMAGE_LIST with RESULT_OK. The
 * back button, missing album data or a missing Intent finish with RESULT_CANCELED.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MSImageSelectActivity extends Activity implements PhotoGridAdapter.SelectionListener {

    private static final String LOG_TAG = "MSImageSelectActivity";
    private TopBar topBar;
    private GridView gridView;
    private LinearLayout selectedContainer;
    private Button confirmButton;
    private PhotoBucketState photoBrowser;
    private List<PhotoInfo> bucketImages;
    private PhotoGridAdapter imageAdapter;
    /**
     * Mirrors the picks reported by the adapter. The counts shown and the returned list come from
     * the adapter instead.
     */
    private List<ImageItem> selectedImages;
    private String bucketId;
    /**
     * Replaced by a dimension resource in loadBucket before it is used.
     */
    private int columnSpacing = 10;
    private int columnCount = 3;
    /**
     * loadBucket replaces these defaults with Intent extras; maxSelectable falls back to 9 there
     * as well.
     */
    private int selectedCount = 0;
    private int maxSelectable = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.info("MSImageSelectActivity ----------------- onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutRes.activity_msimage_select);

        initViews();
        bindListeners();

        loadBucket();
    }

    private void initViews() {
        topBar = (TopBar) findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCancelled();
            }
        });

        gridView = (GridView) findViewById(AppResources.IdRes2.photoes_grid);
        selectedContainer = (LinearLayout) findViewById(AppResources.IdRes2.photo_sel_ll);
        confirmButton = (Button) findViewById(AppResources.IdRes2.photo_sel_ok);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Shows the count in brackets, so 3 picks give "确定(3)". Zero shows the bare label.
     */
    private void updateConfirmButton(final int count) {
        if (count > 0) {
            confirmButton.setText("确定(" + count + ")");
        } else {
            confirmButton.setText("确定");
        }
    }

    // 加载并绑定相册
    private void loadBucket() {
        photoBrowser = PhotoBucketState.getInstance();

        // No buckets at all means there is nothing to show, so the picker closes cancelled.
        if ((photoBrowser.getBucketMap() == null) || (photoBrowser.getBucketMap().size() < 1)) {
            AppLog.info("没有相册数据，直接返回！！！！！！！！！！！");
            finishCancelled();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            AppLog.info("没有接收到参数信息，直接返回！！！！！！！！！！！");
            finishCancelled();
            return;
        }

        // selectedCount and maxSelectable are passed on to the adapter together.
        selectedCount = intent.getIntExtra("KEY_HAS_SELECTED_IMAGE_COUNT", 0);
        maxSelectable = intent.getIntExtra("KEY_SELECTED_MAX_IMAGE_COUNT", 9);
        bucketId = intent.getStringExtra("KEY_SELECTED_BUCKET_ID");
        AppLog.info("得到的相册的ID是：======= " + bucketId);

        bucketImages = photoBrowser.getBucketMap().get(bucketId);
        // The title uses getThumbPath() of the bucket's first PhotoInfo.
        topBar.getTitle().setText(bucketImages.get(0).getThumbPath());
        AppLog.info("相册的名称是：======== " + bucketImages.get(0).getThumbPath());

        selectedImages = new ArrayList<ImageItem>();
        final int width = getResources().getDisplayMetrics().widthPixels;
        columnSpacing = getResources().getDimensionPixelSize(AppResources.DimenRes.photo_select_grid_column_space);
        final int columCnt = columnCount;
        // Splits the screen width among three columns after removing the two gaps and the grid's
        // side padding. With 1080 px, 10 px spacing and no padding, (1080 - 20) / 3 = 353 px per
        // column; integer division drops the remainder.
        final int columWidth = (width
                - (columnSpacing * (columCnt - 1) + gridView.getPaddingLeft() + gridView.getPaddingRight())) / columCnt;

        imageAdapter = new PhotoGridAdapter(getBaseContext(), bucketImages, columWidth, selectedCount, maxSelectable);
        imageAdapter.setListener(this);
        gridView.setAdapter(imageAdapter);
    }

    /**
     * Adds a thumbnail for a newly picked image, tagged with the image id as a string so
     * removeSelectedView can find it again. Tapping the thumbnail asks the adapter to deselect the
     * image, which comes back here through onDeselected.
     */
    private void addSelectedView(final ImageItem image, final PhotoInfo photoInfo) {

        if ((image == null) || (photoInfo == null)) {
            return;
        }

        final View childView = LayoutInflater.from(getBaseContext()).inflate(
                AppResources.LayoutRes.bucket_photo_checked_child_item, null);
        childView.setTag("" + image.getId());

        final ImageView iv = (ImageView) childView.findViewById(AppResources.IdRes2.checked_image_item_iv);
        RequestOptions opt = new RequestOptions()
                .override(250, 250);
        Glide.with(getBaseContext())
                .load(image.getPath())
                .apply(opt)
                .into(iv);
        selectedContainer.addView(childView);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                imageAdapter.deselectItem(image, photoInfo);
            }
        });
        // Marks the item with state 2 and shows the adapter's current selection count.
        image.setState(2);
        updateConfirmButton(imageAdapter.getSelectedItems().size());
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    // 移除已选图片的缩略图
    private void removeSelectedView(final ImageItem image, final PhotoInfo photoInfo) {

        if ((image == null) || (photoInfo == null)) {
            return;
        }

        if (image == null) {
            return;
        }

        // 移除界面
        final View view = selectedContainer.findViewWithTag("" + image.getId());
        if (view != null) {
            selectedContainer.removeView(view);
        }

        updateConfirmButton(imageAdapter.getSelectedItems().size());
    }

    @Override
    public void onError(int error) {

    }

    // 确认选择
    private void confirmSelection() {

        final int size = imageAdapter.getSelectedItems().size();

        // Refuses to close on an empty selection and shows a toast instead.
        if (size == 0) {
            Toast.makeText(getBaseContext(), "你还没有选择图片", Toast.LENGTH_SHORT).show();
            return;
        }

        final Intent intent = new Intent();
        // The cast needs getSelectedItems to return an ArrayList at runtime; otherwise it throws
        // ClassCastException.
        intent.putExtra("KEY_SELECTED_IMAGE_LIST", (ArrayList) imageAdapter.getSelectedItems());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSelected(ImageItem image, PhotoInfo photoInfo) {

        if (image == null) {
            return;
        }

        // ImageItem does not override equals, so contains matches only the same object.
        if (!selectedImages.contains(image)) {
            selectedImages.add(image);
        }

        addSelectedView(image, photoInfo);
    }

    @Override
    public void onDeselected(ImageItem image, PhotoInfo photoInfo) {
        // Removes by object identity, matching how onSelected added the item. The thumbnail is
        // removed even if the item was not in the list.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);

        }
        removeSelectedView(image, photoInfo);
    }

}
