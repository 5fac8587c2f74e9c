package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The home page's advert banner: a pager that turns to the next page every few seconds while the page is shown. */
public class CloudSdkBannerView extends ViewPager {
    private static final long INTERVAL = 4000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public CloudSdkBannerView(Context context) {
        super(context);
    }

    public CloudSdkBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void onPause() {
        removeCallbacks(next);
    }
}
