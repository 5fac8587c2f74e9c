package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.navigator.IPagerIndicator;
import com.chinamobile.mcloud.sdk.base.navigator.IPagerTitleView;

/** The second-level tab row's parts: a title that shows bold and dark when its page is shown, and the bar under the selected title. */
public class CloudSdkTabUtil {
    private static final int SELECTED = Color.parseColor("#333333");
    private static final int NORMAL = Color.parseColor("#999999");

    public static IPagerTitleView createTitleLevel2(Context context, String title, View.OnClickListener listener) {
        TitleView view = new TitleView(context);
        view.setText(title);
        view.setOnClickListener(listener);
        return view;
    }

    public static IPagerIndicator createIndicatorLevel2(Context context) {
        return new Bar(context);
    }

    static class TitleView extends TextView implements IPagerTitleView {
        TitleView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = SystemUtil.dip2px(context, 10);
            setPadding(padding, padding, padding, padding);
            setSelectedState(false);
        }

        @Override
        public void setSelectedState(boolean selected) {
            setTextColor(selected ? SELECTED : NORMAL);
            setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** A short bar the width of one tab, moved under the selected one. */
    static class Bar extends View implements IPagerIndicator {
        private int position;

        Bar(Context context) {
            super(context);
            setBackgroundColor(SELECTED);
            setMinimumHeight(SystemUtil.dip2px(context, 2));
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int tabs = getParent() instanceof com.chinamobile.mcloud.sdk.base.navigator.CommonNavigator
                    ? ((com.chinamobile.mcloud.sdk.base.navigator.CommonNavigator) getParent()).getCount() : 1;
            int width = ((View) getParent()).getWidth() / Math.max(1, tabs);
            setTranslationX(width * position);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int tabs = getParent() instanceof com.chinamobile.mcloud.sdk.base.navigator.CommonNavigator
                    ? ((com.chinamobile.mcloud.sdk.base.navigator.CommonNavigator) getParent()).getCount() : 1;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) / Math.max(1, tabs), SystemUtil.dip2px(getContext(), 2));
        }
    }
}
