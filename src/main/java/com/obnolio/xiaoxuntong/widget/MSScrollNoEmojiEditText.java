/*
 * Lets a no-emoji edit text scroll its own text inside a scrolling parent, then hands the gesture
 * back once it scrolls to the top or bottom. onMeasure records the largest scroll offset and
 * onScrollChanged flags an edge. dispatchTouchEvent then turns the rest of that gesture into a
 * cancel. onTouchEvent asks the parent not to intercept while inner scrolling is still possible.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MSScrollNoEmojiEditText extends MSNoEmojiEditText{

    private int maxScrollY;

    private boolean edgeReached = false;

    public MSScrollNoEmojiEditText(Context context) {
        super(context);
    }

    public MSScrollNoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            edgeReached = false;
        }

        if (edgeReached) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Layout height plus total padding minus view height is the furthest scrollY. Zero or less
        // means the text fits, and onTouchEvent then leaves touches to the parent.
        maxScrollY = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollY == maxScrollY || scrollY == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            edgeReached = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return handled;
        }

        // 如果滚动到边界, 交由父控件处理, 否则自己处理.
        if (edgeReached || maxScrollY <= 0) {
            return handled;
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
}
