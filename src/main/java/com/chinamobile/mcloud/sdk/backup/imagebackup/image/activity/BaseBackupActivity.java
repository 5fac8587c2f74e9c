/*
 * Shares one BaseLogicBuilder across all instances through a static field and registers this
 * activity's handler with the logics it uses. mLogicSet records which logics already received the
 * handler in private mode, so each one gets it only once. Subclasses override isPrivateHandler to
 * choose the mode and handleMessage to react to messages.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.logic.BaseLogicBuilder;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Connects logic objects to this activity's handler. Without a private handler, the handler goes
 * to all logics in onCreate; with one, it goes to each logic on its first lookup. onDestroy takes
 * it off all of them.
 */
public class BaseBackupActivity extends CloudSdkBaseActivity {
	private static final String TAG = BaseBackupActivity.class.getSimpleName();
	/**
	 * Static, so it is built once per process from the application context and reused by every
	 * later activity.
	 */
	private static BaseLogicBuilder sLogicBuilder;
	private final Set<ILogic> mLogicSet;

	public BaseBackupActivity() {
		mLogicSet = new HashSet<>();
	}

	private static BaseLogicBuilder createLogicBuilder(Context context) {
		return LogicBuilder.getInstance(context);
	}

	private boolean isInterface(Class<?> cls, String name) {
		Class<?>[] inters = cls.getInterfaces();
		int length = inters.length;
		for (int i = 0; i < length; ++i) {
			if (inters[i].getName().equals(name)) {
				return true;
			}
			Class<?>[] superCls = inters[i].getInterfaces();
			for (int j=0; j<superCls.length; ++j) {
				if (superCls[j].getName().equals(name)) {
					return true;
				} else if (isInterface(superCls[j], name)) {
					return true;
				}
			}
		}
		if (cls.getSuperclass() != null) {
			return isInterface(cls.getSuperclass(), name);
		}
		return false;
	}

	final protected Handler getHandler() {
		return mHandler;
	}

	protected boolean isPrivateHandler() {
		return false;
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	final public BaseLogicBuilder getLogicBuilder() {
		if (sLogicBuilder == null) {
			sLogicBuilder = createLogicBuilder(getApplicationContext());
		}
		return sLogicBuilder;
	}

	/**
	 * Uses sLogicBuilder directly, so getLogicBuilder or onCreate must have set it first. If no
	 * logic matches, it logs with a stack trace and returns null. In private mode the set check
	 * means repeated lookups of the same logic add the handler only once.
	 */
	final public ILogic getLogicByInterfaceClass(Class<?> cls) {
		final ILogic logic = sLogicBuilder.getLogicByInterfaceClass(cls);
		if (logic == null) {
			Logger.e(TAG, "Not found logic by interface class (" + cls + ")", new Throwable());
			return null;
		}
		if (isPrivateHandler() && !mLogicSet.contains(logic)) {
			logic.addHandler(getHandler());
			mLogicSet.add(logic);
		}
		return logic;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getLogicBuilder creates the builder from the application context when none exists yet.
		if (sLogicBuilder == null) {
			sLogicBuilder = getLogicBuilder();
		}

		// In private mode nothing is registered here; the handler is attached logic by logic in
		// getLogicByInterfaceClass.
		if (!isPrivateHandler()) {
			sLogicBuilder.addHandlerToAllLogics(getHandler());
		}
	}

	@Override
	protected void onDestroy() {
		// The logics outlive this activity, so its handler is taken off them again.
		sLogicBuilder.removeHandlerToAllLogics(getHandler());
		super.onDestroy();
	}

}
