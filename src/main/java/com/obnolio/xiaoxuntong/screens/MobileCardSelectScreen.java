/*
 * Asks the service for the list of recharge-card denominations when the view is created and builds
 * one tappable row per entry in the reply. Each entry also becomes a CarrierInfo in the shared
 * license info's carrier list, in the same order as the rows. Tapping a row stores its index with
 * setCount and opens a single-choice dialog of carriers for that denomination. Confirming stores
 * the carrier's code and name in the license info and opens the input screen, which reads the same
 * index, code and name. Failed or empty replies show the empty-tip layout.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.DenominationProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.CarrierInfo;
import com.obnolio.xiaoxuntong.setting.LicenseInfo;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 选择手机卡充值方式界面
 */
public class MobileCardSelectScreen extends BaseScreenFragment {
    private ViewGroup rootView = null;
    private LinearLayout selectLayout = null;
    private LinearLayout emptyTipLayout = null;
    private LinearLayout cardListLayout = null;

    /**
     * Kept from onCreateView because addCardView runs later, from handleMessage, when the reply
     * arrives.
     */
    private LayoutInflater inflater;
    /**
     * Assigned only when a successful reply arrives. Rows exist only after that, so the row click
     * handlers always see it set.
     */
    private LicenseInfo rechargeSettings;

    /**
     * True once the user taps a carrier. The dialog shows item 0 checked without calling the
     * listener, so confirm without a tap falls back to item 0.
     */
    private boolean denominationChosen;

    private void requestDenominations() {
        AppLog.info("dcc", "getMobileCardKind");
        DenominationProtocol pro = new DenominationProtocol();
        pro.command = 12547;
        pro.channel = 3;
        byte[] buffer = pro.clientPack();
        if (buffer != null) {
            ServiceRequest req = new ServiceRequest(1, 0L, buffer);
            engine.sendMessage(req);
        }
    }

    private void addCardView(CarrierInfo carrierInfo, final int index) {
        AppLog.info("dcc", "addMobileCardsToView index=" + index);

        // Inflated without a parent and added to cardListLayout at the end of this method.
        LinearLayout oneCardLayout = (LinearLayout) inflater.inflate(AppResources.LayoutRes.setting_account_recharge_mobile_card_item, null);
        LinearLayout cardValueLayout = (LinearLayout) oneCardLayout.findViewById(AppResources.IdRes2.mobile_card_value_ll);
        TextView cardValueTv = (TextView) oneCardLayout.findViewById(AppResources.IdRes2.mobile_card_value_ll_tv);
        TextView expireDateTv = (TextView) oneCardLayout.findViewById(AppResources.IdRes2.mobile_card_value_expire_date_tv);

        //卡面额
        String limitStr = AppUtils.getDateUnit(carrierInfo.getStateFlag());
        String mText = getString(AppResources.StringRes2.text_mobile_card_value,
                carrierInfo.getLevel(),
                carrierInfo.getLimit(),
                limitStr);
        // Collapses the phrase "个年" produced by the format into "年" before display.
        if (mText != null && mText.indexOf("个年") >= 0) {
            mText = mText.replace("个年", "年");
        }
        cardValueTv.setText(mText);

        //卡有效期
        String expireDateStr = getString(AppResources.StringRes2.mobile_card_value_expire_date_tv)
                + AppUtils.formatDateWithPattern(carrierInfo.getUpdateTime(), "yyyy-MM-dd");
        expireDateTv.setText(expireDateStr);

        cardValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records the row's position, which matches the carrier list index because rows
                // and list entries are added in the same loop iteration. The input screen reads it
                // back through getCount.
                rechargeSettings.setCount(index);
                showKindDialog(carrierInfo);
            }
        });

        cardListLayout.addView(oneCardLayout);
    }

    private void leave() {
        engine.showScreen(49, false);
    }

    /**
     * 充值卡选择界面选择充值方案弹出框
     */
    public Dialog showKindDialog(final CarrierInfo carrierInfo) {
        // Reset on each opening, so a tap from an earlier dialog does not carry over.
        denominationChosen = false ;

        AlertDialog dialog = new AlertDialog.Builder(engine.getActivity())
                .setTitle(getString(AppResources.StringRes2.text_select_mobile_card_kind, carrierInfo.getLevel()))
                .setSingleChoiceItems(carrierInfo.getCarrierNames(), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        denominationChosen = true ;
                        // Carrier codes are strings parsed with Byte.parseByte, which throws
                        // NumberFormatException for non-numeric text or values outside -128 to
                        // 127.
                        rechargeSettings.setStatus(Byte.parseByte(carrierInfo.getCarrierCodes()[which]));
                        rechargeSettings.setName(carrierInfo.getCarrierNames()[which]);
                    }
                }).setNegativeButton(getString(AppResources.StringRes2.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(AppResources.StringRes2.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!denominationChosen) {
                            rechargeSettings.setStatus(Byte.parseByte(carrierInfo.getCarrierCodes()[0]));
                            rechargeSettings.setName(carrierInfo.getCarrierNames()[0]);
                        }

                        dialog.dismiss();
                        // Opens the card input screen with history kept, after the license info
                        // holds the carrier code and name.
                        engine.showScreenWithHistory(56);
                    }
                }).show();
        return dialog;
    }

    /*
     *
     * (non-Javadoc)
     *
     * @see com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#handleMessage(android.os.Bundle)
     */
    @Override
    public void handleMessage(Bundle bundle) {
        AppLog.info("dcc", "SettingAccountRechargeMobileCardSelectScreen handleMessage");
        AbstractProtocol pro = (com.obnolio.microschool.protocol.AbstractProtocol) bundle.get("pack");
        if (pro instanceof DenominationProtocol) {
            DenominationProtocol denominationPro = (DenominationProtocol) pro;
            AppLog.info("dcc", "pro.error_code=" + denominationPro.errorCode + ", pro.errorInfo=" + denominationPro.errorInfo);

            if (denominationPro.errorCode == 0) {
                // The shared license info is fetched only here, on a successful reply.
                rechargeSettings = RechargeManager.getInstance().getLicenseInfo();
                if (denominationPro.ids != null) {
                    // Clears the previous carrier list and rows so a repeated reply replaces them
                    // instead of appending.
                    rechargeSettings.getCarriers().clear();
                    cardListLayout.removeAllViews();
                    for (int i = 0; i < denominationPro.ids.length; i++) {
                        CarrierInfo carrierInfo = new CarrierInfo();
                        carrierInfo.setStatus(denominationPro.ids[i]);
                        // The reply arrays are read in parallel by index i. Level is the price
                        // divided by 100; for example, a price of 3000 gives a level of 30.
                        carrierInfo.setLevel(denominationPro.prices[i] / 100);
                        carrierInfo.setStateFlag(denominationPro.units[i]);
                        carrierInfo.setCarrierFlags(denominationPro.providers[i]);
                        carrierInfo.setLimit(denominationPro.durations[i]);
                        carrierInfo.setUpdateTime(denominationPro.expiretimes[i]);
                        addCardView(carrierInfo, i);
                        rechargeSettings.getCarriers().add(carrierInfo);
                    }

                    // A zero-length ids array also ends here, leaving no rows and the empty tip
                    // shown.
                    emptyTipLayout.setVisibility(denominationPro.ids.length == 0 ? View.VISIBLE : View.GONE);
                    // Marks the license info with type 3, the same value this screen sends as the
                    // request channel.
                    rechargeSettings.setType((byte) 3);
                    return;
                }
            }
            // Reached on a nonzero errorCode or a null ids array.
            emptyTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * （非Javadoc）
     *
     * @see com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }

    @Override
    public void refresh(boolean force) {
        //do nothing
    }

    /*
     *
     * (non-Javadoc)
     *
     * @see com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment returns the view itself.
        View rootView = inflater.inflate(AppResources.LayoutRes.setting_account_recharge_mobile_card_select, container,
                false);
        this.rootView = (ViewGroup) rootView;
        this.inflater = inflater;

        TopBar topBar = rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.text_mobile_card_recharge);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                leave();

            }
        });

        selectLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.recharge_select_ll);
        cardListLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.recharge_card_select_ll);
        emptyTipLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.input_tip_noting_ll);

        // Sent after the list and empty-tip layouts are found, since the reply handler writes to
        // both.
        requestDenominations();

        return rootView;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment#onBack()
     */
    @Override
    public void onBack() {
        // Hardware back and the top-bar left button both leave through leave().
        leave();
    }
}
