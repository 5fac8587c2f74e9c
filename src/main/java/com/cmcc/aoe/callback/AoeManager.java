/*
 * Connects the app to a push service over Android Messenger IPC and routes the service's replies
 * to the app's callbacks. start3 registers receivers and starts BindAoeService; init checks the
 * app id, stores the context and callbacks, and binds the service. When the binding completes,
 * register and bind messages go out, and IncomingHandler dispatches each reply by its what code to
 * the static callback or the secondary DataCallback. The outgoing methods (sendEvent, postData,
 * postTpInfo, sendEventMsg) only reach the service while serviceMessenger is non-null. closeLowAoe
 * stops extra running service packages and asks the remaining ones to rebind.
 */
package com.cmcc.aoe.callback;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.codec.PushTypeHandler;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.setting.AoeGlobals;
import com.cmcc.aoe.setting.PushSettings;
import com.cmcc.aoe.receiver.BootReceiver;
import com.cmcc.aoe.receiver.PackageReceiver;
import com.cmcc.aoe.socket.MessageFactory;
import com.cmcc.aoe.tp.TpCallback;
import com.cmcc.aoe.tp.TpManager;
import com.cmcc.aoe.tp.TpUtil;
import com.cmcc.aoe.util.AoeLogger;
import com.cmcc.aoe.util.AoeUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 虫洞APP端管理类
 */
public class AoeManager {
    /**
     * Null until onServiceConnected runs and again after disconnect or unbindAoeService; every
     * outgoing send checks it first.
     */
    private Messenger serviceMessenger = null;
    /**
     * Reply channel passed as replyTo on every outgoing message. The no-argument Handler attaches
     * to the Looper of the thread that builds the singleton, so that thread must have one and
     * replies are handled there.
     */
    private Messenger clientMessenger = new Messenger(new AoeManager.IncomingHandler());
    /**
     * Set by init to the application context; methods that dereference it assume init has run.
     */
    private Context mContext;
    private String appId;
    /**
     * Runs asynchronously after bindService succeeds; it is the only place serviceMessenger
     * becomes non-null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AoeLogger.writeLog("AoiSDK",
                    "onServiceConnected:"+(mContext!=null?mContext.getPackageName():""));
            serviceMessenger = new Messenger(service);
            try {
                // Register is sent before bind, so the service learns the client's appId and
                // package before the bind request.
                serviceMessenger.send(MessageFactory.createRegisterMessage(clientMessenger, appId,
                        mContext.getPackageName()));
                serviceMessenger.send(MessageFactory.createBindMessage(clientMessenger, appId,
                        mContext.getPackageName()));

                // Records the bound state for the third-party push code; it is skipped if either
                // send throws.
                TpUtil.getInstance().setServiceBound(mContext, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AoeLogger.writeLog("AoiSDK",
                    "onServiceDisconnected:"+(mContext!=null?mContext.getPackageName():""));
            // Only the messenger is dropped; a later bindAoeService call sees null and binds
            // again.
            serviceMessenger = null;
        }
    };
    /**
     * Lazily created by getInstance; the constructor is private.
     */
    private static AoeManager instance;

    private final String reportAction = "com.cmcc.aoe.business.report";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    /**
     * Static, so it is shared across the process and reused by later init calls that pass
     * isOnlyStart true.
     */
    private static AoeCallback callback; // 注册回调
    /**
     * Receives init and notify results whose taskId differs from the manifest app id; loaded by
     * reflection in initSecondCallback.
     */
    private DataCallback secondCallback;
    /**
     * Public and mutable; initTpPush fills it from TpManager when it is still null.
     */
    public TpCallback tpCallback;


    /**
     * Decodes service replies by msg.what: 2 init result, 8 post result, 5 pushed data, 25
     * unregister result, 63 events subtyped by arg1; any other code goes to the base Handler.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Used only for log text; stays null when the handler runs before init has set
            // mContext.
            String curpkg; // DEBUG 便于测试
            if (mContext != null) {
                curpkg = mContext.getPackageName();
            } else {
                AoeLogger.logDebug("AoiSDK", "warn mContext null:");
                curpkg = null;
            }

            AoeLogger.logDebug("AoiSDK", "IncomingHandler receiver:" + msg.what
                    + "," + curpkg);
            switch (msg.what) {
                // Init result. A success code saves the token; which callback, if any, is told
                // depends on the third-party push state and the taskId.
                case 2: {
                    Bundle b = msg.getData();

                    String hyTpOs = PushSettings.PrefsStore.getOsName(mContext);
                    boolean isTpPush = PushSettings.PrefsStore.isUseTpPush(mContext);
                    String tpRegError = PushSettings.PrefsStore.getTppushErrorFlag(mContext);
                    // All four conditions mean the third-party push path is active, so the token
                    // is saved but no onInit is delivered here.
                    if (isTpPush && !TextUtils.isEmpty(hyTpOs)
                            && (!AoeUtil.isTpPushDisabled()) && TextUtils.isEmpty(tpRegError)) {
                        // 回退场景停止初始化回调
                        AoeLogger.writeLog("AoiSDK",
                                "is " + hyTpOs + ", pkgName=" + mContext.getPackageName());

                        // Only code 200 counts as success, so the token is saved only then.
                        if (isSuccessCode(b.getInt("errorCode"))) {
                            PushSettings.PrefsStore.saveToken(mContext,
                                    b.getString("token"));
                        }
                    } else {
                        if (isSuccessCode(b.getInt("errorCode"))) {
                            final String token = b.getString("token");
                            PushSettings.PrefsStore.saveToken(mContext,
                                    b.getString("token"));
                            final String taskId = b.getString("taskId");
                            // A missing taskId or one equal to the manifest app id means the reply
                            // is for this app's own callback; any other taskId goes to
                            // secondCallback.
                            if (taskId == null || taskId.equals(AoeUtil.getAppIdFromManifest(mContext))) {
                                AoeLogger.writeLog("AoiSDK", "toapp,onInit");
                                callback.onInit(0, token);
                            } else {
                                // With no secondary callback loaded, the token is still saved
                                // above but nobody is notified.
                                if (secondCallback != null) {
                                    AoeLogger.writeLog("AoiSDK", "second,onInit220");
                                    secondCallback.onInit(0, token);
                                } else {
                                    AoeLogger.writeLog("AoiSDK", "second null:");
                                }
                            }
                        } else {
                            // Failure path uses the same taskId routing, reporting -1 and a null
                            // token.
                            String taskId = b.getString("taskId");
                            if (taskId == null
                                    || taskId.equals(AoeUtil.getAppIdFromManifest(mContext))) {
                                AoeLogger.writeLog("AoiSDK",
                                        "toap,onInit res :fail");
                                callback.onInit(-1, null);
                            } else {
                                if (secondCallback != null) {
                                    AoeLogger.writeLog("AoiSDK", "onInit errror:");
                                    secondCallback.onInit(-1, null);
                                } else {
                                    AoeLogger.writeLog("AoiSDK", "warn second =====");
                                }
                            }
                        }
                    }
                }
                    break;
                // Post result. If the posted payload contains this app's id, a successful reply
                // starts BindAoeService with update flags instead of calling the app.
                case 8: {
                    final Bundle b = msg.getData();
                    // Maps the service code to 0 for 200 and -1 for anything else, e.g. 500
                    // becomes -1.
                    int state = !isSuccessCode(b.getInt("errorCode")) ? -1 : 0;
                    byte[] postBytes = b.getByteArray("postData");
                    AoeLogger.writeLog("AoiSDK", "toapppost:" + state);
                    try {
                        // Decodes the echoed payload as UTF-8 text only to search it for the app
                        // id; the original bytes are what the callback receives.
                        String content = new String(postBytes, "UTF-8");
                        if (content.contains(AoeUtil.getAppIdFromManifest(mContext))) {
                            // A failed post for this app's own id is dropped without a callback.
                            if (state == 0) {
                                Intent intent = new Intent(mContext, BindAoeService.class);
                                intent.putExtra("key_init_tp_push", false);
                                intent.putExtra("key_update_tp_flag", true);
                                mContext.startService(intent);
                            }
                        } else {
                            // Every payload not containing the app id is reported, successful or
                            // not.
                            callback.onPostData(state, postBytes);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Pushed message. A typed push may raise a notification, and notifyData, when
                // present, is delivered as data to one of the two callbacks.
                case 5: {
                    Bundle b = msg.getData();
                    // A message without a data bundle is ignored entirely.
                    if (null == b) {
                        return;
                    }

                    int state = !isSuccessCode(b.getInt("errorCode")) ? -1 : 0;
                    String notifyRspAppid = b.getString("appid");
                    int pushType = b.getInt("PushType");
                    String pushProperty = b.getString("PushProperty");
                    String msgId = b.getString("msgId");
                    AoeLogger.writeLog("AoiSDK", "PushType===" + pushType
                            + ",--->" + curpkg);

                    // Notification handling runs only for push types other than TYPE_NOTIFY and
                    // TYPE_NONE.
                    if (!PushTypeHandler.TYPE_NOTIFY.equals(pushType) &&
                            !PushTypeHandler.TYPE_NONE.equals(pushType)) {
                        // The taskId parsed from PushProperty takes priority; the bundle's taskId
                        // is the fallback when parsing yields empty.
                        String taskId = PushTypeHandler.parseTaskId(pushProperty);
                        if (TextUtils.isEmpty(taskId)) {
                            taskId = b.getString("taskId");
                        }
                        // The user preference gates only the notification; the log below records
                        // the preference either way.
                        boolean isReceivePushTypeMsg = PushSettings.PrefsStore.isReceiveNotifyMsg(mContext);

                        if (isReceivePushTypeMsg) {
                            PushTypeHandler.showNotification(mContext, pushType, pushProperty,
                                    msgId, taskId,
                                    notifyRspAppid, 0);
                        }

                        AoeLogger.writeLog("AoiSDK",
                                "PushTypeHandler.handlerMsg isReceiveNormalMsg:" +
                                        isReceivePushTypeMsg);
                    } else {
                        PushTypeHandler.parseTaskId(pushProperty);
                    }

                    // 统计日志
                    String curpid = ",pid=" + android.os.Process.myPid();

                    // An empty or missing notifyData is logged and delivers nothing to either
                    // callback.
                    String notifyData = b.getString("notifyData");
                    if (notifyData == null || notifyData.length() <= 0) {
                        AoeLogger.writeLog("AoiSDK",
                                "Warn###  notify, msgid:" + msgId);
                    } else {
                        // Routing here uses only the bundle's taskId, not the one parsed from
                        // PushProperty above.
                        String taskId = b.getString("taskId");

                        // A null taskId or one equal to the manifest app id goes to the app
                        // callback, gated by the normal-message preference.
                        if (taskId == null || taskId.equals(AoeUtil.getAppIdFromManifest(mContext))) {
                            boolean isReceiveNormalMsg = PushSettings.PrefsStore.isReceiveNormalMsg(mContext);
                            if (isReceiveNormalMsg) {
                                // The string is re-encoded with the platform default charset
                                // before delivery.
                                callback.onNotifyData(state, notifyData.getBytes());
                            }

                            AoeLogger.writeLog("AoiSDK",
                                    "To App msgid :" + msgId + curpid
                                    + ",isReceiveNormalMsg:" + isReceiveNormalMsg);
                        } else {
                            // 第二种情况，就是虫洞第三方数据
                            if (secondCallback != null
                                    && PushSettings.PrefsStore.isReceiveNormalMsg(mContext)) {
                                // The secondary callback needs both a loaded DataCallback and the
                                // normal-message preference; otherwise the message is only logged.
                                secondCallback.onNotifyData(state, notifyData.getBytes());
                                AoeLogger.writeLog("AoiSDK", "second,msgid:"
                                        + msgId + curpid);
                            } else {
                                AoeLogger.writeLog("AoiSDK",
                                        "Warn### second Error, msgid :" + msgId);
                            }
                        }
                    }

                }
                break;
                // Unregister result; unlike other cases the raw errorCode is passed through, not
                // mapped to 0 or -1.
                case 25: {
                    int state = msg.getData().getInt("errorCode");
                    AoeLogger.writeLog("AoiSDK", "toap,unreg :" + state);
                    callback.onUnregister(state);
                }
                break;
                // Event replies are subtyped by arg1: 64 state change, 65 logged only, 66 token
                // lookup, 68 answered by sending event 69, 71 ignored, others logged.
                case 63: {
                    // Only this subtype checks callback for null before calling it.
                    if (msg.arg1 == 64) {
                        int state = msg.getData().getInt("state");
                        if (callback != null) {
                            AoeLogger.writeLog("AoiSDK", "toap,state :" + state);
                            callback.onState(state);
                        } else {
                            AoeLogger.writeLog("AoiSDK", "callback null ");
                        }
                    } else if (msg.arg1 == 65) {
                        AoeLogger.writeLog("AoiSDK", "evrep: " + msg.arg1);
                    } else if (msg.arg1 == 66) {
                        String token = msg.getData().getString("token");
                        AoeLogger.writeLog("AoiSDK", "evrep: " + msg.arg1);
                        // An empty or missing token is reported as -1 with null; any non-empty
                        // token as 0.
                        if (TextUtils.isEmpty(token)) {
                            callback.onFindToken(-1, null);
                        } else {
                            callback.onFindToken(0, token);
                        }
                    } else if (msg.arg1 == 68) {
                        // Queued on the executor like every sendEvent, so the reply leaves
                        // asynchronously.
                        sendEvent(69);
                    } else if (msg.arg1 == 71) {
                    } else {
                        AoeLogger.writeLog("AoiSDK", "Event Rsp :" + msg.arg1);
                    }
                }
                break;
                // Unrecognised what codes go to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    private AoeManager() {
    }


    /**
     * Double-checked locking on the class object so concurrent first calls build a single
     * instance.
     */
    public static AoeManager getInstance() {
        if (instance == null) {
            synchronized (AoeManager.class) {
                if (instance == null) {
                    instance = new AoeManager();
                }
            }
        }
        return instance;
    }

    // 先于init 运行
    public static void start3(Context context) {
        // Must run before init; any exception is logged and swallowed, so a failed start leaves
        // the app unbound without notice.
        try {
            AoeLogger.init(context, false);
            // Receivers are registered at runtime only on API 26 and above; see registerReceivers.
            registerReceivers(context);
            // A plain start with no action or extras, handled by BindAoeService.
            context.startService(new Intent(context, BindAoeService.class));
            AoeLogger.logDebug("AoiSDK", "AoiSDK==>start");
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "Start Error!!!:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static callback with a composite only when the app is set up for both features,
     * adding the reflected callback after the app's own.
     */
    private void initCallback(AoeCallback appCallback) {
        // When this check fails, callback keeps whatever init stored just before.
        if (AoeUtil.isUmcAndAoe(mContext)) {
            AoeLogger.logDebug("AoiSDK", "iscallbackset");
            CompositeCallback call = new CompositeCallback();
            call.addListener(appCallback);
            // If the reflected class is missing or of the wrong type, the composite holds only the
            // app callback, so the app is still notified.
            AoeCallback umcCallback = findCallback();
            if (umcCallback == null) {
                AoeLogger.writeLog("AoiSDK", "warn config umcy,but callnull");
            } else {
                // The extra callback gets the application context before it is added, so it has a
                // context before any delivery.
                umcCallback.setContext(mContext.getApplicationContext());
                call.addListener(umcCallback);
            }
            callback = call;
        } else {
            AoeLogger.logDebug("AoiSDK", "isnot umcset");
        }


    }

    /**
     * May be null before init or when init stopped early on an app id mismatch.
     */
    public static AoeCallback getCallback() {
        return callback;
    }

    /**
     * Keeps entries of allList whose package is running, in allList order, then drops the first as the
     * one to keep active. Example: allList [A,B,C] with running [C,A] gives matches [A,C] and returns
     * [C]. The result is empty when allList is shorter than runList.
     */
    private static List<AoeAppInfo> selectAoeToClose(List<AoeAppInfo> allList, List<String> runList) {
        List<AoeAppInfo> matches = new ArrayList<AoeAppInfo>();

        int i, k;
        if (allList.size() < runList.size()) {
            AoeLogger.writeLog("AoiSDK", "error allAoeList < runAoeList");
            AoeLogger.writeLog("AoiSDK", "applist = " + allList.toString());
            AoeLogger.writeLog("AoiSDK", "applist = " + runList.toString());
            return matches;
        }

        k = allList.size();
        for (i = 0; i < k; i++) {
            if (runList.contains(allList.get(i).getPackageName())) {
                matches.add(allList.get(i));
            }
        }
        // 保留需要激活的第一个
        if (matches.size() > 0) {
            matches.remove(0);
        }

        AoeLogger.writeLog("AoiSDK", "for close aoe = " + matches.toString());
        return matches;
    }


    /**
     * Returns every entry of allList except those sharing the package of the first running match.
     * Example: allList [A,B,C] with running [C,A] makes A the host and returns [B,C].
     */
    private static List<AoeAppInfo> selectAoeToRebind(List<AoeAppInfo> allList, List<String> runList) {
        List<AoeAppInfo> matches = new ArrayList<AoeAppInfo>();
        List<AoeAppInfo> toRebind = new ArrayList<AoeAppInfo>();

        int i, k;
        if (allList.size() < runList.size()) {
            AoeLogger.writeLog("AoiSDK", "error allAoeList < runAoeList");
            AoeLogger.writeLog("AoiSDK", "applist = " + allList.toString());
            AoeLogger.writeLog("AoiSDK", "applist = " + runList.toString());
            return matches;
        }

        k = allList.size();
        for (i = 0; i < k; i++) {
            if (runList.contains(allList.get(i).getPackageName())) {
                matches.add(allList.get(i));
            }
        }

        // 保留需要激活的第一个
        String host = matches.get(0).getPackageName();
        // Every entry sharing the host's package is dropped, so duplicates of the host are never
        // rebound.
        for (i = 0; i < k; i++) {
            if (!host.equals(allList.get(i).getPackageName())) {
                toRebind.add(allList.get(i));
            }
        }

        AoeLogger.writeLog("AoiSDK", "for close aoe = " + toRebind.toString());
        return toRebind;
    }


    /**
     * Only the exact code 200 is success; for example 201 or 0 is treated as failure.
     */
    private boolean isSuccessCode(int code) {
        if (code == 200) {
            return true;
        }
        return false;
    }

    /**
     * Asks BindAoeService, via its event action, to handle event type 65; failures to start it are
     * logged only.
     */
    public static void sendSyncMessage(Context context) {
        AoeLogger.writeLog("AoiSDK", "sync mess");
        try {
            Intent intent = new Intent(context, BindAoeService.class);
            intent.setAction("com.cmcc.aoe.event");
            intent.putExtra("com.cmcc.aoe.event.type", 65);
            context.startService(intent);
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "sync mess err" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Below API 26 nothing is registered here.
     */
    private static void registerReceivers(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addDataScheme("package");
            // Catches package installs and removals; the data scheme is needed because these
            // broadcasts carry a package URI.
            context.registerReceiver(new PackageReceiver(), packageFilter);
            IntentFilter intentFilterBoot = new IntentFilter();
            intentFilterBoot.addAction(Intent.ACTION_USER_PRESENT);
            intentFilterBoot.addAction(Intent.ACTION_BOOT_COMPLETED);
            // Unlock and boot actions share one BootReceiver instance.
            context.registerReceiver(new BootReceiver(), intentFilterBoot);
            IntentFilter intentFilterRebind = new IntentFilter();
            // A second BootReceiver listens on an action built from the manifest app id, so each
            // app gets its own rebind action.
            intentFilterRebind.addAction("com.synolor.receiver.appid." + AoeUtil.getAppIdFromManifest(context));
            context.registerReceiver(new BootReceiver(), intentFilterRebind);
        }
    }

    /**
     * Loads a fixed class name by reflection and returns it only if it implements AoeCallback; any
     * failure is logged and yields null.
     */
    private AoeCallback findCallback() {
        try {
            AoeLogger.logDebug("AoiSDK", "findumc enter"
                    + "com.lt.aoedemo.umc.UMCAoeCallback" + ".");
            Class<?> clazz = Class.forName("com.lt.aoedemo.umc.UMCAoeCallback");
            AoeLogger.logDebug("AoiSDK", "beforeNew");
            // Needs a public no-argument constructor; otherwise an exception is caught below and
            // null is returned.
            Object obj = clazz.newInstance();
            AoeLogger.logDebug("AoiSDK", obj != null ? "Reflection,found umccall"
                    : "Reflection,not found umccall");
            if (obj instanceof AoeCallback) {
                AoeLogger.logDebug("AoiSDK", "obj nonull ");
                return (AoeCallback) obj;
            } else {
                AoeLogger.writeLog("AoiSDK", "====warn config======callback errr");
            }
        } catch (ClassNotFoundException e) {
            AoeLogger.writeLog("AoiSDK",
                    "====warn config======ClassNotFound:" + e.getMessage() + "," + e.toString());
            e.printStackTrace();
        } catch (InstantiationException e) {
            AoeLogger.writeLog("AoiSDK", "====warn config======InstantiationException:"
                    + e.getMessage() + "," + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "====warn config======e:" + e.getMessage()
                    + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When not yet connected, starts a service package, binds to it, and schedules closeLowAoe;
     * when already connected it only re-sends the register message.
     */
    private void bindAoeService() {
        try {
            AoeLogger.writeLog("AoiSDK", "bindAoeService enter: "+mContext.getPackageName());
            if (serviceMessenger == null) {
                AoeLogger.logDebug("AoiSDK", "mService == null");

                // When versions agree the service in this app's own package is used; otherwise a
                // helper picks and starts a service in another package and returns it.
                boolean ret = AoeUtil.checkAoeVersionConsistent(mContext);
                String resultPkg = null;
                if (ret) {
                    AoeLogger.writeLog("AoiSDK", "bindAoeService in:"+ret);

                    String pkgName = mContext.getPackageName();
                    AoeUtil.startComponent(mContext, pkgName, "com.cmcc.aoe.AoeService");

                    resultPkg = pkgName;
                } else {
                    //兼容老版本
                    resultPkg = AoeUtil.getAndStartHighAoeService(mContext);
                    AoeLogger.writeLog("AoiSDK", "bindAoeService public in:"+resultPkg);
                }

                // The keep-alive thread starts only when the chosen service is this app's own and
                // the device runs API 19 or lower.
                if (TextUtils.equals(resultPkg, mContext.getPackageName()) && Build.VERSION.SDK_INT <= 19) {
                    AoeLogger.logDebug("AoiSDK", "prepare keepalive ===> start");
                    new Thread() {
                        @Override
                        public void run() {
                            MessageFactory.startKeepAlive(mContext);
                        }
                    }.start();
                } else {
                    AoeLogger.logDebug("AoiSDK", "no keepalive SDK_VERSION = " + Build.VERSION.SDK_INT);
                }
                AoeLogger.logDebug("AoiSDK", "bindAoeService:"+resultPkg+",cur"+ mContext.getPackageName());
                Intent intent = new Intent();
                // Binds by explicit package and class name; resultPkg decides which installed copy
                // of the service is used.
                intent.setClassName(resultPkg, "com.cmcc.aoe.AoeService");
                // BIND_AUTO_CREATE creates the service if needed; the connection arrives later in
                // serviceConnection.
                mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                // Cleanup of other running packages runs on the shared executor, not the calling
                // thread.
                AoeGlobals.executor.execute(new Runnable() {
                    public void run() {
                        closeLowAoe();
                    }
                });
            } else {
                // Already bound, so only registration is refreshed and the bind message is not
                // re-sent.
                AoeLogger.logDebug("AoiSDK", "send app reg");
                serviceMessenger.send(MessageFactory.createRegisterMessage(clientMessenger, appId,
                        mContext.getPackageName()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AoeLogger.logInfo("AoiSDK",
                    "BindService is Exception:" + e.getMessage() + "," + e.toString());
            // Any failure above is reported to the app as a failed init with no token.
            callback.onInit(-1, null);
        }

    }

    /**
     * 解除已绑定的AoeService
     */
    private void unbindAoeService() {
         // Returns early when not connected, so unbindService is reached only once per connection.
         if (serviceMessenger != null) {
             AoeLogger.writeLog("AoiSDK", "====unbind==");
            serviceMessenger = null;
        } else {
            return;
        }
        // The messenger is cleared first, so replies arriving during unbinding find it null.
        if ((serviceConnection != null && mContext != null)) {
            try {
                AoeLogger.writeLog("AoiSDK", "mService=" + serviceMessenger);
                mContext.unbindService(serviceConnection);
                AoeLogger.writeLog("AoiSDK", "unBind older version AoeService");
            } catch (Exception e) {
                AoeLogger.writeLog("AoiSDK", "unbind older error");
            }
        }
    }


    /**
     * Runs only when at least two service packages are running and the provider lists apps; it
     * stops all running listed packages but the first match, then force-rebinds every listed
     * package outside the host's.
     */
    private void closeLowAoe() {
        AoeLogger.writeLog("AoiSDK", "=====close Lows Aoe =====");
        List<String> runList = AoeUtil.findRunningAoePackages(mContext);
        // Zero or one running service needs no cleanup.
        if (runList.size() < 2) {
            return;
        }
        AoeLogger.writeLog("AoiSDK", "run service list size > 1");
        AoeAppInfoProvider appProvider = AoeAppInfoProvider.getInstance(mContext);
        List<AoeAppInfo> allList = appProvider.getAppList(true);

        if (allList.size() < 1) {
            return;
        }
        // Example: listed [A,B,C] with [C,A] running gives [C] to close; A stays active.
        List<AoeAppInfo> toClose = selectAoeToClose(allList, runList);
        if (toClose.size() == 0) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < toClose.size(); i++) {
            AoeAppInfo appInfo = toClose.get(i);
            String pkg = appInfo.getPackageName();
            // Versions are compared as text, character by character; for example "1.2.0" sorts
            // before "1.2.3" and takes the kill path, while "1.3" sorts after and gets a stop
            // request.
            if (appInfo.getVersion().compareTo("1.2.3") < 0) {
                // old aoe
                AoeLogger.writeLog("AoiSDK", "tostopver:" + appInfo.getVersion());

                // killBackgroundProcesses exists from API 8, hence the guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    activityManager.killBackgroundProcesses(pkg);
                }

            } else {
                AoeLogger.logDebug("AoiSDK", "closeLowsAoe : " + pkg);
                Intent intent = new Intent();
                intent.putExtra("aoe_close_target_package", pkg);
                // Newer versions are asked to stop through a stop request naming the target
                // package.
                AoeUtil.sendStopAoeService(mContext, intent, "debug-rebind");
            }
        }

        // Rebind also includes packages that were not running; with the example above, B and C are
        // sent rebind requests.
        List<AoeAppInfo> toRebind = selectAoeToRebind(allList, runList);
        for (int i = 0; i < toRebind.size(); i++) {
            AoeAppInfo appInfo = toRebind.get(i);
            String pkg = appInfo.getPackageName();
            AoeUtil.sendForceRebind(mContext, pkg, "low aoe rebind", "reason_messenger_null");
        }
    }

    /**
     * 向虫洞服务发送消息
     *
     * @param type 消息类型
     */
    public void sendEvent(final int type) {
        // All work runs on the shared executor, so the call returns at once and errors are only
        // printed.
        AoeGlobals.executor.execute(new Runnable() {
            public void run() {
                AoeLogger.writeLog("AoiSDK", "sendEvent, type =" + type);
                try {
                    if (AoeLogger.isDebug()) {
                        AoeUtil.logRunningAoeServices(mContext);
                    }

                    // Cleanup runs before each event, so sending the event waits for this scan.
                    closeLowAoe();
                    // Event type travels in the message built from clientMessenger, appId and the
                    // package name.
                    Message msg = MessageFactory.createEventMessage(clientMessenger, appId, type,
                            mContext.getPackageName());
                    if (serviceMessenger != null) {
                        serviceMessenger.send(msg);
                    } else {
                        AoeLogger.writeLog("AoiSDK", "warn ===send====servicehand null, type =" +
                                type);

                        // When not connected, only type 22 gets a fallback: a broadcast limited to
                        // this app's package asking it to rebind; other types are dropped.
                        if (type == 22) {
                            // 服务未连接时广播通知本应用重新绑定
                            Intent aoeIntent = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
                            aoeIntent.setPackage(mContext.getPackageName());
                            aoeIntent.putExtra("REBIND", "REBIND");
                            mContext.sendBroadcast(aoeIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * checkNum must be 10001 or a RuntimeException is thrown; an id different from the manifest
     * app id returns silently without binding or storing anything.
     */
    public void init(Context context, String id, AoeCallback call, boolean isOnlyStart,
            int checkNum) {
        if (checkNum != 10001) {
            AoeLogger.writeLog("AoiSDK", "====checkNum  init in====");
            throw new RuntimeException("初始化推送，请用 aoisdk#start启动初始化,aoisdk#init方法不能直接调用！");
        }

        AoeLogger.writeLog("AoiSDK", "====init in====");
        String configAppid = AoeUtil.getAppIdFromManifest(context);
        if (!id.equals(configAppid)) {
            AoeLogger.writeLog("AoiSDK", "init errorconfig===warn config===" + id);
            return;
        }

        // The application context is kept so the singleton holds no Activity.
        this.mContext = context.getApplicationContext();
        this.appId = id; // for service

        AoeLogger.writeLog("AoiSDK", "==init==flag===" + isOnlyStart);
        // With isOnlyStart true only the binding is started; callbacks and the init flag are left
        // untouched.
        if (isOnlyStart) {
            bindAoeService();
        } else {
            // Writes the static field; initCallback may then replace it with a composite.
            this.callback = call;
            initCallback(callback);
            PushSettings.setAoiInit(1, context);
            bindAoeService();
            // The secondary callback is loaded after binding has begun, so replies delivered
            // before it is set are routed to a null secondCallback.
            initSecondCallback();
        }
    }

    public void sendEventMsg(Bundle b) {
        // mService send
        try {
            // Nothing is sent when not connected or when the bundle is null.
            if (serviceMessenger != null && b != null) {
                int evtype = b.getInt("eventType", 0);
                // A missing eventType reads as 0 and is ignored; otherwise it goes out as arg1 of
                // message 60 with the whole bundle attached.
                if (evtype == 0) {
                    return;
                }
                Message msg = Message.obtain(null, 60, evtype, 0);
                msg.replyTo = clientMessenger;

                msg.setData(b);
                serviceMessenger.send(msg);
                AoeLogger.logInfo("AoiSDK", "sendEventMsg");
            }
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "sendEventMsg error");
        }
    }

    public void setTpCallback(TpCallback tpCallback) {
        this.tpCallback = tpCallback;
    }

    public void postTpInfo(String appId, String hyOsName, String regId, String providerType,
            int status) {
        try {
            // Built before the connection check, so a null mContext throws here and is caught and
            // logged.
            Message msg = MessageFactory.createTpInfoMessage(clientMessenger, appId, hyOsName, regId, providerType,
                    status,
                    mContext.getPackageName());
            // When not connected the message is silently dropped.
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
                AoeLogger.writeLog("AoiSDK", "send postTPInfo");
            }
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "send postTPInfo error");
        }
    }


    /**
     * Wraps the data with appId and package as message 7; the result comes back as what 8 in
     * IncomingHandler.
     */
    public void postData(byte[] data) {
        AoeLogger.writeLog("AoiSDK", "postData enter");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("appid", appId);
            bundle.putString("packageName", mContext.getPackageName());
            bundle.putByteArray("postData", data);
            Message msg = Message.obtain(null, 7, 0, 0);
            msg.replyTo = clientMessenger;
            msg.setData(bundle);

            // Not connected means the data is discarded with only a warning log.
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            } else {
                AoeLogger.writeLog("AoiSDK", "warn post: null，"
                        + (mContext != null ? mContext.getPackageName() : "packnull"));
            }
        } catch (Exception e) // RemoteException、NullPointerException
        {
            AoeLogger.writeLog("AoiSDK", "post errr:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Saves the detected ROM name when non-empty, then initialises third-party push only when that
     * name is set, the service is connected and the preference allows it.
     */
    public void initTpPush(Context context) {
        String tpName = AoeUtil.getRomName();
        if (!TextUtils.isEmpty(tpName)) {
            PushSettings.PrefsStore.saveOsName(context, tpName);
        }

        boolean isTpPush = PushSettings.PrefsStore.isUseTpPush(context);
        if (TextUtils.isEmpty(tpName) || serviceMessenger == null || !isTpPush) {
            AoeLogger.writeLog("AoiSDK", "Don't init tpPush");
            return;
        }

        // An existing callback, set through setTpCallback, takes priority over creating one from
        // the ROM name.
        if (tpCallback == null) {
            tpCallback = TpManager.getInstance().createCallback(tpName);
            this.setTpCallback(tpCallback);
        }
        AoeLogger.writeLog("AoiSDK",
                "init tp callback=" + tpCallback + " ,osname=" + tpName);
        if (tpCallback != null) {
            tpCallback.initWithContext(context);
        } else {
            // When no callback exists for this ROM the preference is switched off, so later calls
            // return early.
            PushSettings.PrefsStore.saveUseTpPush(context, false);
        }
    }

    /**
     * Loads a DataCallback named by AoeUtil.getAoiSecondCallback and gives it mContext; a null
     * name leaves secondCallback unchanged.
     */
    void initSecondCallback() {
        try {
            String toRun = AoeUtil.getAoiSecondCallback(mContext);
            if (toRun == null) {
                return;
            }
            // The class needs a public no-argument constructor; any reflection failure is logged
            // and leaves secondCallback unchanged.
            Class<?> clazz = Class.forName(toRun);
            Object obj = clazz.newInstance();
            // An object that is not a DataCallback is discarded.
            if (obj instanceof DataCallback) {
                AoeLogger.writeLog("AoiSDK", "===secondcallback init====");
                secondCallback = (DataCallback) obj;
                secondCallback.setContext(mContext);
            } else {
                AoeLogger.writeLog("AoiSDK", "===secondcallback null");
            }
        } catch (Exception e) {
            AoeLogger.writeLog("AoiSDK", "=====sec errr:" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 销毁短信服务，解绑服务。调用此方法后,当前进程相当于未使用虫洞服务
     */
    public void destroy() {
        // Only unbinds; the callbacks, appId and context stay in the singleton for a later init.
        AoeLogger.writeLog("AoiSDK", "====destory======");
        unbindAoeService();
    }

    /**
     * Null until set by setTpCallback or initTpPush.
     */
    public TpCallback getTpCallback() {
        return tpCallback;
    }
}
