package com.chinamobile.mcloud.sdk.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.main.data.FamilyNewsBean;

/** The family tab of the home page: one row a news item (the items carry nothing to show yet). */
public class MainFamilyNewsFragmentAdapter extends RecyclerBaseAdapter<FamilyNewsBean, RecyclerView.ViewHolder> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = new View(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(parent.getContext(), 48)));
        return new RecyclerView.ViewHolder(row) { };
    }
}
