package com.obnolio.xiaoxuntong.util.view.scroll;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells the callback when a list's scroll direction changes: 1 while the content moves up (the
 * user scrolls down the list), 2 while it moves down.
 */
public class ListScrollHelper {

    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;

    public interface ListScrollHelperCallback {
        void onScrollDirectionChanged(int scrollDirection);

        default void onScrollStart() {
        }

        default void onScrollStop() {
        }
    }

    private final AbsListView listView;
    private final ListScrollHelperCallback callback;
    private boolean enabled;
    private int lastFirstItem = -1;
    private int lastTop;
    private int direction;

    public ListScrollHelper(AbsListView listView, ListScrollHelperCallback callback) {
        this.listView = listView;
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!enabled) {
            return;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            callback.onScrollStop();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            callback.onScrollStart();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!enabled || visibleItemCount == 0) {
            return;
        }
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        int newDirection = 0;
        if (lastFirstItem >= 0) {
            if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
                newDirection = SCROLL_UP;
            } else if (firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop)) {
                newDirection = SCROLL_DOWN;
            }
        }
        lastFirstItem = firstVisibleItem;
        lastTop = top;
        if (newDirection != 0 && newDirection != direction) {
            direction = newDirection;
            callback.onScrollDirectionChanged(direction);
        }
    }
}
