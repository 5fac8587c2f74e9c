/*
 * Lets the user pan and pinch-zoom a picked photo behind a clip overlay, then captures the visible
 * window, cuts a square out of it and stores that square as the user's avatar. onCreateView loads
 * the photo from engine.pickedPhotoPath into the image view. onTouch edits the shared matrix and
 * applies it to the view after every event. On save, saveAvatar calls getClipBitmap, which first
 * measures the bars and then snapshots the decor view. It writes the crop as a webp file named
 * after the user id, sends the file's bytes in an update request, records the path on the local
 * user record and returns to screen 23.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.widget.ClipView;

import java.io.File;
import java.io.FileInputStream;

public class AvatarClipScreen extends BaseScreenFragment implements View.OnClickListener, View.OnTouchListener {
	View rootView;

	ImageView imageView;
	Button saveButton;
	Button cancelButton;
	ClipView clipView;

	/**
	 * matrix is the live transform shown on the image view. savedMatrix holds its value at the
	 * start of a gesture, so each move step rebuilds from that base instead of piling deltas on
	 * top of each other.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// 动作标志
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Gesture state is DRAG from the first finger down and ZOOM once a second finger lands far
	 * enough away. It drops to NONE after any finger lifts, so moves are ignored until a new down.
	 */
	int touchMode = NONE;

	// 定义第一个按下的点，两只接触点的重点，以及出事的两指按下的距离
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing when the zoom began; the scale on each move is the new spacing divided by
	 * this value.
	 */
	float oldDist = 1f;
	/**
	 * Set by measureBarHeights. statusBarHeight shifts the crop down in getClipBitmap, while
	 * titleBarHeight is only logged.
	 */
	int statusBarHeight = 0;
	int titleBarHeight = 0;

	/**
	 * 计算两点间的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it must only be called while two pointers are down; e.g.
		// points (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 取两指的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// E.g. points (0,0) and (30,40) give (15,20), the fixed pivot for postScale during the
		// whole zoom.
		point.set(x / 2, y / 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The photo path is read from the engine, so it must be set before this screen is created.
		Bitmap bitmap = ImageUtils.loadBitmap(engine.pickedPhotoPath, 512);

		rootView = inflater.inflate(AppResources.LayoutRes.clipview, container, false);
		imageView = (ImageView) rootView.findViewById(AppResources.IdRes2.src_pic);
		imageView.setImageBitmap(bitmap);
		// Touch events on the image drive onTouch, which moves the photo under the fixed clip
		// overlay.
		imageView.setOnTouchListener(this);
		saveButton = (Button) rootView.findViewById(AppResources.IdRes2.modify_avatar_save);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) rootView.findViewById(AppResources.IdRes2.modify_avatar_cancel);
		cancelButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void handleMessage(Bundle bundle) {

	}

	@Override
	public void refresh(boolean force) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.IdRes2.modify_avatar_save) {
			saveAvatar();
		} else if (v.getId() == AppResources.IdRes2.modify_avatar_cancel) {
			// Cancel discards the edit and goes to screen 23, the same screen saveAvatar returns
			// to on success.
			engine.showScreen(23);
		}
	}

	/**
	 * Crops a square from the window snapshot whose side is the clip view's width, taken from the
	 * left edge, centred vertically in the clip view's height and offset by the status bar. E.g.
	 * width 720, height 1000 and a 50 px status bar give a 720x720 crop starting at y = 50 + 140 =
	 * 190.
	 */
	private Bitmap getClipBitmap() {
		// Must run before the crop so that statusBarHeight is current for the offset below.
		measureBarHeights();
		Bitmap bmp = captureScreen();
		clipView = (ClipView) rootView.findViewById(AppResources.IdRes2.clip);
		int w = clipView.getWidth();
		int h = clipView.getHeight();
		int cw = w;
		int ch = cw;
		bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight + (h - w) / 2, cw, ch);
		return bmp;
	}

	private void measureBarHeights() {
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is the status bar height, and the content view's top minus that
		// gives the title bar height.
		statusBarHeight = frame.top;
		int contentViewTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		titleBarHeight = contentViewTop - statusBarHeight;
		AppLog.verbose("11", "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Bitmap captureScreen() {
		// Snapshots the whole decor view through its drawing cache, so the crop sees the photo
		// exactly as it is transformed and placed on screen.
		View cv = getActivity().getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();
		return bmp;

	}

	/**
	 * Any failure in clipping, writing, reading or packing is caught. It shows a toast and keeps
	 * this screen. Only success or a null crop reaches the return to screen 23.
	 */
	public void saveAvatar() {
		try {
			Bitmap bmp = getClipBitmap();
			if (bmp != null) {
				// save the clipped image as the user's avatar file
				long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
				// The file name is the user id plus a webp extension in the picture directory, so
				// one user always maps to the same path.
				String avatar = UserInfoManager.getInstance().getPicDir() + userId + ".webp"; //$NON-NLS-1$
				ImageUtils.saveBitmap(bmp, avatar, 80);

				File file = new File(avatar);
				byte[] data;
				// Reads the written file back, so the request carries the saved encoded bytes
				// rather than the raw bitmap.
				FileInputStream fis = new FileInputStream(file);
				data = new byte[fis.available()];
				fis.read(data);
				fis.close();

				// use protocol
				UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
				// Command 4705 is also used by the name screen; here type 1 is sent with file
				// content, while that screen sends type 2 with a user name.
				protocol.command = 4705;
				protocol.type = 1;
				protocol.filename = "webp"; //$NON-NLS-1$
				protocol.content = data;

				byte[] buffer = protocol.clientPack();
				// A null pack result skips the send, but the local avatar path is still updated
				// below.
				if (buffer != null) {
					engine.sendRequest(new ServiceRequest(1, 0L, buffer));
				}

				// The local record is updated right after sending, without waiting for a server
				// reply.
				UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.setAvatar(avatar);
				userInfo.save(MicroSchoolDatabase.getDatabase(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		engine.showScreen(23);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking the action drops the pointer index bits, so POINTER_DOWN and POINTER_UP match
		// for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 设置拖动模式
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			AppLog.debug("11", "mode=DRAG"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			AppLog.debug("11", "oldDist=" + oldDist); //$NON-NLS-1$ //$NON-NLS-2$
			// Fingers closer than 10 px are ignored so that a tiny spacing can't yield a huge
			// scale ratio; in that case the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(midPoint, event);
				touchMode = ZOOM;
				AppLog.debug("11", "mode=ZOOM"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; with one finger still down, moves are ignored until
		// a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = NONE;
			AppLog.debug("11", "mode=NONE"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				// 还在拖动，
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) {
				// 还在缩放
				float newDist = spacing(event);
				AppLog.debug("11", "newDist=" + newDist); //$NON-NLS-1$ //$NON-NLS-2$
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// E.g. a spacing of 100 at the start and 150 now scales by 1.5 around the
					// starting midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}

		view.setImageMatrix(matrix);

		// Returning true consumes the stream, so later MOVE and UP events keep arriving here.
		return true;
	}

}
