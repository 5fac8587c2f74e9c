/*
 * Opens two web pages in WebViewActivity: the security vulnerability feedback page and the privacy
 * policy. Each method fills a fresh ResourceUrlBuilder with a URL from ServerConfig and hands it
 * to Engine. It then launches the activity from Engine's current Activity.
 */
package com.obnolio.xiaoxuntong.util;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.WebViewActivity;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;

public class PolicyNavigator {
    /**
     * 安全漏洞反馈
     */
    public static void openSafetyLoopholePage() {
        ResourceUrlBuilder resourceUrlBuilder = new ResourceUrlBuilder();
        resourceUrlBuilder.url = ServerConfig.warnMessageUrl;
        resourceUrlBuilder.loaded = false;
        // The builder goes to Engine before the Activity check, so this call happens even when no
        // Activity is available and no page opens.
        Engine.getInstance().setScreenParams(resourceUrlBuilder);

        Activity activity = Engine.getInstance().getActivity();
        if (activity != null) {
            // The title is filled in only when an Activity exists; here it comes from a string
            // resource.
            resourceUrlBuilder.title = activity.getResources().getString(AppResources.StringRes2.tv_safety_loophole_title);
            activity.startActivity(new Intent(activity, WebViewActivity.class));
        }
    }

    /**
     * 隐私政策
     */
    public static void openPrivacyPolicy() {
        ResourceUrlBuilder resourceUrlBuilder = new ResourceUrlBuilder();
        resourceUrlBuilder.url = ServerConfig.safeRuleUrl;
        resourceUrlBuilder.loaded = false;
        Engine.getInstance().setScreenParams(resourceUrlBuilder);

        Activity activity = Engine.getInstance().getActivity();
        if (activity != null) {
            resourceUrlBuilder.title = "隐私政策";
            activity.startActivity(new Intent(activity, WebViewActivity.class));
        }
    }
}
