package com.chinamobile.mcloud.sdk.trans.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** The transfer list shows the finished download under its header, with the transfer engine's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class TransManagerActivityTest {
    private CloudServer server;

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    @Test
    public void downloadTabListsTheFinishedDownload() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        McsLoginInfo info = new McsLoginInfo();
        info.passid = "13700000001";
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
        String id = server.putFile(info.passid, "root", "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(id, "plan.txt", done::set);
        assertEquals(Boolean.TRUE, await(done::get));

        TransManagerActivity activity = Robolectric.buildActivity(TransManagerActivity.class).setup().get();
        activity.findViewById(R.id.ry_trans_tab_download).performClick();
        ListView list = await(() -> {
            for (ListView v : allLists(activity)) if (v.getAdapter() != null && v.getAdapter().getCount() == 2 && v.isShown()) return v;
            return null;
        });
        Object row = list.getAdapter().getItem(1);
        Progress progress = ((com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo) row).getDownloadTask().progress;
        assertEquals("plan.txt", progress.fileName);
        assertEquals(Progress.FINISH, progress.status);
    }

    private static java.util.List<ListView> allLists(TransManagerActivity activity) {
        java.util.List<ListView> lists = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof ListView) lists.add((ListView) v);
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return lists;
    }
}
