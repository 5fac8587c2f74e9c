/*
 * Shows the family cloud news list. onCreateView inflates the layout, and initView attaches a
 * divider, an adapter and seven default FamilyNewsBean entries. Nothing is loaded from the network
 * and handleMessage ignores every message, so the list content stays fixed for the fragment's
 * lifetime.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MainFamilyNewsFragmentAdapter;
import com.chinamobile.mcloud.sdk.main.data.FamilyNewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页二级分类-家庭云动态
 */
public class MainFamilyNewsFragment extends CloudSdkBaseFragment {


    /**
     * Ignores every message the base class hands to it.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity_family, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Dividers are sized in pixels, not dp, so they look thinner on denser screens. The color
        // string is ARGB with alpha 0x0D out of 0xFF, which makes the line nearly transparent.
        recyclerview.addItemDecoration(new LinearItemDecoration(new Divider.Builder().sizeInPx(2).color(Color.parseColor("#0D001026")).build()));
        MainFamilyNewsFragmentAdapter adapter = new MainFamilyNewsFragmentAdapter();
        recyclerview.setAdapter(adapter);

        // Seven beans built with the no-argument constructor fill the list, so each row shows
        // whatever defaults FamilyNewsBean holds.
        List<FamilyNewsBean> data = new ArrayList<>();
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        data.add(new FamilyNewsBean());
        adapter.setData(data);
    }
}
