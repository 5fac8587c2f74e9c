/*
 * Shows the files added to the cloud on one day, split into five tabs (photos, video, music,
 * documents, other). Each tab is a fragment page in a ViewPager, and a tab indicator mirrors the
 * pager's position. The day and the starting tab come from the launching intent. The pages read
 * the day through getCurrentDate and can query that day's changes through requestOneDayChange.
 * deleteFile turns its network result into a DELETE_SUCCESS or DELETE_FAILED message for
 * handleMessage, which shows a toast and, on success, refreshes the current page. A token-failure
 * event received through EventBus offers a way back to the login screen.
 */
package com.chinamobile.mcloud.sdk.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.TokenFailuerEvnet;
import com.chinamobile.mcloud.sdk.base.data.McsContentIDList;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfo;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoReq;
import com.chinamobile.mcloud.sdk.base.data.mgtvirdirinfo.McsMgtVirDirInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeReq;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.navigator.CommonNavigator;
import com.chinamobile.mcloud.sdk.base.navigator.CommonNavigatorAdapter;
import com.chinamobile.mcloud.sdk.base.navigator.IPagerIndicator;
import com.chinamobile.mcloud.sdk.base.navigator.IPagerTitleView;
import com.chinamobile.mcloud.sdk.base.navigator.NavigatorTabInfo;
import com.chinamobile.mcloud.sdk.base.navigator.TabIndicator;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityCollector;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudSdkTabUtil;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MainFragmentViewPagerAdapter;
import com.chinamobile.mcloud.sdk.main.fragment.MoreDocumentFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreMusicFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreOtherFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MorePictureFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreVideoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 今日新增更多界面
 */

@Route(path = "/main/cloudSdk/CloudSdkMoreNewsActivity")
public class CloudSdkMoreNewsActivity extends CloudSdkBaseActivity {

    /*顶部标题*/
    private CloudSdkTitleBar mTitleBar;

    /*指示器*/
    private TabIndicator mTabIndicator;

    /*ViewPager*/
    ViewPager mViewPager;

    /*ViewPager适配器*/
    private MainFragmentViewPagerAdapter mPagerAdapter;

    /*日期*/
    private String mDate;

    /*删除成功*/
    private final int DELETE_SUCCESS = 1;
    /*删除失败*/
    private final int DELETE_FAILED = 2;

    /*传来的TabInfo Id*/
    private int mTabInfoId;

    /**
     * Reads the intent extras before any view setup because initViewPager uses mTabInfoId to pick
     * the starting page. The indicator is built before the pager because the pager's page-change
     * listener forwards every scroll and selection to mTabIndicator.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /*获取传来的日期和Id*/
        mDate = getIntent().getStringExtra("date");
        // The default of 0 matches none of the tab ids 1 to 5, so without this extra the pager
        // opens on the first (photo) page.
        mTabInfoId = getIntent().getIntExtra("TabInfoId", 0);

        setContentView(R.layout.activity_more_news);

        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        SystemUtil.resizeTitleBar(mTitleBar);

        mTabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPage);

        initTabIndicator();

        initViewPager();

        // Reformats the eight-digit yyyyMMdd string from the intent into year年month月day日 form for
        // the title.
        mTitleBar.setTitle(DateUtil.format(mDate, "yyyyMMdd", "yyyy年MM月dd日"));

        setTitleBack();

        // Registration lets onTokenFailuerEvnet receive events. It must be paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        initTranslucenceProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the default EventBus keeps a reference to the destroyed activity and keeps
        // delivering token-failure events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back handling is two-stage. If the current page is one of the five fragment types and is in
     * managing mode, the click only leaves that mode and the screen stays open. Otherwise the
     * activity finishes. For a fragment of any other type the click does nothing.
     */
    private void setTitleBack(){
        mTitleBar.setBackClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
                if (fragment instanceof MorePictureFragment) {
                    if (((MorePictureFragment) fragment).isManging()) {
                        ((MorePictureFragment) fragment).exitManaging();
                        return;
                    }
                } else if (fragment instanceof MoreOtherFragment) {
                    if (((MoreOtherFragment) fragment).isManging()) {
                        ((MoreOtherFragment) fragment).exitManaging();
                        return;
                    }
                } else if (fragment instanceof MoreVideoFragment) {
                    if (((MoreVideoFragment) fragment).isManging()) {
                        ((MoreVideoFragment) fragment).exitManaging();
                        return;
                    }
                } else if (fragment instanceof MoreMusicFragment) {
                    if (((MoreMusicFragment) fragment).isManging()) {
                        ((MoreMusicFragment) fragment).exitManaging();
                        return;
                    }
                } else if (fragment instanceof MoreDocumentFragment) {
                    if (((MoreDocumentFragment) fragment).isManging()) {
                        ((MoreDocumentFragment) fragment).exitManaging();
                        return;
                    }
                } else {
                    return;
                }

                // Reached only when the current page is one of the five known types and is not
                // managing.
                finish();

            }
        });
    }

    private void initViewPager() {
        // ViewPager keeps this many pages alive on each side of the current one. With five tabs
        // every page is within four of any other, so all fragments stay created once built.
        mViewPager.setOffscreenPageLimit(5);
        // mTabInfoList is a field initializer, so it is already filled when this runs from
        // onCreate. The adapter gets one page per entry, in list order.
        mPagerAdapter = new MainFragmentViewPagerAdapter(getSupportFragmentManager(), mTabInfoList);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mTabIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mTabIndicator.onPageSelected(position);
                // Runs after the indicator is updated so that the newly current fragment can react
                // to becoming visible.
                pagerSelectForFragment();
            }
        });

        // Finds the first tab whose id equals the requested one; for example, id 3 gives index 2,
        // the music page. If nothing matches, index stays 0.
        int index = 0;
        for (int i = 0; i < mTabInfoList.size(); i++) {
            if (mTabInfoList.get(i).id == mTabInfoId) {
                index = i;
                break;
            }
        }

        mViewPager.setCurrentItem(index);
    }

    /**
     * Dispatches onPageSelected to the current page by testing each concrete fragment type. The
     * same five-way instanceof chain appears in the back handler and in deleteSuccess, so a new
     * page type needs adding in all three.
     */
    private void pagerSelectForFragment() {
        Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof MorePictureFragment) {
            ((MorePictureFragment) fragment).onPageSelected();
        } else if (fragment instanceof MoreOtherFragment) {
            ((MoreOtherFragment) fragment).onPageSelected();
        } else if (fragment instanceof MoreVideoFragment) {
            ((MoreVideoFragment) fragment).onPageSelected();
        } else if (fragment instanceof MoreMusicFragment) {
            ((MoreMusicFragment) fragment).onPageSelected();
        } else if (fragment instanceof MoreDocumentFragment) {
            ((MoreDocumentFragment) fragment).onPageSelected();
        }
    }

    private void initTabIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list, which gives zero tabs.
                return mTabInfoList == null ? 0 : mTabInfoList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return CloudSdkTabUtil.createIndicatorLevel2(context);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title's text comes from its tab info. Clicking a title moves the pager, and
                // the pager's listener then updates the indicator and notifies the fragment.
                return CloudSdkTabUtil.createTitleLevel2(context, mTabInfoList.get(index).title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
            }
        });
        mTabIndicator.setNavigator(commonNavigator);
    }

    /**
     * The order of these entries sets the page order. The first argument is the id that the
     * TabInfoId extra is matched against.
     */
    List<NavigatorTabInfo> mTabInfoList = new ArrayList<NavigatorTabInfo>() {{
        add(new NavigatorTabInfo(1, "照片", "picture", "picture", true));
        add(new NavigatorTabInfo(2, "视频", "video", "video", true));
        add(new NavigatorTabInfo(3, "音乐", "music", "music", true));
        add(new NavigatorTabInfo(4, "文档", "document", "document", true));
        add(new NavigatorTabInfo(5, "其他", "other", "other", true));
    }};

    /**
     * Runs on the main thread so that a dialog can be shown. Its only button leads to back().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenFailuerEvnet(TokenFailuerEvnet evnet) {
        CloudSdkDialogUtil.createSingleDialog(this, "提示", "用户信息已失效，请重新登录", "重新登录", v -> back()).show();
    }

    /**
     * Clears every collected activity first, so the login screen opens without this screen and the
     * screens under it left behind.
     */
    private void back() {
        ActivityCollector.getInstance().removeAllActivity();
        ActivityUtil.startActivity("/main/cloudSdk/CloudSdkLoginActivity");
    }

    /**
     * Builds an XML directory-management request for the given content ids, shows the progress
     * indicator and sends it. The result never touches views here; it is posted to mHandler so
     * that the UI reaction happens in handleMessage.
     */
    public void deleteFile(List<String> fileIds) {
        showProgress();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsMgtVirDirInfo mcsMgtVirDirInfo = new McsMgtVirDirInfo();
        McsMgtVirDirInfoReq request = new McsMgtVirDirInfoReq();
        // A null list leaves contentIDList unset and the request is still sent. length mirrors the
        // list size, so three ids give a length of 3.
        if (fileIds != null) {
            McsContentIDList mcsContentIDList = new McsContentIDList();
            mcsContentIDList.contentIDList = fileIds;
            mcsContentIDList.length = fileIds.size();
            request.contentIDList = mcsContentIDList;
        }
        request.opr = 2L;
        request.virCatalogID = CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_CLEAN;
        request.account = userInfo.getAccount();
        mcsMgtVirDirInfo.mgtVirDirInfoReq = request;

        // The account and token from the same UserInfo go both into the body and into the XML
        // headers.
        String requestBody = XmlUtil.Object2XmlString(mcsMgtVirDirInfo);
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        CloudSdkBaseNetWork.getInstance().requestXml("", "https://api.cloud.example:443/richlifeApp/devapp/ICatalog",
                requestBody, headers, new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // Any transport error counts as a failed delete.
                        hideProgress();
                        e.printStackTrace();
                        mHandler.obtainMessage(DELETE_FAILED).sendToTarget();
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // Progress is hidden before the body is inspected, so it disappears on
                        // every response path.
                        hideProgress();
                        ResponseBody resp = response.body();
                        // A response without a body counts as failure.
                        if (resp == null) {
                            mHandler.obtainMessage(DELETE_FAILED).sendToTarget();
                            return;
                        }
                        McsMgtVirDirInfoRsp rsp = XmlUtil.xml2Object(resp.string(), McsMgtVirDirInfoRsp.class);
                        // Only a parsed response with resultCode 0 counts as success. A body that
                        // parses to null, or any other code, is a failure.
                        if (rsp == null || rsp.resultCode != 0L) {
                            mHandler.obtainMessage(DELETE_FAILED).sendToTarget();
                        } else {
                            mHandler.obtainMessage(DELETE_SUCCESS).sendToTarget();
                        }
                    }
                });
    }

    @Override
    protected void handleMessage(Message message) {
        // The two codes here come from deleteFile's callback. Any other message is ignored.
        switch (message.what) {
            case DELETE_SUCCESS:
                deleteSuccess();
                break;
            case DELETE_FAILED:
                showToast(getString(R.string.delete_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Only the page shown now is refreshed. Other pages kept alive by the offscreen limit keep
     * their old data until they reload on their own.
     */
    private void deleteSuccess() {
        Logger.i("MainTest", "删除成功");
        showToast(getString(R.string.delete_success));
        Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof MorePictureFragment) {
            ((MorePictureFragment) fragment).refreshData();
        } else if (fragment instanceof MoreOtherFragment) {
            ((MoreOtherFragment) fragment).refreshData();
        } else if (fragment instanceof MoreVideoFragment) {
            ((MoreVideoFragment) fragment).refreshData();
        } else if (fragment instanceof MoreMusicFragment) {
            ((MoreMusicFragment) fragment).refreshData();
        } else if (fragment instanceof MoreDocumentFragment) {
            ((MoreDocumentFragment) fragment).refreshData();
        }
    }

    /**
     * Queries one day's changes for a type filter. startId is "0" unless start is non-empty
     * (TextUtils.isEmpty also treats null as empty), and num is always "50". The raw response goes
     * to the caller's callback unparsed, so parsing and any thread switch are up to the caller.
     */
    public void requestOneDayChange(String type, String start, String date, Callback resultCallBack) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        McsQryOneDayChangeReq qryOneDayChangeReq = new McsQryOneDayChangeReq();
        qryOneDayChangeReq.account = userInfo.getAccount();
        qryOneDayChangeReq.startId = "0";
        qryOneDayChangeReq.num = "50";
        if (!TextUtils.isEmpty(start))
            qryOneDayChangeReq.startId = start;
        qryOneDayChangeReq.typeFilter = type;
        qryOneDayChangeReq.date = date;
        String body = qryOneDayChangeReq.getBody();

        CloudSdkBaseNetWork.getInstance().requestXml("",
                "https://api.cloud.example:443//richlifeApp/devapp/IChange",
                body, headers, resultCallBack);

    }

    /**
     * Returns the yyyyMMdd string from the intent unchanged. getStringExtra yields null when the
     * extra was not supplied.
     */
    public String getCurrentDate() {
        return mDate;
    }
}
