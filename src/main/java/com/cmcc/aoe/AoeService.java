/*
 * Runs a background service that client apps bind to through a Messenger, so it can register them,
 * carry their upstream requests and hand back their stored notifications. IncomingHandler receives
 * client messages and passes register and post requests to dispatchTask. dispatchTask either
 * answers a registered app from local storage or turns the request into a MessageEntry on
 * AoeGlobals.upQueue. Broadcasts handled by stateReceiver and start intents handled in
 * onStartCommand become events for the shared AoeGlobals.stateMachine, and handler runs deferred
 * work on the main thread. onCreate must run first: it sets context and starts AoeInitTask, which
 * starts the state machine, receivers and checker threads; onDestroy tears these down and kills
 * the process.
 */
package com.cmcc.aoe;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Time;

import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.business.ReportLogFile;
import com.cmcc.aoe.callback.AoeManager;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AoeRequest;
import com.cmcc.aoe.db.AoiMessage;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;
import com.cmcc.aoe.db.AppRegistry;
import com.cmcc.aoe.db.MessageStore;
import com.cmcc.aoe.db.PhoneInfo;
import com.cmcc.aoe.db.PhoneInfoStore;
import com.cmcc.aoe.db.PostInfo;
import com.cmcc.aoe.db.PushDao;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.AoeState;
import com.cmcc.aoe.setting.ConnectionState;
import com.cmcc.aoe.setting.MessageEntry;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.setting.SocketState;
import com.cmcc.aoe.http.AoeHttpApi;
import com.cmcc.aoe.message.MsgConverter;
import com.cmcc.aoe.connection.AoiConnection;
import com.cmcc.aoe.connection.AoiGwConnection;
import com.cmcc.aoe.connection.SendMsgChecker;
import com.cmcc.aoe.connection.SentMsgChecker;
import com.cmcc.aoe.connection.StatusMachineChecker;
import com.cmcc.aoe.receiver.AoeNetReceiver;
import com.cmcc.aoe.receiver.WakeUpSysReceiver;
import com.cmcc.aoe.socket.NotifyStore;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.NetworkUtil2;
import com.cmcc.aoe.util.NotificationUtil;
import com.cmcc.aoe.util.RemoteCaller;
import com.cmcc.aoe.util.SharedPrefsUtil;
import com.cmcc.aoe.watchdog.AoeInitializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * AoeService, communicate with all client apps
 */
public class AoeService extends Service implements AoeInitializer.AoeServiceCallback {
	/**
	 * Static pause and stop flags; while either is true, dispatchTask skips the gateway-info check
	 * done by relportPostFailed.
	 */
	public static boolean isPaused;
	public static boolean isStopped;
	/**
	 * Application context, set in onCreate; every helper, store and DAO call in this class goes
	 * through it.
	 */
	private Context context;

	/**
	 * Shared converter that turns each queued AoeRequest into the byte payload stored in its
	 * MessageEntry.
	 */
	private static MsgConverter helper = new MsgConverter();
	/**
	 * Client reply handles, keyed by AoeUtil.buildAppKey of the client's bundle; dispatchTask also
	 * looks entries up by AoeUtil.getAoeAppVersionString and then by the raw app id.
	 */
	public final static HashMap<String, Messenger> clientMessengers = new HashMap<String, Messenger>();
	
	/**
	 * App ids that already got a reminder notification; showNotifyRemind adds to it and
	 * replyHeartbeat removes from it, so each app gets one reminder until its stored messages are
	 * collected.
	 */
	public static HashSet<String> notifiedApps = new HashSet<String>();

	// hours and minute of the day at which the report task runs
	public static int reportHourA;
	/**
	 * Set at random in onCreate to 22 or 23 (A) and 11 or 12 (B); the time-tick branch of
	 * stateReceiver compares the current hour against both.
	 */
	public static int reportHourB;
	/**
	 * Minute from 0 to 59, set in onCreate; together with the two hours it gives two purge checks
	 * a day.
	 */
	public static int reportMinute;
	/**
	 * Reused on every ACTION_TIME_TICK by setToNow rather than allocating a new Time each minute.
	 */
	public Time time = new Time();

	/**
	 * Set in onStartCommand from the start intent's action and cleared by syncScreenOnMessages
	 * once it has been acted on.
	 */
	private boolean userPresent;

	/**
	 * Time of the last check checkInterval let through; 0 means no check has happened yet, so the
	 * first call always passes.
	 */
	private long lastCheckTime;

	/**
	 * Counter shared across the process; dispatchTask increments it before use, so the first
	 * queued entry gets sequence "1".
	 */
	private static int sendSequence = 0;

	private final int modeNone = 0;
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	private final int modeThird = 3;
	/**
	 * Set to true by registerReceivers; the first CONNECTIVITY_ACTION start is handled at once,
	 * and later ones are debounced in onStartCommand.
	 */
	private boolean firstNetworkEvent;

	/**
	 * Builds a Message with no target for the internal handler; callers post it with
	 * handler.sendMessageDelayed.
	 */
	private Message createMessage(int type) {
		Message message = Message.obtain(null, type);
		message.what = type;
		return message;
	}

	/**
	 * Gate for every upstream request. A full up queue answers MSG_UP_FULL and drops the request.
	 * A "reg" already in either queue is dropped. A "reg" whose app has a stored token is answered
	 * locally. Anything else needs a network, needs gateway info if it is a post, and is then
	 * given a sequence and queued.
	 */
	private synchronized void dispatchTask(AoeRequest task) {
		if (AoeGlobals.upQueue.isFull()) {
			try {
				AoeLogger.writeLog("AoeService", "===warn==callRes full");
				RemoteCaller.callback(context, task.getAppId(), "MSG_UP_FULL",
						task.getPackageName(), null);
			} catch (RemoteException e) {
				AoeLogger.writeLog("AoeService",
						"==warn===callResError:" + e.getMessage());
				e.printStackTrace();
			}
			return;
		}

		boolean needsend = false;
		if ("reg".equals(task.getType())) {// 该消息类型为reg才进入该流程
			AoeLogger.writeLog("AoeService", "settask===reg");

			// Duplicate guard: a second "reg" for an app whose request is still waiting in the up
			// or down queue is ignored, with no callback to the client.
			if (AoeGlobals.upQueue.containsApp(task.getAppId())) {
				AoeLogger.writeLog("AoeService",
						"===Warn==setTask: checkAoiMsg");
				return;
			}
			if (AoeGlobals.downQueue.containsApp(task.getAppId())) {
				AoeLogger.writeLog("AoeService",
						"===Warn==setTask: checkAoiMsg22");
				return;
			}

			// 首先查询本地表中的register表,如果token值非空,则直接给请款包的客户端返回token值,同时将原有的请款包删除

			AppInfo appInfo = AppDao.getInstance(context).queryByAppId(
					task.getAppId());

			// A null appInfo or an empty token falls through to the network path below, so the
			// registration goes to the gateway.
			if (appInfo != null) {
				if (appInfo.getToken() != null
						&& !appInfo.getToken().equals("")) {
					try {
						AoeLogger.writeLog("AoeService", "return token ==" + maskToken(appInfo.getToken()));
						AoeLogger.writeLog("AoeService", "return appId ==" + appInfo.getAppId());
						// The token goes straight back to the client; the cached "reg" rows for
						// the app are deleted only after the callback returns without a
						// RemoteException.
						RemoteCaller.callback(context, appInfo.getAppId(), "reg", appInfo.getToken(), appInfo.getLabel());
					
						int del = MessageStore.getInstance(context).deleteByAppAndType(appInfo.getAppId(), "reg");
						AoeLogger.writeLog("AoeService", "del"+del);
					} catch (RemoteException e) {
						AoeLogger.writeLog("AoeService", "call errr:" + e.getMessage());
						// If the client can't be reached, the token is cached as bytes in the
						// platform default charset so it can be delivered later.
						RemoteCaller.cacheMessage(context, appInfo.getAppId(), "reg", appInfo.getToken().getBytes(), null, null, null, appInfo.getLabel());
						e.printStackTrace();
					}
					// Only stored messages of type notiResp are handled below; other stored types
					// for the app stay in place.
					List<AoiMessage> listMessage = MessageStore.getInstance(context)
							.queryByAppId(task.getAppId());
					if (listMessage.size() > 0) {
						for (AoiMessage msg : listMessage) {
							if ("notiResp".equals(msg.getType())) {// 如果是noti消息那么
								String appId_ = msg.getAppId();
								AoeAppInfoProvider appInfoProvider = AoeAppInfoProvider
										.getInstance(context);
								// String.compareTo is lexicographic, so the provider's version
								// string is ordered character by character against the literal.
								// Apps below it get each notification pushed through
								// callbackNotify, and the stored row is then deleted.
								if (appInfoProvider.findByAppId(appId_)
										.getVersion().compareTo("1.2.5") < 0) {
									try {
										RemoteCaller.callbackNotify(context, msg.getAppId(), Integer.parseInt(msg.getPushType()),
												msg.getPushProperty(),
												"notiResp",
												msg.getData(), msg.getMsgId(),
												msg.getTaskId());
										AoeLogger
												.writeLog(
														"AoeService",
														appInfo.getAppId()
																+ " callbackNOTI Msgid = "
																+ msg.getMsgId() + " ");
										AoeLogger.writeLog(
												"AoeService",
												"warn===success?=====" + msg.getMsgId()
														+ "----" + msg.getStatus());
										int del = MessageStore.getInstance(context)
												.deleteByMsgId(msg.getMsgId());
										AoeLogger.writeLog(
												"AoeService",
												"delhandled:" + del);
									} catch (RemoteException e) {
										AoeLogger.writeLog(
												"AoeService",
												"call errr100:"
														+ e.getMessage());
										// A failed callback re-caches the same notification with
										// its push type, property, msg id and task id, so it is
										// not lost.
										RemoteCaller
												.cacheMessage(context,
														appInfo.getAppId(),
														"notiResp",
														msg.getData(),
														msg.getPushProperty(), msg.getPushType(), msg.getMsgId(),
														msg.getTaskId());
										e.printStackTrace();
									}
								}

								// Sent to every matching app whatever its version: what 63 with
								// arg1 68 and the app id, the same what value IncomingHandler uses
								// for its replies.
								Bundle data_ = new Bundle();
								data_.putString("appid", appId_);
								Message msg_ = Message.obtain(null, 63, 68, 0);
								msg_.setData(data_);

								try {
									// Tries the version-string key first and falls back to the
									// plain app id; if neither has a messenger, nothing is sent
									// and only the log records null.
									Messenger messenger = AoeService.clientMessengers
											.get(AoeUtil
													.getAoeAppVersionString(
															context, appId_));
									if (messenger == null) {
										messenger = AoeService.clientMessengers
												.get(appId_);
									}
									if (messenger != null) {
										messenger.send(msg_);
									}
									AoeLogger
											.writeLog(
													"AoeService",
													"settask noti messenger:"
															+ messenger);
								} catch (RemoteException e2) {
									e2.printStackTrace();
									AoeLogger
											.writeLog(
													"AoeService",
													"callbackNOTI romoteException :"
															+ e2);
									// On a send failure the app is marked undelivered; the finally
									// block clears its pending notify entry in both cases.
									RemoteCaller.markUndelivered(context,
											appId_, null);
								} finally {
									NotifyStore.getInstance(context).clearPending(appId_);
								}
							}
						}
					} else {
						AoeLogger.writeLog("AoeService",
								"===app no cache====" + appInfo);
					}
					// A registered app is served entirely from local data, so no upstream request
					// is queued for it.
					return;
				} else {
					AoeLogger.writeLog("AoeService",
							"===warn===== findapp===token null:" + appInfo);
				}
			} else {
				AoeLogger.writeLog("AoeService",
						"warn ===app null:" + task.getAppId());
			}

		} else {
			AoeLogger.writeLog("AoeService",
					"====warn======type:" + task.getType());
		}

		// Applies to every request that reaches this point, including unregistered "reg", "post"
		// and "uninstallApp".
		if (!NetworkUtil2.isNetworkAvailable(context)) {
			try {
				AoeLogger.writeLog("AoeService",
						"call ==nonet");
				RemoteCaller.callback(context, task.getAppId(),
						"NO_NETWORK", task.getPackageName(),
						null);
			} catch (RemoteException e) {
				AoeLogger.writeLog("AoeService",
						"call errr101:" + e.getMessage());
				e.printStackTrace();
			}
			return;
		}

		// relportPostFailed is true only for a post that lacks gateway info or password, and it
		// has already told the client. While paused or stopped that check is skipped and the post
		// is queued anyway.
		if (isPaused || isStopped) {
			needsend = false;
		} else {
			needsend = relportPostFailed(task);
		}
		AoeLogger.writeLog("AoeService", "===back:" + needsend);
		if (needsend) {
			return;
		}

		SocketState bstate = AoeGlobals.stateMachine.getState().getChannel();
		AoeLogger.writeLog("AoeService", "===bstate:" + bstate);
		// A post made while the socket is disconnected also fires NETWORK_AVAILABLE, so the state
		// machine starts connecting while the entry waits in the queue.
		if (bstate == SocketState.AOE_SOCK_DISCONNECTED
				&& "post".equals(task.getType())) {
			AoeLogger.writeLog("AoeService", "===Post===setstate");
			AoeGlobals.stateMachine.handleEvent(AoeState.NETWORK_AVAILABLE);
		}

		// The sequence is set inside this synchronized method, so entries queued by this instance
		// get increasing, distinct values.
		sendSequence++;
		task.setSequence(String.valueOf(sendSequence));

		MessageEntry entry = new MessageEntry();
		entry.setKey(task.getKey());
		entry.setSequence(task.getSequence());
		entry.setRequest(task);
		entry.setTimestamp(task.getTimestamp());
		// The payload is converted now, so the queue holds ready-to-send bytes rather than the raw
		// request.
		entry.setData(helper.convert(task, context));
		AoeGlobals.upQueue.add(entry);
	}

	/**
	 * Shows a shared notification that opens the target app when a notiResp message is stored for
	 * it. It needs the layout and drawable found by getIdentifier in this package; if either
	 * resolves to 0 or the app id is empty, nothing is shown.
	 */
	private synchronized void showNotifyRemind(String appId) {
		String packName = context.getPackageName();
		int resId = context.getResources().getIdentifier(
				"aoe_comm_noti", "layout", packName);
		int pluginResId = context.getResources().getIdentifier(
				"aoe_comm_icon", "drawable", packName);
		if (TextUtils.isEmpty(appId) || resId == 0 || pluginResId == 0) {
			AoeLogger.writeLog("AoeService", "not find resource");
			return;
		}
		MessageStore messageStore = MessageStore.getInstance(context);
		List<AoiMessage> listMessage = messageStore.queryByAppId(appId);
		if (listMessage.size() > 0) {
			AppDao appDao = AppDao.getInstance(context);
			PackageManager pkgManager = context.getPackageManager();
			for (AoiMessage msg : listMessage) {
				if ("notiResp".equals(msg.getType())) {
					// Returns from the whole method, not just this message, as soon as an
					// already-reminded app is found.
					if (notifiedApps.contains(msg.getAppId())) {
						return;
					}
					try {
						String appNameString = "";
						// A missing app row or an unknown package throws here and lands in the
						// catch below, which only logs.
						String pkgName = appDao.queryByAppId(msg.getAppId()).getPkgName();
						PackageInfo pkgInfo = pkgManager.getPackageInfo( pkgName, 0);
						ApplicationInfo appInfo = null;
						if (pkgInfo != null) {
							appInfo = pkgInfo.applicationInfo;
							Resources resources = pkgManager.getResourcesForApplication(appInfo);
							// The label is read through the target app's own resources; an empty
							// label skips this message and moves to the next one.
							appNameString = resources.getString(appInfo.labelRes);
							if (TextUtils.isEmpty(appNameString)) {
								AoeLogger.writeLog("AoeService",
										"handleNotifyRemind appNmae is null,"
												+ appInfo.loadLabel(pkgManager).toString());
								continue;
							}
						} 
						Intent toLaunchIntent = new Intent(Intent.ACTION_MAIN, null);
						toLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						toLaunchIntent.setPackage( pkgName);
						// Finds the package's launcher activity. If there is none,
						// iterator().next() throws NoSuchElementException, which is caught below.
						List<ResolveInfo> ris = pkgManager.queryIntentActivities( toLaunchIntent, 0);
						ResolveInfo ri = ris.iterator().next();
						if (ri != null) {
							String packageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;
							Intent launchIntent = new Intent(Intent.ACTION_MAIN);
							launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							ComponentName cn = new ComponentName(packageName,
									className);
							launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launchIntent.setComponent(cn);
							AoeUtil.showCommNotification(context,launchIntent,appNameString);
							// Recorded only after the notification is shown, so a failed attempt
							// can be retried on the next timeout.
							notifiedApps.add(msg.getAppId());
						}
					} catch (Exception e) {
						AoeLogger.writeLog("AoeService",
								"New message to remind error");
					}
				}
			}
		}
	}

	/**
	 * Answers a client's query event by taking all of its stored messages and sending each
	 * notiResp back on the same reply handle as what 5. Rows are deleted before sending; a message
	 * whose send fails is inserted again. If messages were read but the delete removed no rows,
	 * the method returns without sending anything.
	 */
	private synchronized void replyHeartbeat(String appId, Message msg) {
		MessageStore store = MessageStore.getInstance(context);
		List<AoiMessage> listMessage = store.queryByAppId(appId);
		int delRes = store.deleteByAppId(appId);
		AoeLogger.writeLog("AoeService", "revicer event heartbeat rsp,msg listsize ="
								+ listMessage.size() + " ,delres=" + delRes + " ,appid=" + appId);
		if (listMessage.size() > 0 && delRes == 0) {
			return;
		}
		if (listMessage.size() > 0) {
			for (AoiMessage message : listMessage) {
				if ("notiResp".equals(message.getType())) {
					if (message.getAppId().equals(appId)) {
						// Clears the reminder mark so a later timeout may show a new reminder for
						// this app.
						if (notifiedApps.contains(appId)) {
							notifiedApps.remove(appId);
						}
						try {
							String callback_data = "";
							if (message.getData() != null) {
								try {
									// Data is decoded as UTF-8; null data is sent as an empty
									// string.
									callback_data = new String(message.getData(),"utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									callback_data = "";
								}
							}
							
							Bundle mbundle = new Bundle();
							mbundle.putString("appid", appId);
							mbundle.putInt("errorCode", 200);
							mbundle.putString("notifyData", callback_data );
							// The stored push type must be a decimal integer string; only
							// RemoteException is caught around this block.
							int mLencode = Integer.parseInt(message.getPushType());
							mbundle.putInt("PushType",mLencode);
							mbundle.putString("PushProperty",message.getPushProperty());
							mbundle.putString("msgId",message.getMsgId() );
							mbundle.putString("taskId",message.getTaskId());
							Message msg1 = Message.obtain(null, 5, 0, 0);
							msg1.setData(mbundle);
							// Uses the requesting message's replyTo rather than clientMessengers,
							// so the answer goes to the caller that asked.
							msg.replyTo.send(msg1);
							AoeLogger.writeLog("AoeService", "send notity msg msgid=" + message.getMsgId());
						} catch (RemoteException e) {
							AoeLogger.writeLog("AoeService","show NOTY error");
							store.insertMessage(message);
						}
					}
				}
			}
		}

	}

	/**
	 * Rate limiter. It returns false while fewer than interval ms have passed since lastTime;
	 * otherwise it stores now in lastCheckTime and returns true. With interval 180000 and a last
	 * check 100 s ago it is false; at 200 s, or when lastTime is 0, it is true.
	 */
	private boolean checkInterval(long lastTime, long interval) {
		if (lastTime > 0
				&& System.currentTimeMillis() - lastTime < interval) {
			return false;
		}
		lastCheckTime = System.currentTimeMillis();
		return true;
	}

	// keeps token values out of the log
	private static String maskToken(String token) {
		// Null or empty input is returned as is, so the log still shows that the token is absent;
		// any other value becomes a fixed mask.
		return TextUtils.isEmpty(token) ? token : "***";
	}

	private boolean isUserPresentAction(Intent intent) {
		if (intent.getAction() != null
				&& Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			return true;
		}
		return false;
	}

	// reports a failed post to the client when no gateway info or passkey is stored
	private boolean relportPostFailed(AoeRequest task) {
		// Returns false, letting the request proceed, when the request is not a post or when both
		// gateway info and server password are stored. Otherwise it sends POSTFAILD and returns
		// true. Example: a post with no stored password gives POSTFAILD and true.
		if (PushSettings.getGwInfo(context) != null && PushSettings.getServerPassword(context) != null
				|| !"post".equals(task.getType())) {
			return false;
		}
		try {
			RemoteCaller.callback(context, task.getAppId(), "POSTFAILD", task.getPackageName(), null);
		} catch (RemoteException e) {
			AoeLogger.writeLog("AoeService", "call errr105:" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bound client gets the binder of the same messenger, so all client messages go to
		// one IncomingHandler.
		return messenger.getBinder();
	}

	public AoeService() {
		super();
	}

	/**
	 * Runs startup work off the main thread in a fixed order: AoeInitializer.init with this
	 * service as callback, the state machine, the receivers, then the SendMsgChecker and
	 * SentMsgChecker threads.
	 */
	class AoeInitTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			AoeInitializer.init(AoeService.this);
			startStateMachine();
			AoeLogger.writeLog("AoeService", "AoeInit in");

			registerReceivers();

			// These fields are set only here, so stopTasks null-checks them in case the service
			// stops before this task has run.
			netTask = new SendMsgChecker(AoeService.this);
			netTask.start();

			keepAliveTask = new SentMsgChecker(AoeService.this);
			keepAliveTask.start();
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Result and progress hooks only forward to the AsyncTask defaults through the two helpers
		 * below; the result is always null.
		 */
		protected void onPostExecute(String result) {
			this.publishResult(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(String... progress) {
			this.reportProgress(progress);
		}

		void publishResult(String exceptionCode) {
			super.onPostExecute(exceptionCode);
		}

		void reportProgress(String... progress) {
			super.onProgressUpdate(progress);
		}
	}

	public void onCreate() {
		super.onCreate();
		// Must be set first; the logger and every later call in this class use it.
		context = getApplicationContext();
		AoeLogger.init(context, true);
		AoeLogger.logDebug("AoeService",
				"AoeService OnCreate enter " + this.getPackageName() + " ,pid="
						+ android.os.Process.myPid());

		Random rand = new Random();
		// nextInt(2)+22 gives 22 or 23, and nextInt(2)+11 gives 11 or 12. For example, 23, 11 and
		// minute 37 make the purge check run at 23:37 and 11:37.
		reportHourA = rand.nextInt(2) + 22;
		reportHourB = rand.nextInt(2) + 11;
		reportMinute = rand.nextInt(60);
		// 推送保活，前台运行
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.Builder builder = NotificationUtil.createBuilder(context);
			int foregroundId = PushSettings.PrefsStore.getForegroundId(context);
			AoeLogger.writeLog("AoeService", "foregroundId " + foregroundId);
			startForeground(foregroundId, builder.build());
		}

		// The registry is loaded on the main thread before the async initialization starts, so the
		// receivers find it ready.
		AppRegistry.getInstance(context).load();

		// 启动异步任务执行初始化
		AoeInitTask initTask = new AoeInitTask();
		initTask.execute();

        boolean curDebugStatus = PushSettings.PrefsStore.isDebug(getApplicationContext());
        int sdkVersion = Build.VERSION.SDK_INT;
		boolean defaultDebugConfig = AoeLogger.isDebug();
        AoeLogger.logAsync("AoeService", "onCreate ,defaultDebugConfig:" + defaultDebugConfig + ",curDebugStatus:"+ curDebugStatus+",sdkVersion = " + sdkVersion);
        // The debug flag saved in preferences replaces the logger's default value.
        AoeLogger.setDebug(curDebugStatus);
		AoeLogger.logDebug("AoeService", "OnCreate,,debug:" + AoeLogger.isDebug());

		AoeHttpApi.getInstance(context).fetchMobileKey();
		
		String pre = ",pid:" + android.os.Process.myPid();
		AoeLogger.logAsync("AoeService", "AoeService OnCreate end, " + pre + ",cur:"+ this.getPackageName()+",1.4.2");
	}

	/**
	 * Handles client messages. what 1 records a reply handle, 7 queues a post, 30 queues a
	 * registration, and 60 carries a sub-command in arg1 and always answers what 63 with the same
	 * arg1. 24 and unknown values are only logged.
	 */
	private class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			AoeLogger.logInfo("AoeService",
					"IncomingHandler msg.what:" + msg.what);
			AoeLogger.logDebug("AoeService",
					"hand101:" + msg.what
							+ ",cur" + getPackageName());
			Bundle mData;
			AoeRequest request;
			switch (msg.what) {
			case 1:
				mData = msg.getData();
				AoeLogger.writeLog("AoeService",
						"Mclients put appid is " + mData.getString("appid"));
				Iterator<String> iterator = clientMessengers.keySet()
						.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
				}
				// Case 1 keeps the first messenger seen for a key; cases 7, 30 and 60 overwrite it
				// with the latest replyTo.
				if(!clientMessengers.containsKey(AoeUtil.buildAppKey(mData))) {
					clientMessengers.put(AoeUtil.buildAppKey(mData), msg.replyTo);
				}else {
					AoeLogger.writeLog("AoeService",
							"Mclients put ignore is " );
				}
				break;
			case 24:
				AoeLogger.writeLog("AoeService", "_UNREG100");
				break;
			case 7:// post 信息发送
				mData = msg.getData();
				AoeLogger.writeLog("AoeService", "post100"
						+ mData.getString("appid"));
				clientMessengers.put(AoeUtil.buildAppKey(mData), msg.replyTo);
				request = new AoeRequest();
				request.setAppId(mData.getString("appid"));
				request.setType("post");
				// Post requests carry only app id and payload, no package name, so the NO_NETWORK
				// and POSTFAILD callbacks for them pass a null package.
				request.setData(mData.getByteArray("postData"));
				request.setTimestamp(AoeUtil.getDelayedTimestamp());
				dispatchTask(request);
				break;
			case 30:// 注册信息发送
				mData = msg.getData();
				request = new AoeRequest();
				AoeLogger.writeLog("AoeService", "appreg:"
						+ mData.getString("appid"));
				clientMessengers.put(AoeUtil.buildAppKey(mData), msg.replyTo);
				request.setAppId(mData.getString("appid"));
				request.setType("reg");
				// Registration carries the package name, which dispatchTask passes back in its
				// MSG_UP_FULL and NO_NETWORK callbacks.
				request.setPackageName(mData.getString("package"));
				request.setTimestamp(AoeUtil.getDelayedTimestamp());
				dispatchTask(request);
				break;
			case 60:
				mData = msg.getData();
				AoeLogger.writeLog("AoeService",
						"handle messageevent====" + mData.getString("appid"));
				clientMessengers.put(AoeUtil.buildAppKey(mData), msg.replyTo);
				Messenger messenger = msg.replyTo;// 获得客户端的通信句柄
				// The reply echoes arg1 so the client can match it to its request; sub-commands
				// that set no data send it with no bundle.
				Message reply = Message.obtain(null, 63, msg.arg1, 0);
				Bundle dataBundle = new Bundle();
				dataBundle.putString("appid", mData.getString("appid"));
				// 64 reports the service status as the integer from ConnectionState.toCode.
				if (msg.arg1 == 64) {// 查询链接状态
					AoeState bstate = AoeGlobals.stateMachine.getState()
							.getServiceStatus();
					dataBundle.putInt("state", ConnectionState.toCode(bstate));
					AoeLogger.writeLog("AoeService",
							"Query state is:" + bstate);
					reply.setData(dataBundle);
				} else if (msg.arg1 == 65) {
					AoeLogger.writeLog("AoeService", "===== tick,statuschecker="+statusChecker);
					
					if(statusChecker != null){
						AoiConnection conn = statusChecker.getConnectionInfo();
						if( conn != null && conn instanceof AoiGwConnection){
							AoeLogger.writeLog("AoeService", "force send heart Meaage");
							((AoiGwConnection)conn).sendHeartbeat();
						} else {
							AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
						}
					}
					AoeLogger.writeLog("AoeService", "===== tick,networkstatus="+ NetworkUtil2.isNetworkAvailable(context));
				} else if(msg.arg1 == 66){
					AppDao appDao = AppDao.getInstance(context);
					AppInfo info = appDao.queryByAppId( mData.getString("appid"));
					// 66 returns the stored token; when the app or token is missing, the bundle
					// carries only the app id.
					if ( info == null || TextUtils.isEmpty(info.getToken())) {
						AoeLogger.logDebug("AoeService","findtok null");
						
					} else {
						AoeLogger.logDebug("AoeService","findtok:"+ maskToken(info.getToken()));
						dataBundle.putString("token", info.getToken());
					}
					reply.setData(dataBundle);
				} else if (msg.arg1 == 22) {
					AoeLogger.writeLog("AoeService",
							"aoe check :" + msg.what);
					// 22 re-triggers connection only through checkState2, which allows it at most
					// once every three minutes.
					checkState2();
				} else if (msg.arg1 == 67) {
					AoeLogger.writeLog("AoeService",
							"handle TP-INFO event");
					String osName = mData.getString("osname");
					String appid = mData.getString("appid");
					String tpAppid = mData.getString("tpappid");
					String token = mData.getString("tptoken");
					int os_flag = mData.getInt("flag");

					String postToken = null;
					AppDao appDao = AppDao.getInstance(AoeService.this.context);
					AppInfo appInfo = appDao.queryByAppId(appid);
					if (appInfo != null) {
						postToken = appInfo.getToken();
					}

					// 67 always stores the third-party push info and flag, but posts it upstream
					// only the first time each app id is seen by this service instance.
					PushDao lite = PushDao.getInstance(context);
					lite.savePush(osName, appid, postToken, tpAppid, null,
							token);
					lite.updateFlag(appid, os_flag);

					if (!tpInfoSent.containsKey(appid)) {
						tpInfoSent.put(appid, tpAppid);
						PostInfo pinfo = lite.queryPush(appid);
						postOsInfo(pinfo);
					}
				} else if(msg.arg1 == 72){
					String appid = mData.getString("appid");
					String packageName = mData.getString("packageName");
					String openid = mData.getString("openid");
					String sessionkey = mData.getString("token");
					// 72 stores the phone info once per app id per service instance; later
					// messages for the same app are ignored.
					if(!phoneInfoSent.containsKey(appid)){
						PhoneInfoStore store = PhoneInfoStore.getInstance(context);
						PhoneInfo phoneInfo = new PhoneInfo();
						phoneInfo.setAppId(appid);
						phoneInfo.setOpenId(openid);
						phoneInfo.setPkgName(packageName);
						phoneInfo.setToken(sessionkey);
						store.insert(phoneInfo);
						AoeLogger.writeLog("AoeService", "receive phoneInfo = " + phoneInfo.toString());
						phoneInfoSent.put(appid,openid);
					}else{
						AoeLogger.writeLog("AoeService", "not save phoneInfo");
					}
				} else if (msg.arg1 == 69) {
					String appId_ = mData.getString("appid");
					NotifyStore storenotify = NotifyStore.getInstance(context);
					// 69 cancels the app's notification and sends its stored messages before the
					// generic what 63 reply below.
					storenotify.cancelNotify(appId_);
					replyHeartbeat(appId_, msg);
				} else {
					AoeLogger.writeLog("AoeService",
							"aoe has no handle :" + msg.what);
				}

				try {
					// Runs for every arg1, including unknown ones, so the client always gets an
					// answer when its handle is alive.
					messenger.send(reply);// 向客户端发送消息
				} catch (RemoteException e1) {
					AoeLogger.logError("AoeService",
							"send errr123:" + e1.getMessage());
					e1.printStackTrace();
				}

				break;
			default:
				AoeLogger.writeLog("AoeService", "def1020");
				super.handleMessage(msg);
				break;
			}
		}
	}

	public synchronized void shutdownService() {

		// The state machine checker is detached first, then the send and keep-alive checker
		// threads are stopped.
		stopStateMachine();
		stopTasks();
	}

	/**
	 * Initializes the shared state machine, removes any earlier checker so only one is attached,
	 * then registers a new StatusMachineChecker and fires AOE_SERVICE_RUNNED.
	 */
	public void startStateMachine() {
		AoeGlobals.stateMachine.init();

		stopStateMachine();

		statusChecker = new StatusMachineChecker( context);
		AoeGlobals.stateMachine.addChecker( statusChecker);
		AoeGlobals.stateMachine.handleEvent( AoeState.AOE_SERVICE_RUNNED);

		AoeLogger.logInfo("AoeService",
				"start Status Machine Checker ");
	}

	/**
	 * Detaches and stops the current checker; calling it again does nothing because the field is
	 * cleared.
	 */
	public synchronized void stopStateMachine() {
		if (statusChecker != null) {
			AoeGlobals.stateMachine.removeChecker(statusChecker);

			statusChecker.stop();
			statusChecker = null;
		}
	}

	private void stopTasks() {
		if (netTask != null) {
			netTask.stopChecking();
		}

		if (keepAliveTask != null) {
			keepAliveTask.stopChecking();
		}
	}

	@Override
	public void resetMessageSend() {
		AoeLogger.writeLog("AoeService", "resetMessageSend");
	}

	@Override
	public void resetGwConnection() {
		AoeLogger.writeLog("AoeService", "resetGwConnection");
	}

	/**
	 * Resets the shared state machine, stops the old checker and starts a fresh one. It then fires
	 * NETWORK_AVAILABLE or NETWORK_NOT_AVAILABLE to match current connectivity, so the new machine
	 * starts from the real network state.
	 */
	@Override
	public void resetService() {
		AoeLogger.writeLog("AoeService", "reset serv");

		AoeGlobals.stateMachine.reset();

		if (statusChecker != null) {
			statusChecker.stop();
			statusChecker = null;
		}
		startStateMachine();

		boolean isnet = NetworkUtil2.isNetworkAvailable(context);
		if (isnet) {
			AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
		} else {
			AoeLogger.writeLog("AoeService", "reset----net isno");
			AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_NOT_AVAILABLE);
		}
	}

	/**
	 * Runs through handler what 0. When the network is up and the data connection is already open,
	 * no event is fired, so a working connection is not disturbed.
	 */
	private void handleNetworkChange() {
		if (NetworkUtil2.isNetworkAvailable(context)) {
			AoeState bstate = AoeGlobals.stateMachine.getState()
					.getServiceStatus();
			if (bstate != AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
				AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
			}
			AoeLogger.writeLog("AoeService",
					"hand===Network is available!");
		} else {
			AoeLogger.writeLog("AoeService",
					"hand===Network is not available!");
			AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_NOT_AVAILABLE);
		}
		AoeLogger.writeLog("AoeService", "Network transformation processing is completed...");
	}

	
	//检测
	private void checkState2() {
		boolean netState = NetworkUtil2.isNetworkAvailable(context);

		ConnectionState state = AoeGlobals.stateMachine.getState();
		if (state == null) {
			return;
		}
		AoeLogger.logInfo("AoeService", "checkState(), NetworkState "+ netState + ",BusinessState " + state.getServiceStatus());

		if (netState
				&& (AoeState.AOI_GW_REG_TIMEOUT.equals(state
						.getServiceStatus()) || AoeState.NETWORK_NOT_AVAILABLE
						.equals(state.getServiceStatus()))) {
			boolean need = checkInterval(lastCheckTime, 3 * 60 * 1000);
			if (!need) {
				return;
			}
			AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
			return;
		}
	}

	/**
	 * Resets firstNetworkEvent so the next connectivity start is handled at once, then registers
	 * the service's receivers.
	 */
	private void registerReceivers() {
		firstNetworkEvent = true;
		IntentFilter netchange = new IntentFilter();
		netchange.addAction("com.synolor.aoe.sms.reconnection");
		netchange.addAction("com.synolor.aoe.nocard.sleep.closed");
		netchange.addAction("com.synolor.aoe.prod.wakeupsys.timeout");
		netchange.addAction("com.synolor.aoe.prod.wakeupsys.allregtimeout");
		netchange.addAction("com.synolor.aoe.dns.sleep");
		netchange.addAction("com.synolor.aoe.pass.sleep");
		netchange.addAction("com.synolor.aoe.sendMessage");
		netchange.addAction("com.aoe.action.TO_STOP_AOESERVICE");
		netchange.addAction("com.aoe.action.REG_SUCCESS");
		netchange.addAction("com.synolor.aoe.prod.send.msg.timeout");
		netchange.addAction(Intent.ACTION_TIME_TICK);
		netchange.setPriority(Integer.MAX_VALUE);

		// The internal actions are received only from senders holding the package-scoped
		// permission, and the filter has the highest priority.
		registerReceiver(stateReceiver, netchange, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

		IntentFilter wakeup = new IntentFilter();
		wakeup.addAction("com.synolor.aoe.prod.wakeupsys");
		wakeup.addAction("com.synolor.aoe.nocard.sleep");

		final WakeUpSysReceiver mSysWakeupReceiver = new WakeUpSysReceiver();
		registerReceiver(mSysWakeupReceiver, wakeup);

		IntentFilter businessFilter = new IntentFilter();
		businessFilter.addAction("com.cmcc.aoe.business.report");
		BusinessReceiver mBusinessReceiver = new BusinessReceiver();
		registerReceiver(mBusinessReceiver, businessFilter);
		
		// On API 24 and later, CONNECTIVITY_ACTION reaches only receivers registered at runtime,
		// so AoeNetReceiver is registered here rather than relying on the manifest.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			IntentFilter mFilter = new IntentFilter();
	        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(new AoeNetReceiver(),mFilter);
		}
	}

	private void unregisterReceivers() {
		// Only stateReceiver is kept in a field; the other receivers are local instances.
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
		}
	}

	BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		// Each action is tested in its own if block, so one intent runs every branch whose action
		// matches. Everything is skipped when the manifest network-state config is "n" and the
		// init value is 0.
		public void onReceive(final Context context, final Intent intent) {
			String sstate = AoeUtil.getNetworkStateConfig(context);
			
			if("n".equals(sstate) && PushSettings.getAoiInit(context) == 0 ) {
				AoeLogger.writeLog("AoeService", "AndroidManifest aoe_network_state config==="+sstate);
				AoeLogger.writeLog("AoeService", "AndroidManifest aoe_network_state is disabled...");
				return;
			}
			
			String action = intent.getAction();
			if ("com.synolor.aoe.sms.reconnection".equals(action)) {//短信心跳重连
				AoeLogger.writeLog("AoeService", "Receive SMS reconnection action");
				// Wakeup type 1 first starts the push activity with event 2 and then continues
				// with the connection handling below.
				int type = intent.getIntExtra("key_wakeup_type", -1);
				if(type == 1){
					AoeUtil.startAoePushActivityWithEvent(AoeService.this.context,AoeService.this.context.getPackageName(),2,"sms keepalive");
				}
				// An open connection sends a sync message, and a registration in progress is left
				// alone. Any other status fires an event matching current connectivity.
				if (AoeGlobals.stateMachine.getState().getServiceStatus() == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
					AoeLogger.writeLog("SMSWakeupReceiver", "prepare to write wakeup time to report...");
					AoeLogger.writeLog("AoeService", "===DATA_SMS_RECEIVED---==isopen");
					AoeManager.sendSyncMessage(AoeService.this.context);
				} else if (AoeGlobals.stateMachine.getState().getServiceStatus() == AoeState.AOI_GW_REGING) {
					AoeLogger.writeLog("AoeService", "datasms receive ,bstate:" + AoeGlobals.stateMachine.getState().getServiceStatus());
				} else {
					boolean isnet = NetworkUtil2.isNetworkAvailable(AoeService.this.context);
					if (isnet) {
						AoeLogger.writeLog("AoeService", "Receive SMS reconnection,network is available");
						AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
					} else {
						AoeLogger.writeLog("AoeService", "Receive SMS reconnection,network is unavailable");
						AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_NOT_AVAILABLE);
					}
				}
			}

			if ("com.synolor.aoe.prod.wakeupsys.timeout".equals(action)) {
				AoeLogger.writeLog("AoeService", "Receive the heartbeat timeout");
				// The app id is read from an extra whose key is the action name itself. A package
				// mismatch is only logged and the intent is still handled.
				String appId = intent.getStringExtra("com.synolor.aoe.prod.wakeupsys.timeout");
				String pkgname = intent.getStringExtra("com.synolor.aoe.bundlekey.packname");
				String curpack = getPackageName();
				if(!curpack.equals(pkgname)){
					AoeLogger.writeLog("AoeService", "warn errorpack:"+pkgname);
				}
				AppRegistry appRegistry = AppRegistry.getInstance(AoeService.this.context);
				// Only a registered app closes the shared gateway connection and is removed.
				// REG_TIMEOUT is fired in either case.
				if (appRegistry.find(appId) != null) {
					// close the appinfo sockets channel
					AoiGwConnection conn = AoiGwConnection.getInstance();
					conn.close();
					AppRegistry.getInstance(AoeService.this.context).remove(appId);
				}
				AoeGlobals.stateMachine.handleEvent( AoeState.AOI_GW_REG_TIMEOUT);
			}
			if ("com.synolor.aoe.dns.sleep".equals(action)
					|| "com.synolor.aoe.pass.sleep".equals(action) || "com.synolor.aoe.nocard.sleep.closed".equals(action)) {
				AoeLogger.writeLog("AoeService", "Receive sleep close action");
				
				String pkgname = intent.getStringExtra("com.synolor.aoe.bundlekey.packname");
				String curpack = getPackageName();
				if(!curpack.equals(pkgname)){
					AoeLogger.writeLog("AoeService", "warn sleep pack errr:"+pkgname);
				}
				// All three sleep-end actions are handled the same way, by firing
				// NETWORK_AVAILABLE.
				AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
			}

			if ("com.synolor.aoe.prod.wakeupsys.allregtimeout"
					.equals(action)) {
				AoeLogger.writeLog("AoeService", "Receive All Reg timeout");
				String appId = intent.getStringExtra("com.synolor.aoe.prod.wakeupsys.allregtimeout");
				String pkgname = intent.getStringExtra("com.synolor.aoe.bundlekey.packname");
				String curpack = getPackageName();
				if(!curpack.equals(pkgname)){
					AoeLogger.writeLog("AoeService", "warn timeout pack:"+pkgname);
				}
				
				AppRegistry appRegistry = AppRegistry.getInstance(AoeService.this.context);
				// An unknown app id changes nothing. A known one is removed, and REG_TIMEOUT is
				// fired only when the data connection is not open.
				if (appRegistry.find(appId) != null) {
					AppRegistry.getInstance(AoeService.this.context).remove(appId);
					AoeState bstate = AoeGlobals.stateMachine.getState()
							.getServiceStatus();
					if (bstate != AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
						AoeGlobals.stateMachine
						.handleEvent( AoeState.AOI_GW_REG_TIMEOUT);
					}
				}
			}

			if (Intent.ACTION_TIME_TICK.equals(action)) {//每分钟检查一次
				time.setToNow();
				int tickHour = time.hour;
				int tickMin = time.minute;
				// Runs once a minute. With reportHourB 11 and reportMinute 37, the tick at 11:37
				// purges the log file if it is too large.
				if (tickHour == reportHourA || tickHour == reportHourB) {
					if (tickMin == reportMinute) {
						ReportLogFile.purgeIfOversized();
					}
				}
			}
			
			if ("com.synolor.aoe.sendMessage".equals(action)) {
			} else if ("com.aoe.action.TO_STOP_AOESERVICE".equals(action)) {
				// Stops only when the intent names this service's own package; other targets are
				// logged and ignored.
				String pkname = intent.getStringExtra("aoe_close_target_package");
				String curpkg = getPackageName();
				if (curpkg.equals(pkname)) {
					AoeLogger.writeLog("AoeService", "stopself:"
							+ curpkg);
					stopSelf();
				} else {
					AoeLogger.writeLog("AoeService", "#Error# stop:"
							+ pkname);
				}
			} else if ("com.aoe.action.REG_SUCCESS".equals(action)) {
				// Registration success is handed to handler what 1, which posts app info.
				Message msg = createMessage(1);
				handler.sendMessageDelayed(msg, 0);
			}
			if ("com.synolor.aoe.prod.send.msg.timeout".equals(action)) {
				 intent.getStringExtra("appId");
				 // The send timeout passes its "AOE" bundle to handler what 2, which reads the app
				 // id from it and shows a reminder.
				 Message msg = createMessage(2);
				 msg.setData(intent.getBundleExtra("AOE"));
				 handler.sendMessageDelayed(msg, 0);
			}

		}
	};

	/**
	 * Created while the service is constructed, so it runs on the main thread. what 0 handles a
	 * network change, 1 posts app info, 2 shows a reminder and 3 cancels wakeup.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handleNetworkChange();
				break;
			case 1:
				String romName = AoeUtil.getRomName();
				// App info is posted only when AoeUtil returns a non-empty ROM name.
				if (!TextUtils.isEmpty(romName)) {
					postAppInfos();
				}
				break;
			case 2:
				Bundle bundle = msg.getData();
				String appId = bundle.getString("com.synolor.aoe.prod.wakeupsys");
				showNotifyRemind(appId);
				break;
			case 3:
				cancelWakeup();
				break;

			default:
				break;
			}
		};
	};

	private void cancelWakeup() {
		// Starts the push activity for this package with type -1.
		AoeUtil.startAoePushActivityWithType(context,context.getPackageName(),-1);
	}

	/**
	 * Built when the service is constructed, so onBind can return its binder even before
	 * onCreate's async init has finished.
	 */
	public Messenger messenger = new Messenger(new IncomingHandler());

	/**
	 * Per-instance, in-memory sets of app ids already handled for arg1 72 and 67; they are empty
	 * again after a restart, and only their keys are checked.
	 */
	private Map<String, String> phoneInfoSent = new HashMap<String, String>();
	private Map<String, String> tpInfoSent = new HashMap<String, String>();

	private SendMsgChecker netTask;
	private SentMsgChecker keepAliveTask;
	private StatusMachineChecker statusChecker;

	/**
	 * Cleared while postAppInfos runs and restored on every exit path, including the finally
	 * block.
	 */
	private boolean postIdle = true;

	/**
	 * App ids whose OS info was already queued by this instance; postOsInfo skips them unless
	 * their flag is -1.
	 */
	private ArrayList<String> postedApps = new ArrayList<String>();

	/**
	 * Posts third-party push info at most once per 60 s, using a timestamp saved in shared
	 * preferences before posting. When the version check passes, only the app id from this
	 * package's manifest is posted; otherwise every stored app is. Example: a post 30 s earlier
	 * means it returns at once.
	 */
	public synchronized void postAppInfos() {
		if (!postIdle) {
			return;
		}
		postIdle = false;
		// The stored value is cast to Long, so the preference must be written as a long, as the
		// putValue below does.
		long lastDate = (Long) SharedPrefsUtil.getValue(context,
				"sp_post_date_time", 0L);
		if (lastDate > 0) {
			long now = System.currentTimeMillis();
			if (now - lastDate < 60 * 1000) {
				AoeLogger.writeLog("AoeService", "don't PostTP "
						+ (now - lastDate));
				postIdle = true;
				return;
			}
		}

		SharedPrefsUtil.putValue(context,
				"sp_post_date_time", System.currentTimeMillis());
		try {
			if (AoeUtil.checkAoeVersionConsistent(context)) {
				AppInfo appInfo = AppDao.getInstance(context)
						.queryByAppId(AoeUtil.getAppIdFromManifest(context));
				if (appInfo != null) {
					PushDao lite = PushDao.getInstance(context);
					String appId = appInfo.getAppId();
					String token = appInfo.getToken();
					AoeLogger.writeLog("AoeService", "post TP ,private appid=" + appId+ ",token=" + maskToken(token));
					// Each app's current token is copied into the push table before the row is
					// read back and posted.
					lite.updateToken(appId, token);
					postOsInfo(lite.queryPush(appId));
				}
			} else {
				List<AppInfo> apps = AppDao.getInstance(context).queryAll();
				String appId, token;
				PushDao lite = PushDao.getInstance(context);
				AoeLogger.writeLog("AoeService", "post TP , applist size ="+ apps.size());
				if (apps.size() >= 1) {
					Iterator<AppInfo> iterator = apps.iterator();
					while (iterator.hasNext()) {
						AppInfo app_entry = iterator.next();
						if (app_entry != null) {
							appId = app_entry.getAppId();
							token = app_entry.getToken();
							AoeLogger.writeLog("AoeService", "appid=" + appId + ",token=" + maskToken(token));
							lite.updateToken(appId, token);
							postOsInfo(lite.queryPush(appId));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AoeLogger.writeLog("AoeService", "PostTP Exception=" + e);
		} finally {
			postIdle = true;
		}
	}

	/**
	 * Queues an app's third-party OS info as a post request. It needs a non-empty OS name and app
	 * id. It posts when the flag is -1 or the app id has not been posted by this instance, so a
	 * flag of -1 posts again on every call.
	 */
	public synchronized void postOsInfo(PostInfo pinfo) {
		if (pinfo == null) {
			return;
		}
		try {
			String packname = pinfo.getAppId();
			String osName = pinfo.getOsName();
			if (pinfo == null || TextUtils.isEmpty(osName)
					|| TextUtils.isEmpty(packname)) {
				AoeLogger.writeLog("AoeService", "postTP ERROR");
				return;
			}

			if (pinfo.getFlag() == -1 || !postedApps.contains(packname)) {
				String postContent = MsgConverter.buildThirdpartyInfo(pinfo);
				AoeRequest request = new AoeRequest();
				request.setAppId(pinfo.getAppId());
				request.setType("post");
				// The payload is encoded with the platform default charset before being queued
				// through dispatchTask.
				request.setData(postContent.getBytes());
				request.setTimestamp(AoeUtil.getDelayedTimestamp());
				dispatchTask(request);
				AoeLogger.writeLog("AoeService", "post os cont=" + postContent);
				postedApps.add(packname);
			} else {
				AoeLogger.writeLog("AoeService", "Don't post , os flag=" + pinfo.getFlag());
			}

		} catch (Exception e) {
			AoeLogger.writeLog("AoeService", "postTP ERROR " + e);
		}

	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AoeLogger.writeLog("AoeService", "AoeServic onUnbind in:"+this.getPackageName());
		return super.onUnbind(intent);
	}

	/**
	 * Called directly from onStartCommand. It needs a "flag" extra: "packageAdd" becomes a "reg"
	 * request and any other value becomes "uninstallApp". The app id and package come from extras
	 * and may be null.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		AoeLogger.logDebug("AoeService", "==onstartM enter====");
		if(intent == null){
			AoeLogger.writeLog("AoeService", "==onstart enter====");
			return;
		}
		
        String aop = intent.getStringExtra("flag");
        if(aop == null){
        	AoeLogger.writeLog("AoeService", "==onstart flag null====");
			return;
        }
        String type = "packageAdd".equals(aop)? "reg": "uninstallApp";

	    String appId = intent.getStringExtra("appId");
        String pkgName=intent.getStringExtra("packageName");

        String now = AoeUtil.getDelayedTimestamp();
        AoeRequest request = new AoeRequest();
        request.setAppId(appId);
        request.setType(type);
        request.setPackageName( pkgName);
        request.setTimestamp(now);
        dispatchTask(request);
        
        AoeLogger.logDebug("AoeService", "on start package task is:"+request.toString());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AoeLogger.logDebug("AoeService", "onStartCommand pid:"+android.os.Process.myPid());
		if (intent == null) {
			AoeLogger.writeLog("AoeService", " intent errr");
			intent = new Intent();
		}
		String aoeNetworkState = AoeUtil.getNetworkStateConfig(this);
		if("n".equals(aoeNetworkState) && PushSettings.getAoiInit(this) == 0) {
			AoeLogger.writeLog("AoeService", "AndroidManifest aoe_network_state is disabled...");
			AoeLogger.writeLog("AoeService", "======Warn### config==="+ aoeNetworkState);
			return START_NOT_STICKY;
		}
		onStart(intent, startId);
		String action = intent.getAction();

		AoeLogger.writeLog("AoeService", "onstart===act:"+action);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The first connectivity change is handled at once. Later ones cancel any pending what
			// 0 and reschedule it 10 s ahead, so a burst of changes leads to one
			// handleNetworkChange 10 s after the last.
			if(firstNetworkEvent) {
				firstNetworkEvent = false;
				Message msg = createMessage(0);
				handler.sendMessageDelayed(msg, 0 );
			}
			else {
				AoeLogger.writeLog("AoeService", "Network State Network change, Processing...");
				handler.removeMessages(0);
				Message msg = createMessage(0);
				handler.sendMessageDelayed(msg, 10 * 1000);
			}
		} else if (("com.synolor.aoe.package.connect".equals(action)
				|| "com.synolor.aoe.user.present.connect".equals(action))
				&& AoeGlobals.stateMachine.getState().getServiceStatus() != AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
			// Package and user-present connect actions fire NETWORK_AVAILABLE and return early
			// when the connection is not open, so userPresent and checkConnection are skipped for
			// them.
			AoeGlobals.stateMachine.handleEvent( AoeState.NETWORK_AVAILABLE);
			return START_STICKY;
		}
		AoeLogger.writeLog("AoeService", intent.getAction() == null ? ""
				: intent.getAction());
		userPresent = isUserPresentAction(intent);
        checkConnection();
        return START_STICKY;
	}

	/**
	 * Needs the checker created by init, a network and a stored server password. It waits while
	 * the socket is connecting. It fires NETWORK_AVAILABLE when there is no connection, or when
	 * one exists but is neither connected nor open. A connected, open gateway gets a screen-on
	 * sync and a heartbeat check.
	 */
	private synchronized void checkConnection() {
        if (statusChecker == null) {
            AoeLogger.writeLog("AoeService", "AOE State Machine is null");
            return;
        }

        AoeLogger.writeLog("AoeService", "check connection channel state in");
        if (NetworkUtil2.isNetworkAvailable(this)) {
            AoeLogger.writeLog("AoeService", "check connection channel,Network is available..");
            if (PushSettings.getServerPassword(context) != null) {
                if (AoeGlobals.stateMachine.getState().getChannel() == SocketState.AOE_SOCK_CONNETING) {
                    AoeLogger.writeLog("AoeService", "check Connection channel is conneting");
                    return;
                }
                AoiConnection client = statusChecker.getConnectionInfo();
                if (client == null) {
                    AoeLogger.writeLog("AoeService", "check connection channel state,client is null,need reging..");
                    AoeGlobals.stateMachine.handleEvent(AoeState.NETWORK_AVAILABLE);
                    return;
                }

                if (client.isConnected()) {
                    AoeState status = AoeGlobals.stateMachine.getState().getServiceStatus();
                    AoeLogger.writeLog("AoeService", "check connection channel state is " + status);
                    if (status == AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
                        syncScreenOnMessages();
                        if (client instanceof AoiGwConnection) {//接入GW
                            ((AoiGwConnection) client).checkHeartbeat();
                        }
                    }
                } else {
					// A disconnected client while the status still reads open is only logged; no
					// event is fired.
					if (AoeGlobals.stateMachine.getState().getServiceStatus() != AoeState.AOI_GW_DATA_CONNECTION_OPEN) {
						AoeLogger.writeLog("AoeService", "check connection channel state is not normal,need reset");
						AoeGlobals.stateMachine.handleEvent(AoeState.NETWORK_AVAILABLE);
						return;
					} else {
						AoeLogger.writeLog("AoeService", "check connection channel state,def");
					}
                }
            } else {
                AoeLogger.writeLog("AoeService", "warn:GwPasskey null");
            }
        } else {
            AoeLogger.writeLog("AoeService", "check connection channel,Network is no");
        }
	}

	/**
	 * Runs only once per user-present start, since the flag is cleared at the end. It syncs when
	 * the last heartbeat was more than 180000 ms and less than 410000 ms ago; for example 200 s
	 * gives a sync and 60 s does not.
	 */
	private void syncScreenOnMessages() {
		AoeLogger.writeLog("AoeService", "isUserPresent:" + userPresent);
		if(!userPresent) {
			return;
		}
		long curTime = System.currentTimeMillis();
		long intervalTime = curTime - PushSettings.PrefsStore.getHeartbeat(context);
		if (intervalTime < 410000L
				&& intervalTime > 180000L) {
			AoeManager.sendSyncMessage(this);
			AoeLogger.writeLog("AoeService", "screenOnSyncMsg syncMessage:" + intervalTime);
		} else {
			AoeLogger.writeLog("AoeService", "screenOnSyncMsg warn==== no:" + intervalTime);
		}
		userPresent = false;
	}

	public void onDestroy() {
		// super.onDestroy runs first, then the checkers and stateReceiver are released and the
		// process is killed. If the teardown throws, killProcess is skipped and only the error is
		// logged.
		super.onDestroy();
		AoeLogger.writeLog("AoeService", "AoeService onDestory in:" + this.getPackageName());
		try {
			shutdownService();
			unregisterReceivers();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			AoeLogger.writeLog("AoeService", "ondes errr:" + e.getMessage());
		}
		AoeLogger.writeLog("AoeService", "AoeService onDestory!");
	}
}
