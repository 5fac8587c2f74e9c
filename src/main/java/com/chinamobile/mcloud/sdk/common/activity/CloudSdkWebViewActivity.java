package com.chinamobile.mcloud.sdk.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

/** Shows the web page given in the "URL" extra (agreement, privacy policy, advert and member pages). */
@Route(path = "/common/cloudSdk/CloudSdkWebViewActivity")
public class CloudSdkWebViewActivity extends CloudSdkBaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        CloudSdkTitleBar titleBar = new CloudSdkTitleBar(this);
        titleBar.setBackClickListener(v -> onBackPressed());
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleBar.setTitle(view.getTitle());
            }
        });
        root.addView(titleBar);
        root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra("URL");
        if (url != null) mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void handleMessage(Message msg) {
    }
}
