/*
 * Restores the write-SMS app op for a package through reflection on the AppOps system service, and
 * reads the current default SMS package through the hidden Telephony.Sms class. resetSmsPackage
 * first records the current default, then re-allows the op for the given package unless it is that
 * default. restoreOriginalSmsApp later re-allows the op for the recorded default. Context and
 * recorded default are static, so all instances share them and the last constructor call wins;
 * restoreOriginalSmsApp does nothing until a load has stored a non-null default.
 */
package com.huawei.mcs.cloud.msg.operation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DefaultSmsResetter {
    private static final String TAG = "SmsDefaultReset";
    private static Context context;
    private static String defaultSmsPackage;

    public DefaultSmsResetter(Context context) {
        this.context = context;
    }

    // check and fix OP_WRITE_SMS for specific package if lost
    private void ensureWriteSmsOp(String packageName) {
        // The uid comes from the installed package; an unknown package name ends in the
        // NameNotFoundException branch with only a log line.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_ACTIVITIES);
            int uid = info.uid;
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            Object result = null;
            Object[] params = new Object[] { 15, // OP_WRITE_SMS = 15;
                    uid, packageName };
            result = invokeMethod(appOps, "checkOp", params);
            // checkOp yields null when no overload could be invoked, so this test also skips the
            // repair then; mode 0 counts as allowed and any other mode is reset to 0.
            if (result instanceof java.lang.Integer) {
                // fix OP_WRITE_SMS
                if (((Integer) result).intValue() != 0) {
                    Log.e(TAG, packageName + " lost OP_WRITE_SMS: (fixing)");
                    params = new Object[] { 15, uid, packageName, 0 };
                    invokeMethod(appOps, "setMode", params);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "setSmsPackage error" + e);

        }
    }

    // tries every declared method with the given name until one invocation succeeds
    private Object invokeMethod(Object obj, String method, Object[] params) {
        // getDeclaredMethods lists only methods of the runtime class itself, not inherited ones;
        // overloads whose parameters don't fit throw, are logged and skipped, and null comes back
        // when no candidate succeeds.
        Method[] methods = obj.getClass().getDeclaredMethods();
        for (Method method2 : methods) {
            String methodName = method2.getName();
            if (!method.equals(methodName)) {
                continue;
            }
            method2.setAccessible(true);
            try {
                Object result = method2.invoke(obj, params);
                return result;
            } catch (Exception e) {
                Log.e(TAG, "doDefaultMethod error" + e);
            }
        }
        return null;
    }

    @SuppressWarnings({ "rawtypes" })
    private void loadDefaultSmsPackage() {
        try {
            Class smsClass = Class.forName("android.provider.Telephony$Sms");
            Constructor con = smsClass.getDeclaredConstructor();
            con.setAccessible(true);
            Object sms = con.newInstance();
            Object[] params = new Object[] { context };
            // A failed lookup stores null here, while an exception earlier in the block keeps
            // whatever value an earlier call stored.
            defaultSmsPackage = (String) invokeMethod(sms,
                    "getDefaultSmsPackage", params);
            Log.e(TAG, "default Sms app Name:" + defaultSmsPackage);

        } catch (Exception e) {
            Log.i(TAG, "getDefault error" + e.toString());
        }
    }

    public void resetSmsPackage(String packageName) {
        Log.i(TAG, "package name is :" + packageName);
        loadDefaultSmsPackage();
        // The current default SMS app is left alone, and a null name skips the repair.
        if (packageName != null && !packageName.equals(defaultSmsPackage)) {
            ensureWriteSmsOp(packageName);
        }
    }

    public boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }

    public void restoreOriginalSmsApp() {
        Log.i(TAG, "setOriginalSmsApp : " + defaultSmsPackage);
        if (defaultSmsPackage != null) {
            ensureWriteSmsOp(defaultSmsPackage);
        }
    }
}
