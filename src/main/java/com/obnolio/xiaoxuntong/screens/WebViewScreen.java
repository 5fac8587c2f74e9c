/*
 * Shows a web page in a WebView with JavaScript and DOM storage enabled, loading url with the
 * extra headers that ResourceUrlBuilder builds for it. A link to the same url loads in place, a
 * link containing the login-tab marker switches to tab 1, and any other link is passed through
 * engine screen params and opened in WebViewActivity. JavaScript confirm dialogs with text are
 * answered yes without being shown. Back goes through exitBy2Click.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.HashMap;

public class WebViewScreen extends BaseScreenFragment {

	private View rootView;
	private WebView webView = null;
	private WebSettings webSettings = null;
	TopBar topBar;
	/**
	 * Set through setUrl or restored from savedInstanceState; it must be non-null before links are
	 * clicked, since shouldOverrideUrlLoading calls equalsIgnoreCase on it.
	 */
	private String url;

	@Override
	public void handleMessage(Bundle args) {
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	@Override
	public void onBack() {
		exitBy2Click();
	}

	@Override
	public void refresh(boolean isCamera) {
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> args) {
		// Uses the same "url" key that onCreateView reads back.
		args.put("url", url);
	}

	public void setUrl(String url){
		this.url = url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A saved url takes precedence over one set earlier through setUrl.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
		if (engine.getMainActivity() != null) {
			engine.getMainActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		rootView = inflater.inflate(LayoutRes.webview_detail_screen, container, false);
		initWebView();
		return rootView;
	}

	private void initWebView() {
		mContext = rootView.getContext();
		topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
		topBar.setVisibility(View.GONE);
		webView = (WebView) rootView.findViewById(IdRes2.webView);
		webSettings = webView.getSettings();
		// Online, pages always come from the network; offline, cached copies are used first, so a
		// page loaded before can still show.
		if (engine.isNetworkAvailable()) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 允许JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		AppLog.info("web new url = " + url + "\nheaders = "+ ResourceUrlBuilder.buildUrlParams(url));
		// The map from buildUrlParams is sent as extra HTTP request headers for this first load.
		webView.loadUrl(url, ResourceUrlBuilder.buildUrlParams(url));
		
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The comparison ignores case, so a navigation to the starting url, even with
				// different letter case, stays in this WebView.
				if (WebViewScreen.this.url.equalsIgnoreCase(url)) {
					return false;
				}

				if (url.contains("open_app_login_tab")) {
					engine.showTab(1, false);
					return true;
				}

				// sid carries the clicked link and url a fixed label, and the params are set on
				// the engine before WebViewActivity is started.
				ResourceUrlBuilder builder = new ResourceUrlBuilder();
				builder.sid = url;
				builder.url = "精选";
				builder.loaded = true;
				builder.closeOnBack = true;
				engine.setScreenParams(builder);

				Intent intent = new Intent(engine.getMainActivity(), WebViewActivity.class); 
                startActivity(intent);
                
				return true;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				AppLog.info("confirm msg = " + message);
				// An empty message falls back to the default WebChromeClient handling.
				if (TextUtils.isEmpty(message)) {
					return super.onJsConfirm(view, url, message, result);
				}
				// Confirming at once gives the page's confirm() a true answer without any dialog
				// appearing.
				result.confirm();

				// Returns true because the result has already been confirmed. The login-tab marker
				// also opens the login tab.
				if (message.contains("open_app_login_tab")) {
					engine.showTab(1, false);
					return true;
				}
				return true;
			}
		});
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }

}
