/*
 * Hosts a web page inside the app and connects page events to native features: uploading photos
 * from the camera or gallery, sharing, starting a payment, and jumping back into app screens.
 * onCreate wires the top bar, the bottom back/forward/refresh buttons and the share panel, then
 * sets up the WebView with a WebViewClient that intercepts special URLs and a
 * CustomWebChromeClient that handles confirm() messages, fullscreen video and file-chooser
 * requests. An upload request is stored in uploadCallback or filePathCallback, then goes through
 * showUploadPopup, a permission check, launchCamera or launchGallery, onActivityResult and finally
 * deliverUploadResult, which answers and clears the callback. When the activity starts without
 * screen parameters, restoredFromKill makes the next chooser request replay the saved activity
 * result instead of opening the popup again. Timestamps of past permission requests, kept in
 * PreferenceUtil, decide which permission dialog is shown.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.m.WeChatPay;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.model.ShareWxConfigIno;
import com.obnolio.xiaoxuntong.share.WxShareHelper;
import com.obnolio.xiaoxuntong.share.ui.ShareGridAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ArticleUtils;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.MediaFileUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Holds the WebView, its navigation bar and the upload and share state; most helpers reach the
 * host activity through Engine.getInstance().getActivity() rather than this.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Chrome client that swaps fullscreen custom views in and out of the layout, routes confirm()
     * messages to native actions and stores file-chooser callbacks on the outer activity.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Callback passed to onShowCustomView; it is non-null while a fullscreen view is attached
         * and is answered once when that view is hidden.
         */
        WebChromeClient.CustomViewCallback isCustomViewShowing = null;
        /**
         * The fullscreen view currently shown in place of the WebView, or null when the normal
         * layout is showing.
         */
        View customView = null;
        /**
         * Loading indicator for video, inflated on first use and cached so later calls return the
         * same view.
         */
        View videoLoadingView = null;

        /**
         * Used by handleBackPressed and onPause to decide whether to leave fullscreen before doing
         * anything else.
         */
        public boolean hasCustomView() {
            return this.customView != null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated with a null parent, so the layout's own root params are not applied until
            // WebView attaches the view.
            if (this.videoLoadingView == null) {
                this.videoLoadingView = LayoutInflater.from(WebViewActivity.this.engine.getActivity()).inflate(AppResources.LayoutRes.video_loading_progress, (ViewGroup) null);
            }
            return this.videoLoadingView;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is attached; otherwise it restores the layout that
            // onShowCustomView took apart, using the same parent container.
            if (this.customView != null) {
                ViewGroup viewParent = (ViewGroup) this.customView.getParent();
                viewParent.removeView(this.customView);
                AppLog.info("dcc", "onHideCustomViewline 893");
                // Height 0 with weight 1 makes the WebView take all the vertical space the bottom
                // bar leaves; the WebView is added before bottomControl so the bar ends up below
                // it.
                LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                wvParams.weight = 1.0f;
                // 16 is Gravity.CENTER_VERTICAL.
                wvParams.gravity = 16;
                viewParent.addView(WebViewActivity.this.webView, wvParams);
                LinearLayout.LayoutParams blParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                viewParent.addView(WebViewActivity.this.bottomControl, blParams);
                AppLog.info("dcc", "onHideCustomViewline 895");
                // Cleared before the callback runs, so hasCustomView already reports false while
                // WebView reacts to onCustomViewHidden.
                this.customView = null;
                if (this.isCustomViewShowing != null) {
                    this.isCustomViewShowing.onCustomViewHidden();
                    this.isCustomViewShowing = null;
                    AppLog.info("dcc", "onHideCustomView myView != null myCallback != null)");
                }
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AppLog.info("confirm msg = " + message);
            // An empty message carries no command, so WebView's default confirm handling is used.
            if (TextUtils.isEmpty(message)) {
                return super.onJsConfirm(view, url, message, result);
            }
            // A message containing shareWebpage is a share request from the page: confirming makes
            // the page's confirm() return true, and the whole message is stored as the share JSON
            // before the share UI is offered.
            if (message.indexOf("shareWebpage") >= 0) {
                result.confirm();
                WebViewActivity.this.shareWebpageRequested = true;
                PreferenceUtil.getInstance().setShareJson(message);
                StringBuilder sb = new StringBuilder();
                sb.append("onJsConfirm message=");
                sb.append(message);
                AppLog.verbose(sb.toString());
                // On the news list page the share panel opens at once; on any other page only the
                // top-bar right button appears, and that button toggles the panel when tapped.
                if (WebViewActivity.this.engine.getScreenParams() != null && WebViewActivity.this.engine.getScreenParams().sid.contains("news/findAllNews")) {
                    WebViewActivity.this.shareControlArea.setVisibility(View.VISIBLE);
                    return true;
                }
                WebViewActivity.this.setRightButtonVisibility(View.VISIBLE);
                return true;
            } else if (message.contains("open_app_login_tab")) {
                result.confirm();
                WebViewActivity.this.engine.showScreen(1, true);
                WebViewActivity.this.finish();
                return true;
            } else if (!WebViewActivity.this.isKitKatBrokenUpload()) {
                return false;
            } else {
                AppLog.info("dcc", "message=" + message);
                if (TextUtils.isEmpty(message) || message.indexOf("upload file") < 0) {
                    return false;
                }
                result.confirm();
                // The message is kept as web JSON; on these releases onActivityResult returns
                // right after saving the result, so no chooser callback is answered from it.
                PreferenceUtil.getInstance().setWebJson(message);
                WebViewActivity.this.showUploadPopup();
                return true;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            AppLog.verbose("onProgressChanged---", newProgress + "");
            if (WebViewActivity.this.progressBar != null) {
                int progress = 8;
                // Visible only while loading is under way: 45 shows the bar, while 0 and 100 both
                // hide it.
                if (newProgress > 0 && newProgress < 100) {
                    progress = 0;
                }
                WebViewActivity.this.progressBar.setVisibility(progress);
                WebViewActivity.this.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            AppLog.info("CustomView", "onShowCustomView view=" + view + ", callback=" + callback);
            // If a fullscreen callback is still pending, the new request only releases it and
            // returns, so the new view is never attached.
            if (this.isCustomViewShowing != null) {
                this.isCustomViewShowing.onCustomViewHidden();
                this.isCustomViewShowing = null;
                return;
            }
            ViewGroup viewParent = (ViewGroup) WebViewActivity.this.webView.getParent();
            viewParent.removeView(WebViewActivity.this.webView);
            viewParent.removeView(WebViewActivity.this.bottomControl);
            // The parent's height is read after both children are removed, but removal does not
            // re-measure right away, so it is still the height of the last layout pass.
            LinearLayout.LayoutParams wvParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewParent.getHeight());
            wvParms.gravity = 16;
            viewParent.addView(view, wvParms);
            this.customView = view;
            this.isCustomViewShowing = callback;
            AppLog.info("CustomView", " append view.getHeight()= " + view.getMeasuredHeight());
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            AppLog.info("dcc", "5.0");
            // After the process was recreated, the page re-triggers its file input from
            // onPageFinished; the result saved by onActivityResult is then replayed to the new
            // callback instead of opening the popup again.
            if (WebViewActivity.this.restoredFromKill) {
                WebViewActivity.this.restoredFromKill = false;
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = valueCallback;
                WebViewActivity.this.onActivityResult(WebViewActivity.this.savedRequestCode, WebViewActivity.this.savedResultCode, WebViewActivity.this.savedIntent);
            } else {
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = valueCallback;
                WebViewActivity.this.showUploadPopup();
            }
            // Returning true tells WebView the app now owns the callback and will answer it.
            return true;
        }

        /**
         * Single-Uri chooser variant; it stores uploadCallback and follows the same
         * replay-or-popup logic as onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            AppLog.info("dcc", "3.0 *");
            if (WebViewActivity.this.restoredFromKill) {
                WebViewActivity.this.restoredFromKill = false;
                if (WebViewActivity.this.uploadCallback != null) {
                    WebViewActivity.this.uploadCallback.onReceiveValue(null);
                }
                WebViewActivity.this.uploadCallback = uploadMsg;
                WebViewActivity.this.onActivityResult(WebViewActivity.this.savedRequestCode, WebViewActivity.this.savedResultCode, WebViewActivity.this.savedIntent);
                return;
            }
            if (WebViewActivity.this.uploadCallback != null) {
                WebViewActivity.this.uploadCallback.onReceiveValue(null);
            }
            WebViewActivity.this.uploadCallback = uploadMsg;
            WebViewActivity.this.showUploadPopup();
        }

        /**
         * Same flow as the one-argument variant; the accept type is ignored, so the popup always
         * offers the camera or images.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            AppLog.info("dcc", "3.0");
            if (WebViewActivity.this.restoredFromKill) {
                WebViewActivity.this.restoredFromKill = false;
                if (WebViewActivity.this.uploadCallback != null) {
                    WebViewActivity.this.uploadCallback.onReceiveValue(null);
                }
                WebViewActivity.this.uploadCallback = valueCallback;
                WebViewActivity.this.onActivityResult(WebViewActivity.this.savedRequestCode, WebViewActivity.this.savedResultCode, WebViewActivity.this.savedIntent);
                return;
            }
            if (WebViewActivity.this.uploadCallback != null) {
                WebViewActivity.this.uploadCallback.onReceiveValue(null);
            }
            WebViewActivity.this.uploadCallback = valueCallback;
            WebViewActivity.this.showUploadPopup();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            AppLog.info("dcc", "4.1");
            AppLog.info("dcc", "4.1 isKilled=" + WebViewActivity.this.restoredFromKill);
            if (WebViewActivity.this.restoredFromKill) {
                WebViewActivity.this.restoredFromKill = false;
                if (WebViewActivity.this.uploadCallback != null) {
                    WebViewActivity.this.uploadCallback.onReceiveValue(null);
                }
                WebViewActivity.this.uploadCallback = valueCallback;
                WebViewActivity.this.onActivityResult(WebViewActivity.this.savedRequestCode, WebViewActivity.this.savedResultCode, WebViewActivity.this.savedIntent);
                return;
            }
            if (WebViewActivity.this.uploadCallback != null) {
                WebViewActivity.this.uploadCallback.onReceiveValue(null);
            }
            WebViewActivity.this.uploadCallback = valueCallback;
            WebViewActivity.this.showUploadPopup();
        }
    }

    /**
     * One listener class for all three bottom buttons; it dispatches on the clicked view's id.
     */
    private class NavButtonClickListener implements View.OnClickListener {
        private NavButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (WebViewActivity.this.webView == null) {
                return;
            }
            // Back and forward first check canGoBack or canGoForward, so a tap at either end of
            // the history does nothing.
            if (v.getId() == AppResources.IdRes2.btn_backward) {
                if (WebViewActivity.this.webView.canGoBack()) {
                    WebViewActivity.this.webView.goBack();
                }
            } else if (v.getId() == AppResources.IdRes2.btn_forward) {
                if (WebViewActivity.this.webView.canGoForward()) {
                    WebViewActivity.this.webView.goForward();
                }
            } else if (v.getId() == AppResources.IdRes2.btn_refresh && WebViewActivity.this.engine != null && WebViewActivity.this.webView != null) {
                // The flag is set before reload and cleared again by onPageStarted.
                WebViewActivity.this.reloading = true;
                WebViewActivity.this.webView.reload();
            }
        }
    }
    /**
     * Static path or URI string of the last camera or gallery file. In launchCamera it holds
     * either a plain file path or a URI string, depending on the branch taken, and
     * onActivityResult also overwrites it with the resolved gallery path.
     */
    static String cameraFilePath = null;
    /**
     * Bottom bar holding the back, forward and refresh buttons; it is detached and re-added around
     * fullscreen video.
     */
    private View bottomControl;
    private Button backButton;
    private Button forwardButton;
    private Button refreshButton;
    private ProgressBar progressBar;
    /**
     * Shared Engine singleton; it supplies screen parameters, screen switching, the host activity
     * and startActivityForResult.
     */
    private Engine engine;
    TopBar topBar;
    /**
     * Array-form chooser callback; it is answered with an array of one element, or null on cancel.
     */
    protected ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-Uri chooser callback. deliverUploadResult answers this one first when both are set.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * These three fields hold the last activity result that arrived while no chooser callback was
     * waiting, so it can be replayed when restoredFromKill is set.
     */
    private int savedRequestCode;
    private int savedResultCode;
    private Intent savedIntent;
    private WebView webView = null;
    private WebSettings webSettings = null;
    private PopupWindow uploadPopupWindow = null;
    private View uploadPopupView = null;
    /**
     * Upload source in progress: 0 none, 1 camera, 2 gallery. The popup's dismiss listener cancels
     * callbacks only while it is 0, and onActivityResult resets it.
     */
    private int pendingUploadType = 0;
    private WebViewActivity.CustomWebChromeClient chromeClient = null;
    /**
     * True between a refresh tap and the next onPageStarted.
     */
    private boolean reloading = false;
    /**
     * Set when onCreate finds no screen parameters; the first chooser request then consumes it and
     * replays the saved result, and onPageFinished uses it to re-click the page's upload element.
     */
    private boolean restoredFromKill = false;
    /**
     * Payment state parsed out of an intercepted payment URL: the prepay id, the rest of the query
     * after it, and, for the third app type, a decoded return URL.
     */
    private String prepayId = "";
    private String wxPayParams = "";
    private String returnUrl = "";
    private String extraValue = "";
    private LinearLayout shareControlArea;
    private GridView shareGrid;
    private ShareGridAdapter shareAdapter;
    private Button shareCancelButton;
    /**
     * Set once the page has sent a shareWebpage confirm; the right-button toggle uses it to decide
     * whether to show or hide the share panel.
     */
    private boolean shareWebpageRequested;
    private String pageTitle;
    /**
     * Absolute path of the file passed to createCameraUri, kept beside the URI form held in
     * cameraFilePath.
     */
    protected String cameraFileAbsolutePath = null;

    private void setRightButtonVisibility(int visible) {
        this.topBar.getRightBtn().setVisibility(visible);
    }

    /**
     * Answers whichever callback is pending and clears it, so every callback is used once.
     * uploadCallback wins if both are set; for filePathCallback a non-null Uri is wrapped in a
     * one-element array, and null is passed through as a cancel. With no callback set, the call
     * does nothing.
     */
    private void deliverUploadResult(Uri result) {
        if (this.uploadCallback != null) {
            this.uploadCallback.onReceiveValue(result);
            this.uploadCallback = null;
            return;
        }
        if (this.filePathCallback != null) {
            Uri[] uris = result != null ? new Uri[]{result} : null;
            this.filePathCallback.onReceiveValue(uris);
            this.filePathCallback = null;
        }
    }

    /**
     * Starts the camera with request code 2, writing the photo to a new image file; where the file
     * goes is saved in preferences because onActivityResult reads it back from there.
     */
    private void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri photoUri = null;
        // With the array callback, or on 4.4.3/4.4.4 except one manufacturer, the output goes
        // through createCameraUri and the stored value becomes the URI string, for example a
        // content URI on Android N and later. Otherwise a plain file Uri is used and only the file
        // path is stored, with no scheme.
        if (this.filePathCallback != null || isKitKatCameraBug()) {
            cameraFilePath = MediaFileUtil.createImageFile().getAbsolutePath();
            photoUri = createCameraUri(cameraFilePath);
            // "output" is the MediaStore EXTRA_OUTPUT key, telling the camera app where to write
            // the full-size image.
            intent.putExtra("output", photoUri);
            cameraFilePath = photoUri.toString();
            StringBuilder sb = new StringBuilder();
            sb.append("mCameraFilePath=");
            sb.append(cameraFilePath);
            AppLog.info("dcc", sb.toString());
            PreferenceUtil.getInstance().setCameraPath(cameraFilePath);
        } else {
            cameraFilePath = MediaFileUtil.createImageFile().getAbsolutePath();
            photoUri = Uri.fromFile(new File(cameraFilePath));
            StringBuilder sb = new StringBuilder();
            sb.append("mCameraFilePath=");
            sb.append(cameraFilePath);
            AppLog.info("dcc", sb.toString());
            PreferenceUtil.getInstance().setCameraPath(cameraFilePath);
            intent.putExtra("output", photoUri);
        }
        this.engine.startActivityForResult(intent, 2);
    }

    /**
     * Opens a chooser over apps that can return an openable image, with request code 1, the
     * gallery branch of onActivityResult.
     */
    private void launchGallery() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        this.engine.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    /**
     * Safe to call at any time. Dismissing runs the popup's dismiss listener, which cancels
     * callbacks unless pendingUploadType was set first, so launch paths set the type before
     * calling this.
     */
    private void dismissUploadPopup() {
        if (this.uploadPopupWindow != null) {
            if (this.uploadPopupWindow.isShowing()) {
                this.uploadPopupWindow.dismiss();
            }
        }
    }

    /**
     * Runs after each page finishes, so the bottom buttons reflect the WebView's current history;
     * both start disabled and are enabled only when a move in that direction is possible.
     */
    private void updateNavButtons() {
        if (this.webView == null) {
            return;
        }
        this.backButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        if (this.webView.canGoBack()) {
            this.backButton.setEnabled(true);
        } else {
            this.backButton.setEnabled(false);
        }
        if (this.webView.canGoForward()) {
            this.forwardButton.setEnabled(true);
        } else {
            this.forwardButton.setEnabled(false);
        }
    }

    /**
     * Switches the engine to screen 1 and closes this activity.
     */
    private void exitToLogin() {
        this.engine.showScreen(1, false);
        finish();
    }

    /**
     * Close button: hides the upload popup, pauses the page and drops the WebView reference before
     * finishing, whatever the page history holds.
     */
    private void closeWebView() {
        dismissUploadPopup();
        if (this.webView != null) {
            AppUtils.pauseWebView(this.webView);
            AppUtils.requestAudioFocus(this);
            this.webView = null;
        }
        finish();
    }

    /**
     * Shown on the first camera request or once the last one is old enough; confirming asks the
     * system for the camera permission, and the answer is delivered to the activity passed here.
     */
    private void showCameraPermissionRationale() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.camera_permission_request_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(WebViewActivity.this.engine.getActivity(), MPermissionUtil.PermissionRequest.CAMERA.getPermissions(), MPermissionUtil.PermissionRequest.CAMERA.getRequestCode());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when the camera permission was refused recently; instead of asking again, it offers
     * the app's permission settings.
     */
    private void showCameraPermissionLaterTip() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.camera_permission_request_later_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MPermissionUtil.openPermissionSettings(WebViewActivity.this.engine.getActivity());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when the stored camera record ends with "#", or right after a refusal with no
     * rationale left to show; only the settings screen can grant the permission then.
     */
    private void showCameraPermissionDeniedTip() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.camera_permission_request_permanent_denied_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MPermissionUtil.openPermissionSettings(WebViewActivity.this.engine.getActivity());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Gallery version of the rationale dialog; it asks for the read/write storage permissions.
     */
    private void showGalleryPermissionRationale() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.gallery_permission_request_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(WebViewActivity.this.engine.getActivity(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when the storage permission was refused within the waiting period; it offers the
     * settings screen.
     */
    private void showGalleryPermissionLaterTip() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.gallery_permission_request_later_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MPermissionUtil.openPermissionSettings(WebViewActivity.this.engine.getActivity());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Shown when storage access was refused for good; it also leads to the settings screen.
     */
    private void showGalleryPermissionDeniedTip() {
        new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.gallery_permission_request_permanent_denied_tip).setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MPermissionUtil.openPermissionSettings(WebViewActivity.this.engine.getActivity());
            }
        }).setNegativeButton(AppResources.StringRes2.cancel, null).create().show();
    }

    /**
     * Builds the camera output Uri for a path: a FileProvider content URI on Android N and later,
     * with the authority chosen by whether the engine is in teacher mode, and a file Uri before N.
     * If building fails it returns null.
     */
    protected Uri createCameraUri(String path) {
        File f = new File(path);
        Uri cameraUri = null;
        try {
            this.cameraFileAbsolutePath = f.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, this.engine.isTeacher() ? "com.obnolio.xiaoxuntongTeacher.authority" : "com.obnolio.xiaoxuntongParent.authority", f);
            } else {
                cameraUri = Uri.fromFile(f);
            }
            return cameraUri;
        } catch (Exception e) {
            e.printStackTrace();
            return cameraUri;
        }
    }

    /**
     * Back handling in order: hide the upload popup, leave fullscreen video if shown, then either
     * step back through history or close. Only the closeOnBack path with no history left clears
     * and destroys the WebView before finishing.
     */
    public void handleBackPressed() {
        dismissUploadPopup();
        if (this.chromeClient.hasCustomView()) {
            this.chromeClient.onHideCustomView();
        } else if (this.engine.getScreenParams().closeOnBack) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                if (this.webView != null) {
                    AppUtils.pauseWebView(this.webView);
                    AppUtils.requestAudioFocus(this);
                    this.webView.clearHistory();
                    this.webView.removeAllViews();
                    this.webView.destroy();
                    this.webView = null;
                }
                finish();
            }
        } else {
            if (this.webView != null) {
                AppUtils.pauseWebView(this.webView);
                AppUtils.requestAudioFocus(this);
                this.webView = null;
            }
            finish();
        }
    }

    /**
     * The popup is built once and reused; later calls only show it again at the bottom, unless it
     * is already visible. 80 is Gravity.BOTTOM.
     */
    public void showUploadPopup() {
        if (this.uploadPopupWindow != null) {
            if (this.uploadPopupWindow.isShowing()) {
                return;
            }
            this.uploadPopupWindow.showAtLocation(this.engine.getActivity().getWindow().getDecorView(), 80, 0, 0);
            return;
        }
        this.uploadPopupView = LayoutInflater.from(this.engine.getActivity()).inflate(AppResources.LayoutRes.upload_pop_window, (ViewGroup) null);
        ((Button) this.uploadPopupView.findViewById(AppResources.IdRes2.camera_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: storage mounted, then camera permission, then launch.
                // Without permission the stored record picks the dialog; for example, a record of
                // 1000 with the clock at 172801001 is 172800001 ms old, more than 172800000 ms (48
                // hours), so the rationale is shown again, while a clock of 5000 shows the later
                // tip.
                if (!AppUtils.isSdCardMounted()) {
                    Toast.makeText(WebViewActivity.this.engine.getActivity(), WebViewActivity.this.getString(AppResources.StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
                } else if (!MPermissionUtil.hasPermissions(WebViewActivity.this, MPermissionUtil.PermissionRequest.CAMERA.getPermissions())) {
                    // the stored value is the last request time, suffixed with "#" once denied for good
                    String lastTime = PreferenceUtil.getInstance().getKeyValue("webview_activity_camera_permission");
                    if (TextUtils.isEmpty(lastTime)) {
                        WebViewActivity.this.showCameraPermissionRationale();
                    } else if (lastTime.endsWith("#")) {
                        WebViewActivity.this.showCameraPermissionDeniedTip();
                    } else {
                        // The record is a plain millisecond timestamp once the empty and "#" cases
                        // are ruled out.
                        long time = Long.parseLong(lastTime);
                        if (System.currentTimeMillis() - time > 172800000) {
                            WebViewActivity.this.showCameraPermissionRationale();
                        } else {
                            WebViewActivity.this.showCameraPermissionLaterTip();
                        }
                    }
                } else {
                    // The type is set before the dismiss so the dismiss listener leaves the
                    // pending callback alone for onActivityResult to answer.
                    WebViewActivity.this.pendingUploadType = 1;
                    WebViewActivity.this.dismissUploadPopup();
                    WebViewActivity.this.launchCamera();
                }
            }
        });
        ((Button) this.uploadPopupView.findViewById(AppResources.IdRes2.photos_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the camera button, using the storage permission and its own
                // preference key.
                if (!AppUtils.isSdCardMounted()) {
                    Toast.makeText(WebViewActivity.this.engine.getActivity(), WebViewActivity.this.getString(AppResources.StringRes2.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
                } else if (!MPermissionUtil.hasPermissions(WebViewActivity.this, MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                    String lastTime = PreferenceUtil.getInstance().getKeyValue("webview_activity_gallery_permission");
                    if (TextUtils.isEmpty(lastTime)) {
                        WebViewActivity.this.showGalleryPermissionRationale();
                    } else if (lastTime.endsWith("#")) {
                        WebViewActivity.this.showGalleryPermissionDeniedTip();
                    } else {
                        long time = Long.parseLong(lastTime);
                        if (System.currentTimeMillis() - time > 172800000) {
                            WebViewActivity.this.showGalleryPermissionRationale();
                        } else {
                            WebViewActivity.this.showGalleryPermissionLaterTip();
                        }
                    }
                } else {
                    // Marks a gallery upload before dismissing, for the same reason as the camera
                    // button.
                    WebViewActivity.this.pendingUploadType = 2;
                    WebViewActivity.this.dismissUploadPopup();
                    WebViewActivity.this.launchGallery();
                }
            }
        });
        ((Button) this.uploadPopupView.findViewById(AppResources.IdRes2.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing while pendingUploadType is 0 makes the dismiss listener cancel the
                // page's pending upload.
                WebViewActivity.this.uploadPopupWindow.dismiss();
            }
        });
        this.uploadPopupWindow = new PopupWindow(this.engine.getActivity());
        // Focusable, so the popup takes key and touch focus while it is shown.
        this.uploadPopupWindow.setFocusable(true);
        this.uploadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.uploadPopupWindow.setContentView(this.uploadPopupView);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the popup spans the screen
        // width at the bottom.
        this.uploadPopupWindow.setWidth(-1);
        this.uploadPopupWindow.setHeight(-2);
        this.uploadPopupWindow.showAtLocation(this.engine.getActivity().getWindow().getDecorView(), 80, 0, 0);
        // Registered after the first show, but before any dismiss can happen, and reused for every
        // later showing of the same popup.
        this.uploadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup without picking a source counts as a cancel: both callbacks
                // are answered with null and cleared, so the page's file input is not left
                // waiting.
                if (WebViewActivity.this.pendingUploadType == 0) {
                    if (WebViewActivity.this.uploadCallback != null) {
                        WebViewActivity.this.uploadCallback.onReceiveValue(null);
                    }
                    WebViewActivity.this.uploadCallback = null;
                    if (WebViewActivity.this.filePathCallback != null) {
                        WebViewActivity.this.filePathCallback.onReceiveValue(null);
                    }
                    WebViewActivity.this.filePathCallback = null;
                }
            }
        });
    }

    /**
     * True on releases 4.4.3 and 4.4.4 unless the device maker matches one excluded name; it sends
     * launchCamera down the URI branch and makes the gallery path get a "file:" prefix.
     */
    public boolean isKitKatCameraBug() {
        return (Build.VERSION.RELEASE.equals("4.4.4") || Build.VERSION.RELEASE.equals("4.4.3")) && !Build.MANUFACTURER.equalsIgnoreCase("Meizu");
    }

    /**
     * True on releases 4.4.1 and 4.4.2, where uploads arrive as confirm messages and
     * onActivityResult stops after saving the result.
     */
    public boolean isKitKatBrokenUpload() {
        return Build.VERSION.RELEASE.equals("4.4.1") || Build.VERSION.RELEASE.equals("4.4.2");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        this.pendingUploadType = 0;
        if (this.uploadCallback == null && this.filePathCallback == null) {
            // kept so the result can be replayed once the page asks for a file again
            this.savedRequestCode = requestCode;
            this.savedResultCode = resultCode;
            this.savedIntent = intent;
        }
        // On these releases nothing below runs, so no chooser callback is answered here.
        if (isKitKatBrokenUpload()) {
            return;
        }
        if (requestCode == 1) {
            if (this.uploadCallback != null || this.filePathCallback != null) {
                // A cancelled pick or a missing intent gives null, which is passed on as a cancel.
                if (intent == null || resultCode != RESULT_OK) {
                    result = null;
                } else {
                    result = intent.getData();
                }
                if (result == null) {
                    deliverUploadResult(null);
                    return;
                }
                // The picked content Uri is resolved to a file path through the engine; a null
                // path for a successful pick means the image cannot be used, so an error dialog is
                // shown and the upload is cancelled.
                cameraFilePath = this.engine.getRealPathFromUri(result);
                if (cameraFilePath == null && resultCode == RESULT_OK) {
                    new AlertDialog.Builder(this.engine.getActivity()).setTitle(AppResources.StringRes2.tip).setMessage(AppResources.StringRes2.pic_error).setPositiveButton(AppResources.StringRes2.confirm, (DialogInterface.OnClickListener) null).show();
                    deliverUploadResult(null);
                    return;
                }
                // The array callback gets the original data string as a Uri, not the resolved
                // path. If that string is null, the callback stays set and the check at the end
                // cancels it.
                if (this.filePathCallback != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        Uri[] results = {Uri.parse(dataString)};
                        this.filePathCallback.onReceiveValue(results);
                        this.filePathCallback = null;
                    }
                } else {
                    // The single-Uri callback gets the resolved path; on the camera-bug releases
                    // it is prefixed so it parses as a file URI, for example "/sdcard/a.jpg"
                    // becomes "file:/sdcard/a.jpg".
                    Uri result2 = Uri.parse(isKitKatCameraBug() ? "file:" + cameraFilePath : cameraFilePath);
                    deliverUploadResult(result2);
                }
            }
        } else if (requestCode == 2) {
            if (this.uploadCallback != null || this.filePathCallback != null) {
                if (resultCode != RESULT_OK) {
                    deliverUploadResult(null);
                    return;
                }
                // The camera target is read from preferences, not from the static field, because
                // preferences survive the process being recreated while the camera app is in
                // front; it parses as a content or file URI, or as a bare path in the plain-file
                // branch.
                cameraFilePath = PreferenceUtil.getInstance().getCameraPath();
                result = Uri.parse(cameraFilePath);
                AppLog.info("*onActivityResult 4" + result);
                deliverUploadResult(result);
            }
        }
        // Any callback still pending here, after an unknown request code or a null data string, is
        // cancelled; the two calls cover both callbacks being set, since each call clears only one
        // of them.
        if (this.uploadCallback == null && this.filePathCallback == null) {
            return;
        }
        deliverUploadResult(null);
        deliverUploadResult(null);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // 18 is SOFT_INPUT_ADJUST_RESIZE combined with SOFT_INPUT_STATE_HIDDEN: the page resizes
        // above the keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(18);
        setContentView(AppResources.LayoutRes.activity_web_view);
        this.engine = Engine.getInstance();
        this.shareWebpageRequested = false;
        this.topBar = (TopBar) findViewById(AppResources.IdRes2.top_bar);
        this.topBar.setMode(5);
        // The share button stays hidden until the page sends a shareWebpage confirm.
        setRightButtonVisibility(View.GONE);
        this.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        this.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.handleBackPressed();
            }
        });
        // The exit button reads "Close" and finishes at once, while the left button goes through
        // handleBackPressed and may only step back in history.
        this.topBar.getExit().setText("关闭");
        this.topBar.getExit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.closeWebView();
            }
        });
        this.topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_topic_contact_detail_normal);
        this.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.handleBackPressed();
            }
        });
        this.topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the panel unless sharing was requested and the panel is already on screen,
                // in which case the tap hides it.
                if (!WebViewActivity.this.shareWebpageRequested || !WebViewActivity.this.shareControlArea.isShown()) {
                    WebViewActivity.this.shareControlArea.setVisibility(View.VISIBLE);
                } else {
                    WebViewActivity.this.shareControlArea.setVisibility(View.GONE);
                }
            }
        });
        this.progressBar = (ProgressBar) this.topBar.findViewById(AppResources.IdRes2.web_process_bar);
        // Views and listeners are looked up only while the fields are still null, so this wiring
        // happens once per activity instance.
        if (this.bottomControl == null) {
            this.bottomControl = findViewById(AppResources.IdRes2.webview_bottom_control);
            this.backButton = (Button) this.bottomControl.findViewById(AppResources.IdRes2.btn_backward);
            this.forwardButton = (Button) this.bottomControl.findViewById(AppResources.IdRes2.btn_forward);
            this.refreshButton = (Button) this.bottomControl.findViewById(AppResources.IdRes2.btn_refresh);
            this.backButton.setOnClickListener(new NavButtonClickListener());
            this.forwardButton.setOnClickListener(new NavButtonClickListener());
            this.refreshButton.setOnClickListener(new NavButtonClickListener());
        }
        if (this.webView == null) {
            this.webView = (WebView) findViewById(AppResources.IdRes2.webView);
            this.webSettings = this.webView.getSettings();
            // Online, 2 (LOAD_NO_CACHE) always fetches fresh content; offline, 1
            // (LOAD_CACHE_ELSE_NETWORK) serves cached pages where it can.
            if (this.engine.isNetworkAvailable()) {
                this.webSettings.setCacheMode(2);
            } else {
                this.webSettings.setCacheMode(1);
            }
            this.webSettings.setJavaScriptEnabled(true);
            this.webSettings.setDomStorageEnabled(true);
            this.webSettings.setUseWideViewPort(true);
            this.webSettings.setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode allows some insecure subresources on secure pages; the
                // setting exists only from Lollipop on.
                this.webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (this.engine.getScreenParams() == null) {
                // no screen parameters: the process was recreated, reopen the last page
                this.restoredFromKill = true;
                String url = PreferenceUtil.getInstance().getWebviewUrl();
                AppLog.verbose("webView Param== null Url=" + url);
                this.webView.loadUrl(url);
            } else {
                this.restoredFromKill = false;
                // loaded means sid is a resource id to turn into a URL: an encrypted data URL when
                // sidPath is "data=", otherwise a resource URL. The flag is cleared afterwards so
                // a later creation with the same parameters does not rebuild the URL.
                if (this.engine.getScreenParams().loaded) {
                    String calcUrl;
                    if (this.engine.getScreenParams().sidPath.equalsIgnoreCase("data=")) {
                        calcUrl = ResourceUrlBuilder.buildEncryptedDataUrl(this.engine.getScreenParams().sid);
                        AppLog.verbose("webView data=  Url=" + calcUrl);
                    } else {
                        calcUrl = ResourceUrlBuilder.buildResourceUrl(this.engine.getScreenParams().sid);
                        AppLog.verbose("webView sid Url=" + calcUrl);
                    }
                    this.webView.loadUrl(calcUrl);
                } else if (this.engine.getScreenParams().showTitle) {
                    // loadUrl with a map sends the map entries as extra HTTP request headers;
                    // showTitle is then cleared, so this header load happens only once per
                    // parameter set.
                    Map<String, String> postParam = ResourceUrlBuilder.buildUrlParams(this.engine.getScreenParams().sid);
                    this.webView.loadUrl(this.engine.getScreenParams().sid, postParam);
                    this.engine.getScreenParams().showTitle = false;
                    AppLog.verbose("webView noParm Url=" + this.engine.getScreenParams().sid + "post Parm=" + ResourceUrlBuilder.buildUrlParams(this.engine.getScreenParams().sid));
                } else {
                    this.webView.loadUrl(this.engine.getScreenParams().sid);
                    AppLog.verbose("webView noParm Url=" + this.engine.getScreenParams().sid);
                }
                this.engine.getScreenParams().loaded = false;
            }
            this.webView.setWebViewClient(new CustomWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url2) {
                    // The finished URL is saved so a recreated activity with no screen parameters
                    // can reopen it.
                    PreferenceUtil.getInstance().setWebviewUrl(url2);
                    WebViewActivity.this.pageTitle = view.getTitle();
                    // Page titles starting with "http" are only the URL, so the previous title is
                    // kept.
                    if (!WebViewActivity.this.pageTitle.startsWith("http")) {
                        WebViewActivity.this.topBar.getTitle().setText(WebViewActivity.this.pageTitle);
                    }
                    WebViewActivity.this.updateNavButtons();
                    if (WebViewActivity.this.webView != null) {
                        // Calls the page's sharewebpage() function, which can answer with a
                        // shareWebpage confirm that shows the share controls.
                        WebViewActivity.this.webView.loadUrl("javascript:sharewebpage()");
                        if (WebViewActivity.this.restoredFromKill) {
                            // After recreation the page's upload element is clicked again, which
                            // sends a chooser request that replays the saved result.
                            WebViewActivity.this.webView.loadUrl("javascript:document.getElementById('pic').click()");
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url2, Bitmap m) {
                    // Clears the refresh flag once the new page starts loading.
                    if (WebViewActivity.this.reloading) {
                        WebViewActivity.this.reloading = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    AppLog.info("dcc", "onReceivedError WebView url=" + failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                    int pos;
                    AppLog.info("dcc", "shouldOverrideUrlLoading url=" + url2);
                    if (url2.contains("open_app_login_tab")) {
                        WebViewActivity.this.engine.showScreen(1, false);
                        return true;
                    } else if ((pos = url2.indexOf("xxt_open_app?")) < 0) {
                        if (url2.endsWith("register_success_to_login")) {
                            WebViewActivity.this.exitToLogin();
                            return true;
                        } else if (url2.indexOf("app_order_success") > 0) {
                            WebViewActivity.this.engine.showScreenWithHistory(113);
                            return false;
                        } else if (url2 != null && url2.startsWith("mailto:")) {
                            // Strips the mailto: scheme and sends an email intent to that address;
                            // with no email app installed the link is simply consumed.
                            String mailto = url2.replace("mailto:", "");
                            Intent email = new Intent("android.intent.action.SEND");
                            email.setType("message/rfc822");
                            email.putExtra("android.intent.extra.EMAIL", new String[]{mailto});
                            try {
                                WebViewActivity.this.startActivity(email);
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        } else if (url2.contains("wxpay/callAppPay.action") || url2.contains("s=/Index/appPay")) {
                            AppLog.info("wxpay", "微信支付准备下单。。。。");
                            // The app_type query value becomes the engine's pendingErrorCode (1, 2
                            // or 3); a URL with none of the three leaves the previous value.
                            if (url2.contains("&app_type=1")) {
                                WebViewActivity.this.engine.pendingErrorCode = 1;
                            } else if (url2.contains("&app_type=2")) {
                                WebViewActivity.this.engine.pendingErrorCode = 2;
                            } else if (url2.contains("&app_type=PHP")) {
                                WebViewActivity.this.engine.pendingErrorCode = 3;
                            }
                            // Guests get a toast and nothing is paid.
                            if (WebViewActivity.this.engine.isGuest()) {
                                Toast.makeText(WebViewActivity.this.engine.getActivity(), "您目前是游客，请登录", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // For example "...prepay_id=p1&sign=s" gives params[1] = "p1&sign=s",
                            // so prepayId is "p1" and wxPayParams is "&sign=s"; with no "&" the
                            // whole rest is the id and wxPayParams is empty. A URL without
                            // prepay_id still returns true but sends nothing.
                            String[] params = url2.split("prepay_id=");
                            if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
                                int paramsStart = params[1].indexOf("&");
                                if (paramsStart >= 0) {
                                    WebViewActivity.this.prepayId = params[1].substring(0, paramsStart);
                                    WebViewActivity.this.wxPayParams = params[1].substring(paramsStart, params[1].length());
                                } else {
                                    WebViewActivity.this.prepayId = params[1];
                                    WebViewActivity.this.wxPayParams = "";
                                }
                                if (WebViewActivity.this.engine.pendingErrorCode == 3) {
                                    // For app type 3 the return URL is cut out and decoded, and
                                    // wxPayParams becomes what follows it. For example
                                    // "p1&return_url=a%2Fb&x=1" gives returnUrl "a/b" and
                                    // wxPayParams "&x=1"; a bad escape keeps the raw text.
                                    String[] newParams = params[1].split("&return_url=");
                                    if (newParams.length > 1) {
                                        String[] returnParts = newParams[1].split("&");
                                        WebViewActivity.this.returnUrl = returnParts.length > 0 ? returnParts[0] : "";
                                        if (!TextUtils.isEmpty(WebViewActivity.this.returnUrl)) {
                                            try {
                                                WebViewActivity.this.returnUrl = URLDecoder.decode(WebViewActivity.this.returnUrl, "utf-8");
                                            } catch (UnsupportedEncodingException e1) {
                                                e1.printStackTrace();
                                            } catch (IllegalArgumentException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                        int extraStart = newParams[1].indexOf("&");
                                        WebViewActivity.this.wxPayParams = extraStart >= 0 ? newParams[1].substring(extraStart, newParams[1].length()) : "";
                                    }
                                }
                                AppLog.info("wxpay", "preapyId : " + WebViewActivity.this.prepayId + "--------wxPayParams : " + WebViewActivity.this.wxPayParams);
                                if (!TextUtils.isEmpty(WebViewActivity.this.prepayId)) {
                                    // The payment request goes through WeChatPay with the prepay
                                    // id, and the WebView steps back off the payment page.
                                    WeChatPay.getInstance().sendPayRequest(WebViewActivity.this.prepayId);
                                    WebViewActivity.this.webView.goBack();
                                }
                            }
                            return true;
                        } else if (!url2.contains("https://portal.example/hxy/h5/openXuean.action")) {
                            return false;
                        } else {
                            try {
                                Intent action = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                                WebViewActivity.this.startActivity(action);
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        }
                    } else {
                        try {
                            String info = ArticleUtils.decryptText(url2.substring(pos + "xxt_open_app?".length()));
                            AppLog.info("dcc", "decryptString=" + info);
                            PreferenceUtil.getInstance().setH5AppInfo(url2, info, false);
                            if (!TextUtils.isEmpty(info)) {
                                WebViewActivity.this.engine.showScreenWithHistory(113);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
            });
            // Kept in a field because handleBackPressed and onPause ask it about fullscreen state.
            this.chromeClient = new WebViewActivity.CustomWebChromeClient();
            this.webView.setWebChromeClient(this.chromeClient);
            // Downloads are not handled in the WebView; the URL is passed to whatever app handles
            // a VIEW intent.
            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url2, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url2);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    WebViewActivity.this.startActivity(intent);
                }
            });
        }
        // Any touch on the page hides the share panel; returning false lets the WebView still
        // receive the touch.
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (WebViewActivity.this.shareControlArea.isShown()) {
                    WebViewActivity.this.shareControlArea.setVisibility(View.GONE);
                    return false;
                }
                return false;
            }
        });
        this.shareControlArea = (LinearLayout) findViewById(AppResources.IdRes2.share_control_area);
        this.shareGrid = (GridView) findViewById(AppResources.IdRes2.share_action_grid);
        this.shareAdapter = new ShareGridAdapter(this);
        this.shareGrid.setAdapter(this.shareAdapter);
        // id 1 shares to moments and id 0 to a chat; other ids are ignored. Both use the share
        // config loaded from the adapter and hide the panel first.
        this.shareAdapter.setListener(new ShareGridAdapter.ShareClickListener() {
            @Override
            public void onShareClick(int id) {
                ShareWxConfigIno cfg;
                boolean moments;
                if (id == 1) {
                    cfg = WebViewActivity.this.shareAdapter.loadShareConfig();
                    WebViewActivity.this.shareControlArea.setVisibility(View.GONE);
                    moments = true;
                } else if (id != 0) {
                    return;
                } else {
                    cfg = WebViewActivity.this.shareAdapter.loadShareConfig();
                    StringBuilder sb = new StringBuilder();
                    sb.append("wx ShareWxConfigIno=");
                    sb.append(cfg == null ? "null" : "not null");
                    AppLog.verbose(sb.toString());
                    WebViewActivity.this.shareControlArea.setVisibility(View.GONE);
                    moments = false;
                }
                WxShareHelper.getInstance().shareWebpage(moments, cfg.url, cfg.title, cfg.discribe);
            }
        });
        this.shareCancelButton = (Button) findViewById(AppResources.IdRes2.share_cancle_btn);
        this.shareCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.shareControlArea.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.info("dcc", "onPause");
        if (this.chromeClient.hasCustomView()) {
            this.chromeClient.onHideCustomView();
        }
        if (this.webView != null) {
            AppUtils.pauseWebView(this.webView);
            AppUtils.requestAudioFocus(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MPermissionUtil.PermissionRequest.CAMERA.getRequestCode()) {
            int deniedCount = 0;
            int grantedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantedCount == permissions.length) {
                // With everything granted the record is removed and the camera starts right away,
                // without another tap on the popup.
                PreferenceUtil.getInstance().removeKeyValue("webview_activity_camera_permission");
                this.pendingUploadType = 1;
                dismissUploadPopup();
                launchCamera();
                return;
            }
            // The plain timestamp is written first, then overwritten with a "#" suffix when any
            // permission was refused for good, which makes the next tap show the denied tip.
            PreferenceUtil.getInstance().putKeyValue("webview_activity_camera_permission", "" + System.currentTimeMillis());
            if (deniedCount > 0) {
                PreferenceUtil.getInstance().putKeyValue("webview_activity_camera_permission", System.currentTimeMillis() + "#");
                showCameraPermissionDeniedTip();
            }
        } else if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            int deniedCount = 0;
            int grantedCount = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedCount++;
                }
            }
            if (grantedCount == permissions.length) {
                // Storage counterpart: with full access the record is removed and the gallery
                // opens at once.
                PreferenceUtil.getInstance().removeKeyValue("webview_activity_gallery_permission");
                this.pendingUploadType = 2;
                dismissUploadPopup();
                launchGallery();
                return;
            }
            // Same recording rule as the camera, under the gallery key.
            PreferenceUtil.getInstance().putKeyValue("webview_activity_gallery_permission", "" + System.currentTimeMillis());
            if (deniedCount > 0) {
                PreferenceUtil.getInstance().putKeyValue("webview_activity_gallery_permission", System.currentTimeMillis() + "#");
                showGalleryPermissionDeniedTip();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("dcc", "onResume");
        if (this.webView != null) {
            AppUtils.resumeWebView(this.webView);
        }
    }
}
