/*
 * Shows reminder settings: a message filter for teachers, plus rows that open the tone and
 * reminder-time screens. onClick toggles the filter checkbox locally, but the stored flag only
 * changes after a round trip. The top-bar confirm button checks the network, shows a progress
 * indicator and sends a SetMessageSmartSilentProtocol request through submitFilterMsg. The reply
 * comes back through handleMessage, which closes the indicator and, on error code 0, writes the
 * flag with saveRemindSettings. Leaving by back does not save an unconfirmed toggle.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.SetMessageSmartSilentProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 接收消息提醒设置
 */
public class SettingMsgRemindScreen extends BaseScreenFragment implements View.OnClickListener {

    private RelativeLayout filterMsgLayout = null;
    private CheckBox filterMsgCheckBox = null;
    private RelativeLayout toneLayout = null;
    private RelativeLayout timeLayout = null;
    private TextView filterMsgHint = null;
    private TextView toneSelectedText = null;

    /**
     * Shared settings singleton holding the tone name and the filter flag, where 0 is off and any
     * other value is on.
     */
    private GeneralSettings settings = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.setting_general_msg_remind, container, false);

        settings = GeneralSettings.getInstance();

        TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.text_msg_reminde);
        // The right button is shown here as a confirm button, which starts the server submit.
        topBar.getRightBtn().setVisibility(View.VISIBLE);
        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_confirm);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();
            }
        });
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetConnected()) {
                    //保存消息免打扰设置信息
                    showInProgress(AppResources.StringRes2.submit_loading_tip, true, true);
                    submitFilterMsg();
                }
            }
        });

        filterMsgLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.filter_msg_rl);
        filterMsgLayout.setOnClickListener(this);
        filterMsgCheckBox = (CheckBox) view.findViewById(AppResources.IdRes2.filter_msg_chkbox);

        // Role type 1 gets the blue check icon; every other role gets the default icon.
        if (UserInfoManager.getInstance().getUserInfo().roleType == 1) {
            filterMsgCheckBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon_blue);
        } else {
            filterMsgCheckBox.setButtonDrawable(AppResources.DrawableRes2.pictures_select_icon);
        }

        toneLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.tone_select_setting_rl);
        toneLayout.setOnClickListener(this);
        timeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.msg_remind_time_setting_rl);
        timeLayout.setOnClickListener(this);
        filterMsgHint = (TextView) view.findViewById(AppResources.IdRes2.filter_msg_hint_tv);
        toneSelectedText = (TextView) view.findViewById(AppResources.IdRes2.tone_selected_tv);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so a tone chosen on the tone screen shows on return.
        toneSelectedText.setText(settings.getTone1Name());

        // For non-teachers the filter rows are hidden and the checkbox is not loaded from
        // settings.
        if (!engine.isTeacher()) {
            filterMsgLayout.setVisibility(View.GONE);
            filterMsgHint.setVisibility(View.GONE);
        } else {
            // Flag 0 means unchecked; any other stored value checks the box.
            if (settings.getFilterMsgFlag() == 0)
                filterMsgCheckBox.setChecked(false);
            else
                filterMsgCheckBox.setChecked(true);
        }
    }

    @Override
    public void refresh(boolean isFullScreen) {

    }

    @Override
    public void handleMessage(Bundle data) {
        AppLog.info("dcc", "SettingGeneralMsgRemindScreen handleMessage");
        // Replies arrive under the "pack" key. Packets of any other protocol type are ignored and
        // leave the progress indicator alone.
        AbstractProtocol pack = (AbstractProtocol) data.get("pack");
        if (pack instanceof SetMessageSmartSilentProtocol) {
            SetMessageSmartSilentProtocol pro = (SetMessageSmartSilentProtocol) pack;
            AppLog.info("dcc", "pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            cancelInProgress();
            Toast toast;
            // Only a zero error code commits the checkbox state locally. On failure the server's
            // errorInfo is shown and the stored flag keeps its old value, while the checkbox still
            // shows the user's toggle.
            if (pro.errorCode == 0) {
                saveRemindSettings();
                toast = Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.update_success), Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(engine.getActivity(), pro.errorInfo, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        if (v == filterMsgLayout) {
            // Tapping the row flips the checkbox; nothing is stored until the confirm button's
            // request succeeds.
            if (filterMsgCheckBox.isChecked())
                filterMsgCheckBox.setChecked(false);
            else
                filterMsgCheckBox.setChecked(true);
        } else if (v == toneLayout) {
            // Teachers set two tones (31, ToneSettingScreen); other users choose their one tone (32).
            if (engine.isTeacher())
                engine.showScreenWithHistory(31);
            else
                engine.showScreenWithHistory(32);
        } else if (v == timeLayout) {
            // Opened with history, so going back from there returns to this screen.
            engine.showScreenWithHistory(41);
        }
    }

    @Override
    public void onBack() {
        exitScreen();
    }

    private void exitScreen() {
        engine.goBackDefault();
    }

    /**
     * 提交消息免打扰设置信息
     */
    private void submitFilterMsg() {
        AppLog.info("dcc", "filterMsgChange");
        // Builds the request from the current checkbox state, not from the stored flag.
        SetMessageSmartSilentProtocol pro = new SetMessageSmartSilentProtocol();
        pro.command = 8484;
        pro.isSilent = filterMsgCheckBox.isChecked();
        AppLog.info("dcc", "filterMsgChange protocol.isSilent=" + pro.isSilent);
        byte[] data = pro.clientPack();
        // When clientPack yields null nothing is sent, so no reply reaches handleMessage to close
        // the progress indicator; the caller opened it as cancelable.
        if (data != null) {
            ServiceRequest request = new ServiceRequest(1, 0L, data);
            engine.sendMessage(request);
        }
    }

    /**
     * Persists the checkbox as flag 1 or 0. Inside this class it is called only from handleMessage
     * after a successful reply.
     */
    public void saveRemindSettings() {
        if (filterMsgCheckBox.isChecked())
            settings.setFilterMsgFlag(1);
        else
            settings.setFilterMsgFlag(0);

        settings.save();
    }

    /**
     * Resolves a string resource id to text and forwards it to the String overload, so callers can
     * pass resource ids.
     */
    @Override
    public void showInProgress(int msg, boolean cancelable, boolean hasCancelBtn) {
        showInProgress(getString(msg), cancelable, hasCancelBtn);
    }
}
