/*
 * Shows one web page in a WebView under a top bar. The URL and title come from the Engine's screen
 * params, tapping the bar's left area closes the activity, and a progress bar inside the bar
 * tracks loading. The cache mode is chosen once, from whether the network is available at creation
 * time.
 */
package com.obnolio.xiaoxuntong;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class WebViewActivity extends Activity {
    private WebSettings webSettings = null;

    private WebView webView;
    private TopBar topBar;
    private ProgressBar progressBar;

    /**
     * Must run after setContentView, because every view here is looked up in the activity_webview
     * layout.
     */
    private void setupWebView() {
        topBar = (TopBar) findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // The progress bar is looked up inside the top bar, not in the activity's root layout.
        progressBar = (ProgressBar) topBar.findViewById(AppResources.IdRes2.web_process_bar);

        webView = (WebView) findViewById(AppResources.IdRes2.web_view);

        webSettings = webView.getSettings();
        // The network state is checked only once. Online, the cache is bypassed; offline, cached
        // content is used even if stale, and the network is tried only when nothing is cached.
        if (Engine.getInstance().isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载网络
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 加载本地缓存
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能

        webSettings.setUseWideViewPort(true);

        // 页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and newer, an HTTPS page is not allowed to load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    // The bar is visible only strictly between 0 and 100: progress 45 shows it,
                    // while 0 and 100 hide it.
                    progressBar.setVisibility(newProgress > 0 && newProgress < 100 ? View.VISIBLE : View.GONE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        ResourceUrlBuilder params = Engine.getInstance().getScreenParams();
        // Without screen params, nothing is loaded and the title keeps its layout text.
        if (params != null) {
            webView.loadUrl(params.url);
            topBar.getTitle().setText(params.title);
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutRes.activity_webview);
        setupWebView();
    }
}
