/*
 * Shows a web page inside the app and connects it to native features. onCreateView sets up the
 * WebView and loads either the URL from the engine's screen params or, when there are none, the
 * last URL saved in preferences. It then watches page navigation for app-launch, payment, login,
 * news and mail links, and reads JavaScript confirm() messages that ask for sharing or uploads.
 * When a page asks for a file, a bottom popup offers camera or album, with permission prompts. The
 * chosen image goes back through the WebView file-chooser callbacks, or on 4.4.1/4.4.2 it is
 * uploaded directly. These flows share state between callbacks:
 * mUploadMessage/mUploadMessageSecond, actionBtnFlag, mCameraFilePath, the stored activity result
 * and the pay fields.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSUploadFileInfo;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.model.ShareWxConfigIno;
import com.obnolio.xiaoxuntong.model.WebUploadConfigInfo;
import com.obnolio.xiaoxuntong.m.WeChatPay;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.share.WxShareHelper;
import com.obnolio.xiaoxuntong.share.ui.ShareGridAdapter;
import com.obnolio.xiaoxuntong.thirdApp.ThridAppController;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ArticleUtils;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.ImageUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.MediaFileUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WebViewDetailScreen extends BaseScreenFragment {

	/**
	 * The BTN_ACTION_* values record which popup button the user chose; the popup's dismiss
	 * listener only cancels pending file callbacks while this is still BTN_ACTION_NONE.
	 */
	private static final int BTN_ACTION_NONE = 0;

	private static final int BTN_ACTION_CAMERA = 1;
	private static final int BTN_ACTION_ALBUM = 2;

	/**
	 * Request codes given to engine.startActivityForResult and matched again in onActivityResult
	 * and kitkatActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int CAMERA_CAPTURE_RESULTCODE = 2;

	private View mRootView;

	TopBar topbar;
	private WebView webView = null;

	private WebSettings webSettings = null;

	private Button btn_backward;
	private Button btn_forward;
	private Button btn_refresh;

	private ProgressBar web_process_bar;

	private LinearLayout share_control_area;
	private GridView share_action_grid;
	private Button share_cancle_btn;
	private ShareGridAdapter mAddonShareGridViewAdapter;

	private PopupWindow popupWindow = null;
	private View popupLayout = null;
	private String webviewTitle;

	/**
	 * Set once the page sends a shareWebpage confirm; until then a tap on the right title button
	 * always opens the share panel.
	 */
	private boolean hasShare;

	private int actionBtnFlag = BTN_ACTION_NONE;
	/**
	 * Single-Uri file-chooser callback taken by the openFileChooser overloads; every path that
	 * answers it sets it back to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Uri-array callback taken by onShowFileChooser; at most one of the two callbacks is expected
	 * to be pending at a time.
	 */
	protected ValueCallback<Uri[]> mUploadMessageSecond;

	private HTML5WebChromeClient webChromeClient = null;
	/**
	 * Set by the refresh button before reload and cleared again in onPageStarted.
	 */
	private boolean isLoad = false;

	/**
	 * True when the screen was built without screen params and restored the saved URL; the next
	 * file-chooser call consumes it and replays the stored activity result instead of showing the
	 * popup.
	 */
	private boolean isKilled = false;

	private String compressedFilePath;

	/**
	 * mRequestCode, mResultCode and mIntent keep the last activity result that arrived while no
	 * file callback was pending, so it can be replayed later through isKilled.
	 */
	private int mRequestCode;

	private int mResultCode;

	private Intent mIntent;

	static String mCameraFilePath;

	/**
	 * Pay state: filled from the intercepted pay URL and read back in onWxPayCallBack, which
	 * resets the id and params to empty.
	 */
	private String wxPrePayId = "";
	private String wxPayParams = "";
	private String wxPayUrl = "";
	private String wxPayResultCode = "";

	private View control_bottom_view;

	/**
	 * Passed to MessageListScreen3 as "shortVersion" when this screen is left, then reset to
	 * false.
	 */
	public static boolean mIsShortVersion = false;

	/**
	 * Builds the screen's view. The view lookups for the bottom bar and the WebView, and the
	 * WebView setup with its first load, only run while those fields are null. The share panel and
	 * its adapter are looked up on every call.
	 */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
			Bundle savedInstanceState) {

		if (engine.getActivity() != null) {
			engine.getActivity().getWindow().setSoftInputMode(18);
		}

		mRootView = inflater.inflate(LayoutRes.webview_detail_screen, container, false);
		hasShare = false;
		mContext = container.getContext();
		topbar = (TopBar) mRootView.findViewById(IdRes2.top_bar);
		topbar.setMode(5);
		controlShareVisible(View.GONE);
		topbar.getLeftBtn().setVisibility(View.VISIBLE);
		topbar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});

		topbar.getExit().setText("关闭");
		topbar.getExit().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDirectly();
			}
		});

		topbar.getRightBtn().setBackgroundResource(DrawableRes2.title_btn_topic_contact_detail_normal);
		topbar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
		// Toggles the share panel; it is only hidden here when hasShare is true and the panel is
		// showing, otherwise it is made visible.
		topbar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasShare && share_control_area.isShown()) {
					share_control_area.setVisibility(View.GONE);
				} else {
					share_control_area.setVisibility(View.VISIBLE);
				}
			}
		});
		web_process_bar = (ProgressBar) topbar.findViewById(IdRes2.web_process_bar);

		if (control_bottom_view == null) {
			control_bottom_view = mRootView.findViewById(IdRes2.webview_bottom_control);
			btn_backward = (Button) control_bottom_view.findViewById(IdRes2.btn_backward);
			btn_forward = (Button) control_bottom_view.findViewById(IdRes2.btn_forward);
			btn_refresh = (Button) control_bottom_view.findViewById(IdRes2.btn_refresh);

			btn_backward.setOnClickListener(new ControlBtnClickListener());
			btn_forward.setOnClickListener(new ControlBtnClickListener());
			btn_refresh.setOnClickListener(new ControlBtnClickListener());
		}

		if (webView == null) {
			webView = (WebView) mRootView.findViewById(IdRes2.webView);

			webSettings = webView.getSettings();

			// With a network the page always skips the cache; offline it falls back to cached
			// content first.
			if (engine.isNetworkAvailable()) {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}

			webSettings.setJavaScriptEnabled(true);

			webSettings.setDomStorageEnabled(true);

			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// The mixed-content setting only exists from API 21, hence the version guard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}

			// No screen params means this screen was recreated without the engine's arguments, so
			// it reloads the URL saved by onPageFinished and marks isKilled.
			if (engine.getScreenParams() == null) {
				isKilled = true;
				String url = PreferenceUtil.getInstance().getWebviewUrl();
				AppLog.verbose("webView Param== null Url=" + url);

				webView.loadUrl(url);
			} else {
				isKilled = false;
				if (engine.getScreenParams().needParam) {
					String url;
					// A paramType of "data=" (case ignored) gets an encrypted-data URL; any other
					// needParam type gets a resource URL plus extra request headers when the param
					// headers are not empty.
					if (engine.getScreenParams().paramType.equalsIgnoreCase("data=")) {
						url = ResourceUrlBuilder.buildEncryptedDataUrl(engine.getScreenParams().url);
						AppLog.verbose("webView data=  Url=" + url);
						webView.loadUrl(url);
					} else {
						url = ResourceUrlBuilder.buildResourceUrl(engine.getScreenParams().url);
						AppLog.verbose("webView sid Url=" + url);
						// Cookies are prepared before the header-carrying load, so session cookies
						// are removed before that request is made.
						syncCookie(mContext);
						Map<String, String> h1 = engine.getScreenParams().headers;
						if (h1.size() != 0) {
							webView.loadUrl(url, h1);
						} else {
							webView.loadUrl(url);
						}
					}
				} else {
					// postParams is a one-shot flag: the URL is loaded once with headers built
					// from it, then the flag is cleared so a later load uses the plain URL.
					if (engine.getScreenParams().postParams) {
						webView.loadUrl(engine.getScreenParams().url,
								ResourceUrlBuilder.buildUrlParams(engine.getScreenParams().url));
						engine.getScreenParams().postParams = false;
						AppLog.verbose("webView noParm Url=" + engine.getScreenParams().url + "   post Parm="
								+ ResourceUrlBuilder.buildUrlParams(engine.getScreenParams().url));
					} else {
						webView.loadUrl(engine.getScreenParams().url);
						AppLog.verbose("webView noParm Url=" + engine.getScreenParams().url);
					}
				}
				// Cleared so the parameter building above is not repeated for the same screen
				// params.
				engine.getScreenParams().needParam = false;
			}

			webView.setWebViewClient(new CustomWebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Each finished URL is saved, which is what the no-params branch above reloads
					// after the screen is recreated.
					PreferenceUtil.getInstance().setWebviewUrl(url);
					webviewTitle = view.getTitle();
					// The title set in the screen params wins; otherwise the page title is used
					// unless it starts with "http", since a bare URL would be shown as the title.
					if (engine.getScreenParams() != null && !TextUtils.isEmpty(engine.getScreenParams().title)) {
						topbar.getTitle().setText(engine.getScreenParams().title);
					} else if (!webviewTitle.startsWith("http")) {
						topbar.getTitle().setText(webviewTitle);
					}
					controlBtnEnable();
					if (webView != null) {
						// Asks the page to announce its share data; the page answers through a
						// confirm() handled in onJsConfirm. Skipped for the single-sign-on URL.
						if (engine.getScreenParams() == null
								|| !engine.getScreenParams().url.contains(ServerConfig.weixinSsoUrl)) {
							webView.loadUrl("javascript:sharewebpage()");
						}
						// After a restore, the page's 'pic' element is clicked again so the file
						// chooser reopens and the stored activity result can be replayed.
						if (isKilled) {
							webView.loadUrl("javascript:document.getElementById('pic').click()");
						}
					}
					String cookieStr = CookieManager.getInstance().getCookie(url);
					AppLog.info("Cookies", "Cookies = " + cookieStr);
					super.onPageFinished(view, url);

					// Analytics events are sent only for two fixed page URLs.
					if (url != null) {
						if (url.contains("https://h5.portal.example/apps/active/Index/record")) {
							engine.trackEvent("/life/consumption/webcontent", "校园消费页面");

						} else if (url
								.contains("http://m.portal.example/newsInterface/v320jxzxConvenienceLifeNews?open_in_app_news=1")) {
							engine.trackEvent("/life/convenience/webcontent", "便民生活页面");

						}

					}

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					if (isLoad) {
						isLoad = false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					AppLog.info("dcc", "onReceivedError WebView url=" + failingUrl);

				}

				// Returning true keeps the WebView from loading the URL itself; false, at the end,
				// lets it load normally. The checks run in order, so the first match wins.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AppLog.info("dcc", "shouldOverrideUrlLoading" + " url=" + url);
					// Custom-scheme links are handed to Android as a VIEW intent through the
					// application context; failures are only printed and the link is still
					// consumed.
					if (url.startsWith("vilineduexp://") || url.startsWith("hecaiyun://")) {
						try {
							Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							MSApplication.getInstance().startActivity(appIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					// Everything after "xxt_open_app?" is decrypted and saved with the URL; screen
					// 113 is opened only when decryption gives a non-empty string.
					int startPos = url.indexOf("xxt_open_app?");
					if (startPos >= 0) {
						try {
							String value = url.substring(startPos + "xxt_open_app?".length());
							String decryptString = ArticleUtils.decryptText(value);
							AppLog.info("dcc", "decryptString=" + decryptString);
							PreferenceUtil.getInstance().setH5AppInfo(url, decryptString, false);
							if (!TextUtils.isEmpty(decryptString)) {
								engine.showScreenWithHistory(113);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					// The WebView is torn down in the same order as in onBack (pause, audio focus,
					// clear history, remove views, destroy) before the login screen opens.
					if (url.endsWith("register_success_to_login")) {
						if (webView != null) {
							AppUtils.pauseWebView(webView);
							AppUtils.requestAudioFocus(getActivity());

							webView.clearHistory();
							webView.removeAllViews();
							webView.destroy();
							webView = null;

						}

						goLogin();
						return true;
					} else if (url.indexOf("app_order_success") > 0) {
						engine.showScreenWithHistory(113);
						ThridAppController.INSTANCE.currentAppInfo = null;
					} else {
						if (url != null && url.startsWith("mailto:")) {
							String str = url.replace("mailto:", "");
							Intent mailIntent = new Intent(Intent.ACTION_SEND);
							mailIntent.setType("message/rfc822");
							mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { str });
							startActivity(mailIntent);
							return true;
						} else {
							if (url.contains("wxpay/callAppPay.action") || url.contains("s=/Index/appPay")) {
								// 应用付款
								AppLog.info("wxpay", "微信支付准备下单。。。。");

								// app_type selects the pay callback target later: 1 and 2 use
								// fixed return URLs, PHP (3) uses the return_url carried in this
								// URL, and any other value keeps the previous pendingErrorCode.
								if (url.contains("&app_type=1")) {
									engine.pendingErrorCode = 1;
								} else if (url.contains("&app_type=2")) {
									engine.pendingErrorCode = 2;
								} else if (url.contains("&app_type=PHP")) {
									engine.pendingErrorCode = 3;
								}

								if (engine.isGuest()) {
									Toast.makeText(engine.getActivity(), "您目前是游客，请登录", Toast.LENGTH_SHORT).show();
									return true;
								}
								// Example: "...?prepay_id=abc&app_type=1" gives "abc&app_type=1";
								// the first '&' is at index 3, so wxPrePayId is "abc" and
								// wxPayParams is "&app_type=1".
								String param = "prepay_id=";
								String preapyId = url.split(param)[1];
								if (!TextUtils.isEmpty(preapyId)) {
									int ampPos = preapyId.indexOf("&");
									wxPrePayId = ampPos >= 0 ? preapyId.substring(0, ampPos) : preapyId;
									wxPayParams = ampPos >= 0 ? preapyId.substring(ampPos, preapyId.length()) : "";
									if (engine.pendingErrorCode == 3) {
										String params = "&return_url=";
										String accessToken = preapyId.split(params)[1];
										wxPayUrl = accessToken.split("&")[0];
										if (!TextUtils.isEmpty(wxPayUrl)) {
											try {
												wxPayUrl = URLDecoder.decode(wxPayUrl, "utf-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
										wxPayParams = accessToken.substring(accessToken.indexOf("&"),
												accessToken.length());
									}
									AppLog.info("wxpay", "preapyId : " + wxPrePayId + "--------wxPayParams : "
											+ wxPayParams);
									// The pay request is sent with only the prepay id; the WebView
									// steps back off the pay URL, and the result comes back
									// through onWxPayCallBack.
									if (!TextUtils.isEmpty(wxPrePayId)) {
										WeChatPay.getInstance().sendPayRequest(wxPrePayId);
										webView.goBack();
									}
								}
								return true;
							} else if (url.contains("https://app.partner.example/hxy/h5/openXuean.action")) {
								Intent airIntent;
								try {
									airIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(airIntent);
								} catch (ActivityNotFoundException e) {
								}
								return true;
							} else if (url.contains("open_app_login_tab")) {
								if (webView != null) {
									AppUtils.pauseWebView(webView);
									AppUtils.requestAudioFocus(getActivity());

									webView.clearHistory();
									webView.removeAllViews();
									webView.destroy();
									webView = null;

								}

								engine.showScreen(1, true);
								return true;
							} else if (url.contains("open_in_app_news")) {
								String param = "open_in_app_news";
								String accessToken = url.substring(0, url.indexOf(param) - 1);
								webView.loadUrl(accessToken, ResourceUrlBuilder.buildUrlParams(accessToken));
								return true;
							}
						}

					}

					return false;
				}

			});

			webChromeClient = new HTML5WebChromeClient();
			webView.setWebChromeClient(webChromeClient);
			// Downloads are not handled in the WebView; the download URL is opened with a VIEW
			// intent for another app to handle.
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String arg0, String arg1, String arg2, String arg3, long arg4) {
					Uri imageUri = Uri.parse(arg0);
					Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, imageUri);
					startActivity(downLoadIntent);
				}
			});
		}

		// Any touch on the page hides an open share panel; returning false lets the WebView still
		// handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (share_control_area.isShown()) {
					share_control_area.setVisibility(View.GONE);
				}
				return false;
			}
		});

		share_control_area = (LinearLayout) mRootView.findViewById(IdRes2.share_control_area);
		share_action_grid = (GridView) mRootView.findViewById(IdRes2.share_action_grid);
		mAddonShareGridViewAdapter = new ShareGridAdapter(mContext);
		share_action_grid.setAdapter(mAddonShareGridViewAdapter);

		mAddonShareGridViewAdapter.setListener(new ShareGridAdapter.ShareClickListener() {

			// Position 0 shares to a chat and position 1 to the moments feed; both read the share
			// config the adapter loads and hide the panel first.
			@Override
			public void onShareClick(int position) {
				switch (position) {
				case 0:
					boolean isCircle = false;
					ShareWxConfigIno config = mAddonShareGridViewAdapter.loadShareConfig();
					AppLog.verbose("wx ShareWxConfigIno=" + (config == null ? "null" : "not null"));
					share_control_area.setVisibility(View.GONE);
					WxShareHelper.getInstance().shareWebpage(isCircle, config.url, config.title, config.discribe);
					break;
				case 1:
					boolean isCircle2 = true;
					ShareWxConfigIno config2 = mAddonShareGridViewAdapter.loadShareConfig();
					share_control_area.setVisibility(View.GONE);
					WxShareHelper.getInstance().shareWebpage(isCircle2, config2.url, config2.title, config2.discribe);
					break;
				default:
					break;
				}
			}

		});

		share_cancle_btn = (Button) mRootView.findViewById(IdRes2.share_cancle_btn);

		share_cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_control_area.setVisibility(View.GONE);
			}
		});
		return mRootView;
	}

	/**
	 * Sets the back and forward bar buttons to match the WebView's history; nothing is done once
	 * the WebView has been destroyed.
	 */
	private void controlBtnEnable() {
		if (webView == null) {
			return;
		}

		btn_backward.setEnabled(false);
		btn_forward.setEnabled(false);

		if (webView.canGoBack()) {
			btn_backward.setEnabled(true);
		} else {
			btn_backward.setEnabled(false);
		}

		if (webView.canGoForward()) {
			btn_forward.setEnabled(true);
		} else {
			btn_forward.setEnabled(false);
		}
	}

	private void controlShareVisible(int visible) {
		topbar.getRightBtn().setVisibility(visible);
	}

	@Override
	public void refresh(boolean hardRefresh) {

	}

	@Override
	public void handleMessage(Bundle bundle) {

	}

	/**
	 * Leaves the screen at once, whatever history the page has: it ends full-screen video,
	 * destroys the WebView, passes shortVersion to MessageListScreen3 and goes back.
	 */
	private void exitDirectly() {
		dismissPopupWindow();
		if (webView != null) {
			if (webChromeClient.isShowFullScreenVideo()) {
				webChromeClient.onHideCustomView();
			}
			AppUtils.pauseWebView(webView);
			AppUtils.requestAudioFocus(getActivity());

			webView.clearHistory();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		Bundle args = new Bundle();
		args.putBoolean("shortVersion", mIsShortVersion);
		engine.putScreenArgs(args, MessageListScreen3.TAG);
		engine.goBackDefault();
		mIsShortVersion = false;
	}

	@Override
	public void onBack() {
		dismissPopupWindow();
		if (webChromeClient.isShowFullScreenVideo()) {
			webChromeClient.onHideCustomView();
		} else {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					AppUtils.pauseWebView(webView);
					AppUtils.requestAudioFocus(getActivity());

					webView.clearHistory();
					webView.removeAllViews();
					webView.destroy();
					webView = null;

					Bundle args = new Bundle();
					args.putBoolean("shortVersion", mIsShortVersion);
					engine.putScreenArgs(args, MessageListScreen3.TAG);
					engine.goBackDefault();
					mIsShortVersion = false;
				}
			}
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Chrome client for the page: it drives the title-bar progress bar, treats confirm() messages
	 * as commands, swaps in full-screen video views and takes file-chooser requests.
	 */
	private class HTML5WebChromeClient extends WebChromeClient {
		WebChromeClient.CustomViewCallback customViewCallback = null;
		View customView = null;
		View videoLoadingView = null;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			AppLog.verbose("onProgressChanged---", newProgress + "");
			if (web_process_bar == null) {
				return;
			}
			// The bar is shown only for progress 1 to 99; 0 and 100 hide it.
			if (newProgress > 0 && newProgress < 100) {
				web_process_bar.setVisibility(View.VISIBLE);
			} else {
				web_process_bar.setVisibility(View.GONE);
			}
			web_process_bar.setProgress(newProgress);
			lastProgress = newProgress;

			// Each update pushes the hide check 5 seconds later, so the bar only hides on its own
			// if progress stalls.
			web_process_bar.removeCallbacks(hideProgressBarTask);
			web_process_bar.postDelayed(hideProgressBarTask, 5000);
		}

		private int lastProgress = 0;
		/**
		 * Hides the bar when progress has not moved past the last reported value; since
		 * lastProgress is set on each update, a stall of 5 seconds after the last update triggers
		 * it.
		 */
		private Runnable hideProgressBarTask = new Runnable() {

			@Override
			public void run() {
				if (web_process_bar.getProgress() <= lastProgress) {
					web_process_bar.setVisibility(View.GONE);
					web_process_bar.removeCallbacks(hideProgressBarTask);
				}
			}
		};

		@Override
		public View getVideoLoadingProgressView() {
			if (videoLoadingView == null) {
				videoLoadingView = LayoutInflater.from(engine.getActivity()).inflate(LayoutRes.video_loading_progress,
						null);
			}
			return videoLoadingView;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			AppLog.info("confirm msg = " + message);
			if (!TextUtils.isEmpty(message)) {
				result.confirm();
				// A message containing "shareWebpage" is stored as share JSON for the share
				// adapter. The news list page opens the share panel directly; other pages show the
				// share button.
				if (message.indexOf("shareWebpage") >= 0) {
					hasShare = true;
					PreferenceUtil.getInstance().setShareJson(message);
					AppLog.verbose("onJsConfirm message=" + message);
					if (engine.getScreenParams() != null && engine.getScreenParams().url.contains("news/findAllNews")) {
						share_control_area.setVisibility(View.VISIBLE);
					} else {
						controlShareVisible(View.VISIBLE);
					}
				} else if (message.contains("open_app_login_tab")) {
					if (webView != null) {
						AppUtils.pauseWebView(webView);
						AppUtils.requestAudioFocus(getActivity());

						webView.clearHistory();
						webView.removeAllViews();
						webView.destroy();
						webView = null;

					}

					engine.showScreen(1, true);
				} else {
					// Only on 4.4.1 or 4.4.2 does an "upload file" message store the upload config
					// and open the picker, because there the upload runs through
					// kitkatActivityResult.
					if (isKitKat441()) {
						AppLog.info("dcc", "message=" + message);
						if (!TextUtils.isEmpty(message) && message.indexOf("upload file") >= 0) {
							PreferenceUtil.getInstance().setWebJson(message);
							showUploadWindow();
						}
					}

				}

			} else {
				return super.onJsConfirm(view, url, message, result);
			}
			return true;
		}

		/**
		 * Full-screen video is active exactly while customView is set.
		 */
		public boolean isShowFullScreenVideo() {
			return (customView != null);
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);

				AppLog.info("dcc", "onHideCustomViewline 893");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				layoutParams.weight = 1.0f;
				layoutParams.gravity = Gravity.CENTER_VERTICAL;

				parent.addView(webView, layoutParams);

				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				parent.addView(control_bottom_view, layoutParams1);

				AppLog.info("dcc", "onHideCustomViewline 895");
				customView = null;

				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
					AppLog.info("dcc", "onHideCustomView myView != null myCallback != null)");
				}
			}

		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			AppLog.info("CustomView", "onShowCustomView view=" + view + ", callback=" + callback);
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}

			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);

			parent.removeView(control_bottom_view);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					parent.getHeight());
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			parent.addView(view, layoutParams);
			customView = view;
			customViewCallback = callback;

			AppLog.info("CustomView", " append view.getHeight()= " + view.getMeasuredHeight());
		}

		@Override
		// For Android 5.0
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			AppLog.info("dcc", "5.0");
			if (isKilled) {
				isKilled = false;
				if (mUploadMessageSecond != null) {
					mUploadMessageSecond.onReceiveValue(null);
				}
				mUploadMessageSecond = filePathCallback;
				onActivityResult(mRequestCode, mResultCode, mIntent);
			} else {

				if (mUploadMessageSecond != null) {
					mUploadMessageSecond.onReceiveValue(null);
				}
				mUploadMessageSecond = filePathCallback;

				showUploadWindow();

			}

			return true;
		}

		// For Android 4.1
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// Older-platform entry with a single-Uri callback. After a restore (isKilled) the
			// stored activity result is replayed at once; otherwise the upload popup is shown.
			AppLog.info("dcc", "4.1");
			AppLog.info("dcc", "4.1 isKilled=" + isKilled);
			if (isKilled) {
				isKilled = false;
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				onActivityResult(mRequestCode, mResultCode, mIntent);
			} else {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				showUploadWindow();
			}
		}

		/**
		 * Same handling as the overload above, for an older signature that passes no capture
		 * argument.
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			AppLog.info("dcc", "3.0");
			if (isKilled) {
				isKilled = false;
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				onActivityResult(mRequestCode, mResultCode, mIntent);
			} else {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				showUploadWindow();
			}
		}

		/**
		 * Same handling again, for a signature with only the callback.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			AppLog.info("dcc", "3.0 *");
			if (isKilled) {
				isKilled = false;
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				onActivityResult(mRequestCode, mResultCode, mIntent);
			} else {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;
				showUploadWindow();
			}

		}
	}

	private void goLogin() {
		engine.showScreen(1, false);

	}

	/**
	 * Matches the release string exactly, so only 4.4.1 and 4.4.2 take the direct-upload path.
	 */
	public boolean isKitKat441() {
		if (Build.VERSION.RELEASE.equals("4.4.1") || Build.VERSION.RELEASE.equals("4.4.2")) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.info("dcc", "onPause");
		if (webChromeClient.isShowFullScreenVideo()) {
			webChromeClient.onHideCustomView();
		}
		if (webView != null) {
			AppUtils.pauseWebView(webView);
			AppUtils.requestAudioFocus(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.info("dcc", "onResume");
		if (webView != null) {
			AppUtils.resumeWebView(webView);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		actionBtnFlag = BTN_ACTION_NONE;
		// With no callback pending, the result is stored for a later replay through isKilled; a
		// callback pending means this result is used at once.
		if (mUploadMessage != null || mUploadMessageSecond != null) {

		} else {
			mRequestCode = requestCode;
			mResultCode = resultCode;
			mIntent = intent;
		}

		if (isKitKat441()) {
			kitkatActivityResult(requestCode, resultCode, intent);
			return;
		}

		// Album result: a cancel or missing data answers null. If the Uri cannot be resolved to a
		// path the user sees an error dialog and null is sent.
		if (requestCode == FILECHOOSER_RESULTCODE) { // Intent.ACTION_GET_CONTENT
			if (mUploadMessage == null && mUploadMessageSecond == null) {
				return;
			}
			Uri result = null;
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			if (result == null) {
				uploadValue(null);
				return;
			}
			mCameraFilePath = engine.getRealPathFromUri(result);
			if (mCameraFilePath == null && resultCode == Activity.RESULT_OK) {
				new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip).setMessage(StringRes2.pic_error)
						.setPositiveButton(StringRes2.confirm, null).show();
				uploadValue(null);
				return;
			}
			// The Uri-array callback gets the picker's own data string; the single callback gets
			// the resolved path, with "file:" put in front on the 4.4.3/4.4.4 special case.
			if (mUploadMessageSecond != null) { // 5.0及以上
				String filePath = intent.getDataString();
				if (filePath != null) {
					Uri[] uris = new Uri[] { Uri.parse(filePath) };
					mUploadMessageSecond.onReceiveValue(uris);
					mUploadMessageSecond = null;
				}
			} else {
				Uri uri = isKitkatSpecialCase() ? Uri.parse("file:" + mCameraFilePath) : Uri.parse(mCameraFilePath);
				uploadValue(uri);
			}

		} else if (requestCode == CAMERA_CAPTURE_RESULTCODE) { // 相机返回结果
			if (mUploadMessage == null && mUploadMessageSecond == null) {
				return;
			}
			if (resultCode != Activity.RESULT_OK) {
				uploadValue(null);
				return;
			}
			mCameraFilePath = PreferenceUtil.getInstance().getCameraPath();
			Uri uri = Uri.parse(mCameraFilePath);
			AppLog.info("*onActivityResult 4" + uri);
			uploadValue(uri);
		}

		// Clears whatever is still set, so the next chooser request starts clean.
		if (mUploadMessage == null && mUploadMessageSecond == null) {
			return;
		}
		mUploadMessage = null;
		mUploadMessageSecond = null;

	}

	/**
	 * Direct-upload path for 4.4.1/4.4.2. The picked or captured image is compressed, uploaded by
	 * requestUpload, and the result is passed back to the page through JavaScript instead of a
	 * file callback.
	 */
	public void kitkatActivityResult(final int requestCode, int resultCode, Intent intent) {
		actionBtnFlag = BTN_ACTION_NONE;
		if (requestCode == FILECHOOSER_RESULTCODE) { // Intent.ACTION_GET_CONTENT
			Uri result = null;
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}
			if (result == null) {
				return;
			}
			mCameraFilePath = engine.getRealPathFromUri(result);
			if (mCameraFilePath == null && resultCode == Activity.RESULT_OK) {
				return;
			}
			// Uses the resolved path; for the camera branch below, mCameraFilePath still holds the
			// value written by cameraCapturePhoto.
			compressedFilePath = ImageUtil.compressPhoto(engine.getActivity(), mCameraFilePath);
			requestUpload(compressedFilePath);
			if (mUploadMessageSecond != null) { // 5.0及以上
				String filePath = intent.getDataString();
				if (filePath != null) {
					Uri[] uris = new Uri[] { Uri.parse(filePath) };
					mUploadMessageSecond.onReceiveValue(uris);
					mUploadMessageSecond = null;
				}
			}

		} else if (requestCode == CAMERA_CAPTURE_RESULTCODE) { // 相机返回结果
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			compressedFilePath = ImageUtil.compressPhoto(engine.getActivity(), mCameraFilePath);
			requestUpload(compressedFilePath);
		}
	}

	// 处理Web点击时按钮
	private class ControlBtnClickListener implements View.OnClickListener {
		/**
		 * Bottom-bar handler: back and forward only move when history allows, and refresh sets
		 * isLoad before reload.
		 */
		@Override
		public void onClick(View mView) {

			if (webView == null) {
				return;
			}
			if (mView.getId() == IdRes2.btn_backward) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			} else if (mView.getId() == IdRes2.btn_forward) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			} else if (mView.getId() == IdRes2.btn_refresh) {
				if (engine != null) {
					if (webView != null) {
						isLoad = true;
						webView.reload();
					}
				}
			}
		}
	}

	/**
	 * Answers whichever callback is pending, the single one first. A null value cancels the
	 * request; the array callback gets null, not an empty array.
	 */
	private void uploadValue(Uri value) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(value); // 4.1及以下
			mUploadMessage = null;
		} else if (mUploadMessageSecond != null) {
			Uri[] uris = null;
			if (value != null) {
				uris = new Uri[] { value };
			}
			mUploadMessageSecond.onReceiveValue(uris); // 5.0及以上
			mUploadMessageSecond = null;
		}

	}

	/**
	 * A popup that already exists is shown again unless it is already showing, so its buttons and
	 * dismiss listener are set up only once.
	 */
	public void showUploadWindow() {

		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				return;
			}
			popupWindow.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			return;
		}

		popupLayout = LayoutInflater.from(engine.getActivity()).inflate(LayoutRes.upload_pop_window, null);

		Button camera = (Button) popupLayout.findViewById(IdRes2.camera_btn);
		camera.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AppUtils.isSdCardMounted()) {
					Toast.makeText(engine.getActivity(), getString(StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Camera access uses a stored back-off: a value ending in "#" means permanently
				// denied and goes to the settings dialog. A timestamp less than two days old also
				// points to settings; otherwise the permission rationale is shown again.
				if (!MPermissionUtil.hasPermissions(getActivity(),
						MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
					String requestCameraPermissionTime = PreferenceUtil.getInstance()
							.getKeyValue("webview_activity_camera_permission");
					if (!TextUtils.isEmpty(requestCameraPermissionTime)) {

						if (requestCameraPermissionTime.endsWith("#")) {
							requireCameraPermissionsDialogPermanent();
							return;
						}
						long requestTime = Long.parseLong(requestCameraPermissionTime);

						long currentTime = System.currentTimeMillis();
						// 2 days as 172,800,000 ms, which still fits in an int before being
						// widened to long.
						long twoDays = 1000 * 60 * 60 * 24 * 2;
						if (currentTime - requestTime <= twoDays) {
							requireCameraPermissionsDialogLater();
							return;
						}
					}

					requireCameraPermissionsDialog();
					return;
				}

				actionBtnFlag = BTN_ACTION_CAMERA;
				dismissPopupWindow();
				cameraCapturePhoto();
			}
		});

		Button photoes = (Button) popupLayout.findViewById(IdRes2.photos_btn);
		photoes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!AppUtils.isSdCardMounted()) {
					Toast.makeText(engine.getActivity(), getString(StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Same back-off as the camera button, under its own preference key, for storage
				// permissions.
				if (!MPermissionUtil.hasPermissions(getContext(),
						MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
					String requestGalleryPermissionTime = PreferenceUtil.getInstance()
							.getKeyValue("webview_detail_gallery_permission");
					if (!TextUtils.isEmpty(requestGalleryPermissionTime)) {

						if (requestGalleryPermissionTime.endsWith("#")) {
							requireGalleryPermissionsDialogPermanent();
							return;
						}
						long requestTime = Long.parseLong(requestGalleryPermissionTime);

						long currentTime = System.currentTimeMillis();
						long twoDays = 1000 * 60 * 60 * 24 * 2;
						if (currentTime - requestTime <= twoDays) {
							requireGalleryPermissionsDialogLater();
							return;
						}
					}

					requireGalleryPermissionsDialog();
				} else {
					actionBtnFlag = BTN_ACTION_ALBUM;
					dismissPopupWindow();
					getAlbumPhotoes();
				}
			}
		});

		Button cancel = (Button) popupLayout.findViewById(IdRes2.cancel_btn);
		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}

		});

		popupWindow = new PopupWindow(engine.getActivity());
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(popupLayout);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		// Closing the popup without picking anything answers both callbacks with null, so the page
		// is not left waiting and can open the chooser again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (actionBtnFlag == BTN_ACTION_NONE) {
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
					}
					mUploadMessage = null;
					if (mUploadMessageSecond != null) {
						mUploadMessageSecond.onReceiveValue(null);
					}
					mUploadMessageSecond = null;
				}
			}
		});
	}

	/**
	 * CookieSyncManager.createInstance must run before its getInstance; session cookies are
	 * removed and cookies are accepted. Errors are only printed.
	 */
	public void syncCookie(Context context) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isKitkatSpecialCase() {
		return (Build.VERSION.RELEASE.equals("4.4.4") || Build.VERSION.RELEASE.equals("4.4.3"))
				&& !Build.MANUFACTURER.equalsIgnoreCase("Meizu");
	}

	/**
	 * Reads the upload config saved from the page's "upload file" confirm; empty or unparsable
	 * JSON gives null.
	 */
	private WebUploadConfigInfo getUploadConfigInfo() {
		WebUploadConfigInfo info = null;
		String json = PreferenceUtil.getInstance().getWebJson();
		if (TextUtils.isEmpty(json)) {
			return info;
		}
		try {
			info = new Gson().fromJson(json, new TypeToken<WebUploadConfigInfo>() {
			}.getType());
		} catch (Exception e) {
			AppLog.info("dcc", "parse json error json=" + json);
			info = null;
		}

		return info;
	}

	/**
	 * Uploads one file as the "file" part, with page and province as form fields, to the api URL
	 * from the page's config. Nothing is sent when the config or its api is missing.
	 */
	public void requestUpload(String filePath) {
		AppLog.info("dcc", "requestUpload " + filePath);
		WebUploadConfigInfo info = getUploadConfigInfo();
		if (info == null || info.api == null) {
			AppLog.info("dcc", "info.api is null");
			return;
		}
		TreeMap<String, String> paramsMap = new TreeMap<>();
		paramsMap.put("page", info.page);
		paramsMap.put("province", info.province);
		List<MSUploadFileInfo> list = new ArrayList<>();
		list.add(new MSUploadFileInfo(filePath, "file"));
		String url = info.api;
		AppLog.info("PhotoUpload", "url=" + url);
		HttpController.INSTANCE.doUpload(url, paramsMap, null, list, new HttpProgressCallback<String>() {
			@Override
			public void onException(Throwable e) {
				cancelInProgress();
			}

			@Override
			public void onSuccess(MSBaseResponse httpResponse, String result) {
				cancelInProgress();
				// The server reply is escaped before being put into the JavaScript string, so
				// quotes in it cannot end the string early.
				webView.loadUrl("javascript:upload_over('" + escapeJsString(result) + "')");

				AppLog.info("PhotoUpload", "json=" + result + " compressedFilePath=" + compressedFilePath);

				// The compressed copy is removed after a successful upload; on exception it stays.
				File file = new File(compressedFilePath);
				if (file.exists()) {
					file.delete();
				}
			}

			@Override
			public void progress(long progress, long total, boolean done) {
				AppLog.info("dcc", "* current=" + progress + ", total=" + total);
			}
		});
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	private void cameraCapturePhoto() {

		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (mUploadMessageSecond != null || isKitkatSpecialCase()) {
			mCameraFilePath = MediaFileUtil.createImageFile().getAbsolutePath();

			Uri fileUri = Uri.fromFile(new File(mCameraFilePath));
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

			mCameraFilePath = fileUri.toString();
			AppLog.info("dcc", "mCameraFilePath=" + mCameraFilePath);

			PreferenceUtil.getInstance().setCameraPath(mCameraFilePath);

		} else {

			mCameraFilePath = MediaFileUtil.createImageFile().getAbsolutePath();
			AppLog.info("dcc", "mCameraFilePath=" + mCameraFilePath);
			PreferenceUtil.getInstance().setCameraPath(mCameraFilePath);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));

		}

		engine.startActivityForResult(intentCamera, CAMERA_CAPTURE_RESULTCODE);
	}

	/**
	 * Opens a chooser for openable images; the result comes back under FILECHOOSER_RESULTCODE.
	 */
	private void getAlbumPhotoes() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		engine.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	/**
	 * Shows the rationale first; the actual request only happens on confirm, and its answer
	 * arrives in onPermissionsResult.
	 */
	private void requireCameraPermissionsDialog() {
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.camera_permission_request_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(engine.getActivity(),
								MPermissionUtil.PermissionRequest.CAMERA.getPermissions(),
								MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	/**
	 * 提示用户到系统设置中为应用授予照相机的权限
	 */
	private void requireCameraPermissionsDialogLater() {
		// The Later and Permanent dialogs differ only in message; both send the user to the app's
		// system settings.
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.camera_permission_request_later_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MPermissionUtil.openAppSettings(engine.getActivity());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	// 永久拒绝
	private void requireCameraPermissionsDialogPermanent() {
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.camera_permission_request_permanent_denied_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MPermissionUtil.openAppSettings(engine.getActivity());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	private void requireGalleryPermissionsDialog() {
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.gallery_permission_request_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(engine.getActivity(),
								MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
								MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	/**
	 * 提示用户到系统设置中为应用授予相册的权限
	 */
	private void requireGalleryPermissionsDialogLater() {
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.gallery_permission_request_later_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MPermissionUtil.openAppSettings(engine.getActivity());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	// 永久拒绝
	private void requireGalleryPermissionsDialogPermanent() {
		new AlertDialog.Builder(engine.getActivity()).setTitle(StringRes2.tip)
				.setMessage(StringRes2.gallery_permission_request_permanent_denied_tip)
				.setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MPermissionUtil.openAppSettings(engine.getActivity());
					}
				}).setNegativeButton(StringRes2.cancel, null).create().show();
	}

	@Override
	public void onPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {

			int grantResultsForGranted = 0;
			int grantResultsForDeniedPermanent = 0;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					grantResultsForGranted++;
				} else {

					boolean isPermanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
							permissions[i]);

					if (isPermanentlyDenied) {
						grantResultsForDeniedPermanent++;
					}
				}
			}

			// An empty permissions array also counts as fully granted, because 0 equals the
			// length.
			if (grantResultsForGranted == permissions.length) {
				PreferenceUtil.getInstance().removeKeyValue("webview_activity_camera_permission");

				actionBtnFlag = BTN_ACTION_CAMERA;
				dismissPopupWindow();
				cameraCapturePhoto();
			} else {
				// Stores the denial time for the two-day back-off; any permanent denial overwrites
				// it with the timestamp plus "#".
				PreferenceUtil.getInstance().putKeyValue("webview_activity_camera_permission",
						System.currentTimeMillis()+"");

				if (grantResultsForDeniedPermanent > 0) {
					PreferenceUtil.getInstance().putKeyValue("webview_activity_camera_permission",
							System.currentTimeMillis() + "#");
					requireCameraPermissionsDialogPermanent();
					return;
				}
			}

			return;
		} else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {

			int grantResultsForGranted = 0;
			int grantResultsForDeniedPermanent = 0;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					grantResultsForGranted++;
				} else {
					boolean isPermanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
							permissions[i]);

					if (isPermanentlyDenied) {
						grantResultsForDeniedPermanent++;
					}
				}
			}

			if (grantResultsForGranted == permissions.length) {
				PreferenceUtil.getInstance().removeKeyValue("webview_detail_gallery_permission");
				actionBtnFlag = BTN_ACTION_ALBUM;
				dismissPopupWindow();
				getAlbumPhotoes();
			} else {
				PreferenceUtil.getInstance().putKeyValue("webview_detail_gallery_permission",
						System.currentTimeMillis()+"");

				if (grantResultsForDeniedPermanent > 0) {
					PreferenceUtil.getInstance().putKeyValue("webview_detail_gallery_permission",
							System.currentTimeMillis() + "#");
					requireGalleryPermissionsDialogPermanent();
					return;
				}
			}

			return;
		}

	}

	/**
	 * Loads the return page for the pay result. Example: code "0" with pendingErrorCode 1, id
	 * "abc" and params "&app_type=1" loads the mall return URL plus
	 * "?order_status=0&prepay_id=abc&app_type=1".
	 */
	public void onWxPayCallBack(String code) {
		AppLog.info("wxpay", "onWxPayCallBack 结果是： " + code + " mWxPayFromApp=" + engine.pendingErrorCode);
		String callBackPath;
		if (engine.pendingErrorCode == 1) {
			callBackPath = ServerConfig.mallWxpayReturnUrl;
		} else if (engine.pendingErrorCode == 2) {
			callBackPath = ServerConfig.mealWxpayReturnUrl;
		} else if (engine.pendingErrorCode == 3) {
			callBackPath = wxPayUrl;
		} else {
			callBackPath = ServerConfig.wxpayReturnUrl;
		}
		AppLog.verbose("wxpay", "callBackPath=" + callBackPath + "?order_status=" + code + "&prepay_id=" + wxPrePayId
				+ wxPayParams);

		webView.loadUrl(callBackPath + "?order_status=" + code + "&prepay_id=" + wxPrePayId + wxPayParams);

		// The id and params are reset so a later callback cannot reuse them; wxPayUrl and
		// pendingErrorCode are left as they are.
		wxPrePayId = "";
		wxPayParams = "";
		wxPayResultCode = code;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.info("dcc", "onDetach()");
	}

}
