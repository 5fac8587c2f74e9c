/*
 * Shows a list of ad images in a ViewPager with dot indicators, moves to another page every five
 * seconds, and opens an ad's link when it is tapped. Callers pass the data with setAdList and then
 * call loadAdData, which builds one rounded image view and one dot per ad. A main-thread Handler,
 * started on attach and stopped on detach, moves the pager back and forth. onTouch pauses that
 * movement during a touch and holds it off for five seconds after the last one. buildAdParams
 * separately builds the signed request map used to fetch the ads.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ad.AdModel;
import com.obnolio.xiaoxuntong.ad.AdPagerAdapter;
import com.obnolio.xiaoxuntong.ad.AdTouchListener;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 首页轮播图View，包括Indicator dots。
 */

public class CarouselDiagramPage extends RelativeLayout implements AdTouchListener {
    /** 轮播图数据 */
    private List<AdModel> adList = null;
    /** 是否显示干扰点 */
    private boolean showDots = true;
    /**
     * Corner radius passed to the image loader; setImageRadius only affects images built by later
     * loadAdData calls.
     */
    private int imageRadius = 15;
    private int defaultImageRes = AppResources.DrawableRes2.lunbo_default;
    private Context context;

    private ViewPager viewPager;
    Engine engine;
    private LinearLayout dotsContainer;
    private ImageView[] dots;
    private boolean autoScroll = true;
    /**
     * Holds the most recently selected page index, written by PageChangeListener.
     */
    protected AtomicInteger currentDot = new AtomicInteger(0);
    private int currentIndex = 0;
    /**
     * Direction of the back-and-forth auto-scroll; getNextPage flips it at either end.
     */
    private boolean forward = true;
    /**
     * Time of the last ACTION_UP, CANCEL or OUTSIDE event; the handler waits 5000 ms from this
     * time before scrolling again.
     */
    private long lastTouchTime = 0;
    /**
     * 1 and 2 select which tracking paths onAdClick reports; any other value reports nothing but
     * still opens the link.
     */
    int lunboType = 1;

    /**
     * Ticks every 5000 ms on the main thread while attached. Ticks without ad data do nothing and
     * reschedule, so scrolling starts once the data is loaded.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long now = System.currentTimeMillis();
            if (adList != null && adList.size() > 0) {
                // 触摸结束5秒后才继续自动轮播
                if (autoScroll && (now - lastTouchTime) >= 5000) {
                    int nextPage = getNextPage();
                    if (nextPage >= 0)
                        viewPager.setCurrentItem(nextPage, true);
                }
            }
            // Reschedules on every tick, so one chain of ticks keeps running while the view is
            // attached; onDetachedFromWindow ends it by removing the pending message.
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    public CarouselDiagramPage(Context context) {
        this(context, null);
    }

    public CarouselDiagramPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselDiagramPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root puts the layout's views directly under this
        // RelativeLayout.
        View view = inflater.inflate(AppResources.LayoutRes.lunbopage, this);
        engine = Engine.getInstance();

        // 获取到 viewpager 主页轮播图
        viewPager = (ViewPager) view.findViewById(AppResources.IdRes2.lunbo_vp);
        // 获取到 viewGroup 干扰点
        dotsContainer = (LinearLayout) view.findViewById(AppResources.IdRes2.viewGroup);

        if(isInEditMode()) {
        }
    }


    /** 构建获取轮播广告的请求参数 */
    public static HashMap<String, String> buildAdParams(int index) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Every parameter except Sign must be in the map before signing, because SignUtil.sign
        // receives the whole map; Sign is added last.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Version", "4.2");
        // An index other than 1, 2 or 3 leaves Operate out of the map.
        if (index == 1) {
            map.put("Operate", "YnClient.getAd");
        } else if (index == 2) {
            map.put("Operate", "YnClient.getAd2");
        } else if (index == 3) {
            map.put("Operate", "YnClient.getAd4");
        }
        // Time is sent in whole Unix seconds.
        long seconds = System.currentTimeMillis() / 1000;
        map.put("Time", Long.toString(seconds));
        map.put("API_KEY", ServerConfig.appSignKeyAlt);
        map.put("Sign", SignUtil.sign(map, ServerConfig.appSignKey));
        return map;
    }

    /** 点击轮播图，打开其链接并记录统计事件 */
    void onAdClick(AdModel adModel) {
        String linkUrl = adModel.getLinkUrl();
        // A null or empty link makes the tap do nothing, with no tracking event.
        if (linkUrl != null && !"".equals(linkUrl)) {
            AppLog.debug("carousel pageUrl=" + linkUrl);
            switch (lunboType) {
                case 1:
                    Engine.getInstance().trackEvent("/home/topbanner", "\u8f6e\u64ad\u70b9\u51fb");
                    break;
                case 2:
                    Engine.getInstance().trackEvent("/home/secondbanner", "\u63a8\u8350\u4f4d\u70b9\u51fb");
                    break;
                default:
                    break;
            }
            ResourceUrlBuilder message = new ResourceUrlBuilder();
            message.url = linkUrl;
            // The steps run in this order: first tracking event, URL handed to the engine, content
            // tracking event, then showScreen(98).
            engine.setScreenParams(message);
            switch (lunboType) {
                case 1:
                    Engine.getInstance().trackEvent("/home/topbanner/webcontent", "\u8f6e\u64ad\u5185\u5bb9");
                    break;
                case 2:
                    Engine.getInstance().trackEvent("/home/secondbanner/webcontent", "\u63a8\u8350\u4f4d\u5185\u5bb9");
                    break;
                default:
                    break;
            }
            engine.showScreen(98);
        }
    }

    /**
     * Pages back and forth. With 3 ads and forward set, pages go 0, 1, 2; at 2 the direction flips
     * and it returns 1, then 0, then flips back to 1. With one ad it computes -1, and -1 % 1 is 0,
     * so it stays on page 0.
     */
    private int getNextPage() {
        int ret = 0;
        if (adList.size() <= 0)
            return -1;

        // Reads the pager's position each time, so a manual swipe changes where the next automatic
        // step starts.
        currentIndex = viewPager.getCurrentItem();

        if (forward) {
            if (currentIndex + 1 >= adList.size()) {
                forward = false;
                ret = currentIndex - 1;
            } else {
                ret = currentIndex + 1;
            }
        } else {
            if (currentIndex - 1 >= 0) {
                ret = currentIndex - 1;
            } else {
                forward = true;
                ret = currentIndex + 1;
            }
        }

        ret = ret % adList.size();

        return ret;
    }

    /** 加载数据显示轮播图 */
    public void loadAdData() {
        // adList must already be set to a non-null list. An empty list returns before anything is
        // cleared, leaving the previous pages in place.
        final int imgsCount = adList.size();
        if (imgsCount <= 0)
            return;

        dotsContainer.setVisibility(showDots ? VISIBLE : GONE);

        dotsContainer.removeAllViews();
        viewPager.removeAllViews();

        final List<View> advPics = new ArrayList<View>();

        for (int i = 0; imgsCount > i ; i++) {
            AdModel adModel = adList.get(i);
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoaderUtil.loadRoundedImage(adModel.getImageUrl(), engine.getActivity(), img, imageRadius, AppResources.DrawableRes2.lunbo_default);
            // The lambda captures this iteration's adModel, so each page opens its own ad.
            img.setOnClickListener(v -> onAdClick(adModel));
            advPics.add(img);
        }

        dots = new ImageView[advPics.size()];
        // 小圆点图片的参数
        for (int i = 0; i < advPics.size(); i++) {
            ImageView dotView = new ImageView(context);
            // Sizes are raw pixels: 20 x 20 dots with 5 px side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(5, 0, 5, 0);
            dotView.setLayoutParams(params);
            dotView.setPadding(5, 5, 5, 5);
            dots[i] = dotView;
            if (i == 0) {
                dots[i].setBackgroundResource(AppResources.DrawableRes2.banner_dian_focus);
            } else {
                dots[i].setBackgroundResource(AppResources.DrawableRes2.banner_dian_blur);
            }

            // 将小圆点的参数装入ViewGroup中
            dotsContainer.addView(dots[i]);
        }

        AppLog.debug("XXT", "loadAdData advPics.size()=" + advPics.size());
        // A new adapter replaces the old pages, and a page change listener is added on each call.
        viewPager.setAdapter(new AdPagerAdapter(advPics));
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // DOWN and MOVE pause auto-scroll. UP, CANCEL and OUTSIDE record the time and fall through
        // to default, which resumes it; any other action also resumes it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                autoScroll = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                lastTouchTime = System.currentTimeMillis();
            default:
                autoScroll = true;
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing pending ticks first keeps a re-attach from starting a second chain beside the
        // first.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setAdList(List<AdModel> adList) {
        this.adList = adList;
    }

    public void setImageRadius(int imageRadius) {
        this.imageRadius = imageRadius;
    }


    public void setLunboType(int lunboType) {
        this.lunboType = lunboType;
    }

    public void setShowDots(boolean showDots) {
        this.showDots = showDots;
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // dots must already be built by loadAdData, because it is indexed by the selected
            // position.
            currentDot.getAndSet(position);
            int pos = position;

            // The selected dot gets the focus image and every other dot gets the blur image.
            for (int i = 0; i < dots.length; i++) {
                int re = AppResources.DrawableRes2.banner_dian_focus;
                dots[pos].setBackgroundResource(re);
                if (position != i) {
                    dots[i].setBackgroundResource(AppResources.DrawableRes2.banner_dian_blur);
                }
            }
        }
    }
}
