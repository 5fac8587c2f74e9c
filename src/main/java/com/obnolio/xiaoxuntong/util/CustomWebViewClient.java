/*
 * Hides the WebView while a page loads and shows it when loading ends, unless an error was
 * flagged. Network errors on http(s) requests and HTTP errors on the main page URL set hasError
 * and pass the view to WebViewErrorHelper.showErrorView, with a different code for each case.
 * onPageStarted records the URL that the HTTP error check compares against.
 */
package com.obnolio.xiaoxuntong.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

public class CustomWebViewClient extends WebViewClient {
    private String currentUrl;
    /**
     * Set by both error callbacks and read in onPageFinished to decide whether the page is shown.
     */
    public  boolean hasError = false;


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e("network","加载结束"+hasError);
        if (!hasError){
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("network","开始加载");
        currentUrl = url;
        // Stays invisible until onPageFinished, so a half-loaded or failed page is not shown.
        view.setVisibility(View.INVISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only URLs starting with "http" count, https included; other schemes are ignored, and
        // super is not called for them.
        if (request.getUrl().toString().startsWith("http")) {
            Log.e("network","网络错误");
            hasError = true;
            super.onReceivedError(view, request, error);
            WebViewErrorHelper.showErrorView(view, 338, this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.getUrl().toString().equals(currentUrl)) {//忽略.js .css等子资源错误
            Log.e("network","加载错误");
            hasError = true;
            WebViewErrorHelper.showErrorView(view, 339, this);
        }
    }
}
