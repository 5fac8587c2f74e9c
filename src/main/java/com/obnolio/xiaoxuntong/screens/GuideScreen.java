/*
 * Shows a two-page onboarding pager with dot indicators, and puts a security agreement dialog in
 * front of entering the app. The layout variant depends on whether the engine reports a teacher.
 * If the agreement flag is already set in preferences, the pager jumps to the last page and the
 * dialog opens at once. Otherwise the user reaches the second page and taps its start button to
 * open the dialog. The screen is the dialog's listener: viewing the agreement stores the flag and
 * opens a document screen, while confirming sets up the SDKs on newer Android versions and enters
 * guest mode.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.SecurityAgreementDialog;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideScreen extends BaseScreenFragment implements SecurityAgreementDialog.SecurityAgreementListener {

    private List<View> guidePages;
    private ViewPager guidePager = null;
    private LinearLayout dotLayout = null;
    private ImageView[] dotImages = null;
    /**
     * Created anew in each onCreateView. Every show call is guarded by isVisible, so an already
     * showing dialog is not shown again.
     */
    SecurityAgreementDialog securityDialog;

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // 全屏显示
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        securityDialog = new SecurityAgreementDialog();
        View guideLayout = inflater.inflate(engine.isTeacher()?LayoutRes.guide:LayoutRes.guide_parent, container,false);

        guidePager = (ViewPager) guideLayout.findViewById(IdRes2.guide_pager);
        dotLayout = (LinearLayout) guideLayout.findViewById(IdRes2.dotGroup);
        // The number of dots comes from the children already in the layout, not from guidePages.
        // onPageSelected indexes dotImages by page position, so the layout needs at least one dot
        // per page.
        dotImages = new ImageView[dotLayout.getChildCount()];
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            dotImages[i] = (ImageView) dotLayout.getChildAt(i);
        }

        guidePages = new ArrayList<View>();

        // 引导页
        View view = inflater.inflate(LayoutRes.guide_paper, null);
        view.setBackgroundResource(DrawableRes2.guide_new_1);
        View view2 = inflater.inflate(LayoutRes.guide_paper, null);
        view2.setBackgroundResource(DrawableRes2.guide_new_2);
        // Only the second page's start button is made visible; the first page keeps the layout's
        // default visibility.
        View stratButton = view2.findViewById(IdRes2.start_app_btn);
        stratButton.setVisibility(View.VISIBLE);

        guidePages.add(view);
        guidePages.add(view2);

        guidePager.setAdapter(pagerAdapter);

        // The flag is set by onAgreementClick. Any later creation of this screen therefore opens
        // on the last page with the dialog already showing.
        if(PreferenceUtil.getInstance().getPreUserSecurityFlag()){
            // With two dots, dotImages.length - 1 is page 1, the page that holds the start button.
            guidePager.setCurrentItem(dotImages.length-1);
            if (securityDialog != null && !securityDialog.isVisible()) {
                securityDialog.setCancelable(false);
                securityDialog.setListener(this);
                securityDialog.show(getFragmentManager(), "SecurityAlterDialog");
            }
        }else {
            guidePager.setCurrentItem(0);
        }

        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Resets every dot to the plain indicator, then highlights the dot at the selected
            // page index.
            public void onPageSelected(int arg0) {
                for (int i = 0; i < dotImages.length; i++) {
                    dotImages[i].setBackgroundResource(DrawableRes2.page_indicator);
                }
                dotImages[arg0].setBackgroundResource(DrawableRes2.page_indicator_focused);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        stratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (securityDialog != null && !securityDialog.isVisible()) {
                    securityDialog.setCancelable(false);
                    securityDialog.setListener(GuideScreen.this);
                    securityDialog.show(getFragmentManager(), "SecurityAlterDialog");
                }
            }
        });

        return guideLayout;
    }

    /**
     * The install event is tracked once. The installed flag is saved right after, so later runs
     * skip it.
     */
    @Override
    protected void screenTrack() {
        super.screenTrack();

        if(!PreferenceUtil.getInstance().isInstalled()) {
            engine.trackEvent("/app/install", "应用安装");
            PreferenceUtil.getInstance().setInstalled(true);
        }
    }

    /**
     * viewpage适配器
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        // 获取当前屏幕内的图片数量
        @Override
        public int getCount() {
            return guidePages.size();
        }

        // 断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a view to its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(guidePages.get(position));
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(guidePages.get(position));
            return guidePages.get(position);
        }
    };

    @Override
    public void refresh(boolean force) {

    }

    @Override
    public void onAgreementClick() {
        // The flag is saved before navigating away, so the next creation of this screen reopens
        // the dialog.
        PreferenceUtil.getInstance().setPreUserSecurityFlag(true);

        // The builder is handed to the engine as parameters for the next screen. Its url field
        // gets a fixed string and its sid field the configured URL from ServerConfig.
        ResourceUrlBuilder url = new ResourceUrlBuilder();
        url.url = "示例企业隐私政策";
        url.sid = ServerConfig.safeRuleUrl;
        url.loaded = false;
        Engine.getInstance().setScreenParams(url);

        securityDialog.dismiss();
        Engine.getInstance().showScreenWithHistory(98);
    }

    @Override
    public void onConfirm(boolean confirm) {
        // The isVisible guard means a confirm that arrives while the dialog is not showing does
        // nothing.
        if (securityDialog != null && securityDialog.isVisible()) {

            // The two SDK initializers run only on API level 24 (N) and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CloudSdkApplication.getInstance().init(MSApplication.getInstance());
                TransferUtil.init(MSApplication.getInstance());
            }

            engine.setIsGuest(true);
            // Guest mode and the no-guide preference are recorded before the dialog closes and
            // screen 132 opens without history.
            PreferenceUtil.getInstance().setPreShowGuide(false);
            securityDialog.dismiss();
            engine.showScreen(132,false);
        }
    }
}
