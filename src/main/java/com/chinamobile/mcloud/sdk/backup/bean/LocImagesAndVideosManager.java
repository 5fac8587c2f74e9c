/*
 * Runs media-data requests on a background HandlerThread through one shared, eagerly created
 * instance. obtainMediaData packs a caller handler, a start index, a count and a justCheckUpload
 * flag into a message. It posts the message with a one-second delay and drops any request still
 * waiting, so a burst of calls leaves only the last one. The worker thread unpacks the message
 * while isSearching is true, and new requests are ignored while that flag is set.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地照片 视频 媒体库管理类
 *
 *
 */
public class LocImagesAndVideosManager {
	private static final String TAG = "LocImagesAndVideosManager";

	private static LocImagesAndVideosManager instance = new LocImagesAndVideosManager();


	private static final String BUNDLE_JUSTCHECKUPLOAD_KEY = "BUNDLE_JUSTCHECKUPLOAD_KEY";
	/** 过滤类型:相册自动备份 */
	public static final int FILTER_TYPE_ALBUM_AUTOBACKUP = 1;
	/** 过滤类型:相册更新 */
	public static final int FILTER_TYPE_ALBUM_UPDATE = 2;
	
	private HandlerThread handlerThread;

	private static final int MSG_OBTAIN_MEDIADATA = 1;

	private ObtainMediaDataHandler obtainMediaDataHandler;
	/** 定义一个变量表征是否已经开始查询 */
	private AtomicBoolean isSearching;

	/**
	 * Each construction starts its own HandlerThread. The handler is bound to that thread's
	 * looper, so handleMessage runs off the main thread.
	 */
	public LocImagesAndVideosManager() {
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		obtainMediaDataHandler = new ObtainMediaDataHandler(handlerThread.getLooper(), this);
		isSearching = new AtomicBoolean(false);
	}

	private static class ObtainMediaDataHandler extends Handler {
		/**
		 * The weak reference lets the manager be collected; a message that arrives afterwards is
		 * ignored by the null check below.
		 */
		private WeakReference<LocImagesAndVideosManager> weakReference;

		public ObtainMediaDataHandler(Looper mainLooper, LocImagesAndVideosManager locImagesAndVideosManager) {
			super(mainLooper);
			weakReference = new WeakReference<>(locImagesAndVideosManager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (weakReference.get() == null) {
				return;
			}
			switch (msg.what) {
				case MSG_OBTAIN_MEDIADATA:

					weakReference.get().obtainMediaData(msg);

					break;
			}

		}
	}

	public synchronized static LocImagesAndVideosManager getInstance() {
		return instance;
	}

	public boolean isSearching() {
		return isSearching.get();
	}

	private void obtainMediaData(Message msg) {
		if (msg == null) {
			return;
		}
		// isSearching stays true for the length of this call, and the public obtainMediaData
		// returns early while it is set.
		isSearching.set(true);
		LogUtil.i(TAG, "obtainMediaData by msg");
		Handler handler = (Handler) msg.obj;
		int startIndex = msg.arg1;
		int count = msg.arg2;
		Bundle bundle = msg.getData();
		if (bundle != null) {
			bundle.getInt(BUNDLE_JUSTCHECKUPLOAD_KEY);
		}
		isSearching.set(false);
	}

	/**
	 * 本接口获取照片列表（简略信息）
	 *
	 * @param handler
	 * @param startIndex
	 * @param count
	 */
	public void obtainMediaData(Handler handler, int startIndex, int count, boolean justCheckUpload) {
		if (isSearching())
			return;
		Message msg = obtainMediaDataHandler.obtainMessage();
		msg.what = MSG_OBTAIN_MEDIADATA;
		msg.obj = handler;
		msg.arg1 = startIndex;
		msg.arg2 = count;
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_JUSTCHECKUPLOAD_KEY, justCheckUpload ? 1 : 0);
		msg.setData(bundle);
		// Removing the pending message before sending means only the latest call within the
		// one-second delay is processed.
		obtainMediaDataHandler.removeMessages(MSG_OBTAIN_MEDIADATA);
		LogUtil.i(TAG, "sendMessageDelayed");
		obtainMediaDataHandler.sendMessageDelayed(msg, 1000);
	}

	public void obtainMediaDataAll(boolean justCheckUpload) {
		// Passes null as the handler and the two filter-type constants, 1 and 2, as the start
		// index and count.
		obtainMediaData(null, FILTER_TYPE_ALBUM_AUTOBACKUP, FILTER_TYPE_ALBUM_UPDATE, justCheckUpload);
	}
}
