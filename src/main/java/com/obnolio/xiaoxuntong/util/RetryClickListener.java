/*
 * Retries a failed page load: it hides the web view, clears the client's error flag, removes the
 * error view and reloads.
 */
package com.obnolio.xiaoxuntong.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

final class RetryClickListener implements View.OnClickListener {

    private final WebView view;
    private final CustomWebViewClient callback;
    private final ViewGroup group;

    private RetryClickListener(WebView view, CustomWebViewClient callback, ViewGroup group) {

        this.view = view;
        this.callback = callback;
        this.group = group;
    }

    public static View.OnClickListener create(WebView view, CustomWebViewClient callback, ViewGroup group) {
        return new RetryClickListener(view, callback, group);
    }

    @Override
    public void onClick(View view) {
        this.view.setVisibility(View.INVISIBLE);
        this.callback.hasError = false;
        // Index 1 relies on showErrorView leaving the web view at index 0 and the error view at
        // index 1.
        this.group.removeViewAt(1);
        this.view.reload();
    }

}
