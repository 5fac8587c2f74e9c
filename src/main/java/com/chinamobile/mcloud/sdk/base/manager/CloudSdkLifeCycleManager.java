/*
 * Tracks the SDK's own activities through lifecycle callbacks registered by init. It keeps a stack
 * of CloudSdkBaseActivity instances, a weak reference to the most recent activity of any kind, and
 * a count of started SDK activities. When that count goes from 0 to 1, every registered watcher
 * gets onApplicationResume; when it drops back to 0, they get onApplicationPause. Watchers sit in
 * a map keyed by the class name of the object that registered them. Until init creates the stack,
 * clearAllSdkActivity and popActivity do nothing.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * @Classname CloudSdkLifeCycleManager
 */
public class CloudSdkLifeCycleManager {
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Counts SDK activities that are started but not yet stopped. It is clamped at zero so that an
     * extra stop cannot drive it negative.
     */
    private int mActivityCount = 0;

    /**
     * 当前的页面堆栈
     */
    private Stack<Activity> mStack;
    /**
     * Keyed by class name, so two objects of the same class share one slot and the last
     * registration wins.
     */
    private Map<String, AppStateWatcher> mAppStateWatcherMap;
    /**
     * Weak, so a finished activity can still be garbage-collected; getTopActivity then returns
     * null.
     */
    private WeakReference<Activity> mTopActivity;

    private static CloudSdkLifeCycleManager INSTANCE = null;

    public interface AppStateWatcher {
        /**
         * 退到后台
         */
        void onApplicationPause();

        /**
         * 返回前台
         */
        void onApplicationResume();
    }

    private CloudSdkLifeCycleManager() {


    }

    public static synchronized CloudSdkLifeCycleManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudSdkLifeCycleManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudSdkLifeCycleManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 判断应用是否在前面
     */
    public boolean appIsForeground() {
        // Only SDK activities are counted, so this returns false while only host-app activities
        // are visible.
        return mActivityCount > 0;
    }

    public void clearAllSdkActivity() {
        if (mStack == null) return;

        // Finishes and pops from the top down. When each finished activity is later destroyed,
        // popActivity no longer finds it in the stack and returns without changes.
        while (mStack.size() > 0) {
            mStack.peek().finish();
            mStack.pop();
        }
    }

    public Activity getActivityFromStack(Activity activity) {
        if (activity == null || mStack == null) {
            return null;
        }

        Activity target = null;
        Iterator<Activity> iterator = mStack.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            // Compares by identity, not equals, so only that exact instance matches.
            if (next == activity) {
                target = next;
                break;
            }
        }
        return target;
    }

    public Activity getTopActivity() {
        if (mTopActivity != null) {
            return mTopActivity.get();
        }
        return null;
    }

    public void init(Application application) {
        mStack = new Stack<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
                // Updated for every activity, SDK or not, unlike the stack and the count.
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NotNull Activity activity) {
                if (!(activity instanceof CloudSdkBaseActivity)) {
                    //非sdk的activity，直接返回
                    return;
                }
                // Pushed on the first start and removed only on destroy. An activity stopped and
                // started again is not pushed again, so the stack holds each instance once.
                if (getActivityFromStack(activity) == null) {
                    mStack.push(activity);
                }
                mTopActivity = new WeakReference<>(activity);

                // Example: SDK activity A starts and the count becomes 1, so watchers get resume.
                // Then B starts (2) and A stops (1), with no callbacks. When B stops, the count
                // reaches 0 and watchers get pause.
                if (mActivityCount < 0) {
                    mActivityCount = 0;
                }
                //前台activity数量+1
                mActivityCount++;

                if (mActivityCount == 1) {
                    //count为1时，即说明应用从后台进到了前台
                    if (mAppStateWatcherMap != null && !mAppStateWatcherMap.isEmpty()) {
                        for (AppStateWatcher appStateWatcher : mAppStateWatcherMap.values()) {
                            appStateWatcher.onApplicationResume();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(@NotNull Activity activity) {
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NotNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NotNull Activity activity) {
                if (!(activity instanceof CloudSdkBaseActivity)) {
                    //非sdk的activity，直接返回
                    return;
                }
                // A stop with no matching start would leave this at -1, and the clamp below resets
                // it to 0.
                mActivityCount--;

                if (mActivityCount < 0) {
                    mActivityCount = 0;
                }

                if (mActivityCount == 0) {
                    //count为0时，即说明应用进到了后台了
                    if (mAppStateWatcherMap != null && !mAppStateWatcherMap.isEmpty()) {
                        for (AppStateWatcher appStateWatcher : mAppStateWatcherMap.values()) {
                            appStateWatcher.onApplicationPause();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NotNull Activity activity) {
                // Destroying an SDK activity also removes any entries still above it in the stack.
                if (activity instanceof CloudSdkBaseActivity) {
                    popActivity(activity);
                }
            }
        });
    }

    /**
     * Pops everything above the target and then the target itself. Example: with stack [A, B, C]
     * and C on top, popActivity(B) pops C, then B, leaving [A]. An activity that is not in the
     * stack leaves it unchanged.
     */
    public void popActivity(Activity activity) {
        Activity target = getActivityFromStack(activity);

        if (mStack == null || target == null) {
            return;
        }

        while (mStack.size() > 0) {
            Activity next = mStack.peek();
            if (next == target) break;
            mStack.pop();
        }

        // The target was found in the stack, so the loop stops with it on top. This check only
        // protects the final pop.
        if (mStack.size() > 0) {
            //弹出目标activity
            mStack.pop();
        }
    }

    /**
     * 注册应用状态监听者
     * 可以是activity 页面
     * 为了能及时释放掉，需要执行unRegisterAppStateWatcher()方法
     *
     * @param obj
     */
    public void registerAppStateWatcher(Object obj, AppStateWatcher watcher) {
        // A null obj is logged and ignored, because the object's class name is the map key.
        if (obj == null) {
            Logger.e(LOG_TAG, "AppStateWatcher register failed, registerAppStateWatcher() param error(obj==null)");
            return;
        }

        if (mAppStateWatcherMap == null) {
            mAppStateWatcherMap = new HashMap<>();
        }
        mAppStateWatcherMap.put(obj.getClass().getName(), watcher);
    }

    /**
     * 解除 应用状态监听者
     * 可以是activity 页面
     *
     * @param obj
     */
    public void unRegisterAppStateWatcher(Object obj) {
        if (obj == null) {
            Logger.e(LOG_TAG, "AppStateWatcher unRegister failed, unRegisterAppStateWatcher() param error(obj==null)");
            return;
        }
        if (mAppStateWatcherMap != null) {
            // Removes by class name, so this also drops a watcher registered by a different
            // instance of the same class.
            mAppStateWatcherMap.remove(obj.getClass().getName());
        }
    }
}
