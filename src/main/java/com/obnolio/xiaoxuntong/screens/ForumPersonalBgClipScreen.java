/*
 * Lets the user pan and pinch-zoom a photo behind a square clip frame, then crops the framed
 * square, saves it as WebP and uploads it as the forum homepage background. onCreateView waits for
 * the first layout pass before copying the view's matrix into imageMatrix. onResume loads the
 * photo from engine.pickedPhotoPath or from the stored preference path. onTouch edits imageMatrix,
 * and clipAndSave reads that same matrix to work out the crop, writes the file and sends the
 * protocol. When handleMessage gets a reply with error code 0, it records the saved path as the
 * user's background and switches to state 71.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumChangeHomepageBGImageProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumSpeakerInfo;
import com.obnolio.xiaoxuntong.forum.ForumTopicStore;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.PortraitClipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class ForumPersonalBgClipScreen extends BaseScreenFragment implements OnClickListener, OnTouchListener {

	PortraitClipView clipView;
	ImageView sourceImage;
	Button saveButton;
	Button cancelButton;

	/**
	 * imageMatrix is the live transform on sourceImage and the input to clipAndSave. savedMatrix
	 * holds its value from the start of a drag or pinch, so each move is applied from that base
	 * instead of piling up.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * 0 means no gesture, 1 a one-finger drag and 2 a two-finger zoom, as set in onTouch.
	 */
	int touchMode = 0;

	/**
	 * startPoint is the first touch of a drag. midPoint and oldDistance are the pinch centre and
	 * finger spacing taken when the second finger goes down, and oldDistance is the divisor of the
	 * zoom factor.
	 */
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDistance = 1f;

	/**
	 * Distance between pointers 0 and 1. For example, (0,0) and (30,40) give 50. The event must
	 * carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of pointers 0 and 1 into the given point, so no object is created on
	 * each move.
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Path of the last WebP written by clipAndSave. It becomes the background only after the
	 * server confirms.
	 */
	private String savedPath;

	/**
	 * Packs the suffix and bytes as command 16677 and queues them for the engine. If clientPack
	 * returns null, nothing is sent and the user is not told.
	 */
	private void sendBackgroundImage(String imageSuffix, byte[] image) {
		ForumChangeHomepageBGImageProtocol protocol = new ForumChangeHomepageBGImageProtocol();
		protocol.command = 16677;
		protocol.imageSuffix = imageSuffix;
		protocol.image = image;
		byte[] packBytes = protocol.clientPack();
		if (packBytes != null) {
			engine.sendMessage(new ServiceRequest(1, 0L, packBytes));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void handleMessage(Bundle data) {
		AbstractProtocol protocol = (AbstractProtocol) data
				.get("pack");
		// Only background-change replies are acted on, and any other pack is ignored.
		if (protocol instanceof ForumChangeHomepageBGImageProtocol) {

			ForumChangeHomepageBGImageProtocol p = (ForumChangeHomepageBGImageProtocol) protocol;
			AppLog.info(
					"dcc",
					"ForumPersonalBgClipScreen handleMessage protocol.error_code="
							+ p.errorCode + ", protocol.errorInfo="
							+ p.errorInfo);
			// On a non-zero error code only the log line is written and the screen stays open.
			if (p.errorCode == 0) {
				Toast.makeText(engine.getContext(), "更换成功",
						Toast.LENGTH_SHORT).show();

				// Builds a new speaker record for the current user that carries only the new
				// background path and the changed flag. It persists the record and gives it to
				// that user's topic store.
				ForumSpeakerInfo userInfo = new ForumSpeakerInfo(
						UserInfoManager.getInstance().getUserInfo().getUserId());
				userInfo.setBackgroundPath(savedPath);
				userInfo.setChangedBg(1);
				userInfo.saveBackgroundChange();
				ForumTopicStore.getInstance(
						UserInfoManager.getInstance().getUserInfo().getUserId()).setSpeakerInfo(
						userInfo);

				engine.changeState(
						71, false);
			}
		}
	}

	/**
	 * Decodes the file downsampled against the smaller screen side, capped at 720, then bakes in
	 * the EXIF rotation. On any exception it shows a failure toast and returns whatever bm holds,
	 * which may be null.
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap bm = null;

		try {
			Options opt = new Options();
			// Bounds-only pass that fills outWidth and outHeight without allocating pixels.
			opt.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFile(path, opt);
			int wSize = getResources().getDisplayMetrics().widthPixels;
			int hSize = getResources().getDisplayMetrics().heightPixels;
			int standardSize = Math.min(wSize, hSize);
			standardSize = Math.min(standardSize, 720);

			int sampleSize = 1;
			// Integer division picks the sample size. A 4000x3000 photo with a 720 limit gives
			// max(5, 4) = 5, and images already within the limit keep 1.
			if (opt.outWidth > standardSize || opt.outHeight > standardSize) {
				sampleSize = Math
						.max(opt.outWidth / standardSize, opt.outHeight
								/ standardSize);
			}

			AppLog.error("dcc", "GET_CAMERA_PICTURE: sampleSize = "
					+ sampleSize);

			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = sampleSize;
			Matrix matrix = exifRotationMatrix(path);
			bm = BitmapFactory.decodeFile(path, opt);
			// Rotating the pixels here means later matrix maths works on an upright bitmap.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(engine.getContext(), "图片加载失败",
					Toast.LENGTH_SHORT).show();
		}
		return bm;
	}

	/**
	 * Reads the matrix before changing the scale type, so the image stays where the previous scale
	 * type put it, and seeds imageMatrix with it.
	 */
	public void initImageMatrix() {
		Matrix matrix = sourceImage.getImageMatrix();
		sourceImage.setScaleType(ScaleType.MATRIX);
		imageMatrix.set(matrix);
	}

	/**
	 * Returns a rotation for the file's EXIF orientation. Missing, mirrored or other values, and
	 * unreadable files, give the identity matrix.
	 */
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

	/**
	 * Inverts imageMatrix to find which square of the bitmap lies under the clip frame, crops it,
	 * saves it as WebP and uploads the bytes. The frame is clipViewWidth on each side and centred
	 * vertically in the clip view.
	 */
	public void clipAndSave() {
		Bitmap newBitmap;
		BitmapDrawable bitmapDrawable = (BitmapDrawable) sourceImage
				.getDrawable();
		if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
			Toast.makeText(engine.getContext(), "图片加载失败",
					Toast.LENGTH_SHORT).show();
			return;
		}

		AppLog.debug("dcc",
				"getWidth()" + bitmapDrawable.getBitmap().getWidth()
						+ ", getHeight="
						+ bitmapDrawable.getBitmap().getHeight());

		float[] imgMatrix = new float[9];
		imageMatrix.getValues(imgMatrix);
		float mtrans_x = imgMatrix[Matrix.MTRANS_X];
		float mtrans_y = imgMatrix[Matrix.MTRANS_Y];
		float mscale_x = imgMatrix[Matrix.MSCALE_X];
		float mscale_y = imgMatrix[Matrix.MSCALE_Y];

		// 缩放后图片的大小
		int scaleWidth = (int) (bitmapDrawable.getBitmap().getWidth() * mscale_x);
		int scaleHeight = (int) (bitmapDrawable.getBitmap().getHeight() * mscale_y);

		AppLog.debug("dcc", "mtrans_x" + mtrans_x + ", mtrans_y=" + mtrans_y);
		AppLog.debug("dcc", "mscale_x" + mscale_x + ", mscale_y=" + mscale_y);
		AppLog.debug("dcc", "scaleWidth" + scaleWidth + ", scaleHeight="
				+ scaleHeight);

		try {
			PhotoUploadManager.getInstance();
			clipView = (PortraitClipView) rootView.findViewById(R.id.clip);
			int clipViewWidth = clipView.getWidth();
			int clipViewHeight = clipView.getHeight();
			AppLog.debug("dcc", "clipViewWidth=" + clipViewWidth
					+ ", clipViewHeight=" + clipViewHeight);
			// Converts the frame to bitmap pixels by removing the translation and dividing by the
			// scale. With a 720x1000 clip view, scale 2 and translation (-100, 40): heightOffset =
			// 140, clipDimen = 360, clipPosX = 50 and clipPosY = |(40-140)/2| = 50.
			int heightOffset = (clipViewHeight - clipViewWidth) / 2;

			int clipDimen = (int) (clipViewWidth * 1.0f / mscale_x);
			int clipPosX = (int) Math.abs(mtrans_x / mscale_x);
			int clipPosY = (int) Math.abs((mtrans_y - heightOffset) / mscale_y);
			AppLog.debug("dcc", "clipDimen" + clipDimen + ", heightOffset="
					+ heightOffset);
			AppLog.debug("dcc", "clipPosX" + clipPosX + ", clipPosY="
					+ clipPosY);

			// Bounds of the scaled image in frame coordinates, with the frame's top at 0.
			int left = (int) mtrans_x;
			int top = (int) (mtrans_y - heightOffset);
			int right = left + scaleWidth;
			int bottom = top + scaleHeight;

			AppLog.debug("dcc", "left=" + left + ", top=" + top + ", right="
					+ right + ", bottom=" + bottom);
			AppLog.debug("dcc", ", clipViewWidth =" + clipViewWidth);

			// If the image does not cover the frame on every side, the whole uncropped bitmap is
			// uploaded instead. bottom is compared with the frame height, which equals its width.
			if (left > 0 || top > 0 || right < clipViewWidth
					|| bottom < clipViewWidth) {
				newBitmap = bitmapDrawable.getBitmap();
				AppLog.info("dcc", "crop is not right");
			} else {
				// Passing imageMatrix re-applies its scale, so the crop comes out near the frame's
				// on-screen size rather than clipDimen.
				newBitmap = Bitmap.createBitmap(
						bitmapDrawable.getBitmap(), clipPosX, clipPosY,
						clipDimen,
						clipDimen, imageMatrix,
						false);
			}

			if (newBitmap != null) {
				String path = AppUtils
						.getContactFilePathOrEmpty("pic_"
								+ AppUtils.formatDateWithPattern(new Date(),
										"yyyyMMddHHmmssSSS") + ".webp");

				ImageUtils.saveBitmap(newBitmap, path,
						80);

				// Kept for handleMessage, which stores it only once the server accepts the upload.
				savedPath = path;

				// The written file is read back so the upload carries the saved WebP bytes.
				File f = new File(path);
				FileInputStream in = new FileInputStream(f);
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				in.close();

				sendBackgroundImage("webp", bytes);

				// the uncropped bitmap is still shown by sourceImage
				if (newBitmap != bitmapDrawable.getBitmap() && !newBitmap.isRecycled()) {
					newBitmap.recycle();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(engine.getContext(), "更换失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.forum_bg_clip,
				container, false);
		sourceImage = (ImageView) rootView
				.findViewById(R.id.src_pic);
		saveButton = (Button) rootView
				.findViewById(R.id.modify_avatar_save);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) rootView
				.findViewById(R.id.modify_avatar_cancel);
		cancelButton.setOnClickListener(this);

		// initImageMatrix needs the view laid out first. The listener removes itself so it runs
		// once.
		sourceImage.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				AppUtils.removeLayoutListener(sourceImage, this);
				initImageMatrix();
			}
		});

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_avatar_save) {
			clipAndSave();
		} else if (v.getId() == R.id.modify_avatar_cancel) {

			// Cancel, like back, leaves for state 71 without uploading.
			engine.changeState(
					71, false);

		}
	}

	@Override
	public void onBack() {
		engine.changeState(
				71, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Bitmap bitmap;
		String path;

		// engine.pickedPhotoPath wins; otherwise the path stored under "path" in the "data" preferences is
		// used.
		if (engine.pickedPhotoPath == null) {
			path = rootView.getContext()
					.getSharedPreferences("data", Context.MODE_PRIVATE)
					.getString("path", null);
			bitmap = loadBitmap(path);
		} else {
			bitmap = loadBitmap(engine.pickedPhotoPath);
		}
		sourceImage.setImageBitmap(bitmap);
		sourceImage.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking strips the pointer index so that events from a second finger match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			AppLog.debug("ForumPhotoClipScreen", "mode=DRAG");
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger ends the gesture. A finger still down does not drag again until
		// the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			AppLog.debug("ForumPhotoClipScreen", "mode=NONE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			AppLog.debug("ForumPhotoClipScreen", "oldDist=" + oldDistance);
			// A pinch only starts when the fingers are more than 10px apart, which keeps the ratio
			// from exploding.
			if (oldDistance > 10f) {
				savedMatrix.set(imageMatrix);
				computeMidPoint(midPoint, event);
				touchMode = 2;
				AppLog.debug("ForumPhotoClipScreen", "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// Restores the base first, so the offset counts from the first touch, not from the
				// last move.
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == 2) {
				float newDistance = spacing(event);
				AppLog.debug("ForumPhotoClipScreen", "newDist=" + newDistance);
				if (newDistance > 10f) {
					imageMatrix.set(savedMatrix);
					// For example, fingers moving from 200 to 300 apart give scale 1.5 about the
					// pinch midpoint.
					float scale = newDistance / oldDistance;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		// Applied on every event, and returning true keeps the rest of the gesture coming to this
		// listener.
		view.setImageMatrix(imageMatrix);
		return true;
	}

	@Override
	public void refresh(boolean fromPause) {
		
	}
}
