/*
 * Refines the parent edit text's handling of touches inside a scrolling parent. Each measure pass
 * recomputes whether the text can scroll. Touch handling stops the parent from intercepting only
 * while scrolling is possible and no edge has been reached. Each override calls through to
 * MSScrollNoEmojiEditText, which keeps its own private maxScrollY and edgeReached and runs its
 * edge logic first.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**运行在ScrollView中的无emoji的输入框
 */

public class MSScrollControlEditText extends MSScrollNoEmojiEditText {

    private int maxScrollY;

    private boolean scrollable;

    private boolean edgeReached = false;

    public MSScrollControlEditText(Context context) {
        super(context);
    }

    public MSScrollControlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isScrollable() {
        int scrollY = getScrollY();
        Layout layout = getLayout();
        int contentHeight = layout.getHeight();
        int viewPortHeight = getMeasuredHeight() - getCompoundPaddingTop()
                - getCompoundPaddingBottom();
        maxScrollY = contentHeight - viewPortHeight;
        if (maxScrollY == 0) {
            return false;
        }
        // With content 300 and viewport 200, maxScrollY is 100, and at scrollY 0 the check 0 < 99
        // passes. When the content is shorter, maxScrollY is negative and both checks fail at
        // scrollY 0.
        return (scrollY > 0 || scrollY < maxScrollY - 1);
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
        scrollable = isScrollable();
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
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass call already issues its own requestDisallowInterceptTouchEvent, so the
        // calls below run after it and set the final state.
        boolean handled = super.onTouchEvent(ev);

        if (scrollable) {
            // 在允许滚动的情况下, 如果滚动到边界, 交由父控件处理, 否则自己处理.
            if (edgeReached) {
                return handled;
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // 在不允许滚动的情况下, 完全交由父控件处理.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return handled;
    }
}
