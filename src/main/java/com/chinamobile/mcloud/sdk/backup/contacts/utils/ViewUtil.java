/*
 * Wraps findViewById with generic return types so callers can assign views without an explicit
 * cast.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * 用于根据id获取view对象，包括判断是否为null
 */
@SuppressWarnings("unchecked")
public class ViewUtil {

    /**
     * Returns null instead of throwing when the parent view is null; T is inferred from the
     * assignment target.
     */
    public static <T extends View> T $(View view, int viewId) {
        if (view != null) {
            return view.findViewById(viewId);
        }
        return null;
    }
    
    /**
     * 	使用泛型找view，不用一直向下转型了啊<br>
     * 	但是这么写，父控件可以赋值给子控件啊，然后呢。。。。<br>
     * 	能保证id唯一的吗...............<br>
     * @param activity
     * @param id
     * @return
     */
    @NonNull
    public static <T> T findView(@NonNull final Activity activity, @IdRes final int id) {
    	// The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
    	// assignment, not here.
    	return (T) activity.findViewById(id);
    }
    
    /**
     * 	同上
     * @param view
     * @param id
     * @return
     */
    @NonNull
    public static <T> T findView(@NonNull final View view, @IdRes final int id) {
    	return (T) view.findViewById(id);
    }
}
