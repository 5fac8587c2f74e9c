/*
 * Builds the resources tab from three parts: a WebView showing a news page chosen by user type, a
 * grid of teaching resources fetched from the server, and an ad carousel fetched separately.
 * onCreateView runs the init hooks in a fixed order. onInitData creates the grid adapter before it
 * starts the resource request, so the asynchronous callback has an adapter to fill. Guests who tap
 * the page, a grid item or a shortcut are sent to screen 1 instead. Signed-in users are routed to
 * screen 98: a ResourceUrlBuilder is passed to engine.setScreenParams just before
 * showScreenWithHistory.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ad.AdModel;
import com.obnolio.xiaoxuntong.messages.adapter.NoticeInfo;
import com.obnolio.xiaoxuntong.messages.adapter.TeachingResourceAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding3;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.BottomTabScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.CustomWebViewClient;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourcesScreen extends BaseScreenFragment implements ClickHandler, View.OnClickListener {

    /**
     * Inflated in onCreateView and read by every method that touches views; refresh is the only
     * one that checks it for null.
     */
    private HomeFragmentBinding3 binding;
    /**
     * Created in onInitData and filled by the resource list callback; the grid click handler reads
     * items back from it by position.
     */
    private TeachingResourceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes2.new_ui_resources_screen, container, false);
        binding.setClickHandler(this);

        // mContext is taken from the parent container before any init hook runs.
        mContext = container.getContext();
        // The hooks run in this order: onInitView starts the web page load, onInitEvent wires the
        // listeners, and onInitData creates the adapter and starts both network requests.
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();

        isExit = false;

        engine.resetBottomScreen();
        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        // The adapter must exist before loadResourceList runs, because its success callback calls
        // adapter.setItems.
        adapter = new TeachingResourceAdapter();
        binding.expandedGrid.setAdapter(adapter);

        loadResourceList();
        loadAds();
    }

    @Override
    protected void onInitEvent() {

        // The service grid is shown only to non-teachers.
        if (!Engine.getInstance().isTeacher()) {
            binding.serviceGrid.setVisibility(View.VISIBLE);
        } else {
            binding.serviceGrid.setVisibility(View.GONE);
        }

        binding.serviceLayout.setOnClickListener(this);
        binding.noticeLayout.setOnClickListener(this);
        binding.newsLayout.setOnClickListener(this);
        binding.activityLayout.setOnClickListener(this);
        binding.messageLayout.setOnClickListener(this);
        binding.contactLayout.setOnClickListener(this);
        binding.serviceIcon.setOnClickListener(this);

        // For guests, any tap on the root view goes to screen 1; for signed-in users it does
        // nothing.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine.isGuest()) {
                    engine.showScreen(1, true);
                }
            }
        });

        binding.expandedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(engine.isGuest()){
                    engine.showScreen(1, true);
                }else{
                    // The item's url (the server's addr field) becomes the sid of a builder marked
                    // loaded and closeOnBack, which the engine hands to screen 98.
                    NoticeInfo noticeInfo = (NoticeInfo) adapter.getItem(position);
                    ResourceUrlBuilder builder = new ResourceUrlBuilder();
                    builder.sid = noticeInfo.url;
                    builder.loaded = true;
                    builder.closeOnBack = true;
                    engine.setScreenParams(builder);
                    engine.showScreenWithHistory(98);
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(AppResources.StringRes2.tab_new_ui_resources));
        binding.topBar.getHomeLayout().setBackgroundColor(getResources().getColor(AppResources.ColorRes2.transparent));
        binding.topBar.setTransparentMode(true);
        binding.topBar.getLeftLayout().setVisibility(View.GONE);
        binding.topBar.getRightLayout().setVisibility(View.GONE);

        // userType 1 gets the news page, with is_teacher=1 appended for teachers; any other user
        // type loads ServerConfig.extraInfosUrl.
        if (UserInfoManager.getInstance().getUserInfo().userType == 1) {
            if (engine.isTeacher()) {
                loadWebPage(binding.webView, "https://news.example/newsInterface/v320jxzxApp2?is_teacher=1");
            } else {
                loadWebPage(binding.webView, "https://news.example/newsInterface/v320jxzxApp2");
            }
        } else {
            loadWebPage(binding.webView, ServerConfig.extraInfosUrl);
        }

        // Non-teachers never change moreIcon here, so it keeps its layout visibility; for teachers
        // it follows BottomTabScreen.campActive, and refresh applies the same rule later.
        if (engine.isTeacher()) {
            binding.moreIcon.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean fromUserAction) {
        // An answer that refreshes the tab just tapped can come before onCreateView assigns binding.
        if (engine.isTeacher() && binding != null) {
            binding.moreIcon.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refresh(boolean fromUserAction, Object oldVersion) {
        super.refresh(fromUserAction, oldVersion);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with webView.onPause in onPause, so the page resumes whenever the fragment does.
        binding.webView.onResume();
        engine.resetBottomScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.webView.onPause();
    }

    /**
     * Posts a signed request for the resource list. On success it fills the grid, or hides
     * bottomLayout when no item was parsed.
     */
    private void loadResourceList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("API_KEY", ServerConfig.appSignKeyAlt);
        params.put("Version", "4.2");
        // Time is in whole seconds: for example, 5999 ms divides down to 5.
        params.put("Time", Long.toString(System.currentTimeMillis() / 1000));
        String sign = "";
        try {
            // The signature covers the three parameters above; Sign itself is added only
            // afterwards. If signing throws, the error is only logged and the request still goes
            // out with the initial sign value.
            sign = SignUtil.sign(params, ServerConfig.appSignKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("Sign", sign);
        HttpController.INSTANCE.doPost(ServerConfig.appListPageUrl, params, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(MSBaseResponse responseBody, String data) {
                List<NoticeInfo> noticeInfoList = new ArrayList<>();
                try {
                    // An exception on any element stops the loop, but the items parsed before it
                    // stay in the list and are still shown.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        NoticeInfo noticeInfo = new NoticeInfo();
                        // optString and optInt return an empty string or 0 for missing keys rather
                        // than throwing.
                        noticeInfo.title = jsonObj.optString("title");
                        noticeInfo.desc = jsonObj.optString("desc");
                        noticeInfo.image = jsonObj.optString("image");
                        noticeInfo.url = jsonObj.optString("addr");
                        noticeInfo.order = jsonObj.optInt("order");

                        noticeInfoList.add(noticeInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty list, including one from a response that failed at its first element,
                // hides the whole bottom layout.
                if (noticeInfoList.size() > 0) {
                    binding.bottomLayout.setVisibility(View.VISIBLE);
                    adapter.setItems(noticeInfoList);
                    adapter.notifyDataSetChanged();
                } else {
                    binding.bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Configures the WebView and loads url. Any link the page then tries to follow is not opened
     * in this view; it is handed to screen 98.
     */
    private void loadWebPage(final WebView webView, String url) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus();

        WebSettings webSettings = webView.getSettings();

        // Offline, pages are served only from the cache; with a network the default cache policy
        // applies.
        if (engine.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);

        // Mixed content mode is available only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // Before the hand-off, the embedded WebView is paused, cleared and destroyed, and
                // audio focus is requested for the activity.
                AppUtils.pauseWebView(webView);
                AppUtils.requestAudioFocus(getActivity());
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();

                ResourceUrlBuilder hb = new ResourceUrlBuilder();
                hb.loaded = false;
                hb.closeOnBack = true;
                if (s.contains("open_in_app_news")) {
                    int end = s.indexOf("open_in_app_news");
                    s = s.substring(0, end - 1);
                    hb.showTitle = true;
                }
                hb.sid = s;
                engine.setScreenParams(hb);
                engine.showScreenWithHistory(98);
                // Returning true stops the WebView from navigating by itself.
                return true;
            }
        });
        // The second argument supplies extra HTTP request headers built from the same URL.
        webView.loadUrl(url, ResourceUrlBuilder.buildUrlParamsAlt(url));
    }

    /**
     * Requests carousel ads. It is signed like the resource list, but adds an Operate name, a
     * platform field and, for signed-in users, their xxt id.
     */
    private void loadAds() {
        HashMap<String, String> parans = new HashMap<>();
        parans.put("Version", "4.2");
        parans.put("Operate", "YnClient.getAd2");
        parans.put("Time", Long.toString(System.currentTimeMillis() / 1000));
        parans.put("API_KEY", ServerConfig.appSignKeyAlt);
        parans.put("platform", "android");

        if (!engine.isGuest()) {
            parans.put("xxt_userid", UserInfoManager.getInstance().getUserInfo().getXxtId());
        }

        String tempSignInfo = "";
        try {
            tempSignInfo = SignUtil.sign(parans, ServerConfig.appSignKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parans.put("Sign", tempSignInfo);

        HttpController.INSTANCE.doPost(ServerConfig.indexCenterCarouselUrl, parans, new HttpCallback() {

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(MSBaseResponse responseBody, String data) {
                List<AdModel> adList = AdModel.parse(data);
                // An empty list leaves bannerLayout with whatever visibility it already had.
                if (adList.size() > 0) {
                    binding.bannerLayout.setVisibility(View.VISIBLE);
                    binding.carouselBanner.setLunboType(2);
                    binding.carouselBanner.setAdList(adList);
                    binding.carouselBanner.loadAdData();
                }
            }
        });
    }

    @Override
    public void onBack() {
        // Back on this tab goes through exitBy2Click rather than leaving directly.
        exitBy2Click();
    }

    @Override
    public void onClick(View v) {
        // Guests are redirected to screen 1 for every view handled here, before any view is
        // matched.
        if (engine.isGuest()) {// 游客
            engine.showScreen(1, true);
            return;
        }

        if (v == binding.serviceIcon) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "https://cloud-teacher.example:7071/portal/cloudTeacher/index.jsp?sourceid=1116";
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
        } else if (v == binding.moreIcon) {
            ShortcutPopup.getInstance().show();
            ShortcutPopup.getInstance().showAt(binding.moreIcon);
        } else if (v == binding.serviceLayout) {
            // Teachers and other users get different WeChat app ids.
            String appId = "";
            if (!Engine.getInstance().isTeacher()) {
                appId = "YOUR_WECHAT_APP_ID";
            } else {
                appId = "YOUR_WECHAT_TEACHER_APP_ID";
            }

            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
            // Newlines are stripped from the stored sid so the mini program path stays on one
            // line; the user id is appended after it.
            req.path = "pages/home/home?sid=" + PreferenceUtil.getInstance().getSid().replace("\n", "") + "&userid="
                    + UserInfoManager.getInstance().getUserInfo().getUserId();   // 填小程序页面路径

            // In the WeChat SDK's mini program types, 0 selects the release build.
            int type = 0;
            req.miniprogramType = type;// 可选打开 开发版，体验版和正式版

            api.sendReq(req);
        } else if (v == binding.noticeLayout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = "https://benefits.example/dccp-portal/ynquanyihui/qyhComponentIndex.ajax?pageId=ynqycs";
            builder.loaded = true;
            builder.closeOnBack = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
        } else if (v == binding.newsLayout) {
            // do nothing.
        } else if (v == binding.activityLayout) {
            // do nothing.
        } else if (v == binding.messageLayout) {
            // do nothing.
        } else if (v == binding.contactLayout) {
            // do nothing.
        }
    }
}
