package com.chinamobile.mcloud.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Route paths open the activity that carries the path, with the map as extras; unknown paths open nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class ActivityUtilTest {
    @Test
    public void routeOpensItsActivityAndUnknownRouteNothing() {
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        Map<String, Object> params = new HashMap<>();
        params.put("URL", "http://127.0.0.1/agreement.jsp");
        ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudSdkWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/agreement.jsp", intent.getStringExtra("URL"));

        ActivityUtil.startActivity("/nowhere/cloudSdk/NoActivity");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
