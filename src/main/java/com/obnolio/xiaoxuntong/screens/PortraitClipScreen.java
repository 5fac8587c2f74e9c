/*
 * Lets the user drag and pinch a picked photo under a square clip frame, then crops it, saves it
 * and uploads it as the avatar. onResume loads the photo from the engine's picked path or from
 * SharedPreferences. It subsamples and EXIF-rotates the photo and derives clipScale and the
 * centering offsets. After the first layout, initClipMatrix scales and places the image over the
 * square and records the bounds that translateWithinBounds later enforces. onTouch edits the
 * shared imageMatrix and, on release, posts a runnable that zooms back up or slides the image back
 * inside. saveAvatar crops, writes and uploads the image, and refresh handles the server reply and
 * leaves the screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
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
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.PortraitClipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PortraitClipScreen extends BaseScreenFragment implements View.OnClickListener,View.OnTouchListener {

    ImageView imageView;
	View rootView;
	PortraitClipView clipView;
    Button saveButton;
	Button cancelButton;
	private String avatarPath;
	private Bitmap savedBitmap;
    /**
     * imageMatrix is the one transform shown by imageView; every gesture, runnable and init step
     * changes it and then pushes it with setImageMatrix. savedMatrix is the snapshot taken when a
     * gesture starts, so each MOVE reapplies the whole delta from it instead of stacking deltas.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    /*
     * 拖拉图片模式
     */
    int touchMode = 0;

    /** 两个手指的开始距离 */
    float oldDistance = 1f;

    /**
     * Position of the first finger at ACTION_DOWN; drag translation is measured from here.
     */
    PointF startPoint = new PointF();
    /** 两个手指的中间点 */
    PointF midPoint = new PointF();
    
    /**
     * Set by loadPhotoBitmap: offsetX centers the scaled image horizontally on the square
     * (negative when the image is wider), and offsetY is half of its vertical overflow. Example:
     * square side 1080, scaled image 1440x1080 gives offsetX = -180.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * 用于记录拖拉图片移动的坐标位置
     */
  private  float transX = 0.0f;
  private  float transY = 0.0f;

    /**
     * 用于记录放大缩小后矩阵乘以原图真实的宽高,和剪切框对照实际的放大缩小倍数
     */
    private  int bitmapWidth= 0;
    private  int bitmapHeight= 0;
    private  float matrixBitmapWidthF= 0.0f;
    private  float matrixBitmapHeightF= 0.0f;

    /**
     * 用于记录拖拉图片移动的坐标位置
     */
    private  float mtransX= 0.0f;
    private  float mtransY= 0.0f;

    /**
     * 用于记录图片缩放的倍数
     */
    private  float mscaleX= 0.0f;
    private  float mscaleY= 0.0f;
    /**
     * Vertical gap between the top of the clip view and its centered square, computed in
     * initClipMatrix.
     */
    private float heightOffset = 0f;
    /**
     * 屏幕'宽'和'高'中较小的一个, 最小边长
     */
	private int screenMinSize = 0;
	private final int baseZoom = 1;
	private int screenWidth=0;
	private int screenHeight = 0;
    
	/**
	 * Decodes whose width or height exceeds this many pixels get subsampled in loadPhotoBitmap.
	 */
	private final int maxSampleDimension = 1024;

	/**
	 * Screen's smaller side divided by the bitmap's smaller side; initClipMatrix applies it first,
	 * and ACTION_UP treats it as the minimum zoom.
	 */
	private float clipScale = 1.0f;
	
	/**
	 * Set in onPause so that a later onResume keeps the current image and position instead of
	 * reloading the photo.
	 */
	private boolean paused = false;
	
    /**
     * 使图片的缩放效果看起来像正常的缩放
     *
     */
    private class ZoomRunnable implements Runnable {

        /**
         * Each frame multiplies the scale by this factor until the target is reached.
         */
        private final float zoomStep = 1.07f;
        private float mCurrentScale;
        private float mTargetScale;

        public ZoomRunnable(float sourceScale, float targetScale) {
            mCurrentScale = sourceScale;
            mTargetScale = targetScale;
        }

        /**
         * Example with current 0.5 and target 0.6: steps give 0.535, then 0.572; since 0.572 ×
         * 1.07 overshoots, the last factor is 0.6/0.572, which lands exactly on 0.6. The image is
         * recentered after every step, and the runnable reposts itself every 16 ms while still
         * below the target.
         */
        public void run() {
        	AppLog.info("dcc", "mCurrentScale="+mCurrentScale+", mTargetScale="+mTargetScale);
            if(imageView != null) {
                float targetDelta = zoomStep;
                if (mCurrentScale * zoomStep > mTargetScale) {
                    targetDelta = mTargetScale / mCurrentScale;
                }
                imageMatrix.postScale(targetDelta, targetDelta);
                imageView.setImageMatrix(imageMatrix);
                // Reads the scale back from the view's matrix (MSCALE_X), not from a local running
                // product.
                mCurrentScale = getScale();

                centerImage();
                if (mCurrentScale < mTargetScale) {
                    imageView.postDelayed(this, 16);
                }

            }
        }
    }


	//计算2指间的距离
    private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1; the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

    //取两指的中间点
    private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
     * 图片移出剪切框时, 回跳到剪切框内
     *
     */
    private class TranslateRunnable implements Runnable {

        /**
         * Maximum correction in pixels per 16 ms frame.
         */
        private final float step = 15f;

        /**
         * Repeats until translateWithinBounds reports that both axes are inside their bounds.
         */
        public void run() {
            boolean finished = (translateWithinBounds(step));
            if (!finished) {
                imageView.postDelayed(this, 16);
            }
        }
    }

    /**
     * 如果图片超出了截图框的范围, 设置图片到截图框里面去
     *
     * @param delta 每次移动的最大距离
     * @return 图片是否已回到截图框内
     */
    private boolean translateWithinBounds(float delta) {
        // Maps the drawable bounds through imageMatrix and moves at most delta per axis toward the
        // allowed window. A gap smaller than delta is closed in one move and that axis counts as
        // finished. Example with delta 15: left 40 moves by -15 (not finished), and left 10 moves
        // by -10 (finished).
        if (imageView == null) {
            return true;
        }

        Drawable d = imageView.getDrawable();
        if (d == null) {
            return true;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(r);

        float deltaX = 0;
        float deltaY = 0;

        boolean xFinished = true;
        boolean yFinished = true;

        float left = r.left;
        float top = r.top;

        // translate image, to viewport
        if (left > 0) {
            if (left >= delta) {
                deltaX = -delta;
                xFinished = false;
            } else {
                deltaX = -left;
            }
        } else {
            float right = screenMinSize - r.right;
            if (right > 0) {
                if (right >= delta) {
                    deltaX = delta;
                    xFinished = false;
                } else {
                    deltaX = right;
                }
            }
        }
        float bottom;

        // clipTop and clipBottom are the image edges recorded at init. For a taller image, adding
        // overflowHalf shrinks the window to a screenMinSize-high square centered where the image
        // started. Example: start edges 100 and 1540 with side 1080 give overflowHalf 180 and a
        // window of 280..1360.
        if(bitmapHeight > screenMinSize) {
            top = r.top - clipTop - overflowHalf;
            bottom = clipBottom - r.bottom - overflowHalf;
            
        }else {
            top = r.top - clipTop;
            bottom = clipBottom - r.bottom;
        }
        
        if (top > 0) {
            if (top >= delta) {
                deltaY = -delta;
                yFinished = false;
            } else {
                deltaY = -top;
            }
        } else {
            if (bottom > 0) {
                if (bottom >= delta) {
                    deltaY = delta;
                    yFinished = false;
                } else {
                    deltaY = bottom;
                }
            }
        }

        imageMatrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(imageMatrix);
        // Non-short-circuit AND of both axis flags; the translation is applied either way.
        return (xFinished & yFinished);
    }

    /** 裁剪框左边的x坐标 */
    private float clipLeft = 0;
    /** 裁剪框上边的y坐标 */
    private float clipTop = 0;
    
    private float clipBottom = 0;

    /*
     * 图片高度超出截图框部分的一半高
     */
    private float overflowHalf = 0;
    
    /**
     * initialize the matrix
     *
     */
    private void initClipMatrix() {
    	// 获取当前Matrix
        Matrix m = imageView.getImageMatrix();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // 保存当前的变换Matrix
        imageMatrix.set(m);
        imageMatrix.postScale(clipScale, clipScale);

        float[] values = new float[9];
        imageMatrix.getValues(values);
        // 矩阵的平移和缩放值
        float transX = values[2];
        float transY = values[5];
        float mscaleX = values[0];
        float mscaleY = values[4];
        AppLog.info("dcc", "1 mtrans_x="+transX+", mtrans_y="+transY+", mscale_x="+mscaleX+", mscale_y="+mscaleY);
        clipView = ((PortraitClipView) rootView.findViewById(R.id.clip));
        int clipWidth = clipView.getWidth();
        int clipHeight = clipView.getHeight();
        
        // Integer division happens first, so an odd height difference drops half a pixel.
        heightOffset = ((clipHeight - clipWidth) / 2) * baseZoom;
        // Example: clip view 1080x1600 gives heightOffset 260, and a scaled image 1080x1440 gives
        // offsetY 180. The top then sits at 80, so the image middle (80+720) meets the square's
        // middle (260+540).
        if(bitmapHeight > clipWidth) {
        	imageMatrix.postTranslate(offsetX, heightOffset - offsetY);
        }else {
        	imageMatrix.postTranslate(offsetX, heightOffset);
        }
        // 将变换Matrix设置到图片中
        imageView.setImageMatrix(imageMatrix);
        
        values = new float[9];
        imageView.getImageMatrix().getValues(values);
        // 矩阵的平移和缩放值
        transX = values[2];
        transY = values[5];
        mscaleX = values[0];
        mscaleY = values[4];
        // The locals above shadow the fields of the same names; only the translation is copied out
        // here.
        this.transX = transX;
        this.transY = transY;
        AppLog.info("dcc", "heightOffset="+heightOffset+", mtrans_x="+transX+", mtrans_y="+transY+", mscale_x="+mscaleX+", mscale_y="+mscaleY);
        // 获取跟当前matrix相关联的drawable
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        // Records the image bounds at the starting position; translateWithinBounds uses them as
        // its vertical limits.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(r);
        clipLeft = r.left;
        clipTop = r.top;
        clipBottom = r.bottom;
        overflowHalf = (clipBottom - clipTop - screenMinSize)/2;
        
    }
    
    
    /**
     * 更新头像
     *
     * @param filename 文件类型名
     * @param content 头像数据
     */
    private void requestUpdateAvatar(String filename, byte[] content) {
    	AppLog.info("dcc", "requestUpdateAvatar child");
    	// Sends a request only when clientPack produces bytes; the UserInfoUpdateNewProtocol reply
    	// is handled in refresh.
    	UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
        protocol.command = 4705;
        protocol.type = 1;
        protocol.filename = filename;
        protocol.content = content;
        byte[] contentData = protocol.clientPack();
        if(contentData != null){
        	ServiceRequest request = new ServiceRequest(1, 0L, contentData);
        	engine.sendRequest(request);
        }
    }
    
    private void uploadAvatarIfNetwork(String filename, byte[] content) {
        // Without a network, only a toast is shown and nothing is sent. Otherwise the progress
        // dialog opens here and refresh closes it.
        if (AppUtils.isNetworkAvailable(engine.getContext())) {

            showInProgress(R.string.tip_avatar_uploading, true, true);
            requestUpdateAvatar(filename, content);

        } else {
            Toast.makeText(engine.getContext(), getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the X scale only; every scale call in this screen passes equal X and Y factors.
     */
    private float getScale() {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
    /**
     * Moves the mapped image so that its center meets the view's center. Example: view 1080 wide,
     * image 1200 wide at left -200: (1080-1200)/2 - (-200) = 140, so the new left edge is -60.
     */
    private void centerImage() {
        // 将图片移至控件的中心
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);

        float deltaX, deltaY;
            // 得到控件的中心坐标
            deltaX = (imageView.getWidth() - rect.width()) / 2f;
            deltaY = (imageView.getHeight() - rect.height()) / 2f;
            // 将图片的中心移到控件的中心
            deltaX -= rect.left;
            deltaY -= rect.top;

            imageMatrix.postTranslate(deltaX, deltaY);
            imageView.setImageMatrix(imageMatrix);
        
    }
    /**
     * Two-pass decode: the first pass reads only the dimensions, which is why it returns no
     * bitmap. The second pass decodes the subsampled pixels, and the result is then rotated by the
     * EXIF matrix. If anything throws, the exception is only printed and the method returns
     * whatever photoBitmap held at that point.
     */
    public Bitmap loadPhotoBitmap(String path){
		Bitmap photoBitmap = null;
		
		try {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			photoBitmap = BitmapFactory.decodeFile(path, options);

			AppLog.info("dcc", "*photoBitmap="+photoBitmap);
			
			//屏幕尺寸
			int standardWidth = getResources().getDisplayMetrics().widthPixels;
			int standardHeight = getResources().getDisplayMetrics().heightPixels;
			int offsetHeight = Math.abs((standardHeight - standardWidth)/2);
			
			AppLog.info("dcc", "*standardWidth="+standardWidth);
			AppLog.info("dcc", "*standardHeight="+standardHeight);
			
			standardWidth = Math.min(standardWidth, standardHeight);
			AppLog.info("dcc", "standardWidth="+standardWidth);
			
			
			AppLog.info("dcc", "*options.outWidth="+options.outWidth);
			AppLog.info("dcc", "*options.outHeight="+options.outHeight);
			
			int max = maxSampleDimension;
			//图片的宽或高>1024时，做调整，否则作为原图处理
			int sampleSize = (options.outWidth > max || options.outHeight > max) ? Math
					.max(options.outWidth / max, options.outHeight / max) : 1;
					
			AppLog.info("dcc", "GET_CAMERA_PICTURE: sampleSize = " + sampleSize);

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = sampleSize;
		   
			Matrix exifRotationMatrix = readExifRotation(path);
			
			photoBitmap = BitmapFactory.decodeFile(path, options);
			AppLog.info("dcc", "**photoBitmap="+photoBitmap);
			photoBitmap = Bitmap.createBitmap(photoBitmap,0,0,photoBitmap.getWidth(),photoBitmap.getHeight(), exifRotationMatrix, false);
			AppLog.info("dcc", "***photoBitmap="+photoBitmap);
			AppLog.info("dcc", "photoBitmap.getWidth()="+photoBitmap.getWidth()+", photoBitmap.getHeight()="+photoBitmap.getHeight());
			
			int orignWidth = photoBitmap.getWidth();
			int orignHeight = photoBitmap.getHeight();
			
			//待剪裁的矩形的w,h应该于屏幕w，相同，所以计算待剪裁的矩形相对于屏幕的h,w变化的比率
			int orignStandardWH = Math.min(orignWidth, orignHeight);
		    // Example: screen 1080x1920 and a rotated bitmap 1000x1333 give clipScale 1.08, output
		    // 1080x1439, offsetX 0 and offsetY 179.
		    clipScale = ((standardWidth*1.0f)/orignStandardWH); 
		    
		    AppLog.info("dcc", "rateToClip = "+clipScale);
			
		    int outWidth = (int)(orignWidth * clipScale);
		    int outHeight = (int)(orignHeight * clipScale);
		    
		    AppLog.info("dcc", "outWidth = "+outWidth+", outHeight="+outHeight);
		    
		    bitmapWidth = outWidth;
		    bitmapHeight = outHeight;
		    
		    AppLog.info("dcc", "initBitmapWidth = "+bitmapWidth+", initBitmapHeight="+bitmapHeight);
		    
		    offsetX = (standardWidth - outWidth)/2;
		    offsetY = (outHeight - standardWidth)/2;
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return photoBitmap;
	}


	@Override
	public void refresh(boolean fullyRefresh) {
		
	}

	@Override
	public void refresh(boolean fullyRefresh, Object data) {
		AppLog.info("dcc", "refreshed in portrait teacher");
		// data must be a Bundle holding the reply under "pack". On success the saved file path and
		// the returned URL go into the user info, which is written to the database; on an error
		// code the preview bitmap is recycled. Every call, whatever the pack type, ends by
		// switching to screen 28.
		Bundle bundle = (Bundle) data;
        AbstractProtocol pack = (AbstractProtocol) bundle.get("pack");
        
        if(pack instanceof UserInfoUpdateNewProtocol) {
        	
        	UserInfoUpdateNewProtocol protocol = (UserInfoUpdateNewProtocol) pack;
        	AppLog.info("dcc", "SettingPortraitClipScreen handleMessage protocol.error_code="+(int)protocol.errorCode
            		+", protocol.errorInfo="+protocol.errorInfo);
            cancelInProgress();
            if (protocol.errorCode == 0) {
                UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.setAvatar(avatarPath);
                userInfo.setAvatarUrl(protocol.avatarURL);
                
                userInfo.save(MicroSchoolDatabase.getDatabase(), false);

            } else {
                if (null != savedBitmap && !savedBitmap.isRecycled()) {
                    savedBitmap.recycle();
                    savedBitmap = null;
                }
            }
        	
        }
		
		engine.changeScreen(28);
	}

	@Override
	public void handleMessage(Bundle bundle) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Records the screen sizes and wires both buttons. The layout listener removes itself on
		// its first call, so initClipMatrix runs exactly once, after the views have been measured.
		rootView = inflater.inflate(R.layout.setting_portrait_clip, parent, false);
		imageView = ((ImageView) rootView.findViewById(R.id.src_pic));
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenMinSize = Math.min(screenWidth, screenHeight);
        saveButton = ((Button) rootView.findViewById(R.id.modify_avatar_save));
        saveButton.setOnClickListener(this);
	    cancelButton = ((Button) rootView.findViewById(R.id.modify_avatar_cancel));
	    cancelButton.setOnClickListener(this);
	    paused = false;
	    
	    ViewTreeObserver vto = imageView.getViewTreeObserver();
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            PortraitClipScreen.this.initClipMatrix();
	        }
	    });
		return rootView;
	}
	
	@Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
	
	@Override
	public void onResume() {
		super.onResume();
	    
	    // Only the first resume loads the photo; the path falls back to key "path" in the "data"
	    // preferences when the engine has none. The touch listener is attached after the bitmap is
	    // set.
	    if(!paused) {
		    Bitmap photoBitmap = null;
			 
			 String path = engine.pickedPhotoPath;
			 
			 if (path==null)
            {
                SharedPreferences p = rootView.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                path = p.getString("path", null);
            }
			 
			 photoBitmap = loadPhotoBitmap(path);
			 imageView.setImageBitmap(photoBitmap);			    
			 imageView.setOnTouchListener(this);
	    }
		
	}

	/**
	 * Save avatar.
	 */
	public void saveAvatar() {
		    AppLog.debug("dcc", "*******************************"+"onSave() ");
			// The drawable must be a BitmapDrawable, or the cast throws.
			BitmapDrawable bmpDrawable = (BitmapDrawable)imageView.getDrawable();
			if (bmpDrawable == null || bmpDrawable.getBitmap() == null) {
				return;
			}
			
			AppLog.debug("dcc", "originalBitmapWidth="+bmpDrawable.getBitmap().getWidth()+",originalBitmapHeight="+bmpDrawable.getBitmap().getHeight());
			//screen width
			//let the global full screen be the basis
			int standardWidth = getResources().getDisplayMetrics().widthPixels;
			int standardHeight = getResources().getDisplayMetrics().heightPixels;
			
			standardWidth = Math.min(standardWidth, standardHeight);
			
			float[] matrixBitmapData = new float[9];
			imageMatrix.getValues(matrixBitmapData);
			// 矩阵的平移和缩放值
			float mtransX = matrixBitmapData[2];
			float mtransY = matrixBitmapData[5];
			float mscaleX = matrixBitmapData[0];
			float mscaleY = matrixBitmapData[4];
		    AppLog.info("dcc", "mtrans_x="+mtransX+", mtrans_y="+mtransY+", mscale_x="+mscaleX+", mscale_y="+mscaleY);
			
			int scaledBitmapWidth = (int)(bmpDrawable.getBitmap().getWidth()*mscaleX);
			int scaledBitmapHeight = (int)(bmpDrawable.getBitmap().getHeight()*mscaleY);
			
			AppLog.info("dcc", "scaleWidth="+scaledBitmapWidth+", scaleHeight="+scaledBitmapHeight);

			int output = this.getResources().getDimensionPixelSize(
					R.dimen.clip_avatar_dimen);
			
			Bitmap thumBitmap = null;
			
			try {
				clipView = ((PortraitClipView) rootView.findViewById(R.id.clip));
		        int clipWidth = clipView.getWidth();
		        int clipHeight = clipView.getHeight();
		        // The crop is expressed in bitmap pixels: the square's side divided by the scale,
		        // and the offset of the square's top-left divided by the scale. Example: scale
		        // 1.08, transX -54, transY 80, square offset 260 give cropX 50, cropY 166 and
		        // cropWidth 1000.
		        int clipSquareOffset = (clipHeight - clipWidth) / 2;
		        
				int cropWidth = (int)(clipWidth*1.0f/mscaleX);
				int cropPositionX = (int)Math.abs((mtransX/mscaleX));
				int cropPositionY = (int)Math.abs((mtransY- clipSquareOffset)/mscaleY);
				AppLog.info("dcc", "clipDimen="+cropWidth+", clipPosX="+cropPositionX+", clipPosY="+cropPositionY);
				
				int scaledLeft = (int)mtransX;
				int scaledTop = (int)(mtransY- clipSquareOffset);
				int scaledRight = scaledLeft + scaledBitmapWidth;
				int scaledBottom = scaledTop + scaledBitmapHeight;
				
				AppLog.info("dcc", "left="+scaledLeft+", top="+scaledTop+", right="+scaledRight
											+", bottom="+scaledBottom);
				
				// The exact crop is used only when the image covers the whole square; otherwise a
				// centered square thumbnail of the screen's smaller side is taken from the full
				// bitmap instead.
				if(scaledLeft <=0 && scaledTop<=0 &&( scaledRight >= clipWidth) && (scaledBottom >= clipWidth)) {
					thumBitmap = Bitmap.createBitmap(bmpDrawable.getBitmap(), cropPositionX, cropPositionY,cropWidth, cropWidth, imageMatrix, false);
				}else {
					thumBitmap = ThumbnailUtils.extractThumbnail(bmpDrawable.getBitmap(), standardWidth, standardWidth, 0);
				}
				 if (null != thumBitmap) {
					// avatarPath is also what refresh stores in the user info when the upload
					// succeeds.
					avatarPath = AppUtils.getContactFilePathOrEmpty("avatar.webp");
	                boolean extFlag = false;

					
					ImageUtils.saveBitmap(thumBitmap, avatarPath, 80);
	                File avatarFile;
	                // If the saved file is encrypted, a decrypted copy is read and then deleted
	                // (extFlag), so the upload carries plain bytes.
	                if (ImageUtils.isEncrypted(avatarPath)) {
	                    //need decode
	                    String decryptedPath = ImageUtils.decryptFile(avatarPath);
	                    avatarFile = new File(decryptedPath);
	                    extFlag = true;
	                } else {
	                	avatarFile = new File(avatarPath);
	                }

	                FileInputStream fis = new FileInputStream(avatarFile);

					// The buffer size comes from available(), and a single read call fills it.
					int flen = fis.available();
					byte[] cntFile = new byte[flen];
					fis.read(cntFile);
					fis.close();

					if (extFlag) {
						avatarFile.delete();
					}
					uploadAvatarIfNetwork("webp", cntFile);
					// OPTIONS_RECYCLE_INPUT recycles thumBitmap when a new bitmap is made, so the
					// check below avoids recycling it twice.
					savedBitmap = ThumbnailUtils.extractThumbnail(thumBitmap, output, output, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	                if (!thumBitmap.isRecycled()) {
	                    thumBitmap.recycle();
	                }
	            }	 
			}catch(Exception e) {
				// Any failure while cropping, writing or reading shows a retry toast; no request
				// is sent in that case.
				e.printStackTrace();
				Toast.makeText(engine.getContext(), getString(R.string.save_failed_please_try_again_later), Toast.LENGTH_SHORT).show();
			}
	        
	}
	/**
	 * 根据图片的EXIF方向信息生成旋转矩阵
	 *
	 * @param path 图片路径
	 * @return 旋转矩阵
	 */
    public Matrix readExifRotation(String path){
        // Returns the identity matrix for any orientation other than 90, 180 or 270 (including a
        // missing tag, read as -1) and when the file can't be read.
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                    -1);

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
                
            }
        } catch (IOException e) {
           e.printStackTrace();            
        }       
        return matrix;
     }

	@Override
	public void showInProgress(int messageResId, boolean cancel, boolean flag) {
        // Resolves the string resource and passes it to the String overload.
        String message = getString(messageResId);
        this.showInProgress(message, cancel, flag);
    }
	    @Override
		public void onClick(View v) {
	        int id = v.getId();
	        if (id == R.id.modify_avatar_save) {
	            saveAvatar();
	        }
	        else if (id == R.id.modify_avatar_cancel) {
	            engine.changeScreen(28);
	        }
		}
	    
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			ImageView view1 = (ImageView) v;

			// The action is masked so that the second finger's down and up events reach their own
			// cases.
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				startPoint.set(e.getX(), e.getY());
				AppLog.debug("SettingPortraitChildClipEnhanceScreen","mode=DRAG");
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDistance = spacing(e);
				AppLog.debug("SettingPortraitChildClipEnhanceScreen","oldDist=" + oldDistance);
				// Zoom only starts when the fingers are more than 10 px apart, which keeps the
				// newDist/oldDistance ratio from blowing up.
				if (oldDistance > 10f) {
					savedMatrix.set(imageMatrix);
					midPoint(midPoint, e);
					touchMode = 2;
					AppLog.debug("SettingPortraitChildClipEnhanceScreen","mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either finger ends the gesture; the remaining finger does not drag until
				// a new ACTION_DOWN.
				touchMode = 0;
				AppLog.debug("SettingPortraitChildClipEnhanceScreen","mode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(e.getX() - startPoint.x,
							e.getY() - startPoint.y);
				} else if (touchMode == 2) {
					float newDist = spacing(e);
					AppLog.debug("SettingPortraitChildClipEnhanceScreen","newDist=" + newDist);
					if (newDist > 10f) {
						imageMatrix.set(savedMatrix);
						float tScale = newDist / oldDistance;
						AppLog.info("dcc", "scale="+tScale);
						imageMatrix.postScale(tScale, tScale, midPoint.x,
								midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				//if the zoom of bitmap > = 1:1 , bitmap while still displays fullscreen
				if(mscaleX < clipScale)
				{
					 ZoomRunnable runnable = new ZoomRunnable(mscaleX, clipScale);
		             this.imageView.post(runnable);
		             return true;
				}
				AppLog.info("dcc", "action up translate runnable start !");
                //many times, beyond the boundary, image while off into the black area.used to let the image back to the edge of the canvas
                TranslateRunnable runnable = new TranslateRunnable();
                this.imageView.post(runnable);
				return true;
			}
			
			view1.setImageMatrix(imageMatrix);

			float[] data = new float[9];
			imageMatrix.getValues(data);
			// 矩阵的平移和缩放值
			mtransX = data[2];
			mtransY = data[5];
			mscaleX = data[0];
			mscaleY = data[4];
		    
			// Current displayed size of the image, relative to the size it had at the starting
			// scale clipScale.
			matrixBitmapWidthF = bitmapWidth*1.0f*mscaleX/clipScale;
			matrixBitmapHeightF  = bitmapHeight*1.0f*mscaleY/clipScale;
			
		    AppLog.info("dcc", "mtrans_x="+mtransX+", mtrans_y="+mtransY+", mscale_x="+mscaleX+", mscale_y="+mscaleY);
		    AppLog.info("dcc", ", matrixBitmapWidthF="+matrixBitmapWidthF+", matrixBitmapHeightF="+matrixBitmapHeightF);
			
			return true;
		}
		
	}
