/*
 * Shows the images held by the PhotoUploadManager singleton as full-screen pages, with a page
 * counter in the top bar, indicator dots when there is more than one image, and a delete button.
 * The adapter takes its page count from countPlaceholders and each page's image path from
 * getImages(), so the pager, the delete handler and the dots all depend on that shared manager
 * state. currentIndex is kept in step with the visible page, so deleting removes that entry and
 * its dot before the pages are rebuilt. Tapping a photo or the back area leaves through onBack,
 * which uses the origin recorded in PhotoBucketState.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.MyViewPage;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoBrowseScreen extends BaseScreenFragment {
    private TopBar topBar;
    private MyViewPage viewPager = null;
    private LinearLayout dotContainer = null;
    private ImageView[] dots = null;
    private List<ImageView> dotViews;
    /**
     * Index of the visible page. It is set by onPageSelected and by the delete handler, and it
     * indexes both dotViews and uploadedImages.
     */
    private int currentIndex = 0;

    /**
     * Taken from getImages() in onCreateView. The delete handler removes entries from it by
     * currentIndex.
     */
    private List<UploadImageInfo> uploadedImages;
    /**
     * Kept so the pager adapter can inflate pages after onCreateView returns.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(
                AppResources.LayoutRes.forum_publish_browse_images, container, false);
        this.inflater = inflater;
        mContext = container.getContext();
        topBar = (TopBar) content.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        // The manager index is 0-based, so index 0 with 3 images shows "1/3".
        topBar.getTitle().setText(
                (imageManager.getIndex() + 1) + "/" + imageManager.countPlaceholders());
        // The delete button is hidden only when a current notice exists and is already read. With
        // no current notice it stays visible.
        if (NoticeStore2.getInstance().getCurrentNotice() != null && NoticeStore2.getInstance().getCurrentNotice().isRead()) {
            topBar.getRightBtn().setVisibility(View.GONE);
        } else {
            topBar.getRightBtn().setVisibility(View.VISIBLE);
        }
        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_del);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageManager.countPlaceholders() <= 0) return;
                // Dots exist only when the screen opened with more than one image, so with a
                // single image there is nothing to remove here.
                if(dotViews.size() >= 1){
                    dotViews.remove(currentIndex);
                    dotContainer.removeViewAt(currentIndex);
                }
                
                    
                uploadedImages.remove(currentIndex);
                // getCount returns countPlaceholders, so the selection jumps to the last remaining
                // page. For example, if it reports 2, currentIndex becomes 1. If it reports 0,
                // currentIndex is -1 and the pager is left alone.
                currentIndex = pagerAdapter.getCount() - 1;
                if (currentIndex >= 0) {
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex);
                }
                // Refocuses the dot of the new current page. When only one dot is left, it is
                // hidden because one indicator carries no information.
                if (dotViews.size() > 1) {
                    for (int i = 0; i < dotViews.size(); i++) {
                        dotViews.get(i).setBackgroundResource(
                                AppResources.DrawableRes2.page_indicator);
                    }

                    // highlight the dot of the current page
                    dotViews.get(currentIndex).setBackgroundResource(
                            AppResources.DrawableRes2.page_indicator_focused);
                } else if (dotViews.size() == 1) {
                    dotViews.get(0).setVisibility(View.GONE);
                }
                pagerAdapter.notifyDataSetChanged();
                topBar.getTitle().setText(
                        currentIndex + 1 + " / " + imageManager.countPlaceholders());

                // When the last image is gone there is nothing left to browse, so the screen
                // closes.
                if (imageManager.countPlaceholders() == 0) {
                    onBack();
                }

            }
        });
        viewPager = (MyViewPage) content.findViewById(AppResources.IdRes2.image_pager);
        dotContainer = (LinearLayout) content.findViewById(
                AppResources.IdRes2.dotGroup);

        uploadedImages = PhotoUploadManager.getInstance().getImages();

        // Dots and pages are sized from the same countPlaceholders value, so dot i corresponds to
        // page i.
        int dotCount = imageManager.countPlaceholders();
        dots = new ImageView[dotCount];
        dotViews = new ArrayList<ImageView>();
        // No dots are made for a single image, which leaves dotViews empty. The size checks
        // elsewhere rely on that.
        if (dotCount > 1) {
            // one page indicator dot per image
            for (int i = 0; i < dotCount; i++) {
                // Inflated without a parent, then attached explicitly to the dot container.
                View view = inflater.inflate(AppResources.LayoutRes.forum_dot,
                        null);
                ImageView img = (ImageView) view.findViewById(AppResources.IdRes2.dot_iv);
                dotContainer.addView(view);
                dotViews.add(img);
            }

            // the first dot starts out focused
            dotViews.get(0).setBackgroundResource(
                    AppResources.DrawableRes2.page_indicator_focused);
        }
        viewPager.setAdapter(pagerAdapter);
        // The listener keeps currentIndex, the title and the focused dot in step with swipes.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        return content;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // The delete handler acts on currentIndex, so it must follow the page the user sees.
            currentIndex = pos;
            topBar.getTitle().setText(currentIndex + 1 + " / " + imageManager.countPlaceholders());

            if (dotViews.size() > 1) {
                for (int i = 0; i < dotViews.size(); i++) {
                    dotViews.get(i).setBackgroundResource(
                            AppResources.DrawableRes2.page_indicator);
                }

                // highlight the dot of the selected page
                dotViews.get(pos).setBackgroundResource(
                        AppResources.DrawableRes2.page_indicator_focused);
            }
        }

    }

    @Override
    public void refresh(boolean isLoadMore) {

    }

    @Override
    public void handleMessage(Bundle msgObj) {

    }

    /**
     * Field initializers run during construction, so this is set before onCreateView and before
     * the adapter is first asked for its count.
     */
    private PhotoUploadManager imageManager = PhotoUploadManager.getInstance();

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageManager.countPlaceholders();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions beyond the length of getImageTypes() get no page and return null.
            if (position >= PhotoUploadManager.getInstance().getImageTypes().length) {
                return null;
            }

            View view = inflater.inflate(
                    AppResources.LayoutRes.forum_image_paper, null);
            PhotoView imageView = (PhotoView) view
                    .findViewById(AppResources.IdRes2.image_iv);
            final ProgressBar mProgressBar = (ProgressBar) view
                    .findViewById(AppResources.IdRes2.progressBar);
            // Images load from a local path, so the loading indicator is hidden straight away.
            mProgressBar.setVisibility(View.GONE);

            imageView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    onBack();
                }
            });

            // Reads the manager's list afresh on each page build rather than using uploadedImages.
            // The position must be within that list's size.
            String url = PhotoUploadManager.getInstance().getImages().get(position)
                    .getLocalPath();
            Glide.with(mContext)
                    .load(url)
                    .into(imageView);
            AppLog.info("TakePhoto", "show url=" + url);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root view is also the key object returned from instantiateItem.
            return view == (object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page get destroyed and rebuilt on notifyDataSetChanged, so
            // after a deletion the later pages show their shifted images.
            return POSITION_NONE;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // On each resume the pager jumps to the manager's stored index. A page change then reaches
        // onPageSelected, which updates currentIndex and the title.
        viewPager.setCurrentItem(PhotoUploadManager.getInstance().getIndex());
    }

    @Override
    public void onBack() {
        // A from-state of -1 means no origin screen was recorded, so the engine simply goes back.
        // Otherwise the recorded screen is shown again.
        if (PhotoBucketState.getInstance().getFromState() == -1) {
            engine.goBack();
        } else {
            engine.showScreen(PhotoBucketState.getInstance().getFromState(), false);
        }
    }

    @Override
    public void onActivityResult(int eventId, int flags, Intent data) {

    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        // Saves forum data and DAO parameters into the map. onRestoreInstanceMap reads them back
        // from the same map.
        ForumDbManager.getInstance().exportForums(map);
        ForumDao.getInstance().toParams(map);
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        ForumDbManager.getInstance().restoreForums(map);
        ForumDao.getInstance().fromParams(map);
    }
}
