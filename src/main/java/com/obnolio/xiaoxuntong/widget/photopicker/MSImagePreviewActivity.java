/*
 * Shows a list of ImageItem objects from the Intent as swipeable pages, with a "current/total"
 * title and a row of dot indicators that updateTitle and updateDots keep in step. onCreate must
 * run initViews, bindListeners and initData in that order, because the later two use the views
 * that initViews looks up. In editable mode a delete button removes the shown image from
 * imageList, and finishWithResult returns the shortened list with RESULT_OK; otherwise the result
 * is RESULT_CANCELED. In read-only mode a long press on a web image stores that PhotoView in
 * pendingPhoto and opens an action sheet whose save button writes the bitmap to the camera folder.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.ActionSheetFragment;
import com.obnolio.xiaoxuntong.widget.MyViewPage;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MSImagePreviewActivity extends FragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, ActionSheetFragment.ActionSheetListener, PhotoViewCallbacks.OnPhotoTapListener {

    /**
     * Tags for the two top-bar buttons. onClick compares them with ==, which matches because these
     * same boxed objects are stored as the tags.
     */
    private static final Integer BACK_TAG = 1;
    private static final Integer DELETE_TAG = 2;

    private static final String LOG_TAG = "MSImagePreviewActivity";

    private TopBar topBar;
    private MyViewPage viewPager = null;
    private LinearLayout dotGroup = null;
    private List<ImageItem> imageList;
    private boolean editable;
    private int currentPosition;
    /**
     * Holds the inner ImageView of each inflated dot, one per page, in page order.
     */
    private List<ImageView> dots = new ArrayList<>();
    /**
     * The PhotoView last long-pressed for saving. onLongClick resets it on every long press, and
     * saveImage reads it.
     */
    private PhotoView pendingPhoto = null;

    /**
     * Rebuilds the dot row only when the page count changed or is at most one, then marks the dot
     * at prePosition as focused. With one page or none, no dots are shown. Example: going from 4
     * to 3 pages at position 2 inflates three new dots and focuses the third.
     */
    private void updateDots(int prePosition, int count) {
        if ((count != dots.size()) || (count <= 1)) {
            for (ImageView iv : dots) {
                dotGroup.removeView(iv);
            }
            dotGroup.removeAllViews();
            dots.clear();
            if (count > 1) {
                View dotView;
                ImageView dotIv;

                for (int i = 0; i < count; i++) {
                    dotView = getLayoutInflater().inflate(AppResources.LayoutRes.forum_dot, null);
                    dotIv = dotView.findViewById(AppResources.IdRes2.dot_iv);
                    dotGroup.addView(dotView);
                    dots.add(i, dotIv);
                }
            }
        }

        // A prePosition outside 0..size-1 leaves every dot unfocused.
        for (int i = 0; i < dots.size(); i++) {
            if (i == prePosition) {
                dots.get(i).setBackgroundResource(AppResources.DrawableRes2.page_indicator_focused);
            } else {
                dots.get(i).setBackgroundResource(AppResources.DrawableRes2.page_indicator);
            }
        }
    }

    private void initViews() {
        topBar = (TopBar) findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_del);
        viewPager = (MyViewPage) findViewById(AppResources.IdRes2.image_pager);
        dotGroup = (LinearLayout) findViewById(AppResources.IdRes2.dotGroup);
    }

    /**
     * current is zero-based, so page 0 of 5 shows "1/5".
     */
    private void updateTitle(int current, int dataSize) {
        if (topBar == null) {
            return;
        }

        topBar.getTitle().setText(((current + 1) + "/" + dataSize));
    }

    private void bindListeners() {
        topBar.getLeftLayout().setTag(BACK_TAG);
        topBar.getRightLayout().setTag(DELETE_TAG);

        topBar.getLeftLayout().setOnClickListener(this);
        topBar.getRightLayout().setOnClickListener(this);
    }

    /**
     * Reads the list, start position and editable flag from the Intent extras. The start position
     * defaults to 0 and editable to false.
     */
    @TargetApi(9)
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imageList = (List<ImageItem>) intent.getSerializableExtra("KEY_IMAGE_LIST");
            currentPosition = intent.getIntExtra("KEY_CURRENT_IMAGE_POSITION", 0);

            editable = intent.getBooleanExtra("KEY_EDITABLE", false);
        }

        updateTitle(currentPosition, imageList.size());
        updateDots(currentPosition, imageList.size());

        // The delete button is shown only in editable mode, so deleteCurrentImage is reachable
        // only when editable is true.
        topBar.getRightBtn().setVisibility(editable ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The adapter is set before the jump so the pager has pages to move to. Title and dots are
        // set directly above rather than through the page-change listener.
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Sets the result and closes. Editable mode returns imageList, including any deletions, under
     * KEY_RESULT_IMAGES with RESULT_OK; read-only mode returns RESULT_CANCELED with no data.
     * Called from back, a photo tap, the left top-bar button and deleting the last image.
     */
    private void finishWithResult() {
        if (editable) {
            Intent intent = new Intent();
            intent.putExtra("KEY_RESULT_IMAGES", (Serializable) imageList);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @TargetApi(9)
    private void deleteCurrentImage() {
        if (imageList.size() > 0) {
            int currentPos = viewPager.getCurrentItem();
            imageList.remove(currentPos);
            adapter.notifyDataSetChanged();
            // Clamps the shown index to the new last page. Deleting index 2 of 3 leaves 2 items
            // and shows "2/2"; deleting index 0 of 3 keeps index 0 and shows "1/2".
            updateTitle(Math.min(currentPos, imageList.size() - 1), imageList.size());
            updateDots(Math.min(currentPos, imageList.size() - 1), imageList.size());
        }

        // Deleting the last image closes the screen at once and returns the now empty list.
        if (imageList.size() == 0) {
            finishWithResult();
        }
    }

    // 保存当前图片到SD卡相机目录
    @TargetApi(9)
    public void saveImage() {
        // The target is dcim/Camera under external storage, with a trailing slash so a file name
        // can be appended directly.
        String imoPath = Environment.getExternalStorageDirectory() + "/dcim/Camera/";

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), getString(AppResources.StringRes2.tip_sdcard_cannot_use),
                    Toast.LENGTH_SHORT).show();
        } else {
            File dirFile = new File(imoPath);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            if (!AppUtils.hasEnoughStorage()) {
                Toast.makeText(getApplicationContext(), AppResources.StringRes2.tip_sdcard_nomore_space_for_save_image,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The file name comes from the pager's current item, while the bitmap comes from
            // pendingPhoto.
            int position = viewPager.getCurrentItem();

            // Nothing is saved unless a long press set pendingPhoto.
            if (pendingPhoto == null) {
                return;
            }

            ProgressBar pb = (ProgressBar) pendingPhoto.getTag();

            // If the photo's tag is a ProgressBar that is still visible, the image counts as still
            // loading and the save is skipped.
            if ((pb != null) && (pb.getVisibility() == View.VISIBLE)) {
                return;
            }

            BitmapDrawable dra = null;

            // For a cross-fade TransitionDrawable the finished image is layer 1. Any other
            // drawable that is not a BitmapDrawable ends the save.
            if (pendingPhoto.getDrawable() instanceof TransitionDrawable) {
                dra = (BitmapDrawable) ((TransitionDrawable) pendingPhoto.getDrawable()).getDrawable(1);
            } else if (pendingPhoto.getDrawable() instanceof BitmapDrawable) {
                dra = (BitmapDrawable) pendingPhoto.getDrawable();
            } else {
                return;
            }

            String fileName = AppUtils.getFileNameFromPath(imageList.get(position).getPath());

            // Cuts the name at its first dot and adds .jpg, so photo.v2.png becomes photo.jpg. A
            // name without a dot is kept as it is.
            if (fileName.indexOf(".") >= 0) {
                String suffix = ".jpg";
                fileName = fileName.substring(0, fileName.indexOf(".")) + suffix;
            }

            if ((dra != null) && (dra.getBitmap() != null)) {
                String path = imoPath + fileName;
                File file = new File(path);

                // A file of the same name is never overwritten; the user gets a file-exists toast
                // instead.
                if (!file.exists()) {
                    // Writes with quality 90, then asks the media scanner to index the new file so
                    // gallery apps can list it.
                    ImageUtils.saveBitmap(dra.getBitmap(), path, 90);

                    Intent saveImageIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri imoFile = Uri.fromFile(new File(path));
                    saveImageIntent.setData(imoFile);
                    Engine.getInstance().getActivity().sendBroadcast(saveImageIntent);
                    Toast.makeText(getApplicationContext(), getString(AppResources.StringRes2.tip_save_image_path, imoPath),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), AppResources.StringRes2.tip_file_exist, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // A single tap on a photo closes the preview with the current result.
        finishWithResult();
    }

    @Override
    public void onItemClick(ActionSheetFragment actionSheet, int index) {

    }

    @Override
    public void onDismiss(ActionSheetFragment actionSheet, Integer buttonIndex, boolean isCancel) {
        // Index 0 is the only extra button, the save entry, so saving happens only when it was
        // chosen and the sheet was not cancelled.
        if (!isCancel && buttonIndex == 0) {
            saveImage();
        }
    }

    @Override
    public void onWillDismiss(ActionSheetFragment actionSheet, Integer buttonIndex, boolean isCancel) {

    }

    @Override
    public void onBackPressed() {
        // 先设置返回结果再结束，否则结果不会传回
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == BACK_TAG) {
            finishWithResult();
        } else if (v.getTag() == DELETE_TAG) {
            deleteCurrentImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutRes.activity_msimage_preview);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public boolean onLongClick(View v) {
        // The position comes from the keyed tag set in instantiateItem, so it is the page's index
        // in imageList.
        int position = (Integer) v.getTag(AppResources.IdRes2.tag_id_for_glide);
        ImageItem item = imageList.get(position);
        if (item == null) {
            return true;
        }

        // Cleared first so that a long press which shows no sheet cannot leave an older photo for
        // saveImage.
        pendingPhoto = null;
        // 弹出动作选择框
        if ((!editable) && (AppUtils.isWebUrl(item.getPath()))) {
            pendingPhoto = (PhotoView) v;

            ActionSheetFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                    .setTitle("保存图片")
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(new String[]{"保存到手机"})
                    .setTheme(AppResources.StyleRes2.ms_action_sheet_style_flat)
                    .setListener(MSImagePreviewActivity.this)
                    .show();
        }

        // Returns true in every case so the long press is consumed.
        return true;
    }

    /**
     * Builds one page per imageList entry, each holding a PhotoView, a progress bar and a Glide
     * bitmap load.
     */
    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as POSITION_NONE makes notifyDataSetChanged discard and
            // recreate all pages, so the pages shift correctly after a deletion.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A missing list counts as zero pages.
            return (imageList == null) ? 0 : imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (imageList == null) {
                return null;
            }

            if (position >= imageList.size()) {
                return null;
            }

            View v = getLayoutInflater().inflate(AppResources.LayoutRes.forum_image_paper, null);

            final PhotoView photoView = v.findViewById(AppResources.IdRes2.image_iv);
            // Stores the page index under a resource-id key; onLongClick reads it back.
            photoView.setTag(AppResources.IdRes2.tag_id_for_glide, Integer.valueOf(position));
            final ProgressBar pb = (ProgressBar) v.findViewById(AppResources.IdRes2.progressBar);
            // The bar stays visible until Glide delivers either the bitmap or the error drawable.
            pb.setVisibility(View.VISIBLE);

            photoView.setOnPhotoTapListener(MSImagePreviewActivity.this);
            photoView.setOnLongClickListener(MSImagePreviewActivity.this);

            final ImageItem imageItem = imageList.get(position);

            if (imageItem == null) {
                return null;
            }

            String imagePath = imageItem.getPath();
            AppLog.info("TakePhoto", "imagePath=" + imagePath);

            // On failure Glide passes the image_default drawable to onLoadFailed, which shows it
            // in place of the photo.
            RequestOptions opt = new RequestOptions()
                    .error(AppResources.DrawableRes2.image_default);

            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        pb.setVisibility(View.GONE);
                        photoView.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    pb.setVisibility(View.GONE);
                    photoView.setImageDrawable(errorDrawable);
                }
            };
            // Loads with the application context, so the request is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imagePath)
                    .apply(opt)
                    .into(target);

            ((ViewPager) container).addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page root itself, so the key and the view are the same
            // object.
            return arg0 == arg1;
        }

    };

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {

        }

        /**
         * Keeps the title and dots in step with swipes.
         */
        @Override
        public void onPageSelected(int index) {
            updateTitle(index, imageList.size());
            updateDots(index, imageList.size());
        }

    }

}
