/*
 * Shows a detail page for one app-market entry. initItemInfo fills it from hard-coded values
 * selected by AppMarketItemInfo.current_app, and updateDetails renders it as an icon, a
 * description and a row of screenshots. priceText is the single action button: updateActionButton
 * sets its label and click action to launch the installed app, install a downloaded APK, or
 * download it. Downloads run through HttpController.downloadFileByRange. The callbacks drive the
 * progress bar, the start/pause icon and whether priceText is enabled, and a successful download
 * goes straight to install. downloadTracker holds the running request so the buttons and onDestroy
 * can cancel it.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AppMarketItemDetailScreen extends BaseScreenFragment {

    private TopBar topBar;

    private ImageView appIcon;
    private TextView appName;
    private TextView startText;
    private TextView priceText;
    private TextView describeText;
    private TextView inviteCodeText;
    private TextView orderText;
    private LinearLayout picContainer;
    private ProgressBar downloadProgress;
    private ImageView downloadStartBtn;
    private ImageView downloadCancelBtn;
    private View downloadControl;
    private View rootView;
    private Context context;

    private List<View> views = new ArrayList<>();
    private AppMarketItemInfo itemInfo;
    /**
     * Handle returned by the last startDownload; cancelRequest uses it to stop that transfer.
     */
    private HttpTracker downloadTracker;
    /**
     * The widths and margin below are defaults that onCreateView replaces before any screenshot is
     * laid out.
     */
    private int screenWidth = 480;
    private int picWidth = 480;
    private int picMargin = 20;

    @Override
    public void refresh(boolean update) {
    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(AppResources.LayoutRes.app_market_list_item_detail, container, false);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Half the screen width, e.g. 1080 px gives 540 px per screenshot.
        picWidth = screenWidth / 2 * 1;
        picMargin = context.getResources().getDimensionPixelSize(AppResources.DimenRes.app_market_page_margin);
        initViews();
        bindListeners();
        // Runs last because updateDetails needs the views, the listeners and the computed picWidth
        // and picMargin.
        initItemInfo();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running transfer so its callbacks no longer update this screen's views after it
        // is destroyed.
        cancelDownload();
        AppLog.info("dcc", "onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info("dcc", "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is checked again on every resume, because the app may have been installed or
        // the file removed while the screen was hidden.
        updateActionButton();
    }

    private void initViews() {
        topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.sasac_title);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        topBar.getRightBtn().setVisibility(View.INVISIBLE);

        appIcon = (ImageView) rootView.findViewById(AppResources.IdRes2.app_icon_iv);
        appName = (TextView) rootView.findViewById(AppResources.IdRes2.app_name_tv);
        startText = (TextView) rootView.findViewById(AppResources.IdRes2.app_start_tv);
        priceText = (TextView) rootView.findViewById(AppResources.IdRes2.app_price);
        orderText = (TextView) rootView.findViewById(AppResources.IdRes2.app_order);
        inviteCodeText = (TextView) rootView.findViewById(AppResources.IdRes2.app_list_item_invte_code_tv);
        describeText = (TextView) rootView.findViewById(AppResources.IdRes2.app_list_item_describe_tv);
        picContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes2.container);
        downloadProgress = (ProgressBar) rootView.findViewById(AppResources.IdRes2.download_progressbar);
        downloadControl = rootView.findViewById(AppResources.IdRes2.download_control_ll);
        downloadStartBtn = (ImageView) rootView.findViewById(AppResources.IdRes2.download_start_btn);
        downloadCancelBtn = (ImageView) rootView.findViewById(AppResources.IdRes2.download_cancel_btn);

        downloadStartBtn.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an entry or when AppUtils does not treat the path as a local file.
     */
    private void installApk(String destFilePath) {
        if (itemInfo == null) {
            return;
        }
        if (AppUtils.isLocalFile(destFilePath)) {
            AppUtils.installApk(engine.getActivity(), destFilePath);
        }
    }

    private void setDownloadControlVisible(boolean show) {
        downloadControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        downloadStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: if a request for this URL is already running it is cancelled,
                // otherwise a new download starts.
                boolean isDoing = HttpController.INSTANCE.checkIsDoing(itemInfo.apk_Url);
                if (isDoing) {
                    HttpController.INSTANCE.cancelRequest(downloadTracker);
                } else {
                    startDownload();
                }
            }
        });

        downloadCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also resets the bar and deletes the temp file, so the next download
                // starts from zero instead of resuming by range.
                cancelDownload();
                downloadProgress.setProgress(0);
                MSUtil.deleteAFile(HttpController.INSTANCE.getDownloadTempPath(itemInfo.apk_Url));
            }
        });
    }

    private void updateDetails() {
        if (itemInfo != null) {
            appIcon.setImageResource(itemInfo.logo_image_id);
            appName.setText(itemInfo.app_Name);
            describeText.setText(itemInfo.description);
        }
        updateActionButton();

        startText.setVisibility(View.GONE);
        orderText.setVisibility(View.GONE);

        // The screenshot URLs are separated by semicolons: three URLs give three images.
        String[] urls = itemInfo.app_Pic.split(";");
        for (int i = 0; i < urls.length; i++) {
            ImageView imageView = new ImageView(engine.getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RequestOptions options = new RequestOptions();
            options.error(AppResources.DrawableRes2.rect_gray);
            Glide.with(context).load(urls[i]).apply(options).into(imageView);
            // Adding to picContainer gives the view its layout params, so getLayoutParams is read
            // only after this call.
            picContainer.addView(imageView);
            // Only images after the first get a left margin, so the row starts flush and images
            // are spaced by picMargin.
            if (i > 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                lp.leftMargin = picMargin;
            }

            imageView.getLayoutParams().width = picWidth;
            // Height is 1.6 times the width, e.g. 540 px wide gives 864 px tall.
            imageView.getLayoutParams().height = (int) (picWidth * 1.60);
        }

        inviteCodeText.setVisibility(View.GONE);
    }

    private void initItemInfo() {
        itemInfo = new AppMarketItemInfo();
        // Only case 1 fills in the entry; any other value leaves the fields of the new
        // AppMarketItemInfo unset.
        switch (AppMarketItemInfo.current_app) {
            case 1:
                itemInfo.app_Name = "国资校园";
                itemInfo.apk_Name = "campus_app.apk";
                itemInfo.description = context.getResources().getString(AppResources.StringRes2.sasac_introduce);
                itemInfo.logo_image_id = AppResources.DrawableRes2.sasac_icon_88;
                itemInfo.appComponent = "com.expopay.android.eduction";
                itemInfo.apk_Url = ServerConfig.sasacApkUrl;
                itemInfo.app_Pic = "http://img.example/picture/do/guozi/0313/gg1.jpg;http://img.example/picture/do/guozi/0313/IMG_1461.jpg;http://img.example/picture/do/guozi/0313/IMG_1526.jpg";
                break;
        }
        updateDetails();
    }

    private void startDownload() {
        downloadTracker = HttpController.INSTANCE.downloadFileByRange(itemInfo.apk_Url, new HttpProgressCallback() {
            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                if (throwable instanceof MSHttpException) {
                    MSHttpException exception = (MSHttpException) throwable;

                    // Code 1001 only restores the start icon. Code 1002 also shows a toast. Any
                    // other code returns early, so priceText stays disabled from the progress
                    // callback.
                    if (exception.getCode() == 1001) {
                        downloadStartBtn.setImageResource(AppResources.DrawableRes2.icon_download_start);
                    } else if (exception.getCode() == 1002) {
                        Toast.makeText(getActivity(), getString(AppResources.StringRes2.download_intercepted), Toast.LENGTH_SHORT).show();
                        downloadStartBtn.setImageResource(AppResources.DrawableRes2.icon_download_start);
                    } else {
                        // other error codes leave the button state untouched
                        return;
                    }
                } else {
                    // Any error that is not an MSHttpException restores the icon and shows the
                    // timeout message.
                    downloadStartBtn.setImageResource(AppResources.DrawableRes2.icon_download_start);
                    Toast.makeText(getActivity(), getString(AppResources.StringRes2.download_timeout), Toast.LENGTH_SHORT).show();
                }
                // Enables the action button again, after progress disabled it.
                priceText.setEnabled(true);
            }

            @Override
            public void onSuccess(MSBaseResponse success, String requestId) {
                // The response data is used as the path of the downloaded file. The button is
                // refreshed first, and then the installer is started from that path.
                if (MSUtil.checkObjNotNull(success)) {
                    MSResponse response = (MSResponse) success;
                    priceText.setEnabled(true);
                    updateActionButton();
                    AppLog.info("msResponse.data=" + (String) response.data);
                    installApk((String) response.data);
                }
            }

            @Override
            public void progress(long progress, long total, boolean done) {
                // Percentage of bytes received, e.g. 512 of 2048 gives 0.25 × 100 = 25.
                downloadProgress.setProgress((int) ((progress * 1.0 / total * 1.0) * 100));
                downloadStartBtn.setImageResource(AppResources.DrawableRes2.icon_download_pause);
                // Disables the action button while bytes are arriving, so another download cannot
                // be started from it.
                priceText.setEnabled(false);
            }
        });
    }

    private boolean isApkDownloaded() {
        // True when the final destination file for this URL exists.
        return MSUtil.checkFileExist(HttpController.INSTANCE.getDownloadDestPath(itemInfo.apk_Url));
    }

    private void updateActionButton() {
        if (itemInfo == null) {
            return;
        }
        // Final so the install listener below can capture the path.
        final String filePath = HttpController.INSTANCE.getDownloadDestPath(itemInfo.apk_Url);
        // The checks run in priority order: an installed package wins over a downloaded file, and
        // download is the fallback.
        if (AppUtils.isPackageInstalled(engine.getActivity(), itemInfo.appComponent)) {
            priceText.setText("打开");
            priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (AppMarketItemInfo.current_app) {
                        case 1:
                            PackageManager packageManager = getActivity().getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(itemInfo.appComponent);
                            // Passes the current user's mobile number to the launched app under
                            // the "user_mobile" extra.
                            intent.putExtra("user_mobile", UserInfoManager.getInstance().getUserInfo().getMobile());
                            Engine.getInstance().getActivity().startActivity(intent);
                            break;
                    }
                }
            });
        } else if (AppUtils.isLocalFile(filePath) && isApkDownloaded()) {
            priceText.setText("安装");
            priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.info("dcc", "filePath=" + filePath);
                    AppUtils.installApk(engine.getActivity(), filePath);
                }
            });
            // Hides the progress controls because nothing is left to download.
            setDownloadControlVisible(false);
        } else {
            priceText.setText("下载");
            priceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns without starting a download when checkNetConnected reports no
                    // connection.
                    if (!checkNetConnected(true)) {
                        return;
                    }
                    setDownloadControlVisible(true);
                    startDownload();
                }
            });
        }
    }

    private void cancelDownload() {
        // Any exception from the check or the cancel is printed and swallowed, so callers such as
        // onDestroy continue.
        try {
            boolean isDoing = HttpController.INSTANCE.checkIsDoing(itemInfo.apk_Url);
            if (isDoing) {
                HttpController.INSTANCE.cancelRequest(downloadTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Bundle data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
