package com.obnolio.xiaoxuntong.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.WebViewActivity;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pending: compiles once the app knot (Engine, MSApplication) closes. The privacy policy opens
 * the root WebViewActivity on the policy's address with its title.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyNavigatorTest {

    @Test
    public void thePrivacyPolicyOpensOnItsAddress() {
        Microschool host = Robolectric.buildActivity(Microschool.class).setup().get();
        PolicyNavigator.openPrivacyPolicy();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(com.obnolio.xiaoxuntong.R.id.web_view);
        assertEquals(ServerConfig.safeRuleUrl, shadowOf(webView).getLastLoadedUrl());
        TopBar topBar = page.findViewById(com.obnolio.xiaoxuntong.R.id.top_bar);
        assertEquals("隐私政策", topBar.getTitle().getText().toString());
    }
}
