/*
 * Shows an error page beside a web view when a load fails, and connects the page's retry button to
 * RetryClickListener, which undoes the change.
 */
package com.obnolio.xiaoxuntong.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.obnolio.xiaoxuntong.AppResources;

public class WebViewErrorHelper {



    public static void showErrorView(final WebView view, int errorCode, final CustomWebViewClient callback) {

        // Works only inside a RelativeLayout, and any other parent is left untouched.
        if (!(view.getParent() instanceof RelativeLayout)) {
            return;
        }

        // No-cache mode makes the later reload fetch from the network.
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        final ViewGroup group = (ViewGroup) view.getParent();
        // Clearing and re-adding leaves the web view alone at index 0, so the error view lands at
        // index 1, where RetryClickListener removes it. Any other children of the layout are
        // dropped.
        group.removeAllViews();
        group.addView(view, 0);
        View errorView = null;
        // Only codes 338 and 339 choose a layout, and the steps below need errorView to be set.
        switch (errorCode) {
            case 338:
                errorView = LayoutInflater.from(view.getContext()).inflate(AppResources.LayoutRes.webview_status_network_error, group, false);
                break;

            case 339:
                errorView = LayoutInflater.from(view.getContext()).inflate(AppResources.LayoutRes.webview_status_server_error, group, false);
                break;
        }
        AppCompatButton reTryBtn = (AppCompatButton) errorView.findViewById(AppResources.IdRes2.btnReTry);
        reTryBtn.setOnClickListener(RetryClickListener.create(view, callback, group));
        group.addView(errorView, 1);

    }

}
