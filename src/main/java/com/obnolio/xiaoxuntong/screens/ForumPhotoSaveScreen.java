/*
 * Shows a photo picked or taken elsewhere. On save it writes the photo and a thumbnail as WebP and
 * fills the current slot of the shared PhotoUploadManager image list. onResume takes the path from
 * engine.pickedPhotoPath or the stored preference, loads a downsampled, EXIF-rotated bitmap and
 * binds the save button to it. Save and cancel both end in navigateAfterSave, which goes where
 * PhotoBucketState's recorded state says. For parent users, a targetPage argument read in
 * onCreateView is handed on as screen arguments when the screen is left.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;

import java.io.IOException;
import java.util.Date;

public class ForumPhotoSaveScreen extends BaseScreenFragment {
	public static final String TAG = "ForumPhotoSaveScreen";

	/**
	 * -1 goes back in history. 159 opens screen 68 with history, first passing targetPage to
	 * ForumPublishTopicScreen if there is one. Any other value is switched to directly.
	 */
	private void navigateAfterSave() {
		int state = PhotoBucketState.getInstance()
				.getFromState();
		if (state == -1) {
			engine.goBack();
		} else if (state == 159) {
			if (targetPage != null) {
				Bundle b = new Bundle();
				b.putSerializable("singlePage", true);
				b.putSerializable("targetPage", targetPage);
				engine.putScreenArguments(b, ForumPublishTopicScreen.TAG);
			}
			engine.showScreenWithHistory(68);

		} else {
			engine.changeState(state, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void refresh(boolean fromPause) {

	}

	private Button saveButton = null;
	private Button cancelButton = null;
	private ImageView photoView = null;
	private View rootView;
	/**
	 * Set only for parents who arrive with singlePage true, and handed on when leaving.
	 */
	private String targetPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle b = getArguments();
		boolean isParent = (UserInfoManager.getInstance().getUserInfo().userType == 1);
		// The keys are removed from the arguments bundle so that a later onCreateView on the same
		// bundle does not read them again.
		if (isParent && b != null && b.containsKey("singlePage")
				&& b.getBoolean("singlePage")) {
			b.remove("singlePage");
			targetPage = b.getString("targetPage");
			b.remove("targetPage");
		}

		AppLog.info("TakePhoto", "ForumPhotoSaveScreen onCreateView");
		rootView = inflater.inflate(R.layout.screen_forum_photo_save,
				container, false);
		photoView = (ImageView) rootView.findViewById(R.id.photo_iv);
		saveButton = (Button) rootView.findViewById(R.id.save_btn);
		cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateAfterSave();
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset on every resume and re-read from engine.pickedPhotoPath, or from preferences when that is
		// null.
		photoPath = null;
		AppLog.verbose("TakePhoto", "onResume engine.sessionTag=" + engine.pickedPhotoPath);
		Bitmap photo = null;
		if (engine.pickedPhotoPath == null) {
			photoPath = rootView
					.getContext()
					.getSharedPreferences("data", Context.MODE_PRIVATE)
					.getString("path", null);
			photo = loadBitmap(photoPath);
		} else {
			photo = loadBitmap(engine.pickedPhotoPath);
			photoPath = engine.pickedPhotoPath;
		}
		// Rebinding on each resume replaces the old listener, so save always uses the bitmap
		// loaded this time.
		final Bitmap photo_final = photo;
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(photo_final);
			}
		});
		photoView.setImageBitmap(photo);

	}

	/**
	 * Uses the same downsample-and-rotate decoding as the clip screen. It also frees the unrotated
	 * decode when a separate rotated copy was made, and returns null without a toast on failure.
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap bm = null;

		try {
			Options opt = new Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			int wSize = getResources().getDisplayMetrics().widthPixels;
			int hSize = getResources().getDisplayMetrics().heightPixels;
			int standardSize = Math.min(wSize, hSize);
			standardSize = Math.min(standardSize, 720);
			AppLog.info("dcc", "standardWidth=" + standardSize);
			int sampleSize = 1;
			if (opt.outWidth > standardSize || opt.outHeight > standardSize) {
				sampleSize = Math
						.max(opt.outWidth / standardSize, opt.outHeight
								/ standardSize);
			}

			AppLog.info("dcc", "GET_CAMERA_PICTURE: sampleSize = "
					+ sampleSize);

			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = sampleSize;
			Matrix matrix = exifRotationMatrix(path);
			Bitmap photoBitmap = BitmapFactory.decodeFile(path, opt);
			AppLog.info("dcc", "getImageBitmap1: photoBitmap = " + photoBitmap);
			bm = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
					photoBitmap.getHeight(), matrix, false);

			AppLog.info("dcc",
					"getImageBitmap2: photoNewBitmap = " + bm);

			// createBitmap may return the source itself when nothing changes. Recycling it then
			// would destroy the result, hence the equals check.
			if (photoBitmap != null && !photoBitmap.isRecycled()
					&& !photoBitmap.equals(bm)) {
				photoBitmap.recycle();
				AppLog.info("dcc",
						"getImageBitmap1: photoBitmap is to be recycle");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * A null bitmap saves nothing but still navigates. Any exception is only logged before
	 * navigating.
	 */
	public void savePhoto(Bitmap bm) {
		try {
			PhotoUploadManager mgr = PhotoUploadManager.getInstance();

			if (bm != null) {
				String path = AppUtils.getContactFilePathOrEmpty("pic_"
						+ AppUtils.formatDateWithPattern(new Date(),
								"yyyyMMddHHmmssSSS") + ".webp");
				ImageUtils.saveBitmap(bm, path,
						80);
				AppLog.verbose("TakePhoto", "photoPath=" + photoPath);
				AppLog.verbose("TakePhoto", "picture=" + path);

				// 缩略图绝对地址
				int tbDimen = getResources().getDimensionPixelSize(
						R.dimen.forum_image_thumb_dimen);
				// Makes a centre-cropped square thumbnail of tbDimen on each side and saves it at
				// the thumb path derived from the image path.
				Bitmap thumb_bm = ThumbnailUtils.extractThumbnail(bm,
						tbDimen, tbDimen);
				String thumb_path = AppUtils.getThumbFilePath(path);
				AppLog.verbose("TakePhoto", "thumbPath=" + thumb_path);

				ImageUtils.saveBitmap(thumb_bm, thumb_path,
						80);
				AppLog.warn("YN",
						"manager.getIndex()=" + mgr.getIndex());
				// Fills the slot at the manager's current index, so that index must point into the
				// list.
				UploadImageInfo image = mgr
						.getImages().get(mgr.getIndex());
				image.setImageSuffix("webp");
				image.setSelected(true);
				image.setLocalPath(path);
				image.setThumbPath(thumb_path);

				// Adds an empty slot for the next photo only while the list has fewer than 9
				// entries, so this line never grows it past 9.
				if (mgr.getImages().size() < 9) {
					mgr.getImages()
							.add(new UploadImageInfo());
				}

				// Clears the view before recycling so it never draws a recycled bitmap.
				if (!bm.isRecycled()) {
					photoView.setImageDrawable(null);
					bm.recycle();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		navigateAfterSave();
	}

	public Matrix exifRotationMatrix(String path) {
		Matrix m = new Matrix();
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					-1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:// 横向按正常拍摄
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:// 顺时针旋转90度

				m.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:// 顺时针旋转180度
				m.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:// 顺时针旋转270度
				m.postRotate(270);
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return m;
	}

	@Override
	public void handleMessage(Bundle data) {
	}

	@Override
	public void onBack() {
		// Hands targetPage back to ClassForumFragment before the default back handling runs.
		if (targetPage != null) {
			Bundle b = new Bundle();
			b.putSerializable("singlePage", true);
			b.putSerializable("targetPage", targetPage);
			engine.putScreenArguments(b, ClassForumFragment.TAG);
		}

		super.onBack();
	}
}
