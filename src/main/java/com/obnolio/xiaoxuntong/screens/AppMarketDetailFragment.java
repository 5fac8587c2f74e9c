/*
 * Shows the detail page for one app in the app market: its icon, name, description, a five-star
 * row, screenshots and invite code, plus an action button whose label and click handler depend on
 * login, order, install and download state. Data comes from
 * ThridAppController.INSTANCE.currentAppInfo when it is set. Otherwise an app id is read from
 * stored H5 config and sent in a signed POST, and the JSON reply is parsed into appInfo.
 * bindAppInfo fills the views and calls updateActionButton, which wires the button to login,
 * download, install or launch, while a separate order button opens the order page. Downloads go
 * through HttpController, and the handle is kept in downloadTracker so the pause button, the
 * cancel button and onDestroy can stop them. Launching an app may first go through a child-role
 * dialog that reports back through onRoleSelected.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.appmarket.AppAccessUserInfo;
import com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.sdk.XXTApiProtocol;
import com.obnolio.xiaoxuntong.thirdApp.ThridAppController;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.SelectChildRoleDialog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements OnRoleSelectListener so the child-role dialog can report the chosen index back to
 * onRoleSelected, which then launches the app.
 */
public class AppMarketDetailFragment extends BaseScreenFragment implements SelectChildRoleDialog.OnRoleSelectListener{


    private Context context;
    private TopBar topBar;
    private View rootView;
    private List<View> viewList = new ArrayList<>();
    /**
     * Default only; bindAppInfo replaces it with the app_market_icon_dimen pixel size before the
     * icon is loaded.
     */
    private int iconSize = 40;
    private ImageView iconView;
    private TextView nameView;
    private TextView ratingView;
    private TextView actionButton;
    private TextView orderButton;
    private TextView inviteCodeView;
    private TextView descriptionView;
    /**
     * Screen and screenshot sizes below are placeholders until onCreateView reads the real display
     * width and margin dimension.
     */
    private int screenWidth = 480;
    private int screenshotWidth = 480;
    private int screenshotMargin = 20;
    private LinearLayout screenshotContainer;
    private ProgressBar downloadProgressBar;
    private View downloadControlLayout;
    private ImageView downloadStartButton;
    private ImageView downloadCancelButton;
    private String emptyText = "";
    private String appId;
    /**
     * appKey and appVersion are set only by loadAppConfig, so on the currentAppInfo path they stay
     * null when launchThirdApp copies them into the request.
     */
    private String appKey;
    private String appVersion;
    private AppMarketItemInfo appInfo;
    /**
     * Handle returned by downloadFileByRange. The pause button, cancelDownload and onDestroy pass
     * it to cancelRequest.
     */
    private HttpTracker downloadTracker;

    private SelectChildRoleDialog childRoleDialog;
    /**
     * Rebuilt from appInfo.mAppAccessUserInfos each time showChildRoleDialog runs.
     */
    private ArrayList<String> childRoleNames = new ArrayList<>();

    @Override
    public void refresh(boolean isWhole) {
    }

    @Override
    public void handleMessage(Bundle msgBody) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBack() {
        // Pops this screen off the engine's stack. It is also the exit path when the app info
        // request fails.
        engine.popScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.app_market_list_item_detail, container, false);
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Each screenshot is half the screen width. For example, a 1080 px wide screen gives 540
        // px, and bindAppInfo then makes it 864 px tall (1.6 times the width).
        screenshotWidth = (screenWidth / 2) * 1;
        screenshotMargin = context.getResources().getDimensionPixelSize(R.dimen.app_market_page_margin);
        initViews();
        bindListeners();
        // Without a cached app, appId has to come from config before the request, because
        // buildRequestParams reads appId.
        if (ThridAppController.INSTANCE.currentAppInfo == null) {
            //没有当前应用信息，加载配置信息然后请求网络，获取应用信息
            loadAppConfig();
            // Runs after loadAppConfig so the signed parameters carry the configured appId.
            requestAppInfo();
            AppLog.verbose("ThridAppController.INSTANCE.currentAppInfo=null");
        } else {
            //已有当前应用信息，则直接加载信息
            AppLog.verbose("ThridAppController.INSTANCE.currentAppInfo!=null");
            appId = ThridAppController.INSTANCE.currentAppInfo.app_Id;
            appInfo = ThridAppController.INSTANCE.currentAppInfo;
            // Skips the network round trip and fills the views from the cached object.
            bindAppInfo();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running APK download when the screen is destroyed.
        cancelDownload();
        AppLog.info("dcc", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info("dcc", "onStop");
    }


    private void initViews() {
        topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.app_market_list_item_title);
        topBar.getLeftBtn().setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the right button keeps its space in the top bar layout.
        topBar.getRightBtn().setVisibility(View.INVISIBLE);

        iconView = (ImageView) rootView.findViewById(R.id.app_icon_iv);
        nameView = (TextView) rootView.findViewById(R.id.app_name_tv);
        ratingView = (TextView) rootView.findViewById(R.id.app_start_tv);
        actionButton = (TextView) rootView.findViewById(R.id.app_price);
        orderButton = (TextView) rootView.findViewById(R.id.app_order);
        inviteCodeView = (TextView) rootView.findViewById(R.id.app_list_item_invte_code_tv);
        descriptionView = (TextView) rootView.findViewById(R.id.app_list_item_describe_tv);
        screenshotContainer = (LinearLayout) rootView.findViewById(R.id.container);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.download_progressbar);
        downloadControlLayout = rootView.findViewById(R.id.download_control_ll);
        downloadStartButton = (ImageView) rootView.findViewById(R.id.download_start_btn);
        downloadCancelButton = (ImageView) rootView.findViewById(R.id.download_cancel_btn);

    }

    /**
     * http请求返回后进行解析数据
     */
    private void loadAppInfo(String data) {
        Gson gson = new Gson();
        // Parses the whole response body into the model. If data is null, Gson returns null, so
        // bindAppInfo fills no views and only updates the button.
        appInfo = gson.fromJson(data, AppMarketItemInfo.class);
        bindAppInfo();

    }

    /**
     * 设置下载进度view visible/gone
     */
    private void setDownloadControlVisible(boolean visible) {
        // GONE removes the progress controls from the layout entirely instead of leaving a blank
        // gap.
        downloadControlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindListeners(){
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        //下载 暂停 继续
        downloadStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running state is looked up by the APK URL. A tap during a download cancels
                // the tracked request, which acts as pause. The temporary file is removed only by
                // the cancel button, so it stays in place here.
                if (HttpController.INSTANCE.checkIsDoing(appInfo.apk_Url)) {
                    //正在下载  ------ 点按暂停下载
                    HttpController.INSTANCE.cancelRequest(downloadTracker);
                } else {
                    //没有下载  ------ 点按开始下载，并显示下载进度
                    startDownload();
                }
            }
        });
        //下载 取消
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full cancel: stop the request, reset the bar to 0 and delete the partial file at
                // the controller's temp path for this URL.
                cancelDownload();
                //重置进度条
                downloadProgressBar.setProgress(0);
                MSUtil.deleteAFile(HttpController.INSTANCE.getDownloadTempPath(appInfo.apk_Url));
            }
        });

        //订购
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an ordered value of "0" (not yet ordered) opens the order page; taps on an
                // ordered app do nothing.
                if(appInfo.ordered.equalsIgnoreCase("0")){
                    //未订购跳转到定购页
                    orderApp();
                }
            }
        });

    }

    private void installApk(String path) {
        // Nothing is installed until app info has been loaded.
        if (appInfo == null) {
            return;
        }
        //检查apk文件并安装
        if (AppUtils.isLocalFile(path)) {
            AppUtils.installApk(engine.getContext(), path);
        }

    }

    /**
     * 定购
     */
    private void orderApp() {
        // Opens the order page as screen 98, using a builder marked loaded whose sid is the order
        // URL. The app id goes through the page title slot and the invite code through the
        // last-message slot.
        ResourceUrlBuilder ruBuilder = new ResourceUrlBuilder();
        ruBuilder.loaded = true;
        ruBuilder.url = "定购";
        ruBuilder.sid = ServerConfig.appOrderUrl;
        engine.setResourceUrl(ruBuilder);
        engine.showScreen(98);
        engine.setPageTitle(appId);
        engine.setLastMessage(appInfo.inviteCode);
    }

    private void bindAppInfo() {
        if (appInfo != null) {

            // An empty or "0" userId sends the user to login and returns before any view is filled
            // or the button is updated.
            if(TextUtils.isEmpty(appInfo.userId) || appInfo.userId.equalsIgnoreCase("0")){
                engine.showLogin(1,false);
                return;
            }

            iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_market_icon_dimen);
            RequestOptions options = new RequestOptions();
            // Scales the icon to the dimension size and shows the default icon drawable if loading
            // fails.
            options.override(iconSize, iconSize);
            options.error(R.drawable.app_market_icon_default);
            Glide.with(context).load(appInfo.logo_Url).apply(options).into(iconView);
            nameView.setText(appInfo.app_Name);
            descriptionView.setText(appInfo.description);
        }
        // Called even when appInfo is null, so a guest still gets the login button.
        updateActionButton();
        if (appInfo == null) {
            return;
        }

        // Each of the five placeholder characters is replaced by a star image span, so the row
        // always shows five stars whatever the app data holds.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("12345");
        ImageSpan[] startSpan = new ImageSpan[5];
        for (int i = 0; i < 5; i++) {
            startSpan[i] = new ImageSpan(context, R.drawable.yellow_star);
            spannableString.setSpan(startSpan[i], i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        ratingView.setText(spannableString);
        //截图加载
        if (!TextUtils.isEmpty(appInfo.app_Pic)) {
            // app_Pic holds screenshot URLs separated by semicolons. For example, "a.png;b.png"
            // produces two ImageViews in the container.
            String[] picUrls = appInfo.app_Pic.split(";");
            AppLog.info("dcc", "picUrls.length=" + picUrls.length);
            if (picUrls != null && picUrls.length > 0) {
                for (int i = 0; i < picUrls.length; i++) {
                    ImageView imageView = new ImageView(engine.getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    RequestOptions options = new RequestOptions();
                    options.error(R.drawable.rect_gray);
                    Glide.with(context).load(picUrls[i]).apply(options).into(imageView);


                    // The view is added first because LinearLayout gives it layout params on add;
                    // before that, getLayoutParams returns null.
                    screenshotContainer.addView(imageView);
                    // Only images after the first get a left margin, so the row starts flush and
                    // the shots are spaced by screenshotMargin.
                    if (i > 0) {
                        ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).leftMargin = screenshotMargin;
                    }
                    imageView.getLayoutParams().width = screenshotWidth;
                    imageView.getLayoutParams().height = (int) (screenshotWidth * 1.6);
                }
            }
        }
        // Fills the invite code into the app_market_invite_code format string.
        inviteCodeView.setText(getResources().getString(R.string.app_market_invite_code, appInfo.inviteCode));

        // Runs after updateActionButton, so for these two app ids it overrides any visibility the
        // button logic set on the order button.
        if("811134019".equals(appId) || "811134048".equals(appId)){
            //这两个应用隐藏订购按钮
            orderButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示选择孩子的dialog
     */
    private void showChildRoleDialog() {
        // Each entry is the class name and user name joined by a space, in the same order as
        // mAppAccessUserInfos, so a selected index maps straight back to that list.
        childRoleNames.clear();
        for(AppAccessUserInfo info : appInfo.mAppAccessUserInfos){
            childRoleNames.add(info.class_name.concat(" ").concat(info.user_name));
        }
        // The dialog is created and shown on the first call. Later calls reuse it and show it
        // again only when it is not already added, which avoids adding it twice.
        if (childRoleDialog == null || childRoleDialog.isAdded()) {
            if (childRoleDialog == null){
                childRoleDialog = SelectChildRoleDialog.newInstance(childRoleNames);
                childRoleDialog.show(getFragmentManager(), "SelectChildRoleDialog");
            }

        }else {
            childRoleDialog.show(getFragmentManager(), "SelectChildRoleDialog");
        }
        childRoleDialog.setCancelable(true);
        // The listener is set on every call, including on an existing dialog, so selections always
        // reach onRoleSelected.
        childRoleDialog.setOnSelectRolister(this);
    }

    /**
     * 从服务器获取应用信息
     */
    private void requestAppInfo() {

        showInProgress(engine.getContext().getString(R.string.text_loading), false, true);

        // Posts the signed appId/xxtId parameters to the search URL. The callbacks either parse
        // the reply or leave the screen.
        HttpController.INSTANCE.doPost(ServerConfig.thirdPartySearchAppUrl, buildRequestParams(), new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                // On failure, the progress dialog is closed and the screen is popped, because
                // there is no data to show.
                cancelInProgress();
                onBack();
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String data) {
                cancelInProgress();
                loadAppInfo(data);
            }
        });
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Keeps the returned tracker so later pause or cancel taps can stop this request.
        downloadTracker = HttpController.INSTANCE.downloadFileByRange(appInfo.apk_Url, new HttpProgressCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                if (e instanceof MSHttpException) {
                    // Code 1001 only resets the start icon, and 1002 also shows the intercepted
                    // toast. Any other MSHttpException code returns early, leaving the icon
                    // unchanged and actionButton disabled.
                    switch (((MSHttpException) e).getCode()) {
                        case 1001:
                            downloadStartButton.setImageResource(R.drawable.icon_download_start);
                            break;
                        case 1002: //下载被拦截
                            Toast.makeText(getActivity(), getString(R.string.download_intercepted), Toast.LENGTH_SHORT).show();
                            downloadStartButton.setImageResource(R.drawable.icon_download_start);
                            break;
                        default:
                            return;
                    }
                } else {
                    // Any non-MSHttpException failure is reported to the user as a timeout.
                    downloadStartButton.setImageResource(R.drawable.icon_download_start);
                    Toast.makeText(getActivity(), getString(R.string.download_timeout), Toast.LENGTH_SHORT).show();
                }
                // Re-enables the action button that progress disabled, but only for the handled
                // error cases above.
                actionButton.setEnabled(true);
            }

            @Override
            public void onSuccess(MSBaseResponse msBaseResponse, String data) {
                // A null response is ignored, and the button stays disabled.
                if (!MSUtil.checkObjNotNull(msBaseResponse)) {
                    return;
                }
                MSResponse msResponse = (MSResponse) msBaseResponse;
                actionButton.setEnabled(true);
                // Re-evaluates the button first, so a complete file switches it to the install
                // label before installApk runs on the path carried in msResponse.data.
                updateActionButton();
                AppLog.info("msResponse.data=" + (String) msResponse.data);
                installApk((String) msResponse.data); //下载成功后安装
            }

            @Override
            public void progress(long bytesRead, long contentLength, boolean done) {
                //显示下载进度
                downloadProgressBar.setProgress((int) (((bytesRead * 1.0) / contentLength * 1.0) * 100));
                // While progress events arrive, the start button shows the pause icon and the
                // action button is disabled, so a second download cannot start from it.
                downloadStartButton.setImageResource(R.drawable.icon_download_pause);
                actionButton.setEnabled(false);
            }
        });
    }

    /**
     * 构建请求参数（带校验签名）
     */
    private TreeMap<String, String> buildRequestParams() {
        // A TreeMap keeps the keys sorted by name, so the parameters are in a fixed order when
        // they are signed.
        TreeMap<String, String> param = new TreeMap<>();
        String requestAppId = "";
        if (!TextUtils.isEmpty(appId)) {
            requestAppId = appId;
            AppLog.info("dcc", "requestAppId=" + requestAppId);
        }

        // appId is always present, set to an empty string when none is known.
        param.put("appId", requestAppId);

        String xxtId = UserInfoManager.getInstance().getUserInfo().getXxtId();
        if (!TextUtils.isEmpty(xxtId)) {
            param.put("xxtId", xxtId);
        } else {
            param.put("xxtId", "");
        }
        param.put("source", "android");
        String sign = "";
        try {
            // The signature covers appId, source and xxtId only, since sign is added afterwards.
            // If signing throws, the request is sent with an empty sign.
            sign = SignUtil.sign(param, "YOUR_SIGN_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("sign", sign);
        return param;
    }

    /**
     * 加载应用配置信息
     */
    private void loadAppConfig() {
        try {
            // Reads the stored H5 app JSON and takes the appId, appkey and version keys. Malformed
            // JSON or a missing key throws and is caught, and any field assigned before that point
            // keeps its new value.
            String appConfigInfo = PreferenceUtil.getInstance().getH5AppInfoParam();
            JsonParser parser = new JsonParser();
            appId = parser.parse(appConfigInfo).getAsJsonObject().get("appId").getAsString();
            appKey = parser.parse(appConfigInfo).getAsJsonObject().get("appkey").getAsString();
            appVersion = parser.parse(appConfigInfo).getAsJsonObject().get("version").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isApkDownloaded() {
        // Checks the controller's final download path for this URL, not the temporary one.
        return MSUtil.checkFileExist(HttpController.INSTANCE.getDownloadDestPath(appInfo.apk_Url));
    }

    private void updateActionButton() {
        //先根据登录状态来判断，
        // 如果未登录，则显示登录按钮
        if (engine.isGuest()) {
            orderButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("登录");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.showLogin(1, true);
                }
            });
            return;
        }
            // With no app info or no ordered value, the buttons keep their current state.
            if (appInfo != null && appInfo.ordered != null) {
                // "0" means not ordered, so only the order button is shown, labelled "获取".
                if (appInfo.ordered.equalsIgnoreCase("0")) {
                    //界面显示获取按钮
                    orderButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    orderButton.setText("获取");
                } else {
                    //界面显示操作按钮
                    orderButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    String filePath = HttpController.INSTANCE.getDownloadDestPath(appInfo.apk_Url);
                    // Installed state is checked by treating appComponent as the package name, and
                    // it takes priority over any downloaded APK.
                    if (AppUtils.isPackageInstalled(engine.getContext(), appInfo.appComponent)) {
                        //已安装
                        actionButton.setText("打开");
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For this app, when isSelectKid is "1", more than one linked
                                // child opens the picker and exactly one is chosen directly at
                                // index 0. With none, the tap does nothing.
                                if("811134048".equals(appId) && "1".equalsIgnoreCase(appInfo.isSelectKid) ){
                                    //该应用根据参数isSelectKid来判断是否需要选择孩子
                                    if(appInfo.mAppAccessUserInfos.size() > 1){
                                        showChildRoleDialog();
                                    }else if(appInfo.mAppAccessUserInfos.size() == 1){
                                        onRoleSelected(0);
                                    }

                                }else {
                                    launchThirdApp();
                                }
                            }
                        });
                    } else {
                        // Offers install only when the path is local and the destination file
                        // exists. The download controls are hidden in that case.
                        if (AppUtils.isLocalFile(filePath) && isApkDownloaded()) {
                            //已下载(apk文件存在且完整)
                            actionButton.setText("安装");
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppLog.info("dcc", "filePath=" + filePath);
                                    AppUtils.installApk(engine.getContext(), filePath);
                                }
                            });
                            setDownloadControlVisible(false);
                        } else {
                            //未下载
                            actionButton.setText("下载");
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // checkNetConnected(true) gates the download, and the progress
                                    // controls are shown just before it starts.
                                    if (checkNetConnected(true)) {
                                        setDownloadControlVisible(true);
                                        startDownload();
                                    }
                                }
                            });
                        }
                    }
                }
            }

    }

    private void launchThirdApp() {
        // Builds the SDK request from the app id, key, version and component, stores it on the
        // engine, saves the component as the SDK callback target, and starts the package's launch
        // intent.
        XXTApiProtocol.XXTReq req = new XXTApiProtocol.XXTReq();
        req.appID = appId;
        req.appKey = appKey;
        req.apiVersion = appVersion;
        req.componentName = appInfo.appComponent;
        engine.request = req;
        PreferenceUtil.getInstance().setSdkCallback(engine.getContext(), engine.request.componentName);
        engine.getContext().startActivity(engine.getContext().getPackageManager().getLaunchIntentForPackage(appInfo.appComponent));
    }

    private void cancelDownload() {
        try {
            // Cancels only when a request for this URL is running. Any exception here is printed
            // so onDestroy and the cancel button can carry on.
            if (HttpController.INSTANCE.checkIsDoing(appInfo.apk_Url)) {
                HttpController.INSTANCE.cancelRequest(downloadTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoleSelected(int position) {
        // The dialog may be null or hidden when this comes from the single-child path, so it is
        // dismissed only when visible.
        if(childRoleDialog != null && childRoleDialog.isVisible())childRoleDialog.dismiss();
        if (appInfo != null) {
            // Stores the chosen child on appInfo before launching, using the same index order as
            // the names built in showChildRoleDialog.
            appInfo.mSelectChildUserInfo = appInfo.mAppAccessUserInfos.get(position);
        }
        launchThirdApp();
    }
}
