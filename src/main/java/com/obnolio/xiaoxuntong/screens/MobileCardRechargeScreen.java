/*
 * Collects a recharge card's serial and password, asks the user to confirm the chosen denomination
 * and carrier, then sends a recharge request through the engine and waits up to five seconds for a
 * reply. It shares the license info held by RechargeManager with the select screen. The index
 * stored with setCount picks the CarrierInfo used for both the detail text and the request's
 * denominationID, and getStatus supplies the provider code. A failure reply sets responded. When
 * the timer fires, timeoutHandler reads that flag and the validity flag to decide whether to show
 * the success dialog and clear the inputs.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.RechargeProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.CarrierInfo;
import com.obnolio.xiaoxuntong.setting.LicenseInfo;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入会员卡充值卡充值界面
 *
 */
public class MobileCardRechargeScreen extends BaseScreenFragment implements View.OnClickListener {
    /** 序列号布局 **/
    private LinearLayout numberLayout = null;
    /** 密码布局 **/
    private LinearLayout pwdLayout = null;
    /** 提示信息 **/
    private TextView tipView = null;
    /**
     * Shows the denomination detail built by buildCardDetail; onCreateView makes it visible once
     * the text is set.
     */
    private TextView tipDetailView = null ;
    /** 序列号输入框 **/
    private EditText cardNumberInput = null;
    /** 密码输入框 **/
    private EditText passwordInput = null;
    /** 确定按钮 **/
    private Button confirmButton = null;

    /**
     * Shared license info, read in onCreateView before anything dereferences it. buildCardDetail,
     * showConfirmDialog, submitRecharge and the timeout handler all use it.
     */
    private LicenseInfo rechargeSettings = null;

    /** 是否已收到失败应答 **/
    private boolean responded = false;


    /**
     * Returns true for any non-empty text; nothing is trimmed, so a field holding only spaces
     * counts as filled.
     */
    private boolean isFilled(EditText editText) {
        String strVal = editText.getText().toString();
        return !(strVal == null || "".equals(strVal));
    }

    private String buildCardDetail() {
        // getCount holds the index of the row tapped on the select screen; for example, tapping
        // the third row stores 2 and this reads carriers.get(2).
        CarrierInfo carrierInfo = rechargeSettings.getCarriers().get(rechargeSettings.getCount()) ;
        String flag = AppUtils.getDateUnit(carrierInfo.getStateFlag()) ;
        String date = AppUtils.formatDateWithPattern(carrierInfo.getUpdateTime(), "yyyy-MM-dd");
        // Format arguments in order: price level, carrier name, duration limit, unit text derived
        // from the state flag, and the card date formatted as yyyy-MM-dd.
        return getString(AppResources.StringRes2.text_input_tip_mobile_card_detail,
                carrierInfo.getLevel(),
                rechargeSettings.getName(),
                carrierInfo.getLimit(),
                flag,
                date);
    }

    /**
     * 处理超时
     */
    private Handler timeoutHandler = new Handler() {
        /**
         * Handler 收到消息后的处理函数
         */
        @Override
        public void handleMessage(Message msg) {
            // The timer thread only posts a message, so the progress indicator, dialog and text
            // fields are touched here on the handler's looper, not on the timer thread.
            cancelInProgress();
            // A success reply never sets responded, so the success path also reaches this point.
            // The dialog appears only when no failure reply arrived and the validity flag is still
            // false, as submitRecharge left it.
            if (!rechargeSettings.isValid() && !responded)
                showSuccessDialog();

            // After a failure reply the entered serial and password stay in place so the user can
            // correct them; otherwise both fields are emptied.
            if (!responded) {
                cardNumberInput.setText("");
                passwordInput.setText("");
            }

        }
    };

    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            timeoutHandler.sendEmptyMessage(0);
        }
    };

    private void submitRecharge() {
        AppLog.info("dcc", "doRecharge ");

        // Reset before sending, so the check in the timeout handler reflects this attempt and not
        // an earlier one.
        rechargeSettings.setValid(false);

        RechargeProtocol pro = new RechargeProtocol();
        // Channel 3 is the same value handleMessage requires before treating a reply as success.
        pro.command = 12549;
        pro.serial = cardNumberInput.getText().toString();
        pro.passwd = passwordInput.getText().toString();
        // Provider is the carrier code chosen in the select screen's dialog; denominationID is the
        // status of the chosen CarrierInfo.
        pro.provider = rechargeSettings.getStatus();
        pro.channel = 3;
        pro.denominationID = rechargeSettings.getCarriers().get(rechargeSettings.getCount()).getStatus();

        // If packing yields null, nothing is sent. The confirm handler still calls waitForResult,
        // so the progress indicator and timeout still run.
        byte[] buffer = pro.clientPack();
        if (buffer != null) {
            ServiceRequest req = new ServiceRequest(1, 0L, buffer);
            engine.sendMessage(req);
        }
    }

    private void cancelRecharge() {
        // Hardware back leaves through showScreen with false as the second argument, while the top
        // bar's left button uses goBackDefault instead.
        engine.showScreen(51, false);
    }

    /*
     * 实现OnClickListener的事件处理
     *
     * (non-Javadoc)
     *
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Checks run in order (serial, then password, then network), so each click shows at most
        // one toast. The confirm dialog opens only when all three pass.
        if (v == confirmButton) {
            if (!isFilled(cardNumberInput))
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_card_number_not_empty),
                        Toast.LENGTH_SHORT).show();
            else if (!isFilled(passwordInput))
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_card_pwd_not_empty),
                        Toast.LENGTH_SHORT).show();
            else if (checkNetConnected())
                showConfirmDialog();
        }
    }

    @Override
    public void onBack() {
        cancelRecharge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(AppResources.LayoutRes.setting_account_recharge_input_card, container, false);

        // Must be read before buildCardDetail runs a few lines below, because that method
        // dereferences it.
        rechargeSettings = RechargeManager.getInstance().getLicenseInfo();


        TopBar topBar = rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.text_mobile_card_recharge);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppLog.info("dcc","engine="+engine);
                // Top-bar back goes through goBackDefault, unlike onBack, which calls
                // cancelRecharge.
                engine.goBackDefault();
            }
        });

        numberLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.series_number_ll);
        pwdLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.series_pwd_ll);

        tipView = (TextView) rootView.findViewById(AppResources.IdRes2.input_tip_tv);
        tipView.setText(AppResources.StringRes2.text_input_tip_mobile_card);

        tipDetailView = (TextView) rootView.findViewById(AppResources.IdRes2.input_tip_detail_tv) ;
        tipDetailView.setText(buildCardDetail());
        tipDetailView.setVisibility(View.VISIBLE);

        cardNumberInput = (EditText) rootView.findViewById(AppResources.IdRes2.series_number_et);
        passwordInput = (EditText) rootView.findViewById(AppResources.IdRes2.series_pwd_et);
        confirmButton = (Button) rootView.findViewById(AppResources.IdRes2.confirm_btn);
        confirmButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void refresh(boolean force) {
        // do nothing
    }


    @Override
    public void showInProgress(int msgid, boolean autoCancel, boolean cancelable) {
        // Resolves the string resource id and delegates to the String overload inherited from the
        // base screen.
        String strMsg = getString(msgid);
        showInProgress(strMsg, autoCancel, cancelable);
    }


    /**
     * 确认充值的弹出框
     */
    public Dialog showConfirmDialog() {
        // The confirm message takes four arguments, passing the price level and carrier name twice
        // each.
        CarrierInfo carrierInfo = rechargeSettings.getCarriers().get(rechargeSettings.getCount()) ;
        String DialogMsg  = getString(AppResources.StringRes2.dialog_mobile_card_recharge_confirm_msg,
                carrierInfo.getLevel(),
                rechargeSettings.getName(),
                carrierInfo.getLevel(),
                rechargeSettings.getName() );
        AlertDialog dialog = new AlertDialog.Builder(engine.getActivity()).setTitle(getString(AppResources.StringRes2.tip))
                .setMessage(DialogMsg).setNegativeButton(getString(AppResources.StringRes2.dialog_mobile_card_recharge_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(AppResources.StringRes2.dialog_mobile_card_recharge_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Sends first, then waitForResult resets responded to false and
                                // starts the timer; the dialog is dismissed after both.
                                submitRecharge();
                                waitForResult();

                                dialog.dismiss();
                            }
                        }).show();
        return dialog;
    }


    private void waitForResult() {
        // Auto-cancel is on and the user cannot dismiss the indicator; handleMessage on failure,
        // or the timeout, closes it.
        showInProgress(AppResources.StringRes2.mobile_recharge_submit_loading_tip, true, false);
        responded = false;

        // A new one-shot Timer is created per confirmation and cancels itself after posting its
        // message, ending its thread. The delay is 5000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 5000);
    }

    /**
     * 充值成功的弹出框
     */
    public Dialog showSuccessDialog() {
        // Shown only from the timeout handler, never directly from a reply.
        AlertDialog dialog = new AlertDialog.Builder(engine.getActivity()).setTitle(getString(AppResources.StringRes2.tip))
                .setMessage(getString(AppResources.StringRes2.tip_card_regard_order_success))
                .setNegativeButton(getString(AppResources.StringRes2.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        return dialog;
    }


    /*
     *
     * (non-Javadoc)
     * @see com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#handleMessage(android.os.Bundle)
     */
    @Override
    public void handleMessage(Bundle bundle) {
        AppLog.info("dcc", "SettingAccountRechargeMobileCardScreen handleMessage");
        // Replies arrive as a protocol object stored under the key "pack"; other protocol types
        // are ignored here.
        AbstractProtocol pro = (com.obnolio.microschool.protocol.AbstractProtocol) bundle.get("pack");
        if (pro instanceof RechargeProtocol) {
            RechargeProtocol rechargePro = (RechargeProtocol) pro;
            AppLog.info("dcc", "pro.error_code=" + rechargePro.errorCode + ", pro.errorInfo=" + rechargePro.errorInfo);

            // Success needs errorCode 0, channel 3 and code 200. The new expire time is then set
            // on the shared license info and saved through RechargeManager. Responded stays false,
            // so the timeout later closes the progress indicator and can show the success dialog.
            if (rechargePro.errorCode == 0) {
                if (rechargePro.channel == 3 && rechargePro.code == 200) {
                    if (rechargePro.expireTime != null) {
                        RechargeManager.getInstance().getLicenseInfo().setExpireDate(rechargePro.expireTime);
                        RechargeManager.getInstance().saveExpireDate(rechargePro.expireTime);
                    }
                } else {
                    // errorCode 0 with any other channel or code counts as a failure. The
                    // indicator closes at once, and desc is toasted when non-empty.
                    responded = true;

                    cancelInProgress();
                    if (rechargePro.desc != null && !"".equals(rechargePro.desc)) {
                        Toast.makeText(engine.getActivity(), rechargePro.desc, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A nonzero errorCode is handled like a failed recharge: the indicator closes,
                // responded is set, and errorInfo is toasted when non-empty.
                cancelInProgress();
                responded = true;
                if (rechargePro.errorInfo != null && !"".equals(rechargePro.errorInfo))
                    Toast.makeText(engine.getActivity(), rechargePro.errorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*
     * （非Javadoc）
     *
     * @see
     * com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#onActivityResult
     * (int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }
}
