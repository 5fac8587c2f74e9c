/*
 * Wraps another McsCallback so that each request callback first runs shared result-code handling
 * and then reaches the wrapped callback. handle reads the request's mcsCode and, for three
 * specific codes, posts a fixed empty message through the MessageCenter singleton. Any exception
 * in that step is logged and not rethrown, so the wrapped callback still runs afterwards.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;

/**
 * 一些通用的回调方法
 */
public class CommonMcsCallback implements McsCallback {
	private static final String TAG = "CommonMcsCallback";

	private McsCallback mcsCallback;

	public CommonMcsCallback(McsCallback callback) {
		mcsCallback = callback;
	}

	/**
	 * Static, so it can also be called without a wrapper; only the request's result code is read,
	 * and the other arguments are ignored.
	 */
	public static void handle(Object invoker, McsRequest request, McsEvent event, BatchInfo batchInfo) {
		try {
			String code = request.result.mcsCode;
			// 根据短彩信svr返回码发送对应消息
			if ("200000401".equals(code)) {
				MessageCenter.getInstance().sendEmptyMessage(268435498);
			} else if ("200050432".equals(code)) {
				MessageCenter.getInstance().sendEmptyMessage(268435494);
			} else if ("200000413".equals(code)) {
				MessageCenter.getInstance().sendEmptyMessage(268435511);
			}
		} catch (Exception e) {
			// A null request or null result throws inside the try and ends up here, logged only.
			LogUtil.e(TAG, "处理200000401返回码出现异常:" + e.getMessage());
		}
		
	}

	@Override
	public int mcsCallback(Object invoker, McsRequest request, McsEvent event, BatchInfo batchInfo) {
		//通用处理逻辑
		handle(invoker, request, event, batchInfo);

		//执行原应用回调逻辑
		if (mcsCallback != null) {
			return mcsCallback.mcsCallback(invoker, request, event, batchInfo);
		} else {
			// With no wrapped callback, the shared handling still runs and 0 is returned.
			return 0;
		}
	}
}
