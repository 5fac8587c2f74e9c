/*
 * A fragment screen where the user pans and pinch-zooms a picked photo behind a square clip
 * window, then crops the covered square, saves it as webp, uploads it and stores the result in the
 * user's info. onCreateView inflates the layout and registers a one-shot layout listener that
 * calls initImageMatrix. onResume loads the photo through loadPhotoBitmap, which sets clipRate,
 * the scaled size and the centring offsets that initImageMatrix reads, so the photo must be loaded
 * before that first layout pass. onTouch edits the shared imageMatrix, and on release ZoomRunnable
 * or TranslateRunnable animate the image back into range. saveAvatar turns imageMatrix into a crop
 * rectangle and sends the upload, and refresh handles the server reply and leaves for screen 14.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.PortraitClipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PortraitClipScreen2 extends BaseScreenFragment implements View.OnClickListener, View.OnTouchListener{

	 /**
     * The image view displaying the picture to clip.
     */
    ImageView sourceImage;

    

    /**
     * The button confirming the selection.
     */
    Button saveButton;

    /**
     * The button cancelling the selection process.
     */
    Button cancelButton;

    /*
     * Matrix for transforming imageview
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken when a finger goes down; every move event rebuilds imageMatrix
     * from it, so drag offsets and zoom ratios are measured from the gesture start instead of
     * piling up.
     */
    Matrix savedMatrix = new Matrix();
    

    /*
     * Touch mode
     */
    int touchMode = 0;

    /*
     * images touching points
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Pivot for pinch scaling, fixed at the moment the second finger lands.
     */
    PointF midPoint = new PointF();
    /**
     * Finger spacing at pinch start; the zoom factor is the current spacing divided by this, e.g.
     * 200 px growing to 300 px gives 1.5.
     */
    float oldDistance = 1f;
    
    /**
     * Centring offsets in screen pixels, set by loadPhotoBitmap and applied in initImageMatrix.
     */
    private int offsetX  = 0;
    private int offsetY = 0;
    
    /**
     * Matrix translation read back right after initImageMatrix has placed the image.
     */
    private float initialTransX = 0.0f;
    private float initialTransY = 0.0f;
    
    /**
     * Photo size after scaling by clipRate; moveImageInBounds compares the height with screenSize
     * to choose its vertical limits.
     */
    private int bitmapWidth=0;
    private int bitmapHeight=0;
    
    /**
     * Displayed size relative to the initial fit, recomputed after each touch event.
     */
    private float previewWidth=0.0f;
    private float previewHeight=0.0f;
    
    /**
     * Copies of the matrix values taken at the end of each touch event; ACTION_UP reads scaleX
     * from the previous event.
     */
    private float transX = 0.0f;
    private float transY = 0.0f;
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    private float heightOffset = 0.0f;
   
    /**
     * Shorter screen side, set in onCreateView; it is the clip square's side and the right-hand
     * limit in moveImageInBounds.
     */
    private int screenSize = 0;
    private final int defaultTouchMode = 1;
    private int screenWidth = 0;
    private int screenHeight = 0;
    PortraitClipView clipView; //头像显示区域视图组件(宽高同长度)
    
    private final int maxSampleSize = 1024;
    /**
     * Scale that makes the photo's shorter side equal the shorter screen side; it is both the
     * initial zoom and the minimum the image springs back to.
     */
    private float clipRate = 1.0f;
    
    /**
     * onCreateView resets this to false, and onResume loads the photo only while it is false.
     */
    private boolean initialized = false;
    
    View rootView;
    
    /**
     * Thumbnail built in saveAvatar; refresh recycles it when the upload fails.
     */
    private Bitmap avatarThumbnail;
    /**
     * File written by saveAvatar; refresh stores it in the user info when the upload succeeds.
     */
    private String  avatarPath;
    
    private Handler	handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
            int msgId = msg.what;
        }
	};
	

	/**
	 * Straight-line distance between pointers 0 and 1, so a second pointer must be down; e.g.
	 * (100,100) and (400,500) give 500.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of both pointers into point instead of allocating a new PointF.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Builds an avatar update packet with the file extension as its file name and the image bytes
	 * as content; nothing is sent when clientPack returns null. refresh handles the
	 * UserInfoUpdateNewProtocol reply.
	 */
	private void requestUpdateAvatar(String fileExtension, byte[] bytes) {

		AppLog.info("dcc", "requestUpdateAvatar teacher");

		// 请求服务器保存头像
		UserInfoUpdateNewProtocol pack = new UserInfoUpdateNewProtocol();
		
		pack.command = 4705;
		pack.type = 1;
		pack.filename = fileExtension;
		
		pack.content = bytes;

		byte[] data = pack.clientPack();
		if (data != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, data);
			engine.sendRequest(req);
		}
	}
	
	/**
     * Moves the image one step back towards the clip bounds.
     *
     * @param total the largest distance to move in one step
     * @return true when the image lies within the bounds
     */
    private boolean moveImageInBounds(float total) {
        // Maps the drawable's full rectangle through imageMatrix and moves it by at most total
        // pixels per axis toward the limits. Example with total 15 and a left gap of 40: moves
        // -15, then -15, then -10, and only the last call reports x as done. Returns true only
        // when both axes finished in this call; TranslateRunnable keeps calling until then.
        if(this.sourceImage == null)
            return true;
        Drawable drawable = this.sourceImage.getDrawable();
        if(drawable == null) {
            return true;
        }

        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        this.imageMatrix.mapRect(bounds);


        // Gap between the image's right edge and the right edge of the clip square; positive means
        // uncovered space on the right.
        float canXOff = (this.screenSize - 0) - bounds.right;

        float moveX = 0f;
        boolean xOk;
        if(bounds.left > 0)
            if(bounds.left < total) {
                moveX = (- bounds.left);
                xOk = true;
            } else {
            	moveX = (- total);
                xOk = false;
            }
        else if(canXOff > 0)
            if(canXOff < total) {
            	moveX = canXOff;
                xOk = true;
            } else {
            	moveX = total;
                xOk = false;
            }
        else
            xOk = true;


        float canYOff;
        float canYBottomOff;
        // When the scaled photo is taller than the square, imageTop and imageBottom span the whole
        // photo, so imageOverflow is taken off both limits; the top edge is pulled back once it
        // drops more than imageOverflow below imageTop.
        if(this.bitmapHeight > this.screenSize) {
        	canYOff = (bounds.top - this.imageTop - imageOverflow);
            canYBottomOff = (this.imageBottom - bounds.bottom) - imageOverflow;
        } else {
            canYOff = (bounds.top - this.imageTop);
            canYBottomOff = this.imageBottom - bounds.bottom;
        }

        float moveY = 0f;
        boolean yOk;
        if(canYOff > 0)
            if(canYOff < total) {
                moveY = (-canYOff);
                yOk = true;
            } else {
            	moveY = (- total);
                yOk = false;
            }
        else if(canYBottomOff > 0)
            if(canYBottomOff < total) {
	            moveY = canYBottomOff;
	            yOk = true;
            } else {
            	moveY = total;
                yOk = false;
            }
        else
            yOk = true;

        // Both axis corrections are applied in one translation so each frame moves diagonally when
        // both are off.
        this.imageMatrix.postTranslate(moveX, moveY);
        this.sourceImage.setImageMatrix(this.imageMatrix);
        // The non-short-circuit & is used, though both flags are already set at this point.
        return xOk & yOk;
    }
    
    /**
     * Edges of the image in the view right after initImageMatrix; moveImageInBounds uses them as
     * vertical limits.
     */
    private float imageLeft = 0;
    private float imageTop = 0;
    private float imageBottom = 0;
    /**
     * Half of how much the placed image's height exceeds screenSize, e.g. a 1440 px tall image
     * with screenSize 1080 gives 180.
     */
    private float imageOverflow = 0;
    /**
     * Switches the view to MATRIX scaling, scales its current matrix by clipRate, then shifts it
     * by offsetX and down to the top of the square inside the clip view. When the scaled photo is
     * taller than the square it is also raised by offsetY, so its vertical centre meets the
     * square's centre. It then records the placed translation and edges for later bounds checks.
     */
    private void initImageMatrix() {

    	AppLog.info("test", "initImageMatrix() srcPic=" + sourceImage);
    	
    	//重置视图缩放比为原始图片尺寸大小与要显示的头像尺寸大小比
    	Matrix matrix = sourceImage.getImageMatrix();
    	sourceImage.setScaleType(ImageView.ScaleType.MATRIX);
        this.imageMatrix.set(matrix);
    	this.imageMatrix.postScale(clipRate, clipRate);
    	
    	{
    		float[] values = new float[9];
    		this.imageMatrix.getValues(values);
    		float mtrans_x = values[Matrix.MTRANS_X];
    		float mtrans_y = values[Matrix.MTRANS_Y];
    		float mscale_x = values[Matrix.MSCALE_X];
    		float mscale_y = values[Matrix.MSCALE_Y];
    		AppLog.info("dcc", "1 mtrans_x=" + mtrans_x + ", mtrans_y=" + mtrans_y
    				+ ", mscale_x=" + mscale_x + ", mscale_y=" + mscale_y);
    	}
    	
        int clipViewWidth = 0;
        clipView = (PortraitClipView) rootView.findViewById(R.id.clip);
        clipViewWidth = clipView.getWidth();
        int clipViewHeight = clipView.getHeight();
        AppLog.info("test", "initImageMatrix() clipViewWidth=" + clipViewWidth);
        
        // Top of the square area inside the taller clip view, e.g. a 1080x1920 clip view gives
        // 420; the integer division drops a half pixel for odd differences.
        heightOffset = (( (clipViewHeight - clipViewWidth) / 2) * 1.0f);
        if(bitmapHeight > clipViewWidth){
        	this.imageMatrix.postTranslate(offsetX, heightOffset - offsetY);
        }else  {
        	this.imageMatrix.postTranslate(offsetX, heightOffset);
        }

        sourceImage.setImageMatrix(this.imageMatrix);

        //计算初始图片在剪切窗口中的位置，为保存头像时计算剪切位置作参照用
        float initialMtransX,initialMtransY;
        float initialMscaleX,initialMscaleY;
        {
    		float[] values = new float[9];
    		sourceImage.getImageMatrix().getValues(values);
    		initialMtransX = values[Matrix.MTRANS_X];
    		initialMtransY = values[Matrix.MTRANS_Y];
    		initialMscaleX = values[Matrix.MSCALE_X];
    		initialMscaleY = values[Matrix.MSCALE_Y];
    		initialTransX = initialMtransX;
    		initialTransY = initialMtransY;
    		AppLog.info("dcc", "heightOffset=" + heightOffset
    				+ ", mtrans_x=" + initialMtransX
    				+ ", mtrans_y=" + initialMtransY
    				+ ", mscale_x=" + initialMscaleX
    				+ ", mscale_y=" + initialMscaleY);

    		Drawable d = sourceImage.getDrawable();
    		// Without a drawable the edge fields keep their previous values.
    		if(d==null) return;
    		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    		this.imageMatrix.mapRect(r);

    		imageLeft = r.left;
    		imageTop = r.top;
    		imageBottom = r.bottom;
    		imageOverflow =  (imageBottom - imageTop - screenSize)/2;
    		AppLog.info("dcc", "left=" + r.left + ", top=" + r.top
    				+ ", right=" + r.right + ", bottom=" + r.bottom);
        }
    }
    
	
	/**
	 * Without a network only a toast is shown; no progress dialog appears and no request is sent.
	 */
	private void uploadAvatar(String fileExtension, byte[] bytes) {
		if (AppUtils.isNetworkAvailable(engine.getContext())) {
			showInProgress(R.string.tip_avatar_uploading, true, true);
        	requestUpdateAvatar(fileExtension, bytes);
        } else {
        	Toast.makeText(engine.getContext(), getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Reads only the X scale from the view's matrix; the zoom code in this document scales both
	 * axes by the same factor.
	 */
	private float getCurrentScale() {
		float[] values = new float[9];
		sourceImage.getImageMatrix().getValues(values);
		float scaleX = values[Matrix.MSCALE_X];
		return scaleX;

	}
	
	/**
	 * Translates the mapped image so its centre meets the view's centre, e.g. view width 1080,
	 * image width 1200 with left -50 gives transX = -60 + 50 = -10.
	 */
	private void centerImage() {
		if (this.sourceImage == null)
			return;
		
		Drawable d = this.sourceImage.getDrawable();
		if (d == null)
			return;
		
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		this.imageMatrix.mapRect(r);
		float transX = (this.sourceImage.getWidth() - r.width()) / 2.0f - r.left;
		float transY = (this.sourceImage.getHeight() - r.height()) / 2.0f - r.top;
		this.imageMatrix.postTranslate(transX, transY);
		this.sourceImage.setImageMatrix(this.imageMatrix);
	}
	
	/**
	 * Decodes bounds first, picks a sample size, decodes and applies the EXIF rotation, then
	 * derives clipRate and centring offsets. Example: a 4000x3000 photo gives sample size max(3,
	 * 2) = 3, about 1333x1000; on a 1080x1920 screen clipRate is 1080/1000 = 1.08, the scaled size
	 * 1439x1080, offsetX (1080-1439)/2 = -179 and offsetY 0. On any exception the stack trace is
	 * printed and whatever bitmap exists so far, possibly null, is returned.
	 */
	public Bitmap loadPhotoBitmap(String photoPath) {
		Bitmap photoBitmap = null;
		
		try {
			
			int standardWidth = 0;int standardHeight = 0;
			BitmapFactory.Options options = new BitmapFactory.Options();
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int sscreenHeight = getResources().getDisplayMetrics().heightPixels;
			standardHeight = Math.abs((sscreenHeight - screenWidth)/2);

			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set this call fills only outWidth and outHeight and returns
			// no pixels.
			photoBitmap = BitmapFactory.decodeFile(photoPath, options);
			
			AppLog.info("dcc", "*photoBitmap=" + photoBitmap);
			
			standardWidth = screenWidth;
			standardHeight = sscreenHeight;
			
			AppLog.info("dcc", "*standardWidth=" + standardWidth);
			
			AppLog.info("dcc", "*standardHeight=" + standardHeight);
			
			standardWidth = Math.min(standardWidth, standardHeight);
			
			AppLog.info("dcc", "standardWidth=" + standardWidth);
			
			final int REQUIRED_SIZE = 1024;
			AppLog.info("dcc", "*options.outWidth=" + options.outWidth);
			AppLog.info("dcc", "*options.outHeight=" + options.outHeight);


			int scale = 1;
			if (options.outWidth > REQUIRED_SIZE || options.outHeight > REQUIRED_SIZE) {
				// Integer ratios, so a 1500 px side still gives 1 and the decoded image can stay
				// above 1024.
				scale = Math.max(options.outWidth / REQUIRED_SIZE, options.outHeight / REQUIRED_SIZE);
			}
			AppLog.info("dcc", "GET_CAMERA_PICTURE: sampleSize = " + scale);

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable= true;
			options.inSampleSize = scale;
			
			Matrix matrix = getExifRotationMatrix(photoPath);
			photoBitmap = BitmapFactory.decodeFile(photoPath, options);
			AppLog.info("dcc", "**photoBitmap=" + photoBitmap);
			// Sizes are read after this rotation because 90 and 270 degrees swap width and height.
			photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
					photoBitmap.getWidth(), photoBitmap.getHeight(),
					matrix, false);
			AppLog.info("dcc", "***photoBitmap=" + photoBitmap);
			
			
			
			AppLog.info("dcc", "photoBitmap.getWidth()=" + photoBitmap.getWidth()
					+ ", photoBitmap.getHeight()=" + photoBitmap.getHeight());

			int photoWidth = photoBitmap.getWidth();
			int photoHeight = photoBitmap.getHeight();
			float photoMinSize = Math.min(photoWidth, photoHeight);
			clipRate = standardWidth * 1.0f / photoMinSize;
			AppLog.info("dcc", "rateToClip = " + clipRate);
			int tmpWidth = (int)(photoWidth * clipRate);
			int tmpHeight = (int)(photoHeight * clipRate);
			AppLog.info("dcc", "outWidth = " + tmpWidth + ", outHeight=" + tmpHeight);
			
			this.bitmapWidth = tmpWidth;
			this.bitmapHeight = tmpHeight;
			AppLog.info("dcc", "initBitmapWidth = " + this.bitmapWidth + ", initBitmapHeight=" + this.bitmapHeight);
			
			//视图横放，宽默认设为视图宽度
			int maxOffsetX = standardWidth;
				
			offsetX = (maxOffsetX - tmpWidth) / 2;
			
			offsetY = (tmpHeight - standardWidth) / 2;
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return photoBitmap;
		
	}
	
	/**
	 * Converts the clip square into source-bitmap coordinates by dividing by the current scale and
	 * offsetting by the current translation. Example: scale 1.08, transX -179 and clip width 1080
	 * give a 1000 px crop starting 165 px in. If the scaled image does not fully cover the square,
	 * a centre-cropped thumbnail of the whole bitmap is taken instead. The result is saved as webp
	 * at quality 80, read back as bytes and uploaded.
	 */
	public void saveAvatar() {
		AppLog.debug("dcc", "*******************************onSave() ");
        String fileExtension = "webp";
		Bitmap bitmap = null;
		BitmapDrawable bd = (BitmapDrawable) sourceImage.getDrawable();
		if (bd == null || bd.getBitmap() == null) {
			return;
		}
		
		AppLog.debug("dcc", "originalBitmapWidth=" + bd.getBitmap().getWidth()
				+ ",originalBitmapHeight=" + bd.getBitmap().getHeight());
		
		//当前剪切区域边长
		int clipSideLength = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

		float mtransX = 0, mtransY = 0, mscaleX = 0, mscaleY = 0;
			
	   {
			float[] values = new float[9];
			imageMatrix.getValues(values);
			mtransX = values[Matrix.MTRANS_X];
			mtransY = values[Matrix.MTRANS_Y];
			mscaleX = values[Matrix.MSCALE_X];
			mscaleY = values[Matrix.MSCALE_Y];
			AppLog.info("dcc", "mtrans_x=" + mtransX
					+ ", mtrans_y=" + mtransY
					+ ", mscale_x=" + mscaleX
					+ ", mscale_y=" + mscaleY);
	   }
	   
	   
		int previewBitmapWidth = (int)(bd.getBitmap().getWidth() * mscaleX);
		int previewBitmapHeight = (int)(bd.getBitmap().getHeight() * mscaleY);
		
		AppLog.info("dcc", "scaleWidth=" + previewBitmapWidth
				+ ", scaleHeight=" + previewBitmapHeight);
		
		//获取头像分辨率大小
		int bigAvatarDimen = getResources().getDimensionPixelSize(R.dimen.clip_avatar_dimen);
		
		try {
				clipView = (PortraitClipView) rootView.findViewById(R.id.clip);
				int leftTopHalfWidth = clipView.getWidth();
				int overflowHalfHeight = (clipView.getHeight() - leftTopHalfWidth) / 2;
				// Clip side in source pixels; the abs calls below turn the negative translations
				// into positive offsets.
				int clipSize = (int) (leftTopHalfWidth * 1.0f / mscaleX);
				int leftClipOff = (int)(Math.abs(mtransX / mscaleX));
				int topClipOff = (int)(Math.abs((mtransY - overflowHalfHeight) / mscaleY ));
				
				AppLog.info("dcc", "clipDimen=" + clipSize + ", clipPosX=" + leftClipOff
						+ ", clipPosY=" + topClipOff);
				
				int left,top,right,bottom;
				left = (int)mtransX;
				top = (int)(mtransY - overflowHalfHeight);
				right = left + previewBitmapWidth;
				bottom = top + previewBitmapHeight;
				
				AppLog.info("dcc", "left=" + left + ", top=" + top
						+ ", right=" + right + ", bottom=" + bottom);
				
				if(left <= 0 && top <= 0 && right >= leftTopHalfWidth && bottom >= leftTopHalfWidth){
						// Passing imageMatrix rescales the crop by the current zoom, so the output
						// square comes out close to the clip view width.
						bitmap = Bitmap.createBitmap(bd.getBitmap(), leftClipOff,
												topClipOff, clipSize, clipSize, imageMatrix, false);
				}else{
					bitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), clipSideLength, clipSideLength,
							0);
				}
			   if(null != bitmap) {
					
				    avatarPath = AppUtils.getContactFilePathOrEmpty("avatar." + fileExtension);
					//保存头像图片到文件中
					ImageUtils.saveBitmap(bitmap, avatarPath, 80);
					
					boolean tmpFileUsed = false;
					File file = null;
					
			       
				    	   // An encrypted save is decrypted to a separate file that is read and
				    	   // then deleted; otherwise the saved file is read directly.
				    	   if (ImageUtils.isEncrypted(avatarPath)) {//是否已经加密
							String decryptedAvatarPath = ImageUtils.decryptFile(avatarPath);
							tmpFileUsed = true;
							file = new File(decryptedAvatarPath);
							
						} else {
							file = new File(avatarPath);
						}
				    
					//发送头像文件给后端
					FileInputStream in = new FileInputStream(file);
					byte[] bytes = new byte[in.available()];
					in.read(bytes);
					in.close();
					if (tmpFileUsed) {
						file.delete();
					}
					
					
					
					uploadAvatar(fileExtension, bytes);
		
					// OPTIONS_RECYCLE_INPUT may recycle bitmap already, which is why the recycle
					// below checks isRecycled first.
					this.avatarThumbnail = ThumbnailUtils.extractThumbnail(bitmap, bigAvatarDimen, bigAvatarDimen,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					
			      }
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(engine.getContext(), getString(R.string.save_failed_please_try_again_later), Toast.LENGTH_SHORT).show();
			}
			
		 
	}
	
	/**
	 * Returns a rotation for the three rotate tags only; normal, flipped or missing orientation
	 * (-1) and read errors all give the identity matrix.
	 */
	public Matrix getExifRotationMatrix(String photoPath) {
		Matrix matrix = new Matrix();
		try {
			ExifInterface exif = new ExifInterface(photoPath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			// rotation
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
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return matrix;
	}
	
	/**
	 * Grows the image by 7% per frame, about every 16 ms, from currentScale toward targetScale,
	 * clamping the last step to land exactly on it. Example: 0.9 toward 1.0 goes to 0.963, then
	 * the next 7% would pass 1.0, so it scales by 1.0/0.963. After each step the image is
	 * re-centred.
	 */
	private class ZoomRunnable implements Runnable {

        private final float zoomStep ;

        private float currentScale;

        private float targetScale;

        public ZoomRunnable(float currentScale, float targetScale)
        {
            this.zoomStep = 1.07f;
            this.currentScale = currentScale;
            this.targetScale = targetScale;
        }

		@Override
		public void run() {

			AppLog.info("dcc", "mCurrentScale=" + currentScale
					+ ", mTargetScale=" + targetScale);

			if (sourceImage != null) {
				float n = 0.0f;
				if (((this.currentScale * this.zoomStep) > this.targetScale)) {
					n = this.targetScale / this.currentScale;
				} else {
					n = this.zoomStep;
				}
				imageMatrix.postScale(n, n);
				
				sourceImage.setImageMatrix(imageMatrix);
				
				// Re-read from the view so rounding in the matrix decides when to stop.
				this.currentScale = getCurrentScale();
				
				centerImage();

			
				if (this.currentScale < this.targetScale) {
					sourceImage.postDelayed(this, 16);
				}

			}

			return;

		}
    }
	
	/**
	 * Runs moveImageInBounds in 15 px steps every 16 ms until the image is back within its limits.
	 */
	private class TranslateRunnable implements Runnable {

        private final float translateStep;

        public TranslateRunnable() {
            this.translateStep = 15f;
        }

        @Override
        public void run() {

            if(!PortraitClipScreen2.this.moveImageInBounds(this.translateStep)){
            	PortraitClipScreen2.this.sourceImage.postDelayed(this, 16L);
            }
        }
    }

	
	 @Override
	 public void onAttach(Activity activity) {
		 super.onAttach(activity);

		 AppLog.info("test", "clip hance onAttach");

	 }

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.modify_avatar_save) {
			saveAvatar();
		} else if(v.getId() == R.id.modify_avatar_cancel) {
			// Cancel discards any changes and returns to screen 14 without uploading.
			engine.showScreen(14);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AppLog.info("onCreateView() srcPic=" + sourceImage);
		
		this.rootView = inflater.inflate(R.layout.setting_portrait_clip, container, false);
		
		this.sourceImage = (ImageView) rootView.findViewById(R.id.src_pic); //图片显示区域

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenSize = Math.min(screenWidth, screenHeight);

		
		this.saveButton = (Button) rootView.findViewById(R.id.modify_avatar_save);
		this.saveButton.setOnClickListener(this);

		this.cancelButton = (Button) rootView.findViewById(R.id.modify_avatar_cancel);
		this.cancelButton.setOnClickListener(this);
		
		this.initialized = false;
		// The clip view has no size until layout, so initImageMatrix waits for the first layout
		// pass; the listener removes itself so later layouts do not reset the user's pan and zoom.
		sourceImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				sourceImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initImageMatrix();
			}
		});
		
		
		
	    return rootView;
	}
	
	 @Override
	 public void onResume() {
	    super.onResume();
	    if (!initialized) {
	      String photoPath;
	      // A null picked path means the screen is being resumed, so the path saved in the "data"
	      // preferences is used.
	      if (engine.pickedPhotoPath == null) { // resuming from previous save, load the
	        // photo path from preferences
	        SharedPreferences pref = rootView.getContext().getSharedPreferences(
	            "data", 0);
	        photoPath = pref.getString("path", null);
	        AppLog.info("dcc", "onResume: photoPath=" + photoPath);
	      
	      } else {
	        photoPath = engine.pickedPhotoPath;
	        
	      }
	    
	      Bitmap bitmap = loadPhotoBitmap(photoPath);
			
	      sourceImage.setImageBitmap(bitmap);
	      
	      
		
			// The touch listener is attached only once a bitmap has been set.
			sourceImage.setOnTouchListener((View.OnTouchListener) this);
			  
	    }
	  }
	 
	 @Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			// Masking removes the pointer index so second-finger down and up events match the
			// POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDistance = getFingerSpacing(event);
				AppLog.debug("SettingPortraitClipScreen", "oldDist=" + oldDistance);
				// A pinch starts only when the fingers are more than 10 px apart, which keeps the
				// divisor for the zoom ratio away from zero.
				if (oldDistance > 10f) {
					savedMatrix.set(imageMatrix);
					midPoint(midPoint, event);
					touchMode = 2;
					AppLog.debug("SettingPortraitClipScreen", "mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				lastTouchPoint.set(event.getX(), event.getY());
				AppLog.debug("SettingPortraitClipScreen", "mode=DRAG");
				touchMode = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
				} else if (touchMode == 2) {
					float newDist = getFingerSpacing(event);
					AppLog.debug("SettingPortraitClipScreen", "newDist=" + newDist);
					if (newDist > 10f) {
						imageMatrix.set(savedMatrix);
						float scale = newDist / oldDistance;
						AppLog.info("dcc", "scale=" + scale);
						imageMatrix.postScale(scale, scale, midPoint.x,
								midPoint.y);
					}
				}
				break;
			// Returns directly so the matrix update below is skipped; a scale under clipRate
			// springs back through ZoomRunnable, otherwise TranslateRunnable pulls the image back
			// into bounds.
			case MotionEvent.ACTION_UP:
				{
					touchMode = 0;

					//处理缩放回弹
					if (scaleX < clipRate) {

						ZoomRunnable zoomRunnable = new ZoomRunnable(scaleX, clipRate);
						sourceImage.post(zoomRunnable);
						return true;
					}
					
					
					{//处理超出边界的回弹
					
						AppLog.info("dcc", "action up translate runnable start !");
						
						TranslateRunnable translateRunnable = new TranslateRunnable();
						sourceImage.post(translateRunnable);
						return true;
					}
					
				}

			case MotionEvent.ACTION_POINTER_UP:

				touchMode = 0;
				AppLog.debug("SettingPortraitClipScreen", "mode=NONE");

				break;

			}

			// Perform the transformation
			view.setImageMatrix(imageMatrix);
			// Every handled event except ACTION_UP applies the matrix and records its values here.
			float[] values = new float[9];
			imageMatrix.getValues(values);
			transX = values[Matrix.MTRANS_X];
			transY = values[Matrix.MTRANS_Y];
			scaleX = values[Matrix.MSCALE_X];
			scaleY = values[Matrix.MSCALE_Y];
			
			
			//计算预览区实际缩放比例
			previewWidth = bitmapWidth * 1.0f * scaleX / clipRate;
			previewHeight = bitmapHeight * 1.0f * scaleY / clipRate;
			return true; // indicate event was handled
		}

	@Override
	public void handleMessage(Bundle data) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void refresh(boolean b) {

	}

	/**
	 * Handles the server reply: on error code 0 the saved path and the returned URL are stored in
	 * the user info and saved, otherwise the thumbnail is released. Screen 14 is shown for any
	 * packet, including those of other types.
	 */
	@Override
	public void refresh(boolean b, Object param) {
		
		
		AppLog.info("dcc", "refreshed in portrait teacher");
		Bundle data = (Bundle) param;
		AbstractProtocol pack = (AbstractProtocol) data.get("pack");
		
            if (pack instanceof UserInfoUpdateNewProtocol) {
                UserInfoUpdateNewProtocol protocol = (UserInfoUpdateNewProtocol) pack;
                AppLog.info("dcc", "SettingPortraitClipScreen handleMessage protocol.error_code=" + (int) protocol.errorCode +
                        ", protocol.errorInfo=" + protocol.errorInfo);

                cancelInProgress();
                if (protocol.errorCode == 0) {
                    // 更新用户头像成功
                    UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
                    userInfo.setAvatar(avatarPath);
                    userInfo.setAvatarUrl(protocol.avatarURL);
                    userInfo.save(MicroSchoolDatabase.getDatabase(), false);

                } else {
                    if (this.avatarThumbnail != null && !this.avatarThumbnail.isRecycled()) {
                        this.avatarThumbnail.recycle();
                        this.avatarThumbnail = null;
                    }
                }
            }
		engine.showScreen(14);
	}
	@Override
	public void showInProgress(int resId, boolean cancelable, boolean indeterminate) {
        String message = getString(resId);
        showInProgress(message, cancelable, indeterminate);
    }
}
