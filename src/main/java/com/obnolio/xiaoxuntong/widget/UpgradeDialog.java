/*
 * Announces a new app version, shows its text, and downloads and installs the package. One
 * constructor takes a ClientUpgradeCheckProtocol and sets forceUpgrade, and the other takes a
 * NewVersionCheckProtocol. Forced mode with upgradeType 1 hides cancel, blocks cancelling, and
 * makes the back key kill the process. OK runs startUpdate. Without an SD card it opens the URL in
 * an external viewer, with low storage it shows a toast, and otherwise it swaps the buttons for a
 * progress bar while HttpController downloads by range. A completed download installs the file,
 * and a failure restores the buttons. Cancel records a count and date in VersionCheckInfo before
 * closing.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.core.MSHttpException;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.HttpTracker;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;
import com.obnolio.microschool.protocol.NewVersionCheckProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.setting.VersionCheckInfo;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.Date;

/**
 * 版本升级弹框，支持强制升级和普通升级
 */
public class UpgradeDialog extends Dialog {
    private Button okButton, cancelButton;
    private LinearLayout buttonLayout;
    private View contentView;
    private LayoutInflater inflater;
    private TextView versionTextView;
    private Context context;
    /**
     * Handle of the running download, used by onKeyDown to cancel it; it is assigned only when
     * startUpdate actually starts a request.
     */
    private HttpTracker downloadTracker;
    private ClientUpgradeCheckProtocol clientUpgradeProtocol;
    private NewVersionCheckProtocol newVersionProtocol;
    /**
     * True only from the first constructor; the forced UI and back-key behaviour also require
     * upgradeType == 1.
     */
    private boolean forceUpgrade = false;
    private MSProgressBarWithNumber progressBar;

    public UpgradeDialog(Context context,
                         ClientUpgradeCheckProtocol clientUpgradeCheckProtocol) {
        super(context);
        this.context = context;
        getContext().setTheme(AppResources.StyleRes2.dialog_no_black);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(AppResources.LayoutRes.widget_version_dailog, null);

        this.clientUpgradeProtocol = clientUpgradeCheckProtocol;
        // The flag must be set before bindViews, which reads it; swapping the order would always
        // take the non-forced branch.
        forceUpgrade = true;
        bindViews();
        bindClickListeners();
    }

    public UpgradeDialog(Context context, NewVersionCheckProtocol newVersionCheckProtocol) {
        super(context);
        this.context = context;
        getContext().setTheme(AppResources.StyleRes2.dialog_no_black);
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(AppResources.LayoutRes.widget_version_dailog, null);

        this.newVersionProtocol = newVersionCheckProtocol;
        // Same order rule as the other constructor: the protocol and flag are stored before
        // bindViews reads them.
        forceUpgrade = false;
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        okButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_ok);
        cancelButton = (Button) contentView.findViewById(AppResources.IdRes2.btn_cancel);
        buttonLayout = (LinearLayout) contentView.findViewById(AppResources.IdRes2.function_btn_layout);
        progressBar = (MSProgressBarWithNumber) contentView.findViewById(AppResources.IdRes2.download_progressbar);
        versionTextView = (TextView) contentView.findViewById(AppResources.IdRes2.version_update_context);

        View adjustView1 = contentView.findViewById(AppResources.IdRes2.adjust_view_1);
        View adjustView2 = contentView.findViewById(AppResources.IdRes2.adjust_view_2);

        // 设置强制更新状态下的UI
        if (forceUpgrade && clientUpgradeProtocol != null && clientUpgradeProtocol.upgradeType == 1) {
            // Forced only when the flag is set, the protocol is non-null and upgradeType is 1. The
            // back key then no longer cancels the dialog and is handled in onKeyDown instead.
            this.setCancelable(false); // 不会消失
            this.setCanceledOnTouchOutside(false);// 点击外部不会消失

            // 调整按钮布局
            LinearLayout.LayoutParams okBtnLayoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            // Zero weight, wrapped width and horizontal centering let the lone OK button sit
            // centered instead of stretching across the row.
            okBtnLayoutParams.weight = 0;
            okBtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            okBtnLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            okButton.setLayoutParams(okBtnLayoutParams);

            cancelButton.setVisibility(View.GONE);// 隐藏取消按钮
            adjustView1.setVisibility(View.VISIBLE);
            adjustView2.setVisibility(View.VISIBLE);
        } else {
            // The non-forced path keeps the default back-key cancelling but still ignores outside
            // touches.
            this.setCanceledOnTouchOutside(false); // 点击外部不会消失
            cancelButton.setVisibility(View.VISIBLE);// 显示取消按钮
            adjustView1.setVisibility(View.GONE);
            adjustView2.setVisibility(View.GONE);
        }

        // newVersionProtocol wins when set; each constructor stores only one protocol, so the
        // other field stays null.
        if (newVersionProtocol != null) {
            versionTextView.setText(newVersionProtocol.upgradeText);
        } else if (clientUpgradeProtocol != null) {
            versionTextView.setText(clientUpgradeProtocol.upgradeText);
        }
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is increased by one and today's date is stored as "yyyy-MM-dd". Both
                // are saved before the dialog closes.
                int updateCount = VersionCheckInfo.getInstance().getCancelUpdateCount();
                VersionCheckInfo.getInstance().setCancelUpdateCount(updateCount + 1);
                VersionCheckInfo.getInstance().setLastCancelDate(AppUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd"));
                VersionCheckInfo.getInstance().save();
                dismiss();
            }
        });
    }

    public void startUpdate() {
        // Without a mounted SD card, the URL is handed to whatever app handles ACTION_VIEW, and
        // the dialog closes at once.
        if (!AppUtils.isSdCardMounted()) {
            Uri uri = null;
            if (newVersionProtocol != null) {
                uri = Uri.parse(newVersionProtocol.upgradeURL);
            } else if (clientUpgradeProtocol != null) {
                uri = Uri.parse(clientUpgradeProtocol.upgradeURL);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            dismiss();
        } else if (!AppUtils.hasEnoughStorage()) {
            Toast.makeText(context, "存储空间不足.", Toast.LENGTH_SHORT).show();
            // The dialog stays open with its buttons visible, so the user can retry after freeing
            // space.
            return;
        } else {
            // The buttons are hidden during the download so OK cannot be tapped again; onException
            // shows them again.
            buttonLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            AppLog.info("UpdateDialog", "startDownLoadAction");
            String apkUrl = "";
            if (newVersionProtocol != null) {
                apkUrl = newVersionProtocol.upgradeURL;
            } else if (clientUpgradeProtocol != null) {
                apkUrl = clientUpgradeProtocol.upgradeURL;
            }
            AppLog.info("apkUrl=" + apkUrl);
            // When a transfer for this URL is already in progress, no request starts and
            // downloadTracker keeps its earlier value, while the progress bar stays shown.
            if (!HttpController.INSTANCE.checkIsDoing(apkUrl)) {
                AppLog.info("UpdateDialog", "!HttpController.INSTANCE.checkIsDoing(apkUrl)");
                downloadTracker = HttpController.INSTANCE.downloadFileByRange(apkUrl, new HttpProgressCallback() {

                    @Override
                    public void onSuccess(MSBaseResponse response, String json) {
                        AppLog.info("UpdateDialog", "onSuccess json=" + json);
                        // On a non-null response the dialog closes first. The file path is then
                        // taken from the response data, which is cast to String, and passed to the
                        // installer.
                        if (MSUtil.checkObjNotNull(response)) {
                            dismiss();
                            MSResponse msResp = (MSResponse) response;
                            String filePath = (String) msResp.data;
                            AppUtils.installApk(context, filePath);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        AppLog.info("UpdateDialog", "onException e.getMessage()=" + e.getMessage());
                        AppLog.error("e.getMessage()=" + e.getMessage());
                        if (e instanceof MSHttpException) {
                            MSHttpException exception = (MSHttpException) e;
                            // Code 1001 shows the download_cancel text; other codes and other
                            // exception types show download_intercepted.
                            if (exception.getCode() == 1001) {
                                Toast.makeText(context, context.getString(AppResources.StringRes2.download_cancel), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context,
                                    context.getString(AppResources.StringRes2.download_intercepted),
                                    Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context,
                                context.getString(AppResources.StringRes2.download_intercepted),
                                Toast.LENGTH_SHORT).show();
                        }
                        // Restoring the buttons lets the user try OK again or cancel.
                        buttonLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void progress(long current, long total, boolean isDown) {
                        if (total > 0) {
                            // The fraction is scaled and truncated, e.g. current 3,500,000 of
                            // total 10,000,000 gives 35, and 99.9% shows as 99.
                            int progress = (int) ((current * 1.0 / total * 1.0) * 100);
                            AppLog.info("UpdateDialog", "progress current=" + current + ", total=" + total + "progress=" + progress);
                            progressBar.setProgress(progress);
                        } else {
                            AppLog.info("UpdateDialog", "setCurrentSize current=" + current + ", total=" + total);
                            // With an unknown total (zero or negative), only the byte count so far
                            // is shown.
                            progressBar.setCurrentSize(current);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        // 定义本窗体的宽度为屏幕的0.85
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

        // For example, a 1080 px wide display gives a 918 px wide window; the height is left as
        // the theme sets it.
        lp.width = (int) (display.getWidth() * 0.85); // 设置宽度
        getWindow().setAttributes(lp);
    }

    /**
     * 强制更新时，按返回键退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (forceUpgrade && clientUpgradeProtocol != null
            && clientUpgradeProtocol.upgradeType == 1) {// 返回键退出
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // In forced mode back ends the app's process and returns true without reaching
                // super; other keys fall through to super.
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            }
        } else {
            // Outside forced mode, back first cancels a download that was started and then closes
            // the dialog, before the key also reaches super.
            if (keyCode == KeyEvent.KEYCODE_BACK && MSUtil.checkObjNotNull(downloadTracker)) {
                HttpController.INSTANCE.cancelRequest(downloadTracker);
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
