/*
 * Shows forum images full screen in a swipeable pager. Paths come from UploadImageState: its path
 * list if set, otherwise the paths of its ForumImage list. A dot indicator tracks the page when
 * there is more than one image. Each page loads its image with Glide; tapping closes the screen,
 * and a long press opens the save popup, which ends in saveImage. UploadImageState is saved and
 * restored through the instance map, and its path list is cleared when the view is destroyed.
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

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.forum.ForumImage;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.MyViewPage;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 浏览图片
 */
public class ForumBrowseImagesScreen extends BaseScreenFragment {

	private MyViewPage viewPager = null;
	private LayoutInflater inflater = null;
	private LinearLayout dotGroup = null;
	/**
	 * One slot per image, filled only when there are at least two images.
	 */
	private ImageView[] dots = null;
	private List<String> imagePaths;

	private ImageView longPressedView = null;
	/**
	 * -1 means no page has been selected in this view yet.
	 */
	private int currentPage = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forum_browse_images, container,
				false);
		// Also used for the Glide calls in the pager adapter.
		mContext = container.getContext();
		this.inflater = inflater;
		currentPage = -1;
		viewPager = (MyViewPage) v.findViewById(R.id.image_pager);

		dotGroup = (LinearLayout) v.findViewById(R.id.dotGroup);

		final List<ForumImage> imgs = UploadImageState.getInstance()
				.getImageList();
		final List<String> paths = UploadImageState.getInstance().getPathList();

		// An explicit path list takes priority over the image list.
		if (paths != null) {
			imagePaths = paths;
		} else {
			imagePaths = new ArrayList<>();
			for (ForumImage forumImage : imgs) {
				imagePaths.add(forumImage.getPath());
			}
		}
		// With a single image no dots are inflated; dots.length is 1, so onPageSelected skips the
		// indicator.
		dots = new ImageView[imagePaths.size()];
		if (imagePaths.size() > 1) {
			for (int i = 0; i < imagePaths.size(); i++) {

				final View dot = inflater.inflate(R.layout.forum_dot, null);
				final ImageView iv = (ImageView) dot.findViewById(R.id.dot_iv);
				dotGroup.addView(dot);
				dots[i] = iv;
			}
			// First dot starts focused; onPageSelected moves the focus as pages change.
			dots[0].setBackgroundResource(R.drawable.page_indicator_focused);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		AppLog.info(
				"jdx",
				"BrowserImageManager.getInstance().getImageIndex()="
						+ UploadImageState.getInstance().getCount());
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the path list means the next opening falls back to the image list unless a
		// caller sets paths again.
		UploadImageState.getInstance().setPathList(null);
	}

	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> instanceMap) {
		AppLog.info("jdx", "ForumBrowseImagesScreen onRestoreInstanceMap()");
		UploadImageState.getInstance().restoreState(instanceMap);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page last viewed is reopened; until one is selected, getCount() gives the page index to open.
		viewPager.setCurrentItem(currentPage >= 0 ? currentPage
				: UploadImageState.getInstance().getCount());
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> instanceMap) {
		UploadImageState.getInstance().saveState(instanceMap);
	}

	@Override
	public void handleMessage(Bundle bundle) {

	}

	@Override
	public void refresh(boolean incremental) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBack() {
		engine.goBack();
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions past the list get no page.
			if (position >= imagePaths.size()) {
				return null;
			}
			// The progress bar stays visible until Glide reports success or failure.
			View view_paper = inflater.inflate(R.layout.forum_image_paper,
					null, false);
			// 显示图片的控件
			PhotoView image_iv = (PhotoView) view_paper
					.findViewById(R.id.image_iv);
			ProgressBar progressBar = (ProgressBar) view_paper
					.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);

			image_iv.setOnPhotoTapListener(new PhotoViewCallbacks.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap anywhere on the photo leaves the screen.
					ForumBrowseImagesScreen.this.onBack();
				}
			});

			image_iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Remembered for saveImage, which passes it along with the current page's
					// path.
					longPressedView = (ImageView) v;
					showImageSavePopupWindow();
					return true;
				}
			});

			final String realPath = imagePaths.get(position);
			SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					progressBar.setVisibility(View.GONE);

				}

				// Called from onResourceReady; it hides the spinner and shows the decoded bitmap.
				public void showBitmap(@NonNull Bitmap resource,
						@Nullable Transition<? super Bitmap> transition) {
					if (resource != null) {
						progressBar.setVisibility(View.GONE);
						image_iv.setImageBitmap(resource);
					}
				}

				@Override
				public void onResourceReady(@NonNull Bitmap resource,
						@Nullable Transition<? super Bitmap> transition) {
					showBitmap(resource, transition);
				}

			};

			RequestOptions optionsBitmap = new RequestOptions();
			// image_default is shown when the load fails.
			optionsBitmap.error(R.drawable.image_default);
			// Using the application context ties the load to the app rather than to this fragment.
			Glide.with(mContext.getApplicationContext()).asBitmap().load(realPath)
					.apply(optionsBitmap).into(simpleTarget);
			((ViewPager) container).addView(view_paper);

			return view_paper;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}
	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Stored so onResume returns to this page instead of the initial index.
			currentPage = position;
			if (dots.length > 1) {
				for (int i = 0; i < dots.length; i++) {
					dots[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
				dots[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			}

		}

	}

	/**
	 * Saves the image on the pager's current page, not necessarily the one that was long-pressed.
	 */
	@Override
	public void saveImage() {
		final int currentItem = viewPager.getCurrentItem();
		final String imagePath = imagePaths.get(currentItem);
		saveImage(imagePath, longPressedView);
	}
}
