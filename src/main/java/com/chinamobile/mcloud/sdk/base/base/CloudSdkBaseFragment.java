/*
 * Base for the SDK's fragments, with the same logging, weak-handler dispatch, progress, toast and
 * click helpers as the base activity, plus soft input helpers and a lazy-load hook. onLazyLoadData
 * is fired from three places: onActivityCreated when this fragment and any parent are visible,
 * setUserVisibleHint once the view exists and nothing has loaded yet, and onHiddenChanged the
 * first time the fragment is shown while resumed. The flags isViewCreated, isLoadData and
 * isFirstVisible coordinate these paths, and onDestroyView resets them so that a recreated view
 * loads again. Progress dialogs must be created by an init method after the fragment is attached.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.widget.CloudSdkProgressDialog;

import java.lang.ref.WeakReference;

public abstract class CloudSdkBaseFragment extends Fragment {
    private String						LOG_TAG	= "BaseFragment";
    private String						LOG_MESSAGE	= this.getClass().getSimpleName() + " => ";
    /**需要主动调用或子类重写的私有对象或函数*/
    protected CloudSdkProgressDialog mProgressDialog;
    protected CloudSdkProgressDialog mGrayProgressDialog;
    /**
     * Created with Handler's no-argument constructor while the fragment is being constructed, so
     * it uses that thread's looper.
     */
    protected BaseFragmentHandler mHandler = new BaseFragmentHandler(this);

    /**
     * Set in onViewCreated and cleared in onDestroyView; setUserVisibleHint checks it so that no
     * load runs before the view exists.
     */
    private boolean						isViewCreated		= false;            //界面是否已创建完成
    /**
     * Checked only by setUserVisibleHint. onActivityCreated sets it but onHiddenChanged does not,
     * so a fragment first loaded by onHiddenChanged can load once more through
     * setUserVisibleHint(true).
     */
    private boolean						isLoadData			= false;            //是否已加载数据，控制在setUserVisibleHint（）里不执行两次load数据
    //是否首次可见，控制在onActivityCreated，onHiddenChanged中只执行一次加载
    private boolean						isFirstVisible		= true;

    protected NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onClickNoDouble(v);
        }
    };
    public void onClickNoDouble(View v) {}
    /**在handler中调用，handler在复杂的设计中只参与内部分发，客户可以不去关注，在本页面需要处理消息的时候重写本函数处理消息。*/
    protected abstract void handleMessage(Message msg);

    /**防止内部类mHandler持有外部类引用造成内存泄露*/
    public static class BaseFragmentHandler extends Handler {
        private WeakReference<CloudSdkBaseFragment> mFragment;
        BaseFragmentHandler(CloudSdkBaseFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mFragment == null) {
                return;
            }
            CloudSdkBaseFragment fragment = mFragment.get();
            // Uses isAdded rather than a context check, so messages that arrive while the fragment
            // is not added are dropped.
            if (fragment != null && fragment.isAdded()) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**获取当前Fragment的对象，用于防止内部类中无法调用外部类对象*/
    public CloudSdkBaseFragment getBaseFragment() {
        return this;
    }

    /**生成显示进度的对象*/
    public void initDefaultProgress() {
        // getContext() is null until the fragment is attached, so call this from onAttach or
        // later.
        mProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,false);
        mGrayProgressDialog = mProgressDialog;
    }

    public void initTranslucenceProgress() {
        mProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,true);
        mGrayProgressDialog = new CloudSdkProgressDialog(getContext(), "加载中...", true,false);
    }

    /**显示加载进度框*/
    public void showGrayProgress() {
        if( null != mGrayProgressDialog) {
            // Unlike the activity version, show is called directly on the calling thread, with no
            // isShowing check.
            mGrayProgressDialog.show();
        }
    }

    /**显示加载进度框*/
    public void showProgress() {
        if( null != mProgressDialog) {
            mProgressDialog.show();
        }
    }

    /**隐藏加载进度框*/
    public void hideProgress() {
        // Dismiss is posted only for dialogs that report isShowing when this method is called.
        if( null != mGrayProgressDialog && mGrayProgressDialog.isShowing()) {
            mHandler.post(() -> mGrayProgressDialog.dismiss());
        }
        if( null != mProgressDialog && mProgressDialog.isShowing()) {
            mHandler.post(() -> mProgressDialog.dismiss());
        }
    }

    /**显示输入法*/
    public void showSoftInput(Context context, View view) {
        if(context!=null && view!=null) {
            SystemUtil.showSoftInput(context, view);
        }
    }

    /**隐藏输入法*/
    public void hideSoftInput(Context context, View view) {
        if(context!=null && view!=null) {
            SystemUtil.hideSoftInput(context, view);
        }
    }

    /**系统函数*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(LOG_TAG, LOG_MESSAGE + "onCreate");
    }

    /**系统函数*/
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.i(LOG_TAG, LOG_MESSAGE + "onCreateView");
        // super.onCreateView returns null unless a layout id was passed to the Fragment
        // constructor, so subclasses override this method to supply their view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**系统函数*/
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.i(LOG_TAG, LOG_MESSAGE + "onViewCreated");
        isViewCreated = true;
    }

    /**系统函数*/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.i(LOG_TAG, LOG_MESSAGE + "onActivityCreated");
        // getUserVisibleHint defaults to true, so a fragment that is added normally and not hidden
        // passes this check and loads here.
        if (isFragmentVisible(this) && isAdded()) {
            // A child fragment loads here only when its parent is visible too; otherwise loading
            // waits for setUserVisibleHint or onHiddenChanged.
            if (getParentFragment() != null) {
                if (isFragmentVisible(this.getParentFragment())) {
                    this.onLazyLoadData();
                    isLoadData = true;
                    if (isFirstVisible) {
                        isFirstVisible = false;
                    }
                }
            } else {
                this.onLazyLoadData();
                isLoadData = true;
                if (isFirstVisible) {
                    isFirstVisible = false;
                }
            }
        }
    }

    private boolean isFragmentVisible(Fragment f) {
        // Visible means not hidden through a FragmentTransaction and with the user-visible hint
        // true.
        if (!f.isHidden() && f.getUserVisibleHint()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty hook; override it to load data when the fragment first becomes visible.
     */
    protected void onLazyLoadData() {

    }

    /**系统函数*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown while not resumed is ignored, and with hidden true the rest of the method
        // does nothing.
        if(hidden == false && isResumed()==false) {
            return;
        }
        if(hidden == false) {
            // Only the first show after view creation loads; onDestroyView sets isFirstVisible
            // back to true.
            if(isFirstVisible) {
                if (isAdded()) {
                    onLazyLoadData();
                    isFirstVisible = false;
                }
            }
        }
    }

    /**系统函数*/
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.i(LOG_TAG, LOG_MESSAGE + "onAttach");
    }

    /**系统函数*/
    @Override
    public void onStart() {
        super.onStart();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onStart");
    }

    /**系统函数*/
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onResume");
    }

    /**系统函数*/
    @Override
    public void onPause() {
        super.onPause();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onPause");
    }

    /**系统函数*/
    @Override
    public void onStop() {
        super.onStop();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onStop");
    }

    /**系统函数*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onDestroyView");
        // Resetting all three flags lets the next view created for this instance, for example
        // after a return from the back stack, load again through any of the paths.
        isViewCreated = false;
        isLoadData = false;
        isFirstVisible = true;
    }

    /**系统函数*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onDestroy");
    }

    /**系统函数*/
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i(LOG_TAG, LOG_MESSAGE + "onDetach");
    }

    /**系统函数*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters may call this before the view exists; isViewCreated and isAdded make such
        // calls do nothing and leave the load to onActivityCreated. A later false hint never
        // clears isLoadData, so this path loads at most once per view.
        if(isFragmentVisible(this) && isLoadData==false && isViewCreated &&isAdded()) {//可见并且之前没有load数据，load数据
            onLazyLoadData();
            isLoadData = true;
        }
    }

    /**工具函数 toast*/
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // getContext is read when the posted task runs, so a fragment detached in the meantime
        // shows nothing.
        mHandler.post(() -> {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**工具函数 屏蔽重复点击事件的监听器*/
    public void setNoDoubleClickListener(View... args) {
        for(View view : args) {
            view.setOnClickListener(mNoDoubleClickListener);
        }
    }
    /**工具函数 屏蔽重复点击事件的监听器*/
    public void setOnNoDoubleClickListener(View fragmentView, int... args) {
        for(int id : args) {
            // Ids are looked up inside fragmentView, usually the view returned from onCreateView;
            // an id that is not found there gives null and a NullPointerException.
            fragmentView.findViewById(id).setOnClickListener(mNoDoubleClickListener);
        }
    }
}
