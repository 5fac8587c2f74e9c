package com.chinamobile.mcloud.sdk.common.activity.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** The upload folder picker makes a new folder in the drive root and hands it back as the chosen folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkChooseFilePathActivityTest {
    private CloudServer server;

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000; // 20 s, as a loaded machine needs
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    @Test
    public void newFolderBecomesTheChosenFolder() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        McsLoginInfo info = new McsLoginInfo();
        info.passid = "13500000001";
        info.ssoToken = server.addUser(info.passid);
        info.pintype = 13L;
        AtomicReference<String> login = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { login.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { login.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        });
        assertEquals("ok", await(login::get));

        CloudSdkChooseFilePathActivity activity = Robolectric.buildActivity(CloudSdkChooseFilePathActivity.class,
                new Intent(app, CloudSdkChooseFilePathActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout menu = activity.findViewById(R.id.btm_select_menu);
        LinearLayout buttons = (LinearLayout) menu.getChildAt(1);
        buttons.getChildAt(0).performClick(); // new folder
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Trips");
        dialog.findViewById(R.id.btn_confirm_positive).performClick();
        String id = await(() -> {
            String current = activity.mFilePathLayout.getCurrentCategoryId();
            return current != null && current.startsWith("F") ? current : null;
        });
        buttons.getChildAt(1).performClick(); // confirm

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, result.getStringExtra(CloudSdkChooseFilePathActivity.RESULT_CATALOG_ID));
        assertEquals("Trips", result.getStringExtra(CloudSdkChooseFilePathActivity.RESULT_CATALOG_NAME));
        assertTrue(activity.isFinishing());

        String root = CloudSdkAccountManager.getUserInfo().getUserid() + "00019700101000000001";
        AtomicReference<List<McsCatalogInfo>> folders = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().getFileDisk(1, 20, root, (ok, catalogs, files) -> folders.set(catalogs));
        assertEquals("Trips", await(folders::get).get(0).catalogName);
    }
}
