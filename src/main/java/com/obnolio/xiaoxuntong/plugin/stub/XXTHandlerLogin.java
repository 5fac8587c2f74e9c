/*
 * Sends an SDK login response back to the calling third-party app. notifySdkLogin reads the
 * callback package saved in preferences and packs the response into an explicit intent for that
 * package's XXTEntryActivity. It then starts that intent from the engine's activity, and if
 * anything fails it just launches the package instead. A broadcast receiver separately records the
 * caller's package name in a shared static field.
 */
package com.obnolio.xiaoxuntong.plugin.stub;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.sdk.XXTApiProtocol;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

public class XXTHandlerLogin {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static XXTHandlerLogin instance = null;
    public static String callerPackageName;

    public static XXTHandlerLogin getInstance() {
        if (instance == null) {
            instance = new XXTHandlerLogin();
        }
        return instance;
    }

    private void launchPackage(String packageName) {
        // When the package has no launchable activity this is null, and nothing is started.
        Intent intent = Engine.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Engine.getInstance().getActivity().startActivity(intent);
        }
    }

    /**
     * 登陆结果通知接口
     **/
    public void notifySdkLogin(XXTApiProtocol.XXTResp res) {
        String callBack = PreferenceUtil.getInstance().getSdkCallback();
        AppLog.verbose("XXT.SDK notifySdkLogin", "sdkCallBackPackage=" + callBack);
        ComponentName component;
        try {
            // The target name is built from the package, e.g. callback a.b gives
            // a.b.xxtapi.XXTEntryActivity; if that app has no such activity, starting it throws
            // and control goes to the catch below.
            component = new ComponentName(callBack, callBack + ".xxtapi.XXTEntryActivity");

            Intent intent = new Intent();
            intent.setComponent(component);
            intent.setAction("com.obnolio.xiaoxuntong.action.handleThirdPartSdkLogin");
            // NEW_TASK with CLEAR_TASK starts the target in a fresh task that replaces whatever
            // that task held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Bundle bundle = new Bundle();
            res.toBundle(bundle);
            AppLog.verbose("dcc", "resp.getType()=" + res.getType());

            intent.putExtras(bundle);

            if (Engine.getInstance().getCurrentScreen() != null) {
                Engine.getInstance().getCurrentScreen().cancelInProgress();
            }

            Engine.webpReady = false;

            Engine.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            AppLog.verbose("XXT.SDK ", "go to thridPart App error -->" + e.toString());
            launchPackage(callBack);
        }
    }


    public static class ThirdPartSdkCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast overwrites the previously stored package name.
            callerPackageName = intent.getStringExtra("contextPackName");
            AppLog.verbose("XXT.SDK", "PackageName=" + context.getPackageName());
        }
    }
}
