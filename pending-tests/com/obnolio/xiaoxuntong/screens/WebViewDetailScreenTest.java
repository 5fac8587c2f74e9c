package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pending: compiles once the app knot (Engine, BaseScreenFragment) closes. The web page (Engine id
 * 98) loads the URL that the caller set through Engine.setScreenParams; with needParam the
 * session goes along as "sid/platform:android/<sid>".
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewDetailScreenTest {

    private WebView open(ResourceUrlBuilder params) {
        Robolectric.buildActivity(Microschool.class).setup();
        Engine.getInstance().setScreenParams(params);
        Engine.getInstance().showScreenWithHistory(98);
        ShadowLooper.idleMainLooper();
        return Engine.getInstance().getCurrentScreen().getView().findViewById(AppResources.IdRes2.webView);
    }

    @Test
    public void thePageLoadsTheUrlItWasGiven() {
        ResourceUrlBuilder params = new ResourceUrlBuilder();
        params.url = "http://localhost/help.html";
        WebView webView = open(params);
        assertEquals("http://localhost/help.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPageThatWantsTheSessionGetsItAppended() {
        ResourceUrlBuilder params = new ResourceUrlBuilder();
        params.url = "http://localhost/res";
        params.needParam = true;
        WebView webView = open(params);
        assertEquals(ResourceUrlBuilder.buildResourceUrl("http://localhost/res"), shadowOf(webView).getLastLoadedUrl());
    }
}
