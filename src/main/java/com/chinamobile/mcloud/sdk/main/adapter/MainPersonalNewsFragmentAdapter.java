/*
 * Outer list of recent changes grouped by day, where each row holds a date heading and a nested
 * MainPersonalNewsDayDataAdapter for that day. Binding copies the day's date onto each of its type
 * entries and picks a heading relative to today. It then gives the nested adapter a reordered
 * subset of the entries and refreshes it.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsdayChangeInfo;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.main.R;

import java.util.ArrayList;
import java.util.List;

public class MainPersonalNewsFragmentAdapter extends RecyclerBaseAdapter<McsdayChangeInfo, MainPersonalNewsFragmentAdapter.ViewHolder> {

    /**
     * Order in which change types appear within a day: 1, 3, 2, 5, then 0. A type missing from
     * this array, such as 4, is dropped by getSortData.
     */
    private int[] ARRAY = {1, 3, 2, 5, 0};

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both values are computed once when the holder is created, so a holder kept alive past
         * midnight still compares against the old days.
         */
        private String toDay = DateUtil.getToday("yyyyMMdd");
        private String yesterday = DateUtil.getYesterday("yyyyMMdd");

        private TextView tv_date;
        private MainPersonalNewsDayDataAdapter mAdapter;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            mAdapter = new MainPersonalNewsDayDataAdapter();
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsdayChangeInfo data = getItem(position);
        if (data == null) {
            return;
        }
        // The default heading is the full date with Chinese year, month and day markers. It is
        // replaced by "today" or "yesterday" in Chinese on a match, or by month and day alone when
        // the year is the current one.
        String strDate = DateUtil.format(data.date, "yyyyMMdd", "yyyy年MM月dd日");
        if (data.typeInfos != null) {
            for (McsTypeChangeInfo it : data.typeInfos) {
                it.date = data.date;
            }
        }
        int year = DateUtil.get(data.date, "yyyyMMdd", 1);
        if (holder.toDay.equals(data.date)) {
            strDate = "今天";
        } else if (holder.yesterday.equals(data.date)) {
            strDate = "昨天";
        } else if (year == DateUtil.getCurrentYear()) {
            strDate = DateUtil.format(data.date, "yyyyMMdd", "MM月dd日");
        }

        holder.tv_date.setText(strDate);

        // getSortData returns null for a null or empty list, and that null goes to setData
        // unchanged.
        holder.mAdapter.setData(getSortData(data.typeInfos));
        holder.mAdapter.notifyDataSetChanged();

    }

    // keeps the first entry of each type, in the order given by ARRAY
    private List<McsTypeChangeInfo> getSortData(List<McsTypeChangeInfo> mData) {
        // Only the first entry of each listed type is kept, in ARRAY order; for example, types [0,
        // 1, 1, 5] give [1, 5, 0].
        if (mData == null || mData.isEmpty()) {
            return null;
        }
        List<McsTypeChangeInfo> mc = new ArrayList<>();
        for (int i : ARRAY) {
            for (McsTypeChangeInfo item : mData) {
                if (i == item.type) {
                    mc.add(item);
                    break;
                }
            }
        }
        return mc;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_personal_news_fragment, parent, false));
    }
}
