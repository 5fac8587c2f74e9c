/*
 * Sets up the SDK once from the host Application. init stores the Application as the context, then
 * runs configuration, router, resource, lifecycle, X5 web core, record-report and module setup in
 * that order. A lifecycle watcher refreshes the token each time the SDK's activities go to the
 * background or come back. The modules are named by class name and created by reflection:
 * initModule calls their init and signOutModule calls their signOut. Until init runs,
 * getApplication and getGlobalContext return null.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkDeviceInfoRecordUtil;
import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;
import com.chinamobile.mcloud.sdk.base.util.CloudSdkResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.DeviceUtils;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;

/**
 * @Classname CloudSdkApplication
 */
public class CloudSdkApplication {

    /**
     * The static singleton holds the Application context, which is what this lint warning is
     * about.
     */
    @SuppressLint("StaticFieldLeak")
    private static CloudSdkApplication INSTANCE = null;

    private Context mGlobalContext;

    private Application mApplication;

    private final String LOG_TAG = getClass().getSimpleName();


    /**
     * Loaded by name at run time, so a module that is not on the classpath is only logged and
     * skipped rather than breaking the build or the startup.
     */
    private String[] modules = {
            "com.chinamobile.mcloud.sdk.backup.manager.BackupApplication",
            "com.chinamobile.mcloud.sdk.trans.TransApplication"
    };

    private CloudSdkApplication() {
    }

    /**
     * The null check is repeated inside the class lock, so two threads that both pass the first
     * check still create only one instance.
     */
    public static CloudSdkApplication getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudSdkApplication.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudSdkApplication();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化路由服务
     *
     * @param application
     */
    private void initARouter(Application application) {
        // Logging and debug mode are turned on before init so that they apply to it.
        ARouter.openLog();
        ARouter.openDebug();
        ARouter.init(application);
    }

    private void initConfig() {
        // Reads the context stored by init, so this must run after mGlobalContext is set.
        Constant.xDeviceInfo = DeviceUtils.getxDeviceInfo(getGlobalContext());
        Constant.xUserAgent = DeviceUtils.getXUserAgent(getGlobalContext());
        Constant.xSvcType = "1";
        // An empty string is used when no channel has been saved in shared preferences.
        Constant.xhuaweichannedSrc = SharePreferencesUtil.getString("channel", "");
    }

    private void initCrashHandlerUtils(Context context) {
    }

    private void initCrashReport(Context application) {
    }

    /**
     * 监听前后台状态的manager
     */
    private void initLifeCycleManager(Application application) {
        CloudSdkLifeCycleManager cloudSdkLifeCycleManager = CloudSdkLifeCycleManager.getInstance();
        cloudSdkLifeCycleManager.init(application);
        CloudSdkLifeCycleManager.AppStateWatcher cloudAppStateWatcher = new CloudSdkLifeCycleManager.AppStateWatcher() {
            @Override
            public void onApplicationPause() {
                Logger.i(LOG_TAG, "app 进入后台运行");
                // Going to the background and coming back to the foreground both refresh the token
                // currently held by the shared UserInfo.
                CloudSdkTokenManager.getInstance().refreshToken(CloudSdkAccountManager.getUserInfo().getToken());
            }

            @Override
            public void onApplicationResume() {
                Logger.i(LOG_TAG, "app 进入前台运行");
                CloudSdkTokenManager.getInstance().refreshToken(CloudSdkAccountManager.getUserInfo().getToken());
            }
        };
        // The watcher is keyed by this class's name, so registering again replaces the earlier
        // watcher instead of adding a second one.
        cloudSdkLifeCycleManager.registerAppStateWatcher(CloudSdkApplication.this, cloudAppStateWatcher);
    }

    private void initModule() {
        if (modules == null || modules.length == 0) return;
        for (String className :
                modules) {
            try {

                // This needs a no-argument constructor. Only the three checked exceptions below
                // are caught, and after a miss the loop moves on to the next name.
                Object object = Class.forName(className).newInstance();
                // An object that does not implement IApplication is created and then dropped
                // without any call.
                if (object instanceof IApplication) {
                    ((IApplication) object).init(mApplication);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 初始化数据上报
     */
    private void initRecordReport() {
        CloudSdkRecordPackageUtils.getInstance().init(getGlobalContext());
        CloudSdkDeviceInfoRecordUtil.getInstance().init();

    }

    private void initThirdDataManager() {
    }

    /**
     * 初始化X5内核
     */
    private void initX5Environment(Context context) {
        // Allows the X5 core to be downloaded on networks other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                // 内核初始化完成

            }

            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
            }
        });
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }

    public void init(Application application) {

        // The same Application serves as both the context and the application. Every later step
        // reads these fields.
        mGlobalContext = application;
        mApplication = application;


        // The order matters: config and the router come first, the lifecycle watcher is registered
        // before any activity starts, and modules go last.
        initConfig();
        initARouter(getApplication());
        CloudSdkResourcesUtil.getInstance().init(getGlobalContext());

        initCrashReport(getApplication());


        // 初始化进程存活监听
        initLifeCycleManager(application);
        initCrashHandlerUtils(getGlobalContext());
        //初始化X5内核
        initX5Environment(getGlobalContext());

        initThirdDataManager();
        initRecordReport();

        // Modules start only after config, routing and record reporting are ready.
        initModule();


    }

    public void signOutModule() {
        if (modules == null || modules.length == 0) return;
        for (String className :
                modules) {
            try {

                // A new instance is made for each module here rather than reusing the one from
                // initModule, so a module's signOut cannot rely on fields set by its init.
                Object object = Class.forName(className).newInstance();
                if (object instanceof IApplication) {
                    ((IApplication) object).signOut(mApplication);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The contract that a module class listed in modules implements to receive the startup and
     * sign-out calls.
     */
    public interface IApplication {
        void init(Application application);

        void signOut(Application application);
    }

}
