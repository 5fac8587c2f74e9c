/*
 * Hooks the transfer module into the SDK application lifecycle: init keeps the application as a
 * static context and passes it to TransferUtil.init, which builds the network client and registers
 * the connectivity receiver.
 */
package com.chinamobile.mcloud.sdk.trans;

import android.app.Application;
import android.content.Context;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

public class TransApplication implements CloudSdkApplication.IApplication {
    public  static Context mContext = null;
    public static Application mApplication;
    @Override
    public void init(Application application) {
        mContext = application;
        if(mContext!=null){
            TransferUtil.init(mContext);
        }
    }

    @Override
    public void signOut(Application application) {

    }
}
