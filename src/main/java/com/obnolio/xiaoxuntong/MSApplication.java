/*
 * Process-wide application object that sets up libraries when the process starts and then connects
 * to the background message service. onCreate initialises the HTTP client, the cloud and transfer
 * SDKs, the contact cache, the SQLCipher database and analytics, and finally installs a crash
 * handler that kills the process. A main-thread Runnable checks the guide flag once a second;
 * after the guide ends it starts and binds the teacher or parent message service, chosen from the
 * version_type string resource. The bound service is kept for getMessageService, and its
 * notifications are muted and cleared as soon as it connects. getInstance returns null until
 * onCreate has run.
 */
package com.obnolio.xiaoxuntong;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceParent;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.CrashLogger;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import net.sqlcipher.database.SQLiteDatabase;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.DownloadTracker;
import org.matomo.sdk.extra.TrackHelper;

import timber.log.Timber;

public class MSApplication extends MultiDexApplication {
    /**
     * Set in onCreate, so any code that calls getInstance before the framework has created the
     * application gets null.
     */
    private static MSApplication instance;

    static {
        // The defaults are set in a static initializer, so they are in place when the class loads,
        // before any SmartRefreshLayout is inflated. Each layout that has no header of its own
        // gets a classic header tinted with the window background and grey font colours.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(AppResources.ColorRes2.window_background, AppResources.ColorRes2.bottom_tab_font_grey);
                return new com.scwang.smartrefresh.layout.header.ClassicsHeader(context);
            }
        });

        // The default footer is a classic footer with a 20 dp drawable on the window background
        // colour.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.setDrawableSize(20.0F);
                footer.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes2.window_background));
                return footer;
            }
        });
    }

    private FragmentActivity fragmentActivity = null;

    public Activity currentActivity;
    public boolean suppressDialogs;
    private final String crashLogPath = "/YNJXT_Crash/";
    /**
     * The application is constructed on the main thread, so this Handler posts to the main looper
     * and serviceStarter always runs there.
     */
    private Handler handler = new Handler();

    public MSApplication() {

    }


    public static MSApplication getInstance() {
        return instance;
    }

    private Tracker tracker;

    /**
     * StrictMode VM checks only log, and they cover the whole process. The download event's path
     * depends on the app type; for the teacher build it is "teacher/app/install". The event is
     * identified by the APK checksum and sent through the tracker that getTracker builds lazily.
     */
    private void initStatistics() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        Timber.plant(new Timber.DebugTree());
        TrackMe params = new TrackMe()
                .set(QueryParams.URL_PATH, getAppType() + "/app/install")
                .set(QueryParams.ACTION_NAME, isTeacher() ? "\u6559\u5e08APP\u5b89\u88c5" : "\u5bb6\u957fAPP\u5b89\u88c5");
        TrackHelper.track(params).download().identifier(new DownloadTracker.Extra.ApkChecksum(this)).with(getTracker());
    }

    /**
     * Reposts itself every 1000 ms while the guide flag is set, so the message service and the
     * init report start only once the guide has finished. onCreate posts it once, and the loop
     * ends after its first run without the guide.
     */
    private Runnable serviceStarter = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtil.getInstance().isPreShowGuide()) {
                handler.postDelayed(serviceStarter, 1000);
            } else {
                startMessageService();

                AppUtils.reportInitEvent();
            }
        }
    };

    private void initContacts() {
        UserInfoManager.getInstance().clearCache();
    }

    /**
     * The service is started only when the system reports it is not running or its static running
     * flag is false. The teacher service uses startForegroundService on API 26 and newer; the
     * parent service always uses startService.
     */
    private void startMessageService() {
        AppLog.debug("YN", "####### startService " + MessageServiceTeacher.class.getCanonicalName());
        Intent intent = null;
        if (isTeacher()) {
            intent = new Intent(this, MessageServiceTeacher.class);
            if (!AppUtils.isServiceRunning(this, MessageServiceTeacher.class.getCanonicalName()) || !MessageServiceTeacher.running) {
                AppLog.debug("YN", "####### start teacher service... ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        } else {
            intent = new Intent(this, MessageServiceParent.class);
            if (!AppUtils.isServiceRunning(this, MessageServiceParent.class.getCanonicalName()) || !MessageServiceParent.running) {
                AppLog.debug("YN", "####### start parent service... ");
                startService(intent);
            }
        }

        // Binding happens even when the start above was skipped. BIND_AUTO_CREATE creates the
        // service for the binding if needed, and the result arrives in serviceConnection.
        MSApplication.this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private MessageService messageService;

    private MessageService.LocalBinder binder;

    /**
     * The IBinder is cast to MessageService.LocalBinder, so the bound service must return that
     * binder type from this same process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.info("YN", "onServiceConnected");
            binder = (MessageService.LocalBinder) service;
            messageService = binder.getService();
            MessageService.setMuted(true);
            if (messageService != null) {
                messageService.cancelAllNotifications();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.info("YN", "onServiceDisconnected");
            // Only the service reference is cleared; binder keeps its last value.
            messageService = null;
        }
    };

    /**
     * Replaces the default handler for every thread. The stack trace is logged and written by
     * CrashLogger, and then the process is killed, so the handler that was installed before is
     * never called.
     */
    private void setCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                AppLog.error("dcc", "uncaughtException" + Log.getStackTraceString(e));
                CrashLogger.writeLog( Log.getStackTraceString(e) );
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.getInstance().init(this);

        // Everything after this line can reach the application through getInstance.
        instance = this;

        // The cloud and transfer SDKs are set up only when the guide has finished and on API 24 or
        // newer. If the guide is still showing, they are not set up in this process at all.
        if (!PreferenceUtil.getInstance().isPreShowGuide() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CloudSdkApplication.getInstance().init(this);
            TransferUtil.init(this);
        }

        initContacts();

        // The SQLCipher native libraries must be loaded before the next line opens the database.
        SQLiteDatabase.loadLibs(this);
        MicroSchoolDatabase.getDatabase(this);
        // Posted rather than run directly, so the first guide check happens on the main looper
        // after onCreate returns.
        handler.post(serviceStarter);

        initStatistics();

        HttpController.INSTANCE.setAppContext(this);

        // Installed last, so a crash in the steps above still goes to the previous default
        // handler.
        setCrashHandler();
    }

    /**
     * Built once under the application's lock, so concurrent first calls share a single tracker;
     * 12 is the site id passed to the builder.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {

            tracker = TrackerBuilder.createDefault("https://stats.example/matomo.php", 12)
                    .setApplicationBaseUrl("https://www.school.example/")
                    .build(Matomo.getInstance(this));
        }
        return tracker;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are loaded here, before onCreate or any class they contain is used.
        MultiDex.install(this);
    }

    public FragmentActivity getFragmentActivity() {
        return this.fragmentActivity;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    /**
     * The resource is read on every call. Any value other than exactly "teacher", including an
     * empty one, counts as the parent build.
     */
    public boolean isTeacher() {
        String type = getResources().getString(AppResources.StringRes2.version_type);

        if ("teacher".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public int getIconResId() {
        if (isTeacher()) {
            return android.R.attr.label;
        }

        return 33619969;
    }

    /**
     * This value is the prefix of the install event path in initStatistics.
     */
    public String getAppType() {
        if (isTeacher()) {
            return "teacher";
        }

        return "parent";
    }

    public int getVersionCode() {
        return getIconResId();
    }
}
