package com.cmcc.sso.sdk.securitycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication is not in the build yet
public class SsoSecurityCodeActivityTest {

    private SignInServer server;
    private final List<JSONObject> results = new ArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        System.setProperty("sso.server.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as a caller does, types the code on its keypad and waits for the answer. */
    private SsoSecurityCodeActivity enter(boolean setMode, String code) throws Exception {
        SsoSecurityCodeActivity.resultCallback = results::add;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsoSecurityCodeActivity.class)
                .putExtra("appid", "300011") .putExtra("appkey", "key").putExtra("username", "13800138000")
                .putExtra("MODE_SET", setMode);
        ActivityController<SsoSecurityCodeActivity> controller =
                Robolectric.buildActivity(SsoSecurityCodeActivity.class, intent).setup();
        SsoSecurityCodeActivity activity = controller.get();
        KeyboardListener keys = new KeyboardListener(activity);
        for (char c : code.toCharArray()) keys.onKeyClick(String.valueOf(c));
        long end = System.currentTimeMillis() + 20000; // 20 s, as a loaded machine needs
        while (!activity.isFinishing() && activity.inputEditText.getText().length() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void setThenVerifySecurityCode() throws Exception {
        assertTrue(enter(true, "246810").isFinishing());
        assertTrue(enter(false, "246810").isFinishing());
        assertEquals(102299, results.get(1).getInt("resultCode"));
    }

    @Test
    public void wrongCodeIsRefusedAndInputCleared() throws Exception {
        enter(true, "246810");
        results.clear();
        SsoSecurityCodeActivity activity = enter(false, "111111");
        assertTrue(!activity.isFinishing());
        assertEquals(103153, results.get(0).getInt("resultCode"));
        assertEquals(0, activity.inputEditText.getText().length());
    }
}
