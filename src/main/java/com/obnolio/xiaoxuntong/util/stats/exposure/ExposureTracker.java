package com.obnolio.xiaoxuntong.util.stats.exposure;

import android.widget.AbsListView;

import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts which rows of a list have been shown: each position is logged once per data list, when it
 * becomes visible while the list is idle.
 */
public class ExposureTracker {

    private static final String TAG = "ExposureTracker";

    private List<?> dataList;
    private final Set<Integer> exposed = new HashSet<>();

    public ExposureTracker(List<?> dataList) {
        this.dataList = dataList;
    }

    /** A new list starts a new count. */
    public void setDataList(List<?> dataList) {
        this.dataList = dataList;
        exposed.clear();
    }

    /** Rows that come into view while the list is not being flung are shown to the user. */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && visibleItemCount > 0) {
            reportExposure(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
        }
    }

    public void reportExposure(int first, int last) {
        if (dataList == null) {
            return;
        }
        for (int i = Math.max(first, 0); i <= last && i < dataList.size(); i++) {
            if (exposed.add(i)) {
                AppLog.verbose(TAG, "exposed " + i + ": " + dataList.get(i));
            }
        }
    }

    public Set<Integer> getExposedPositions() {
        return exposed;
    }
}
