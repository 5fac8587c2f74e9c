package com.chinamobile.mcloud.sdk.trans.adapter;

import androidx.fragment.app.FragmentManager;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.family.adapter.TabAdapter;

import java.util.List;

/** The upload and download pages of the transfer list. */
public class TransManagerAdapter extends TabAdapter {
    public TransManagerAdapter(FragmentManager fm, List<CloudSdkBaseFragment> fragmentList) {
        super(fm, fragmentList);
    }
}
