/*
 * Extends ScrollView only to pass each scroll position change to one registered listener, with the
 * new and previous x and y offsets. The view's own handling runs first in super.onScrollChanged,
 * then the listener is told. Until a listener is set, changes are not reported.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

/**
 * 对ScrollView添加监听类，用于监听ScrollView滚动事件
 */

public class ChangeBgScrollView extends ScrollView {
    /**
     * ScrollView滚动监听接口
     */
    public interface ScrollViewListener {
        void onScrollChanged(ChangeBgScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Holds at most one listener; setScrollViewListener replaces it, and null stops notifications.
     */
    private ScrollViewListener scrollViewListener = null;

    public ChangeBgScrollView(Context context) {
        super(context);
    }

    public ChangeBgScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeBgScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument ScrollView constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChangeBgScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /** 添加滚动监听器 */
    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }
}
