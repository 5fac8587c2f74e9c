/*
 * Shows toasts from any thread while suppressing those shown in the background and repeated
 * messages. The public entry points resolve the text and a channel id. The private four-argument
 * showToast then drops the call when the app is not in the foreground (unless the message is
 * global) or when the same text was shown under two seconds earlier. Calls from other threads are
 * packed into a Message and replayed on the main thread by the handler built in init, so init must
 * run first, on the main thread. Ids above zero reuse one cached Toast each, while id 0 creates a
 * new Toast for every call.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;

public class ToastUtil {

    /**
     * Window in milliseconds within which an identical message is dropped.
     */
    private static final int FREQUENCY = 2 * 1000;
    public static final int TOAST_ID_DEFAULT = 0;
    public static final int TOAST_ID_SAFEBOX = 2;
    public static final int TOAST_ID_TRRANSFER = 1;
    /**
     * Together with msgMsg, written only on the main thread once a toast is about to show;
     * off-thread calls update them only after being replayed.
     */
    private static long lastShowTime;
    private static String msgMsg;

    private static Context sAppContext;

    /**
     * One Toast per id above zero, so a new message on the same channel updates and reshows the
     * existing toast instead of queueing another.
     */
    private static SparseArray<Toast> mToast = new SparseArray<>();
    private static Handler sHandler;

    @UiThread
    public static void cancelToast(int toastId) {
        // Id 0 toasts are never cached, so they cannot be cancelled here.
        if (toastId > 0) {
            Toast toast = mToast.get(toastId);
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    public static void init(Context context) {
        if (!isMainThread()) {
            throw new RuntimeException("must call in main thread!");
        }
        sAppContext = context;
        // The no-argument Handler binds to the calling thread's Looper, which the check above
        // forces to be the main one.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg2 carries isGlobalMessage as 1 or 0. what carries the duration requested by
                // the original call.
                showToast(msg.arg1, (String) msg.obj, msg.arg2 == 1, msg.what);
            }
        };
    }


    private static boolean isMainThread() {
        Looper looper = Looper.myLooper();
        return looper != null && looper == Looper.getMainLooper();
    }

    public static void showDefaultToast(Context context, int msgResId) {
        String msg = context.getString(msgResId);
        showToast(TOAST_ID_DEFAULT, msg, false);
    }

    public static void showDefaultToast(Context context, int resId, int dur) {
        String msg = context.getString(resId);
        showToast(TOAST_ID_DEFAULT, msg, false , dur);
    }

    public static void showDefaultToast(Context context, String msg) {
        showToast(TOAST_ID_DEFAULT, msg, false);
    }

    public static void showDefaultToast(Context context, String msg, int dur) {
        showToast(TOAST_ID_DEFAULT, msg, false , dur);
    }

    public static void showGlobalToast(Context context, String msg) {
        showToast(TOAST_ID_DEFAULT, msg, true);
    }

    public static void showSafeBoxToast(Context context, int msgResId) {
        String msg = context.getString(msgResId);
        showToast(TOAST_ID_SAFEBOX, msg, false);
    }

    public static void showSafeBoxToast(Context context, String msg) {
        showToast(TOAST_ID_SAFEBOX, msg, false);
    }

    private static void showToast(int toastId, String msg, boolean isGlobalMessage) {
        // Texts longer than 15 characters get LENGTH_LONG: 16 characters show long, 15 show short;
        // a null msg throws here.
        showToast(toastId,msg,isGlobalMessage ,msg.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * 显示toast
     *
     * @param toastId           ToastId
     * @param msg               msg
     * @param isGlobalMessage   是否是全局消息
     * @param length            Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    private static void showToast(int toastId, String msg, boolean isGlobalMessage , int length) {
        if(!isGlobalMessage && !CloudSdkLifeCycleManager.getInstance().appIsForeground()){
            // 前台才显示toast
            return;
        }
        // A replayed off-thread call passes through this check a second time, because the handler
        // calls back into this method.
        if(Long.valueOf(System.currentTimeMillis() - lastShowTime) < FREQUENCY && msg!= null  && msg.equals(msgMsg)){
            //如果短时间内是相同的话则不展示
            return;
        }
        boolean isMainThreadFlag = isMainThread();
        if(!isMainThreadFlag){//非主线程中
            // Needs init to have run first, since sHandler is only assigned there.
            Message message = sHandler.obtainMessage();
            message.arg1 = toastId;
            message.arg2 = 0;
            if(isGlobalMessage){
                message.arg2 = 1;
            }
            message.obj = msg;
            message.what = length;
            message.sendToTarget();
            return;
        }
        // Recorded before showing, so the next call is compared against this text and time.
        msgMsg = msg;
        lastShowTime = System.currentTimeMillis();
        if (toastId > 0) {
            Toast toast = mToast.get(toastId);
            if (toast == null) {
                synchronized (ToastUtil.class) {
                    toast = Toast.makeText(sAppContext, msg, length);
                    mToast.put(toastId, toast);
                }
            } else {
                toast.setText(msg);
                toast.setDuration(length);
            }
            toast.show();
        } else {
            // Default-id toasts are created fresh on every call, so several can queue one after
            // another.
            Toast toast = Toast.makeText(sAppContext, msg, length);
            toast.show();
        }
    }

    public static void showToast(Context context, int toastId, int msgResId) {
        String msg = context.getString(msgResId);
        showToast(toastId, msg, false);
    }

    public static void showTransferToast(Context context, int msgResId) {
        String msg = context.getString(msgResId);
        showToast(TOAST_ID_TRRANSFER, msg, false);
    }
}
