/*
 * Full-screen pager for browsing images whose URLs come from the shared SelectionState singleton,
 * with a row of dots when there is more than one image. Each page is built on demand: a PhotoView
 * with a spinner is inflated and its bitmap loaded through Glide. Tapping the image closes the
 * browser, and a long press remembers the view and opens the save popup. onResume jumps to the
 * position stored in SelectionState, and saveImage pairs the current page's URL with the
 * long-pressed view.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.notice.SelectionState;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.MyViewPage;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageBrowserScreen extends BaseScreenFragment {

	// 轮播图
	private MyViewPage imagePager = null;
	private LinearLayout dotLayout = null; // 轮播点
	/**
	 * One slot per URL, but filled only when there are at least two images. With a single image
	 * every entry stays null, which is why onPageSelected checks the length first.
	 */
	private ImageView[] dotImages = null;
	/**
	 * Snapshot taken in onCreateView; getCount uses it, while instantiateItem reads SelectionState
	 * again.
	 */
	private String imageUrls[];
	/**
	 * Set by the long-press listener and later passed to saveImage as the view to save from.
	 */
	private ImageView longPressedImage = null;
	/**
	 * Kept from onCreateView so the adapter can inflate pages after that call returns.
	 */
	private LayoutInflater inflater;

	class PageIndicatorListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (dotImages.length > 1) {
				for (int i = 0; i < dotImages.length; i++) {
					dotImages[i].setBackgroundResource(DrawableRes2.page_indicator);
				}
				dotImages[position]
						.setBackgroundResource(DrawableRes2.page_indicator_focused);
			}
		}
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view passed in as the key, which is the page view instantiateItem
			// returned.
			container.removeView((View) object);
		}

		public Object instantiateItem(ViewGroup container, final int position) {

			// If SelectionState now holds fewer names than the snapshot, no page is built for this
			// position.
			if (position >= SelectionState.getInstance().getNames().length) {
				return null;
			}
			View paperView = inflater.inflate(LayoutRes.forum_image_paper, null);
			final PhotoView imageView = (PhotoView) paperView.findViewById(IdRes2.image_iv);
			final ProgressBar progressBar = (ProgressBar) paperView.findViewById(IdRes2.progressBar);
			progressBar.setVisibility(View.VISIBLE);

			imageView.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap anywhere on the photo leaves the browser through onBack, which calls
					// goBackDefault.
					onBack();
				}
			});

				imageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Stores the pressed view so saveImage can use it after the popup is
						// answered.
						longPressedImage = (ImageView) v;
						showImageSavePopupWindow();
						return true;
					}
				});

			String url = SelectionState.getInstance().getNames()[position];

			// The error drawable set here is what onLoadFailed receives as errorDrawable.
			RequestOptions options = new RequestOptions().error(DrawableRes2.image_default);
			// Loading through the application context ties the request to the app's lifecycle
			// rather than to this fragment.
			Glide.with(mContext.getApplicationContext())
					.asBitmap()
					.load(url)
					.apply(options)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							// The spinner is hidden only once a bitmap has arrived.
							if (resource != null) {
								progressBar.setVisibility(View.GONE);
								imageView.setImageBitmap(resource);
							}
						}

						@Override
						public void onLoadFailed(@Nullable Drawable errorDrawable) {
							super.onLoadFailed(errorDrawable);

							// The spinner is hidden on failure too, and the page then shows the
							// default image.
							progressBar.setVisibility(View.GONE);
							imageView.setImageDrawable(errorDrawable);
						}
					});
			((ViewPager) container).addView(paperView);

			return paperView;
		}
	};


	@Override
	public void handleMessage(Bundle msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutRes.forum_browse_images, container, false);
		this.inflater = inflater;
		imagePager = (MyViewPage) view.findViewById(IdRes2.image_pager);
		// mContext must be set before pages are built, because Glide uses it in instantiateItem;
		// the adapter is attached only after this point.
		mContext = container.getContext();
		dotLayout = (LinearLayout) view.findViewById(IdRes2.dotGroup);

		imageUrls = SelectionState.getInstance().getNames();
		dotImages = new ImageView[imageUrls.length];
		// With zero or one image no dots are added, and the dot row stays empty.
		if (imageUrls.length > 1) {
			for (int i = 0; i < imageUrls.length; i++) {
				View dotView = inflater.inflate(LayoutRes.forum_dot, null);
				ImageView dotImage = (ImageView) dotView
						.findViewById(IdRes2.dot_iv);
				dotLayout.addView(dotView);
				dotImages[i] = dotImage;
			}
			// Highlights the first dot to match the pager's starting page 0.
			dotImages[0].setBackgroundResource(DrawableRes2.page_indicator_focused);
		}
		imagePager.setAdapter(pagerAdapter);
		imagePager.setOnPageChangeListener(new PageIndicatorListener());

		return view;
	}

	@Override
    public void onResume() {
	    super.onResume();
        // Runs on every resume, so returning to this screen selects the page at SelectionState's
        // getCount value again.
        imagePager.setCurrentItem(SelectionState.getInstance().getCount());
    }

	@Override
	public void refresh(boolean updateLoadingRing) {
	}

	@Override
	public void saveImage() {
		// Uses the pager's current page as the index into SelectionState's names, together with
		// the last long-pressed view.
		int pos = imagePager.getCurrentItem();
        saveImage(SelectionState.getInstance().getNames()[pos], longPressedImage);
    }

}
