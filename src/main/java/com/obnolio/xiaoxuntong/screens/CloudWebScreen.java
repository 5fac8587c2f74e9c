/*
 * Shows the cloud resource web page inside a screen fragment, with a top bar for refresh and a
 * progress bar driven by page load progress. onCreateView builds the top bar, configures the
 * WebView and installs two clients. The WebViewClient intercepts each navigation the page starts
 * and routes it to app screens through engine. The WebChromeClient treats JavaScript confirm
 * messages as commands that open screens, fetch app info or launch or install another package. A
 * load error sets needsReload and clears engine.lastLoadedUrl, a finished page records its URL,
 * and onCreateView reads both to decide whether to load again; onPause and onResume need webView,
 * so they rely on onCreateView having run first.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ad.AdDataManager;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppDownloadHelper;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ArticleUtils;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * engine, mContext and isExit are not declared in this file and come from BaseScreenFragment.
 */
public class CloudWebScreen extends BaseScreenFragment {

    private WebView webView = null;
    private WebSettings webSettings = null;
    /**
     * Set by onReceivedError and read in onCreateView, which triggers another load of the entry
     * page and clears the flag.
     */
    private boolean needsReload = false;
    private View rootView;
    private ProgressBar progressBar;  // 网页加载进度条

    @Override
    public void refresh(boolean resume) {

    }

    @Override
    public void onBack() {
        // Back does not walk the WebView history; it uses the base class double-press exit, whose
        // isExit flag onResume resets.
        exitBy2Click();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleMessage(Bundle message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad data is requested only when connected: non-teachers use the secondary position,
        // teachers the primary one.
        if (checkNetConnected(false)) {
            AdDataManager.getInstance().fetchAdData(!engine.isTeacher() ? ServerConfig.AD_POSITION_SECONDARY
                    : ServerConfig.AD_POSITION_PRIMARY, 2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        cancelFullScreen();

        // The container is passed only for layout params; the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.growth, container, false);
        mContext = rootView.getContext();
        mContext = rootView.getContext();
        // This URL is used only for the comparison with engine.lastLoadedUrl at the end of the
        // method; every load uses CLOUD_URL plus the header map from buildUrlParams.
        String url = ResourceUrlBuilder.buildResourceUrl(ServerConfig.CLOUD_URL);
        TopBar topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.getHomeLayout().setBackgroundColor(
                getResources().getColor(R.color.page_bg_color));
        topBar.setMode(1);
        topBar.getTitle()
                .setTextColor(Color.BLACK);
        topBar.getTitle().setText(R.string.text_res_cloud);
        topBar.getRightBtn().setImageResource(
                R.drawable.web_refresh);
        engine.resetBottomScreen();
        // The left button is hidden, but its layout stays clickable and returns to screen 1
        // without history.
        topBar.getLeftBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                engine.showScreen(1, false);
            }
        });
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Refresh loads the entry URL again with freshly built headers instead of calling
                // reload on whatever page is shown.
                webView.loadUrl(ServerConfig.CLOUD_URL,
                        ResourceUrlBuilder.buildUrlParams(ServerConfig.CLOUD_URL));
            }
        });

        engine.refreshView();
        // The progress bar belongs to the top bar, so it is looked up there rather than in the
        // page content.
        progressBar = (ProgressBar) topBar.findViewById(R.id.web_process_bar);
        webView = (WebView) rootView.findViewById(R.id.webView);

        webSettings = webView.getSettings();
        // Online, the cache is ignored so content is always fresh; offline, cached copies are used
        // even if stale, with the network only as a fallback.
        if(engine.isNetworkAvailable()){
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // JavaScript must stay on for the confirm-based commands handled below; wide viewport plus
        // overview mode scale the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许 HTTPS 页面加载 HTTP 图片等被动内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new CustomWebViewClient() {

            // These two methods lack @Override but match WebViewClient's signatures, so they still
            // override it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                AppLog.debug("dcc", "onPageStarted url=" + url);

            }

            public void onPageFinished(WebView view, String url) {

                // The recorded URL lets a later onCreateView tell whether the engine last showed a
                // different page.
                engine.lastLoadedUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // Clearing the URL keeps the lastLoadedUrl comparison in onCreateView from firing;
                // needsReload drives the reload instead.
                needsReload = true;
                engine.lastLoadedUrl = "";
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                AppLog.debug("dcc", "shouldOverrideUrlLoading url=" + url);
                // Every branch of this method returns true, so the WebView never navigates by
                // itself and every link leaves this page.
                if(url.contains("open_app_login_tab")){
                    engine.showScreen(1, false);
                    return true;
                }
                // Example: for "…/xxt_open_app?abc" the index points at the marker, and skipping
                // its 13 characters leaves "abc" for decryptText.
                String openAppId = "xxt_open_app?";
                int openStartIndex = url.indexOf(openAppId);
                if(openStartIndex >= 0) {
                    try  {
                        String openContent = url.substring(openStartIndex + openAppId.length());
                        String encryptString = ArticleUtils.decryptText(openContent);
                        AppLog.debug("dcc", "decryptString=" + encryptString);
                        // The URL and decrypted text are stored even when the text is empty, but
                        // screen 113 opens only for non-empty text; if decryption throws, nothing
                        // is stored and the link is still consumed.
                        PreferenceUtil.getInstance().setH5AppInfo(url, encryptString, false);
                        if (!TextUtils.isEmpty(encryptString)) {
                            engine.showScreenWithHistory(113);
                        }

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    return true;
                }

                String loginLabel = "open_app_login_tab";
                if(url.contains(loginLabel)){
                    engine.showScreen(1, false);
                    return true;
                }
                // Any other link opens screen 98: url carries the title (empty if resources are
                // unavailable) and sid carries the link itself, with loaded false and closeOnBack
                // true.
                String articleUrl = url;
                ResourceUrlBuilder urlBuilder = new ResourceUrlBuilder();
                urlBuilder.url = getMyResources() != null ? getMyResources()
                        .getString(R.string.text_tap_training)
                        : "";
                urlBuilder.sid = articleUrl;
                urlBuilder.loaded = false;
                urlBuilder.closeOnBack = true;
                // Params are handed to engine before the screen switch, the same order the
                // pointcard branch uses.
                engine.setScreenParams(urlBuilder);
                engine.showScreenWithHistory(98);

                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AppLog.debug("msg = " + message);
                // An empty message gets the default confirm handling; any other message is
                // confirmed at once, so the page's confirm() returns true without a dialog, and
                // the text is treated as a command keyword.
                if(TextUtils.isEmpty(message)) {
                    return super.onJsConfirm(view, url, message, result);
                }
                result.confirm();

                // Checks run in order and the first match wins: a message containing both
                // "interact" and "mdm" only triggers the interact branch.
                if (message.contains("publicoffice")) {
                    engine.showScreenWithHistory(55);
                } else if (message.contains("pointcard")) {
                    ResourceUrlBuilder builder = new ResourceUrlBuilder();
                    builder.sid = ServerConfig.POINT_CARD_URL;
                    builder.loaded = true;
                    // Unlike the link branch, this uses getResources() without a null check and
                    // marks the target as already loaded.
                    builder.url = getResources().getString(R.string.lable_pointcard);
                    engine.setScreenParams(builder);
                    engine.showScreenWithHistory(98);
                } else if(message.contains("interact")){
                    AppDownloadHelper.getInstance().loadAppInfo("811134019");
                } else if(message.contains("digitalcampus")){
                    AppDownloadHelper.getInstance().loadAppInfo("811134048");
                } else if(message.contains("mdm")){
                    // The download path is computed up front but only used when the package is not
                    // installed.
                    final String mdmPath = HttpController.INSTANCE.getDownloadDestPath(ServerConfig.MDM_APK_URL);
                    // When installed, the package's activity is started explicitly, with the
                    // current user's mobile number passed under the extra "mobile".
                    if (AppUtils.isPackageInstalled(engine.getContext(), ServerConfig.MDM_PACKAGE_NAME)) {
                        ComponentName componetName = new ComponentName(
                                ServerConfig.MDM_PACKAGE_NAME,
                            "cm.android.app.ui.MainActivity");
                        Intent intent = new Intent();
                        intent.setComponent(componetName);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("mobile",UserInfoManager.getInstance().getCurrentUser().getMobile());
                        intent.putExtras(mBundle);
                        Engine.getInstance().getContext().startActivity(intent);

                    } else {

                        // When not installed, an APK already at the download path is installed
                        // directly; otherwise the user is asked, and "yes" downloads only if the
                        // network is connected.
                        if (AppUtils.isLocalFile(mdmPath)) {
                            AppUtils.installApk(engine.getContext(), mdmPath);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.tip))
                                    .setMessage(
                                            R.string.tip_download_mdm)
                                    .setPositiveButton(
                                            R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    if (checkNetConnected()) {
                                                        AppDownloadHelper.getInstance().downloadMdmFile();
                                                    }

                                                }
                                            })
                                    .setNegativeButton(
                                            R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(true).show();
                        }
                    }
                } else if (message.contains("through_train")) {
                    AppDownloadHelper.getInstance().sendDirectLinkMessage();
                } else if (message.contains("open_app_login_tab")) {
                    engine.showScreen(1,true);
                }
                // Unmatched non-empty messages are still confirmed and then dropped without any
                // action.
                return true;
            }


            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                super.onProgressChanged(webView, newProgress);

                if (progressBar != null) {
                    AppLog.verbose("onProgressChanged---",
                            "onProgressChanged" + newProgress);

                    // For example, 45 shows the bar at 45, while 0 and 100 hide it, so it
                    // disappears once loading completes.
                    if (newProgress > 0 && newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    progressBar.setProgress(newProgress);
                }

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                // Custom views, such as full-screen video, get only the default handling, with no
                // extra view management here.
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {

                super.onHideCustomView();

            }

        });

        webView.loadUrl(ServerConfig.CLOUD_URL, ResourceUrlBuilder
                .buildUrlParams(ServerConfig.CLOUD_URL));

        // needsReload can be true here only when this fragment instance creates its view again
        // after an earlier load error, because the error callback runs later, not during this
        // method.
        if (needsReload) {
            needsReload = false;
            webView.loadUrl(ServerConfig.CLOUD_URL,
                    ResourceUrlBuilder.buildUrlParams(ServerConfig.CLOUD_URL));

        } else {
            // An empty lastLoadedUrl, as left by an error, skips this branch; a different
            // non-empty URL loads the entry page again.
            if (engine.lastLoadedUrl != null && !"".equals(engine.lastLoadedUrl)
                    && !engine.lastLoadedUrl.equals(url)) {
                needsReload = false;
                webView.loadUrl(ServerConfig.CLOUD_URL,
                        ResourceUrlBuilder.buildUrlParams(ServerConfig.CLOUD_URL));

            }
        }
        return rootView;
    }

    @Override
    public void showInProgress(int promptRes, boolean isCancelable,
                                   boolean isCanceledOnTouchOutside) {

        // Resolves the string resource and delegates to the String overload with the same flags.
        showInProgress(getString(promptRes), isCancelable,
                isCanceledOnTouchOutside);
    }




    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.debug("dcc", "onDetach()");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug("dcc", "onPause()");
        // Pauses the WebView's processing while the screen is hidden; webView must already be set
        // by onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        engine.refreshView();
        // Marks this screen as the current view and resets isExit so the double-press exit starts
        // counting again.
        engine.currentViewId = 110;
        isExit=false;
    }


}
