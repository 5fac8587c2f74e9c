/*
 * Holds the one shared set of timeline query filters: a flag per category, an event sort string,
 * and a begin and end time. The predicates compare these with the defaults that resetModel
 * restores. A query counts as filtered when the sort differs from its default or when DateUtil
 * reports the two times as falling in the same month.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;

public class QueryEventModel {
    public boolean[] filterStatus;
    public String invoker;
    public String account;

    public String eventSort = "100000000000000000000000000000";
    public String bTime;
    public String eTime;

    /**
     * The instance is created eagerly when the class loads, so the constructor reads the global
     * context's resources as soon as the class is first used.
     */
    private static QueryEventModel instance = new
            QueryEventModel();

    public static QueryEventModel getInstance() {
        return instance;
    }

    private QueryEventModel() {
        filterStatus = new boolean[CloudSdkApplication.getInstance()
                .getGlobalContext().getResources()
                .getStringArray(R.array.timeline_filter).length];
        // Every category starts enabled; bTime and eTime stay null until resetModel runs.
        for (int i = 0; i < filterStatus.length; i++) {
            filterStatus[i] = true;
        }
    }

    public boolean isFilterStatus() {
        if (isQueryByTime() || isQueryByType()) {
            return true;
        } else
            return false;
    }

    public boolean isQueryByTime() {
        return DateUtil.isSameMonth(bTime, eTime);
    }

    public boolean isQueryByType() {
        // Any sort other than the default, including null, counts as a type query, because equals
        // on the literal returns false for null.
        if ("100000000000000000000000000000".equals(eventSort)) {
            return false;
        }
        return true;
    }

    public boolean onlyQueryByTime() {
        if (!isQueryByType() && isQueryByTime()) {
            return true;
        }
        return false;
    }

    public void resetModel() {
        if (filterStatus != null && filterStatus.length > 0) {
            for (int i = 0; i < filterStatus.length; i++) {
                filterStatus[i] = true;
            }
        }
        eventSort = "100000000000000000000000000000";
        bTime = DateUtil.getTwoMonthAgoTimestamp(Calendar
                .getInstance());
        eTime = DateUtil.format(Calendar.getInstance()
                .getTimeInMillis(), "yyyyMMddHHmmss");
    }

    @Override
    public String toString() {
        return "QueryEventModel [filterStatus=" + Arrays.toString
                (filterStatus) + ", invoker=" + invoker + ", account=" +
                account + ", eventSort=" + eventSort + ", bTime=" + bTime
                + ", eTime=" + eTime + "]";
    }

}
