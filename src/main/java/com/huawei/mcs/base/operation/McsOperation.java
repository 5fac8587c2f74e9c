/*
 * Gives every MCS operation a shared state machine plus a retry policy, with subclasses supplying
 * exec, pause, cancel and callback. Each pre* guard asks OperationChecker whether an action is
 * allowed from the current status. If it is, the guard moves status; if not, it fails and, when
 * conflict reporting is on, emits a stateError event. doNotRetry sorts the error in result into a
 * socket, HTTP or service retry class, each with its own counter. It either schedules a delayed
 * resend through retry or, once that class is exhausted, hangs up or fails via doError and reloads
 * the counters from config.
 */
package com.huawei.mcs.base.operation;

import com.huawei.mcs.base.config.ConfigUtil2;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.BatchInfo;
import com.huawei.mcs.base.constant.Constant;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsResult;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.base.status.OperationChecker;
import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class McsOperation implements McsCallback
{

	protected String mEventID;
	
	public static final String TAG = "McsOperation";
	/**
	 * Shared state read by the guards, execWait and doError; it starts as waitting and changes
	 * only through the guards, superHandup, doError and subclass code.
	 */
	public McsStatus status = McsStatus.waitting;
	public String name;
	/**
	 * doNotRetry, doError, superHandup and retry all read their error code, description, mcsCode
	 * and httpCode from this object, so they must be filled in before those are called.
	 */
	public McsResult result = new McsResult();
	public Object mInvoker;

	public enum Type
	{
		trans,
		file,
		sms, share
	}

	public Type type;

	public McsOperation()
	{
	}
	// **************************************
	public void pending()
	{
	};

	public abstract void exec();

	public void retryExec()
	{
	}

	/**
	 * Delegates to the private final superHandup, so the state check and the pendding event are
	 * the same for every subclass that keeps this method.
	 */
	public void hangup()
	{
		superHandup();
	};

	public abstract void pause();

	public abstract void cancel();

	public void option(Map<String, String> option)
	{
	};

	/**
	 * A null status skips the check entirely. When the check fails and reporting is off, the
	 * operation is cancelled first, and status is then forced back to waitting whatever cancel set
	 * it to.
	 */
	protected boolean preInit()
	{
		LogUtil2.info(TAG, "preInit, curStates is " + status);
		if (status != null && !OperationChecker.isOperationAllowed(Constant.McsOperation.init, status))
		{
			// 判断是否需要抛出错误
			if (ConfigUtil2.isConflictReportEnabled())
			{
				String errorDesc = "current state is " + status + ", can't init()";
				LogUtil2.error(TAG, errorDesc);
				callback(McsEvent.error, McsError.stateError, errorDesc, null);
				return false;
			}
			// 如果不抛出错，则执行前默认调用一次cancel
			this.cancel();// TODO:这个cancel是同步执行的吗？
		}
		// 更新状态机
		status = McsStatus.waitting;
		return true;
	}

	/**
	 * On a refused cancel the status is left unchanged and false is returned, whether or not the
	 * error event was emitted.
	 */
	protected boolean preCancel()
	{
		LogUtil2.info(TAG, "preCancel, curStates is " + status);
		if (!OperationChecker.isOperationAllowed(Constant.McsOperation.cancel, status))
		{
			// 判断是否需要抛出错误
			if (ConfigUtil2.isConflictReportEnabled())
			{
				String errorDesc = "current state is " + status + ", can't cancel()";
				LogUtil2.error(TAG, errorDesc);
				callback(McsEvent.error, McsError.stateError, errorDesc, null);
			}
			return false;
		}
		// 更新状态机
		status = McsStatus.canceled;
		return true;
	}

	/**
	 * Returns true only after moving status to running, which execWait then polls.
	 */
	protected boolean preExec()
	{
		LogUtil2.info(TAG, "preExec, curStates is " + status);
		if (!OperationChecker.isOperationAllowed(Constant.McsOperation.start, status))
		{
			// 判断是否需要抛出错误
			if (ConfigUtil2.isConflictReportEnabled())
			{
				String errorDesc = "current state is " + status + ", can't exec()";
				LogUtil2.error(TAG, errorDesc);
				callback(McsEvent.error, McsError.stateError, errorDesc, null);
			}
			return false;
		}
		// 更新状态机
		status = McsStatus.running;
		return true;
	}

	/**
	 * 注释：停止操作执行，初始化阶段不允许执行
	 */
	protected boolean prePause()
	{
		LogUtil2.info(TAG, "prePause, curStates is " + status);
		if (!OperationChecker.isOperationAllowed(Constant.McsOperation.pause, status))
		{
			// 判断是否需要抛出错误
			if (ConfigUtil2.isConflictReportEnabled())
			{
				String errorDesc = "current state is " + status + ", can't stop()";
				LogUtil2.error(TAG, errorDesc);
				callback(McsEvent.error, McsError.stateError, errorDesc, null);
			}
			return false;
		}
		// 等待中的操作忽略
		if (status == McsStatus.waitting)
		{
			LogUtil2.warn(TAG, "current state is " + status + ", ignore stop()");
			return false;
		}
		// 更新状态机
		status = McsStatus.paused;
		return true;
	}

	/**
	 * On success the state becomes pendding, and the pendding event carries the error and
	 * description currently in result, e.g. the socket error that exhausted its retries.
	 */
	private final void superHandup()
	{
		if (!OperationChecker.isOperationAllowed(Constant.McsOperation.hungup, status))
		{
			// 判断是否需要抛出错误
			if (ConfigUtil2.isConflictReportEnabled())
			{
				String errorDesc = "current state is " + status + ", can't hangup()";
				LogUtil2.error(TAG, errorDesc);
				callback(McsEvent.error, McsError.stateError, errorDesc, null);
			}
			return;
		}
		// 设置状态为挂起
		status = McsStatus.pendding;
		callback(McsEvent.pendding, result.mcsError, result.mcsDesc, null);
	}

	/**
	 * timeout is in milliseconds and the status is checked after each 200 ms sleep, so timeout
	 * 1000 gives about five checks. It returns as soon as status is not running. An interrupt
	 * emits an error event but keeps waiting. Only when the deadline passes does it cancel and
	 * emit Timeout.
	 */
	public void execWait(int timeout)
	{
		LogUtil2.debug(TAG, "execWait begin");
		exec();
		long waitInTime = timeout + System.currentTimeMillis();
		while (System.currentTimeMillis() <= waitInTime)
		{
			try
			{
				Thread.sleep(200);
				if (status != McsStatus.running)
				{
					return;
				}
			}
			catch (InterruptedException e)
			{
				callback(McsEvent.error, McsError.McsError, e.getMessage(), null);
			}
		}
		// 超时
		cancel();
		LogUtil2.error(TAG, "exec timeout, cancel the request.");
		callback(McsEvent.error, McsError.Timeout, "exec timeout, cancel the request.", null);
	}

	/**
	 * State errors are never escalated again, and a cancelled or paused operation is not turned
	 * into failed; otherwise status becomes failed and the stored error is reported.
	 */
	protected void doError()
	{
		if (result.mcsError == McsError.stateError)
		{
			LogUtil2.error(TAG, "doError, event = error, mcsError = stateError");
			return;
		}
		if (status == McsStatus.canceled || status == McsStatus.paused)
		{
			LogUtil2.error(TAG, "doError, event = error, curStatus = " + status);
			return;
		}
		status = McsStatus.failed;
		callback(McsEvent.error, result.mcsError, result.mcsDesc, null);
	}

	/**
	 * 操作事件回调
	 */
	protected abstract void callback(McsEvent event, McsError error, String desc, BatchInfo info);

	/**
	 * Each counter starts at 3, is decremented by doNotRetry and is restored from config by
	 * initRetryTimes.
	 */
	protected AtomicInteger retryCountForSocket = new AtomicInteger(3);// socket错误重试次数
	protected AtomicInteger retryCountForHttp = new AtomicInteger(3);
	protected AtomicInteger retryCountForService = new AtomicInteger(3);

	// 根据socket错误、http错误码和mcsError判断是否需要重试，返回true表示不重试
	protected boolean doNotRetry(McsRequest request, boolean serverRetry)
	{
		boolean isDoNotRetry = true;
		LogUtil2.debug(TAG, "doNotRetry, cur retryTimesForSocket = " + retryCountForSocket
				+ " cur retryTimesForHttp = " + retryCountForHttp + " cur retryTimesForService = "
				+ retryCountForService);
		// socket
		if (result.mcsError == McsError.SocketError)
		{
			// 还需要重试
			if (retryCountForSocket.getAndDecrement() > 0)
			{
				// The delay config value must be a decimal integer in milliseconds;
				// Integer.valueOf throws NumberFormatException for a missing or non-numeric value.
				int delaytime = Integer.valueOf(McsConfig.getString("Mcs_Network_RetryDelay")).intValue();
				retry(request, delaytime);
			}
			else
			{
				LogUtil2.debug(TAG, "doNotRetry hangup.");
				// Socket errors end in hangup, leaving the operation pendding, while the HTTP and
				// service branches below end in failed through doError.
				this.hangup();
				initRetryTimes();
			}
			isDoNotRetry = false;
		}
		else if (result.mcsError == McsError.NoResponse
				|| (result.mcsError == McsError.HttpError && isHttpRetryCode()))
		{
			// 需要重试
			if (retryCountForHttp.getAndDecrement() > 0)
			{
				int delaytime = Integer.valueOf(McsConfig.getString("Mcs_Http_RetryDelay")).intValue();
				retry(request, delaytime);
			}
			else
			{
				LogUtil2.debug(TAG, "doNotRetry httpRetry exceed.");
				doError();
				initRetryTimes();
			}
			isDoNotRetry = false;
		}
		else if (serverRetry && result.mcsError == McsError.McsError && isMcsRetryCode())
		{
			// 需要重试
			if (retryCountForService.getAndDecrement() > 0)
			{
				int delaytime = Integer.valueOf(McsConfig.getString("Mcs_Service_RetryDelay")).intValue();
				retry(request, delaytime);
			}
			else
			{
				LogUtil2.debug(TAG, "doNotRetry serverRetry exceed.");
				doError();
				initRetryTimes();
			}
			isDoNotRetry = false;
		}
		else
		{
			// 不用重试
			isDoNotRetry = true;
			LogUtil2.debug(TAG, "No need to do retry.");
		}
		return isDoNotRetry;
	}

	/**
	 * Splits the config on commas and compares each part exactly, without trimming. With
	 * "9000,9001", mcsCode "9001" matches, but with "9000, 9001" the second part is " 9001" and
	 * does not match.
	 */
	private boolean isMcsRetryCode()
	{
		if (!StringUtils.isEmpty(McsConfig.getString("Mcs_Service_RetryCode"))
				&& !StringUtils.isEmpty(result.mcsCode))
		{
			String s[] = McsConfig.getString("Mcs_Service_RetryCode").split(",");
			for (String string : s)
			{
				if (string.equals(result.mcsCode))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same exact, untrimmed comma-list match as isMcsRetryCode, applied to the HTTP status code
	 * string.
	 */
	private boolean isHttpRetryCode()
	{
		if (!StringUtils.isEmpty(McsConfig.getString("Mcs_Http_RetryCode"))
				&& !StringUtils.isEmpty(result.httpCode))
		{
			String s[] = McsConfig.getString("Mcs_Http_RetryCode").split(",");
			for (String string : s)
			{
				if (string.equals(result.httpCode))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each retry gets its own Timer, which cancels itself inside run so its thread ends after the
	 * single shot. A null request means the whole operation is re-run through retryExec. The retry
	 * event is emitted at once, before the delay elapses, with the delay in info.ids[0].
	 */
	private void retry(final McsRequest request, final int time)
	{
		LogUtil2.debug(TAG, "doNotRetry retry again,delay = " + time);
		final Timer retryTimer = new Timer();
		retryTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				retryTimer.cancel();
				LogUtil2.debug(TAG, "doNotRetry retry again.");
				if (request != null)
				{
					request.send();
				}
				else
				{
					McsOperation.this.retryExec();
				}
			}
		}, time);
		BatchInfo info = new BatchInfo();
		info.ids = new int[]
		{time};
		callback(McsEvent.retry, result.mcsError, result.mcsDesc, info);
	}

	/**
	 * Each counter is reset only if its config key exists; otherwise it keeps its current value,
	 * which can be -1 after exhaustion.
	 */
	protected void initRetryTimes()
	{
		LogUtil2.debug(TAG, "initRetryTimes, cur retryTimesForSocket = " + retryCountForSocket
				+ " cur retryTimesForHttp = " + retryCountForHttp + " cur retryTimesForService = "
				+ retryCountForService);
		if (McsConfig.getString("Mcs_Network_RetryCount") != null)
		{
			retryCountForSocket.set(Integer.valueOf(McsConfig.getString("Mcs_Network_RetryCount")));
		}
		if (McsConfig.getString("Mcs_Http_RetryCount") != null)
		{
			retryCountForHttp.set(Integer.valueOf(McsConfig.getString("Mcs_Http_RetryCount")));
		}
		if (McsConfig.getString("Mcs_Service_RetryCount") != null)
		{
			retryCountForService.set(Integer.valueOf(McsConfig.getString("Mcs_Service_RetryCount")));
		}
	}

	public void setEventID(String eventID)
	{
		this.mEventID = eventID;
	}
}
