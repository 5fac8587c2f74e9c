/*
 * Runs a single photo capture. onCreate reads the output URI, file path and optional suffix from
 * the launching Intent, shows the preview layout and starts the system camera with that URI as its
 * output. When the camera returns, onActivityResult decodes the file at the path into
 * capturedBitmap, downsampled and rotated by its EXIF orientation, and previews it. Saving writes
 * the bitmap and a square thumbnail to new files and returns them as an ImageItem; cancelling, or
 * a failed save, returns RESULT_CANCELED.
 */
package com.obnolio.xiaoxuntong.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 拍摄功能入口
 * 
 */
public class MSCameraPickerActivity extends Activity {
	private static final String TAG = "MSCameraPickerActivity";

	private Button saveButton = null;
	private Button cancelButton = null;
	private ImageView photoView = null;

	/**
	 * 采集的照片
	 */
	private Bitmap capturedBitmap;

	/**
	 * 拍摄URI
	 */
	private Uri photoUri = null;

	/**
	 * 保存照片的路径
	 */
	private String photoFilePath = null;
	/**
	 * Extension used for saved file names; the KEY_PHOTO_FILE_SUFFIX extra replaces it when the
	 * Intent carries one.
	 */
	private String photoSuffix = "webp";

	private void initViews() {
		photoView = (ImageView) findViewById(AppResources.IdRes2.photo_iv);

		saveButton = (Button) findViewById(AppResources.IdRes2.save_btn);
		cancelButton = (Button) findViewById(AppResources.IdRes2.cancel_btn);
	}

	private void bindListeners() {
		//cancel
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPick();
			}
		});

		//save
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(photoSuffix);
			}
		});
	}
	
	private void initData() {

	}
	
	private void savePhoto(String suffix) {
		// Without a decoded photo only a toast shows; the activity stays open and no result is
		// set.
		if (capturedBitmap == null) {
			Toast.makeText(getBaseContext(), "没有选择图片", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// The name is the current time to the millisecond (17 digits) plus the suffix, giving
			// pic_ followed by 17 digits and .webp by default, so saves in different milliseconds
			// get different names.
			String fileNameSuffix = AppUtils.formatDateWithPattern(new Date(), "yyyyMMddHHmmssSSS") + "." + suffix;
			String picPath = AppUtils.getContactFilePathOrEmpty("pic_" + fileNameSuffix);
			ImageUtils.saveBitmap(capturedBitmap, picPath, 80);
			AppLog.info("TakePhoto", "picture=" + picPath);

			File temp = new File(picPath);
			FileInputStream fis = new FileInputStream(temp);
			byte[] data1 = new byte[fis.available()];
			fis.read(data1);
			fis.close();

			int thumbnailSize = getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
			
			// The thumbnail is cut from the in-memory bitmap, not from the saved file, as a
			// thumbnailSize square taken from the dimension resource, and is stored at a path
			// derived from picPath.
			Bitmap thumb = ThumbnailUtils.extractThumbnail(capturedBitmap, thumbnailSize, thumbnailSize);
			String thumbPath = AppUtils.getThumbFilePath(picPath);
			ImageUtils.saveBitmap(thumb, thumbPath, 80);
			AppLog.info("TakePhoto", "thumbPath=" + thumbPath);
			
			ImageItem catchedImage = new ImageItem(0, picPath, thumbPath);

			Intent intent = new Intent();
			intent.putExtra("KEY_CATCHED_IMAGE", catchedImage);
			setResult(RESULT_OK, intent);
		} catch (Exception e1) {
			e1.printStackTrace();

			// Any failure while writing or reading the files turns the result into
			// RESULT_CANCELED; the finally block then finishes on both paths.
			setResult(RESULT_CANCELED);
		} finally {
			finish();
		}
	}

	private void openCamera() {
		// Without a KEY_PHOTO_FILE_URI extra the camera is never launched and the screen stays
		// empty.
		if(photoUri == null){
			return;
		}
		
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		AppLog.info("TakePhoto=" + photoUri);
		// The camera writes its full image to photoUri, but onActivityResult decodes from
		// photoFilePath, so the photo only shows when both extras name the same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		
		startActivityForResult(intent, 100);
	}

	private void cancelPick() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public Bitmap loadBitmap(String path) {
		Bitmap photoNewBitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap photoBitmap = BitmapFactory.decodeFile(path, opts);

			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			// The target is the shorter screen side, capped at 720. Example: a 1080x1920 screen
			// gives 720, and a 4000x3000 photo then gets sampleSize max(4000/720, 3000/720) =
			// max(5, 4) = 5 by integer division.
			int standardWidth = Math.min(Math.min(screenWidth, screenHeight), 720);
			AppLog.info("dcc", "standardWidth=" + standardWidth);
			int sampleSize = 1;
			if (opts.outWidth > standardWidth || opts.outHeight > standardWidth) {
				sampleSize = Math.max(opts.outWidth / standardWidth, opts.outHeight / standardWidth);
			}
			AppLog.info("dcc", "GET_CAMERA_PICTURE: sampleSize = " + sampleSize);
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inSampleSize = sampleSize;
			Matrix matrix = getExifMatrix(path);
			photoBitmap = BitmapFactory.decodeFile(path, opts);
			AppLog.info("dcc", "getImageBitmap1: photoBitmap = " + photoBitmap);
			// Applying the matrix gives an upright copy. If decodeFile returned null, getWidth
			// throws, the catch swallows the exception and the method returns null.
			photoNewBitmap = Bitmap
					.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, false);
			AppLog.info("dcc", "getImageBitmap2: photoNewBitmap = " + photoNewBitmap);
			if (photoBitmap != null && !photoBitmap.isRecycled()) {
				// createBitmap may hand back the same object for an identity matrix, so the source
				// is recycled only when a new bitmap was made.
				if (!photoBitmap.equals(photoNewBitmap)) {
					photoBitmap.recycle();
					photoBitmap = null;
					AppLog.info("dcc", "getImageBitmap1: photoBitmap is to be recycle");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoNewBitmap;
	}

	public Matrix getExifMatrix(String imgPath) {
		Matrix matrix = new Matrix();
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// A missing tag reads as -1. That value, and the mirrored and transposed values, fall
			// to the default branch and leave an identity matrix, as does an IOException.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != ExifInterface.ORIENTATION_NORMAL) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						break;
					default:
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return matrix;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		capturedBitmap = null;
		
		// 用户点击手机中的返回按钮，返回到应用
		if (resultCode == RESULT_CANCELED) {
			// cancelPick only requests finish, so execution goes on and the preview below is still
			// set to null.
			cancelPick();
		}

		if (requestCode == 100 && resultCode == RESULT_OK) {
			AppLog.info("photoFilePath=" + photoFilePath);
			capturedBitmap = loadBitmap(photoFilePath);
		}
		
		photoView.setImageBitmap(capturedBitmap);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.info("TakePhoto", "onConfigurationChanged");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.info("TakePhoto", "MSCameraPickerActivity ----------------- onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		if (intent != null) {
			photoUri = (Uri) intent.getParcelableExtra("KEY_PHOTO_FILE_URI");
			
			photoFilePath = intent.getStringExtra("KEY_PHOTO_FILE_PATH");

			if (intent.hasExtra("KEY_PHOTO_FILE_SUFFIX")) {
				photoSuffix = intent.getStringExtra("KEY_PHOTO_FILE_SUFFIX");
			}
		}

		setContentView(AppResources.LayoutRes.activity_mscamera_picker);

		initViews();
		bindListeners();
		initData();

		openCamera();
	}
}
