/*
 * Shows the personal cloud's recent changes. onCreateView builds the list and a link to the file
 * list. The host then pushes server replies in through refresh, which replaces the rows, or
 * through addData, which appends them. Both paths show or hide the empty layout from the adapter's
 * count. isNoData lets the host decide whether a reload is needed.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeRsp;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MainPersonalNewsFragmentAdapter;

/**
 * 首页二级分类-个人云动态
 */
public class MainPersonalNewsFragment extends CloudSdkBaseFragment {

    /**
     * Created in init during onCreateView. refresh and addData dereference it, so they must not
     * run before the view is created.
     */
    private MainPersonalNewsFragmentAdapter mAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity_personal, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        // Tapping tvPersonal opens the cloud file list screen by its route.
        view.findViewById(R.id.tvPersonal).setOnClickListener(v->{
            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        mAdapter = new MainPersonalNewsFragmentAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void handleMessage(Message msg) {

    }

    public void refresh(McsQryResentChangeRsp mcsQryResentChangeRsp){
        // A null reply or null reply object leaves both the list and the empty layout untouched.
        if(mcsQryResentChangeRsp != null && mcsQryResentChangeRsp.qryResentChangeRspObject != null){
            mAdapter.setData(mcsQryResentChangeRsp.qryResentChangeRspObject.items);
            mAdapter.notifyDataSetChanged();
            // getView is null before the view is created and after it is destroyed, so the empty
            // layout is only toggled while a view exists.
            if(getView() != null){
                getView().findViewById(R.id.layout_empty).setVisibility(mAdapter.getItemCount()==0?View.VISIBLE:View.GONE);
            }
        }


    }

    public void addData(McsQryResentChangeRsp mcsQryResentChangeRsp){
        if(mcsQryResentChangeRsp != null && mcsQryResentChangeRsp.qryResentChangeRspObject != null){
            // Unlike refresh, the items are appended to the rows already shown; the empty layout
            // then follows the combined count.
            mAdapter.addData(mcsQryResentChangeRsp.qryResentChangeRspObject.items);
            mAdapter.notifyDataSetChanged();
            if(getView() != null){
                getView().findViewById(R.id.layout_empty).setVisibility(mAdapter.getItemCount()==0?View.VISIBLE:View.GONE);
            }
        }
    }

    /**
     * Reports empty before onCreateView as well, because the adapter is still null at that point.
     */
    public boolean isNoData(){
        return mAdapter == null || mAdapter.getItemCount() <= 0;
    }
}
