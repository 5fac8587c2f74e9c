/*
 * Shows the photos of the bucket chosen on the album list in a three-column grid. Above the grid
 * sit a strip of the photos already picked and a confirm button that counts them. Picks live in
 * the shared PhotoResultStore. Confirming copies them into PhotoUploadManager's image list, clears
 * the store, resets PhotoBucketState and leaves according to its fromState. Both confirm and back
 * are held off while any stored result has a state other than 2.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources.DimenRes;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.forum.adapter.PhotoChooseAdapter;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoResultStore;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.HashMap;
import java.util.List;

public class PhotoSelectScreen extends BaseScreenFragment {
    public static final String TAG = "PhotoSelectScreen";
    private PhotoBucketState browser;
    private List<PhotoInfo> photos;
    private GridView photoGrid;
    /**
     * Replaced in onCreateView by a dimension resource. columnCount fixes the grid at three
     * columns for the item width.
     */
    private int columnSpace = 10;
    private int columnCount = 3;
    private PhotoChooseAdapter gridAdapter;
    private LinearLayout selectedContainer;
    private Button confirmButton;
    /**
     * Read from the arguments in single-page mode. It is forwarded to ForumPublishTopicScreen on
     * confirm and to ClassForumFragment on back.
     */
    private String targetPage;

    private void updateConfirmText(int count) {
        // With a count of 3 the label shows the 3 in brackets; zero or less shows the plain label.
        if (count > 0) {
            confirmButton.setText("确定(" + count + ")");
        } else {
            confirmButton.setText("确定");
        }
    }

    private boolean hasUnfinishedPhotos() {
        // Returns true as soon as any stored result has a state other than 2; an empty store gives
        // false.
        for (PhotoResultInfo info : PhotoResultStore.getInstance().getResults()) {
            if (info.getState() != 2) {
                return true;
            }
        }
        return false;
    }


    private void confirmSelection() {
        // While any photo is unfinished, confirm does nothing and shows no message.
        if (hasUnfinishedPhotos()) {
            return;
        }

        if (PhotoResultStore.getInstance().getResults().size() < 1) {
            Toast.makeText(engine.getActivity(), getString(StringRes2.tip_no_picture_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shuts down the adapter's executor before the selections are copied out.
        if (gridAdapter != null && gridAdapter.getExecutor() != null) {
            gridAdapter.getExecutor().shutdown();
        }

        PhotoUploadManager puManager = PhotoUploadManager.getInstance();
        UploadImageInfo info;
        int index = 0;
        // index counts the results handled so far, so it equals i on every pass.
        for (int i = 0; i < PhotoResultStore.getInstance().getResults().size(); i++) {
            PhotoResultInfo resultInfo = PhotoResultStore.getInstance().getResults().get(i);
            // The first photo fills the slot currently being edited
            if (index == 0 && puManager.getImages().size() > puManager.getIndex()) {
                info = puManager.getImages().get(puManager.getIndex());
            } else {
                info = new UploadImageInfo();
            }
            info.setThumbPath("webp");
            info.setSelected(true);
            info.setLocalPath(resultInfo.getName());
            info.setRemoteUrl(AppUtils.getThumbFilePath(resultInfo.getName()));
            // Only results after the first are appended. Example: images [A, B, blank] with index
            // 2 and two results; the first overwrites slot 2, the second is appended, giving 4
            // entries.
            if (index != 0) {
                puManager.getImages().add(info);
            }
            index++;
        }
        // After at least one result, a blank entry is appended while the list holds fewer than 9,
        // so the example above grows to 5.
        if (index != 0) {
            if (puManager.getImages().size() < 9) {
                puManager.getImages().add(new UploadImageInfo());
            }
        }
        // The selections have been copied out, so the store is cleared and bucket state reset
        // before navigating.
        PhotoResultStore.getInstance().clearData();
        PhotoBucketState.getInstance().reset();

        // fromState picks the exit. -1 refreshes and goes back; 159 hands targetPage to
        // ForumPublishTopicScreen and returns to screen 68; any other value is shown as a screen
        // id.
        if (PhotoBucketState.getInstance().getFromState() == -1) {
            engine.refreshScreen();
            engine.goBack();
        } else if (PhotoBucketState.getInstance().getFromState() == 159) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("singlePage", true);
            bundle.putSerializable("targetPage", targetPage);
            engine.setScreenArguments(bundle, ForumPublishTopicScreen.TAG);
            engine.backToScreen(68, false);
        } else {
            engine.showScreen(PhotoBucketState.getInstance().getFromState(), false);
        }
    }

    public void showSelectedPhotos() {

        // Builds one strip view per non-null result, tagged with the result id as a string so its
        // click handler can find it again.
        for (PhotoResultInfo info : PhotoResultStore.getInstance().getResults()) {
            if (info != null) {
                View childView = engine.getActivity().getLayoutInflater().inflate(LayoutRes.bucket_photo_checked_child_item, null);
                childView.setTag(info.getId() + "");
                ImageView picture = childView.findViewById(IdRes2.checked_image_item_iv);

                picture.setImageBitmap(info.getBitmap());

                selectedContainer.addView(childView);

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a photo undoes its whole selection: the strip view, the stored
                        // result, the PhotoInfo's checked flag and its entry in the selected list.
                        // The grid and the count are then refreshed.
                        View child = selectedContainer.findViewWithTag(info.getId() + "");
                        if (child != null) {
                            selectedContainer.removeView(child);
                        }
                        PhotoResultStore.getInstance().getResults().remove(info);
                        PhotoInfo pi = PhotoBucketState.getInstance().findById(info.getId());
                        if (pi != null) {
                            pi.setChecked(false);
                            PhotoBucketState.getInstance().getSelectedPhotos().remove(pi);
                        }
                        gridAdapter.notifyDataSetChanged();
                        updateConfirmText(PhotoResultStore.getInstance().getResults().size());
                    }
                });
            }
        }
        updateConfirmText(PhotoResultStore.getInstance().getResults().size());
    }


    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean fromInner) {

    }

    @Override
    public void onBack() {
        // Leaving is refused with a toast while photos are unfinished; clearMemoryCache below runs
        // in either case.
        boolean isNotFinished = hasUnfinishedPhotos();
        AppLog.info("dcc", "onBack isNotFinished=" + isNotFinished);
        if (isNotFinished) {
            Toast.makeText(engine.getActivity(), getString(StringRes2.tip_doing_wait_for), Toast.LENGTH_SHORT).show();
        } else {
            if (gridAdapter != null && gridAdapter.getExecutor() != null) {
                gridAdapter.getExecutor().shutdown();
            }
            if (targetPage != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("singlePage", true);
                bundle.putSerializable("targetPage", targetPage);
                engine.setScreenArguments(bundle, ClassForumFragment.TAG);
            }
            engine.goBack();
        }
        clearMemoryCache();
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> params) {
        ForumDbManager.getInstance().restoreForums(params);
        ForumDao.getInstance().fromParams(params);
        PhotoBucketState.getInstance().restoreState(params);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> params) {
        ForumDbManager.getInstance().exportForums(params);
        ForumDao.getInstance().toParams(params);
        PhotoBucketState.getInstance().saveState(params);
        // uncheckAll runs only after the state has been written to params.
        gridAdapter.uncheckAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean single = UserInfoManager.getInstance().getUserInfo().singlePageMode == 1 ? true : false;

        // As on the album list, the keys are removed once read, so they are used only once.
        if (single && (args != null) && args.containsKey("singlePage") && args.getBoolean("singlePage")) {
            args.remove("singlePage");
            targetPage = args.getString("targetPage");
            args.remove("targetPage");
        }
        View contentView = inflater.inflate(LayoutRes.bucket_photoes_grid, container, false);
        TopBar topBar = contentView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        photoGrid = contentView.findViewById(IdRes2.photoes_grid);
        selectedContainer = contentView.findViewById(IdRes2.photo_sel_ll);
        confirmButton = contentView.findViewById(IdRes2.photo_sel_ok);
        // The strip is filled before browser is assigned. It reads PhotoBucketState and
        // PhotoResultStore directly, so it does not need browser.
        showSelectedPhotos();

        browser = PhotoBucketState.getInstance();

        // With no albums loaded the screen backs out at once. It returns the view with no grid
        // adapter and no confirm listener set.
        if (browser.getBucketMap() == null || browser.getBucketMap().size() < 1) {
            onBack();
            return contentView;
        }

        // The bucket chosen on the album list; its first photo supplies the title.
        photos = browser.getBucketMap().get(browser.getBucketId());

        topBar.getTitle().setText(photos.get(0).getBucketName());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        columnSpace = getResources().getDimensionPixelSize(DimenRes.photo_select_grid_column_space);

        // Screen width minus the gaps between columns and the grid's side padding, split evenly.
        // Example: width 1080, space 10, no padding gives (1080 - 20) / 3 = 353 after integer
        // division.
        int itemWidth = (screenWidth - columnSpace * (columnCount - 1) - photoGrid.getPaddingLeft() - photoGrid.getPaddingRight()) / columnCount;

        gridAdapter = new PhotoChooseAdapter(engine.getActivity(), photos, selectedContainer, confirmButton, itemWidth);
        photoGrid.setAdapter(gridAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return contentView;
    }

}
