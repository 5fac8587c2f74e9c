/*
 * Drives two user flows from whichever screen is current. The first looks up a third-party app's
 * subscription state and opens one of two screens. The second downloads a file with a progress
 * dialog and installs it when the download finishes. The download path relies on shared fields:
 * downloadMdmFile resets context and downloadDialog, and showDownloadDialog rebuilds them lazily.
 * downloadTracker is kept so the dialog's Cancel button can stop the request.
 */
package com.obnolio.xiaoxuntong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.appmarket.AppMarketItemInfo;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.thirdApp.ThridAppController;

public class AppDownloadHelper {
    /**
     * Created lazily on first getInstance call and reused afterwards.
     */
    private static AppDownloadHelper instance;
    private Engine engine;

    private Context context;
    private AlertDialog downloadDialog;
    private HttpTracker downloadTracker;


    AppDownloadHelper() {
        engine = Engine.getInstance();
    }

    public static AppDownloadHelper getInstance() {
        if (instance == null) {
            instance = new AppDownloadHelper();
        }
        return instance;
    }

    public void loadAppInfo(final String appId) {
        if (engine == null) {
            engine = Engine.getInstance();
        }
        // The progress indicator shown here is cancelled on every outcome: on a network exception,
        // after parsing, or in the catch in handleAppInfo.
        engine.getCurrentScreen().showInProgress(engine.getActivity().getString(AppResources.StringRes2.text_loading), false, true);

        ThridAppController.INSTANCE.getAppInfo(appId, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                engine.getCurrentScreen().cancelInProgress();
            }

            @Override
            public void onSuccess(MSBaseResponse data, String response) {
                handleAppInfo(response, appId);
            }
        });
    }

    private void handleAppInfo(String result, String appId) {
        try {
            AppMarketItemInfo appMarketItemInfo = ThridAppController.INSTANCE.parseResult(result);
            engine.getCurrentScreen().cancelInProgress();
            if (appMarketItemInfo != null) {
                String ordered = appMarketItemInfo.ordered;
                // Any value other than "1" (compared ignoring case) counts as not subscribed. A
                // null ordered field throws and lands in the catch below.
                if (!ordered.equalsIgnoreCase("1")) {
                    sendAppMessage(appMarketItemInfo.unOrderPicUrl, appId);
                } else {
                    // 已开通
                    engine.showScreenWithHistory(113);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine.getCurrentScreen().cancelInProgress();
        }
    }

    public void downloadMdmFile() {

        // Clearing these makes showDownloadDialog take the current screen's context and build a
        // new dialog for this download, rather than reusing one from an earlier call.
        context = null;
        downloadDialog = null;
        showDownloadDialog(Engine.getInstance().getActivity().getString(AppResources.StringRes2.tip_wait_mdm));
        downloadTracker = HttpController.INSTANCE.downloadFileByRange(ServerConfig.smartGuardUrl, new HttpProgressCallback() {
            @Override
            public void progress(long currentBytes, long totalBytes, boolean done) {
                // Skips updates when the total size is unknown or zero, which also avoids dividing
                // by zero.
                if (totalBytes <= 0) {
                    return;
                }
                // Percent is truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048
                // gives 99.
                int percent = (int) (currentBytes * 1.0 / totalBytes * 1.0 * 100);
                showDownloadDialog(context.getString(AppResources.StringRes2.tip_wait_mdm_downloading, percent));
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                downloadDialog.dismiss();
                // Codes 1001 and 1002 show the intercepted message, other MSHttpException codes
                // show nothing, and any other exception shows the timeout message.
                if (e instanceof MSHttpException) {
                    MSHttpException mse = (MSHttpException) e;
                    if (mse.getCode() == 1001 || mse.getCode() == 1002) {
                        Toast.makeText(context, context.getString(AppResources.StringRes2.download_intercepted), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(AppResources.StringRes2.download_timeout), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(MSBaseResponse data, String response) {
                downloadDialog.dismiss();
                if (MSUtil.checkObjNotNull(data)) {
                    MSResponse msResponse = (MSResponse) data;
                    AppLog.info("msResponse.data=" + (String) msResponse.data);
                    // The response payload is read as the local path of the downloaded file.
                    openDownloadedFile((String) msResponse.data);
                }
            }
        });

    }

    private void showDownloadDialog(String msg) {
        // Empty or null messages are ignored, so no dialog appears for them.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        engine = Engine.getInstance();
        if (context == null) {
            context = engine.getCurrentScreen().getContext();
        }
        // Built once per download and then reused, so each progress callback only replaces the
        // message text.
        if (downloadDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            downloadDialog = builder.setTitle(context.getString(AppResources.StringRes2.download))
                    .setCancelable(false)
                    .setNegativeButton(context.getString(AppResources.StringRes2.download_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels the request tracked by the current download.
                            HttpController.INSTANCE.cancelRequest(downloadTracker);
                        }
                    })
                    .create();
        }
        downloadDialog.setMessage(msg);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    private void sendAppMessage(String sid, String appId) {
        ResourceUrlBuilder bldr = new ResourceUrlBuilder();
        bldr.sid = sid;
        // The label shown on the target screen depends on appId. The sid carries the picture URL
        // shown to users who have not subscribed.
        bldr.url = "811134019".equals(appId) ? "互动课堂" : "基教云";
        bldr.loaded = false;
        engine.setScreenParams(bldr);
        engine.showScreenWithHistory(98);
    }

    public void sendDirectLinkMessage() {
        ResourceUrlBuilder bldr = new ResourceUrlBuilder();
        bldr.sid = ServerConfig.actJumpUrl;
        bldr.url = "直通车";
        // Unlike sendAppMessage, this marks the resource as already loaded.
        bldr.loaded = true;
        engine.setScreenParams(bldr);
        engine.showScreenWithHistory(98);
    }

    private void openDownloadedFile(String filePath) {
        // Only paths that AppUtils treats as local files are passed to the installer.
        if (AppUtils.isLocalFile(filePath)) {
            AppUtils.installApk(Engine.getInstance().getActivity(), filePath);
        }
    }


}
