/*
 * Lets the user pan and pinch-zoom a picked photo under a square clip frame, then crops it, saves
 * it as a webp file and uploads it as the current forum's background. onResume loads the photo
 * through loadBitmap, which downsamples it and applies EXIF rotation. A one-shot layout listener
 * seeds currentMatrix from the view, and onTouch then edits that matrix. The Save button runs
 * saveClippedImage, which turns the matrix into a source rectangle, writes the file and sends
 * ForumChangeBGImageProtocol. handleMessage reacts to the reply, and every exit path hands
 * targetPage back to ClassForumFragment.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumChangeBGImageProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumInfo;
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

public class ForumBgClipScreen extends BaseScreenFragment implements android.view.View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "ForumPhotoClipScreen";
	ImageView ivPhoto;
	Button saveButton, cancelButton;
	/**
	 * currentMatrix is what ivPhoto displays; savedMatrix is a snapshot taken at gesture start, so
	 * each move re-applies the full offset or scale from that snapshot instead of accumulating
	 * per-event deltas.
	 */
	Matrix currentMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int touchMode = NONE;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second pointer went down; newDist/oldDist becomes the zoom factor.
	 */
	float oldDist = 1f;
	/**
	 * Non-null only when a parent user opened this screen with singlePage set; it is passed back
	 * on leaving.
	 */
	private String targetPage;
	View rootView;
	PortraitClipView clipView;
	/**
	 * Path of the last webp written by saveClippedImage, stored on the forum once the server
	 * confirms.
	 */
	private String clippedPath;
	
	/**
	 * Needs at least two pointers; straight-line distance, e.g. fingers at (0,0) and (30,40) give
	 * 50.
	 */
	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x*x + y * y);
	}
	
	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x/2, y/2);
	}
	/**
	 * If clientPack returns null, nothing is sent.
	 */
	private void uploadBackground(String suffix,byte[] image){
		AppLog.info("jdx", "changeBG protocol");
		ForumChangeBGImageProtocol protocol = new ForumChangeBGImageProtocol();
		protocol.command = 16663;
		protocol.forumId = ForumDao.getInstance().getForumId();
		protocol.imageSuffix = suffix;
		protocol.image = image;

		byte[] pack = protocol.clientPack();
		if (pack != null) {
			ServiceRequest request = new ServiceRequest(1, 0L, pack);
			engine.sendRequest(request);
		}
	}
	
	/**
	 * Two-pass decode: first read only the bounds, then decode with a sample size that brings the
	 * longer side near maxDimension, then rotate per EXIF. Returns null if anything throws.
	 */
	public Bitmap loadBitmap(String resId) {

		Bitmap bm = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth/outHeight are filled and bm stays null.
			bm = BitmapFactory.decodeFile(resId, opt);
			int wRatio = 1;
			int hRatio = 1;
			int sampleSize = 1;

			DisplayMetrics dm = getResources().getDisplayMetrics();

			// 如果图片尺寸大于屏幕尺寸，则要缩放到屏幕尺寸
			// 以一个边尺寸不超过屏幕尺寸为准
			int maxDimension = Math.min(dm.widthPixels, dm.heightPixels);

			final int screenMaxDimen = 720;
			if(maxDimension > screenMaxDimen){
				maxDimension = screenMaxDimen;
			}

			// Integer division truncates: a 4000x3000 photo gives wRatio 5 and hRatio 4, so
			// sampleSize 5.
			if ((opt.outWidth > maxDimension) || (opt.outHeight > maxDimension)) {
				wRatio = opt.outWidth / maxDimension;
				hRatio = opt.outHeight / maxDimension;
				sampleSize = Math.max(wRatio, hRatio);
			}
			AppLog.verbose("jdx", "GET_CAMERA_PICTURE: sampleSize = " + sampleSize);
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = sampleSize;

			// Rotation is read from the file before decoding; it is an identity matrix when there
			// is no usable orientation tag.
			Matrix matrix = getExifRotation(resId);
			bm = BitmapFactory.decodeFile(resId, opt);

			// The returned bitmap is this rotated copy, so its width and height are swapped for 90
			// or 270 degree photos.
			Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
			bm = rotateBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}
	/**
	 * Called once after first layout, when the view has computed the matrix for its default scale
	 * type; copying it into currentMatrix makes the first drag start from what is on screen, and
	 * MATRIX mode keeps that placement.
	 */
	public void initMatrix() {
		Matrix mMatrix = ivPhoto.getImageMatrix();
		ivPhoto.setScaleType(ImageView.ScaleType.MATRIX);
		currentMatrix.set(mMatrix);
		
	}
	

	/**
	 * Only the three rotation orientations change the matrix; normal, missing (-1), mirrored
	 * values or an IOException all give identity.
	 */
	public Matrix getExifRotation(String filepath) {

		Matrix matrix = new Matrix();

		// 以下是检查图片方向
		ExifInterface srcExif;
		try {
			srcExif = new ExifInterface(filepath);
			int orientation = srcExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return matrix;
	}
	/**
	 * The clip frame is a square of side w (the clip view's width) centred vertically, so its top
	 * sits dTop=(h-w)/2 down. Dividing the matrix translation and scale back out gives the frame
	 * in bitmap pixels. Example: view 720x1280, dTop 280, scale 0.5, tx -100, ty 200 gives
	 * clipDimen 1440, clipX 200, clipY 160.
	 */
	public void saveClippedImage() {
		BitmapDrawable b = (BitmapDrawable) ivPhoto.getDrawable();
		if (b == null || b.getBitmap() == null) {
			Toast.makeText(engine.getContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
        AppLog.debug("jdx", "getWidth()" + b.getBitmap().getWidth()+", getHeight="+b.getBitmap().getHeight());

		float[] values = new float[9];
		currentMatrix.getValues(values);
		// Gestures only translate and scale, so these four entries describe the whole display
		// matrix.
		float mtrans_x = values[Matrix.MTRANS_X];
		float mtrans_y = values[Matrix.MTRANS_Y];
		float mscale_x = values[Matrix.MSCALE_X];
		float mscale_y = values[Matrix.MSCALE_Y];

		int scaleWidth = (int) (mscale_x * b.getBitmap().getWidth());
		int scaleHeight = (int) (mscale_y * b.getBitmap().getHeight());
		
		AppLog.debug("jdx", "mtrans_x"+mtrans_x+", mtrans_y="+mtrans_y);
		AppLog.debug("jdx", "mscale_x"+mscale_x+", mscale_y="+mscale_y);
		AppLog.debug("jdx", "scaleWidth"+scaleWidth+", scaleHeight="+scaleHeight);
		
		try {
			PhotoUploadManager.getInstance();
			int w, h;
			clipView = (PortraitClipView)rootView.findViewById(R.id.clip);
			w = clipView.getWidth();
			h = clipView.getHeight();
			AppLog.debug("jdx", "clipViewWidth="+w+", clipViewHeight="+h);
			
			int bottom, top;
			bottom = w;
			// 裁剪框在视图中的上边距
			int dTop = (h-bottom)/2;
			int clipDimen = (int)(w*1.0f/mscale_x);
			int clipX = (int)Math.abs(mtrans_x/mscale_x);
			int clipY = (int)Math.abs((mtrans_y-dTop)/mscale_y);
			AppLog.debug("jdx", "clipDimen"+clipDimen+", heightOffset="+dTop);
			AppLog.debug("jdx", "clipPosX"+clipX+", clipPosY="+clipY);
			// Image edges in clip-frame coordinates; the crop is taken only when the image covers
			// the frame on all four sides.
			int left = (int)mtrans_x;
			int right = (int)mtrans_x+scaleWidth;
			top = (int)(mtrans_y-dTop);
			bottom = (int)(mtrans_y-dTop)+scaleHeight;
			AppLog.debug("jdx", "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
			AppLog.debug("jdx", ", clipViewWidth =" + w);
					
			Bitmap avatarBitmap = null;			
			// If any edge lies inside the frame, the whole bitmap is uploaded uncropped instead.
			if(left > 0 || top > 0 || right < w || bottom < w){
				avatarBitmap = b.getBitmap();
				AppLog.info("jdx", "crop is not right");	
			}else
				avatarBitmap = Bitmap.createBitmap(b.getBitmap(), clipX, clipY, clipDimen, clipDimen, currentMatrix, false);
			
			if (avatarBitmap != null) {
				// Millisecond timestamp in the name; saved at quality 80.
				final String personalPath = AppUtils.getContactFilePathOrEmpty("pic_"+AppUtils.formatDateWithPattern(new Date(), "yyyyMMddHHmmssSSS")+".webp");
				ImageUtils.saveBitmap(avatarBitmap, personalPath, 80);
				clippedPath = personalPath;
				File file = new File(personalPath);    
		        // The written file is read back so the protocol carries the exact encoded bytes.
		        FileInputStream fis = new FileInputStream(file);    
		        byte[] content = new byte[fis.available()];    
		        fis.read(content);
				fis.close();  
				uploadBackground("webp",content);
				
				// Only the cropped copy is recycled; the bitmap still shown by ivPhoto is left
				// alone.
				if (avatarBitmap != b.getBitmap() && !avatarBitmap.isRecycled()) {
					avatarBitmap.recycle();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(engine.getContext(), "更换失败", Toast.LENGTH_SHORT).show();
		}
	}
	


	@Override
	public void refresh(boolean incremental) {

	}

	@Override
	public void handleMessage(Bundle bundle) {
		AppLog.info("jdx", "ForumBgClipScreen handleMessage");
		
		// The reply arrives as the decoded protocol object under "pack".
		final AbstractProtocol protocol = (AbstractProtocol) bundle.get("pack");
		
		if (protocol instanceof ForumChangeBGImageProtocol) {
			final ForumChangeBGImageProtocol realProtocol = (ForumChangeBGImageProtocol) protocol;
			AppLog.info("jdx", "ForumBgClipScreen handleMessage protocol.error_code="+realProtocol.errorCode+", protocol.errorInfo="+realProtocol.errorInfo);
			// A non-zero errorCode only gets logged; the screen stays open.
			if (realProtocol.errorCode == 0) {
				Toast.makeText(engine.getContext(), "更换成功", Toast.LENGTH_SHORT).show();
				
				// The forum is marked joined and given the new local background path.
				ForumInfo forum = ForumDbManager.getInstance().findForumById(ForumDao.getInstance().getForumId());
				forum.setJoined(true);
				forum.setBackgroundLocalPath(clippedPath);
				
				if(targetPage != null){
					final Bundle result = new Bundle();
					result.putSerializable("singlePage", true);
					result.putSerializable("targetPage", targetPage);
					// Tells ClassForumFragment to reopen in single-page mode on targetPage.
					engine.putScreenArguments(result, ClassForumFragment.TAG);
				}
				
				engine.popScreen(159);
				
			}
		}

	}
	@Override
	public void onBack() {
		// Same handoff as the Save and Cancel paths, so the forum screen gets it whichever way the
		// user leaves.
		if(targetPage != null){
			final Bundle result = new Bundle();
			result.putSerializable("singlePage", true);
			result.putSerializable("targetPage", targetPage);
			engine.putScreenArguments(result, ClassForumFragment.TAG);
		}
		super.onBack();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modify_avatar_save) {
			saveClippedImage();
		} else if (v.getId() == R.id.modify_avatar_cancel) {
			if(targetPage != null){
				final Bundle result = new Bundle();
				result.putSerializable("singlePage", true);
				result.putSerializable("targetPage", targetPage);
				engine.putScreenArguments(result, ClassForumFragment.TAG);
			}
			engine.popScreen(159);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
        // Only userType 1 keeps targetPage; the keys are removed so a re-created view does not
        // pick them up again.
        boolean isParent = UserInfoManager.getInstance().getUserInfo().userType == 1;
        if(isParent && bundle != null && bundle.containsKey("singlePage") && bundle.getBoolean("singlePage")){
        	bundle.remove("singlePage");
        	targetPage = bundle.getString("targetPage");
        	bundle.remove("targetPage");
        }
		
		rootView = inflater.inflate(R.layout.forum_bg_clip, container, false);

		ivPhoto = (ImageView)rootView.findViewById(R.id.src_pic);
		saveButton = (Button) rootView.findViewById(R.id.modify_avatar_save);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) rootView.findViewById(R.id.modify_avatar_cancel);
		cancelButton.setOnClickListener(this);
		// Removes itself on first call so later layouts do not reset the user's pan and zoom.
		ivPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				AppUtils.removeLayoutListener(ivPhoto, this);
				initMatrix();
			}
		});
	
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {
		super.onResume();
		String picPath = null;
		Bitmap bitmap;
		// A path from the engine wins; otherwise the "path" entry in the "data" preferences is
		// used.
		if (engine.pickedPhotoPath == null) {
			final SharedPreferences sharedPreferences = rootView.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
			picPath = sharedPreferences.getString("path", null);
		} else {
			picPath = engine.pickedPhotoPath;
		}
		
		bitmap = loadBitmap(picPath);
		ivPhoto.setImageBitmap(bitmap);
	
		ivPhoto.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imageV = (ImageView) v;
		// ACTION_MASK strips the pointer index so second-finger events match the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(currentMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			AppLog.debug(TAG, "mode=DRAG");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = getDistance(event);
			AppLog.debug(TAG, "oldDist=" + oldDist);
			// Below 10 pixels apart the ratio would swing wildly, so zoom only starts with fingers
			// further apart.
			if (oldDist > 10f) {
				savedMatrix.set(currentMatrix);
				calcMidPoint(midPoint, event);
				touchMode = ZOOM;
				AppLog.debug(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				currentMatrix.set(savedMatrix);
				// Offset is measured from the down point each time, e.g. down at (100,100) and
				// move to (130,90) shifts by (30,-10) from savedMatrix.
				currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) {

				float newDist = getDistance(event);
				AppLog.debug(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					currentMatrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					// Scaling about the pinch midpoint keeps that spot still; oldDist 100 and
					// newDist 150 give 1.5x.
					currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; later moves are ignored until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = NONE;
			AppLog.debug(TAG, "mode=NONE");
			break;
		}
		// Returning true consumes the event so the view keeps receiving the rest of the gesture.
		imageV.setImageMatrix(currentMatrix);
		return true;
	}

}
