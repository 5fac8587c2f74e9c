/*
 * Main entry activity that switches between screens through the shared Engine singleton. It
 * forwards back-key, permission, activity-result, window-focus and connectivity events to the
 * engine's current screen. In onCreate it may hand over to the teacher or parent subclass, named
 * by class name, when no activity is current. Otherwise it restores the saved screen id, history
 * and user id, reads the customer meta-data, handles topic and third-party login intents, and
 * waits for the guide to end before fetching launch config and ad data. The lifecycle callbacks
 * start and stop the engine and mute message notifications while the activity is resumed. finish
 * is overridden to move the task to the back.
 */
package com.obnolio.xiaoxuntong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;
import com.obnolio.xiaoxuntong.ad.AdDataManager;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.AdDialog;
import com.obnolio.xiaoxuntong.widget.UpgradeDialog;
import com.noober.background.BackgroundLibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

/*
 * 负责统筹整个程序的入口. 场景切换。 处理返回键
 */
public class Microschool extends FragmentActivity {
    public static final String className = Microschool.class.getCanonicalName();

    /**
     * Fully qualified name of the build-specific subclass; onCreate looks it up by reflection.
     */
    private final String microschoolClassName;

    private Engine engine;

    private static boolean initialized = false;

    private UpgradeDialog versionDialog;
    public AdDialog downloadDialog;

    private Handler handler = new Handler();

    /**
     * Uses the same one-second polling as the application's service starter: nothing is fetched
     * until the guide flag clears. The ad URL is chosen by engine.isTeacher.
     */
    private Runnable startupTask = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtil.getInstance().isPreShowGuide()) {
                handler.postDelayed(startupTask, 1000);
            } else {
                fetchConfig();
                AdDataManager.getInstance().fetchAdData(engine.isTeacher() ? ServerConfig.adBannerFiveUrl : ServerConfig.adBannerTwoUrl, 2);
            }
        }
    };


    /**
     * Reads MSApplication.getInstance during construction, which relies on the application being
     * created before any activity.
     */
    public Microschool() {
        microschoolClassName = MSApplication.getInstance().isTeacher() ? "com.obnolio.xiaoxuntongTeacher.MicroschoolTeacher" : "com.obnolio.xiaoxuntongParent.MicroschoolParent";
        engine = Engine.getInstance();
    }

    /**
     * If the extra is missing, topicId is 0, and that 0 still replaces any topic id the engine
     * held before.
     */
    private void handleTopicIntent(Intent intent) {
        AppLog.info("YN", "getIntentParam");
        if (intent != null) {
            long topicId = intent.getLongExtra("msg_topic_id", 0);
            engine.setMsgTopicId(topicId);
        }
    }

    /**
     * The launch-display flag is set before the request completes. On success the raw JSON is
     * stored as launch info. On failure the trace is only printed and the stored launch info stays
     * as it was. The map is empty, so the post carries no parameters.
     */
    private void fetchConfig() {
        PreferenceUtil.getInstance().setDisplayLaunch(true);
        TreeMap<String, Object> map = new TreeMap<>();
        HttpController.INSTANCE.doPost(ServerConfig.startoverImageUrl, map, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(MSBaseResponse protocol, String result) {
                AppLog.info("json=" + result);
                PreferenceUtil.getInstance().setLaunchInfo(result);
            }
        });
    }

    /**
     * Set to true when a download dialog was due but suppressDialogs was on; set back to false
     * when a dialog is actually shown.
     */
    public boolean dialogPending = false;

    /**
     * Only intents whose action matches the SDK login action, ignoring case, are handled. Their
     * extras fill engine.request, the caller's component name is stored as the SDK callback, and
     * webpReady is set to true.
     */
    private void handleThirdPartLogin(Intent intent) {
        if (intent == null) {
            return;
        }

        if ("com.obnolio.xiaoxuntong.action.ThirdPartSdkLogin".equalsIgnoreCase(intent.getAction())) {
            engine.request.fromBundle(intent.getExtras());
            AppLog.info("XXT.SDK", "startIntent componentName=" + engine.request.componentName);
            PreferenceUtil.getInstance().setSdkCallback(engine.getActivity(), engine.request.componentName);
            Engine.webpReady = true;
        }
    }

    /**
     * If the lookup throws, the engine's customer is left unchanged.
     */
    private void readCustomerMetaData() {
        ActivityInfo appInfo = null;
        try {
            appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null) {
            String customer = appInfo.metaData.getString("customer");
            AppLog.info("XXT", "customer=" + customer);
            engine.setCustomer(customer);
        }
    }

    /**
     * Runs before handing over to the subclass. It overwrites both the saved bundle and the engine
     * with an empty history, user id 0 and screen id -1, so the restored instance starts fresh.
     * With no saved state it changes nothing.
     */
    private void clearState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        ArrayList<Integer> stateList = new ArrayList<>();

        savedInstanceState.putSerializable("state_list", stateList);
        Engine.getInstance().setScreenHistory(stateList);

        long userId = 0;
        savedInstanceState.putLong("user_id", userId);
        UserInfoManager.getInstance().getUserInfo().setUserId(userId);

        int state = -1;
        savedInstanceState.putInt("STATE", state);
        Engine.getInstance().setScreenId(state);
    }

    /**
     * Reads back the keys written by onSaveInstanceState. History is restored only if the stored
     * object is an ArrayList. A missing user_id or STATE key reads as 0; for example, a bundle
     * holding STATE 3 makes the engine show screen 3.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Object obj = savedInstanceState.getSerializable("state_list");
            if (obj instanceof ArrayList) {
                ArrayList<Integer> stateList = (ArrayList<Integer>) obj;
                AppLog.info("YN", "restore state list");
                engine.setScreenHistory(stateList);
            }

            long userId = savedInstanceState.getLong("user_id");
            UserInfoManager.getInstance().getUserInfo().setUserId(userId);

            int state = savedInstanceState.getInt("STATE");
            AppLog.info("XXT", "resume last state: " + state);

            engine.setScreenId(state);
        }
    }

    public void setLightWindowBackground() {
        getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化布局和样式
        BackgroundLibrary.inject(this);

        AppLog.info("XXT", "onCreate");

        // Registers this activity with the application before any redirect, so getFragmentActivity
        // points at it even when it finishes straight away.
        MSApplication.getInstance().setFragmentActivity(this);

        try {
            Class cls = Class.forName(microschoolClassName);
            // Redirects only when no activity is current and this object is not already the
            // subclass. If the subclass class is absent, ClassNotFoundException is caught and this
            // activity carries on itself.
            if (MSApplication.getInstance().currentActivity == null && !getClass().equals(cls)) {
                clearState(savedInstanceState);
                Intent intent = new Intent(this, cls);
                // resolveActivity returns null when the manifest has no entry for the subclass; in
                // that case setup continues here.
                ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    startActivity(new Intent(this, cls));
                    // super.finish is needed because this class's finish only moves the task back.
                    // The return skips the rest of the setup.
                    super.finish();
                    return;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        restoreState(savedInstanceState);

        setContentView(AppResources.LayoutRes.main);

        readCustomerMetaData();

        // Reset before handleThirdPartLogin, so after a fresh create the flag is true only for SDK
        // login launches.
        Engine.webpReady = false;

        Intent intent = getIntent();
        handleTopicIntent(intent);

        handleThirdPartLogin(intent);
        handler.post(startupTask);
    }

    /**
     * Acts only when the "pack" entry is a ClientUpgradeCheckProtocol with bUpgrade set. A single
     * dialog is created and reused: if it is already showing the call does nothing, otherwise the
     * same dialog is shown again.
     */
    public void showUpgradeDialog(Bundle bundle) {
        AbstractProtocol protocol = (AbstractProtocol) bundle.get("pack");
        if (protocol instanceof ClientUpgradeCheckProtocol) {
            ClientUpgradeCheckProtocol info = (ClientUpgradeCheckProtocol) protocol;
            if (info.bUpgrade) {
                if (versionDialog == null) {
                    AppLog.info("UpdateDialog", "protocol.bUpgrade=" + info.bUpgrade + " myVersionDialog == null");
                    versionDialog = new UpgradeDialog(engine.getActivity(), info);
                } else if (versionDialog.isShowing()) {
                    AppLog.info("UpdateDialog", "protocol.bUpgrade=" + info.bUpgrade + " myVersionDialog != null myVersionDialog.isShowing() ");
                    return;
                } else {
                    AppLog.info("UpdateDialog", "protocol.bUpgrade=" + info.bUpgrade + " myVersionDialog != null !myVersionDialog.isShowing() ");
                }
                versionDialog.show();
            }
        }
    }

    /**
     * With a null bundle, both the file name and the URL stay empty strings.
     */
    public void showDownloadDialog(final Bundle bundle) {
        String fileName = "";
        String url = "";
        if (bundle != null) {
            fileName = bundle.getString("fileName");
            url = bundle.getString("url");
        }
        // Any dialog that is not showing is replaced with a new one for the new file. So the
        // return below happens only when the previous dialog is still on screen, and the new
        // request is then dropped.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            downloadDialog = new AdDialog(this, fileName, url);
        }
        if (downloadDialog.isShowing()) {
            return;
        }

        // The dialog is shown on the main looper. suppressDialogs is read only when the post runs;
        // if it is set then, the dialog is not shown and dialogPending records that one was due.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MSApplication.getInstance().suppressDialogs) {
                    dialogPending = true;
                } else {
                    dialogPending = false;
                    downloadDialog.show();
                }
            }
        });

    }

    /**
     * Every finish call on this activity only sends the whole task to the background, leaving the
     * activity alive.
     */
    @Override
    public void finish() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("XXT", "onDestroy");
        // Removes any queued startupTask so the repost loop stops when the activity is destroyed.
        handler.removeCallbacks(startupTask);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. webpReady is not reset
        // here, so a non-SDK intent keeps its earlier value.
        setIntent(intent);
        handleTopicIntent(intent);

        handleThirdPartLogin(intent);
    }

    @Override
    protected void onPause() {
        AppLog.info("XXT", "onPause");

        super.onPause();
        // When the activity is not in the foreground, the message service may show notifications
        // again.
        MessageService.setMuted(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.info("YN", "onRequestPermissionsResult ");
        if (engine.getCurrentScreen() != null) {
            engine.getCurrentScreen().onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        AppLog.info("XXT", "onResume");

        super.onResume();

        // While the activity is resumed, notifications are muted and any already shown are
        // cancelled, if the service is bound.
        MessageService.setMuted(true);

        if (MSApplication.getInstance().getMessageService() != null) {
            MSApplication.getInstance().getMessageService().cancelAllNotifications();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.info("XXT", "call onSaveInstanceState");
        // The keys here must match the ones restoreState reads.
        outState.putInt("STATE", engine.getScreenId());
        outState.putSerializable("state_list", engine.getScreenHistory());
        outState.putLong("user_id", UserInfoManager.getInstance().getUserInfo().getUserId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        AppLog.info("XXT", "onStart");

        engine.start();

        super.onStart();

        // The receiver is registered only when the guide has finished.
        if (!PreferenceUtil.getInstance().isPreShowGuide()) {
            registerConnectivityReceiver();
        }
    }

    @Override
    protected void onStop() {
        AppLog.info("XXT", "onStop");

        engine.stop();

        super.onStop();

        // The guide flag is read again here. If it changed since onStart, the unregister helper
        // absorbs the exception for a receiver that was never registered.
        if (!PreferenceUtil.getInstance().isPreShowGuide()) {
            unregisterConnectivityReceiver();
        }
    }

    /**
     * Each connectivity broadcast is passed on as netStateChange(false), whatever the actual
     * network state.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (engine != null && engine.getCurrentScreen() != null) {
                    engine.getCurrentScreen().netStateChange(false);
                }
            }
        }
    };

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info("XXT --- onActivityResult");
        if (engine.getCurrentScreen() != null) {
            engine.getCurrentScreen().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (engine.getCurrentScreen() !=  null) {
            engine.getCurrentScreen().onWindowFocusChange(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (engine != null) {
            // hasLoggedIn is set to true whenever the window attaches, whether or not a login has
            // happened.
            engine.hasLoggedIn = true;
        }
    }

    /**
     * Back goes to the current screen, or makes the engine exit when there is none. super is not
     * called, so the default back handling never runs.
     */
    @Override
    public void onBackPressed() {
        if (engine != null) {
            if (engine.getCurrentScreen() != null) {
                engine.getCurrentScreen().onBack();
            } else {
                engine.exit();
            }
        }
    }
}
