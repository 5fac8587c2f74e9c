/*
 * Lets the user pick one of three font sizes, shown as radio buttons inside tappable rows.
 * onCreateView wires the rows and loads the display names from a string array. onResume checks the
 * button that matches the stored position, and taps in onClick only move the check mark through
 * selectSize. The choice is written to GeneralSettings, position and name together, only when the
 * user leaves by the top-bar back or onBack, since both call saveFontSize before going back.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 字体大小设置
 */
public class SettingFontSizeScreen extends BaseScreenFragment implements View.OnClickListener {
    private RelativeLayout smallLayout = null;
    private RelativeLayout middleLayout = null;
    private RelativeLayout bigLayout = null;
    private RadioButton smallButton = null;
    private RadioButton middleButton = null;
    private RadioButton bigButton = null;

    /**
     * Shared settings singleton, read in onResume and written by saveFontSize.
     */
    private GeneralSettings settings = null;

    /**
     * Display names indexed by size position 0, 1 and 2. saveFontSize may read any of the three
     * slots, so the array must hold at least three entries.
     */
    private String[] sizeNames = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.setting_general_font_size_set, container, false);
        settings = GeneralSettings.getInstance();

        TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.text_general_font_set);
        topBar.getRightBtn().setVisibility(View.GONE);
        // The top-bar back does the same as onBack, so the selection is saved whichever way the
        // user leaves.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFontSize();
                engine.goBackDefault();
            }
        });

        smallLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.font_size_small_rl);
        smallLayout.setOnClickListener(this);
        middleLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.font_size_middle_rl);
        middleLayout.setOnClickListener(this);
        bigLayout = (RelativeLayout) view.findViewById(AppResources.IdRes2.font_size_big_rl);
        bigLayout.setOnClickListener(this);

        smallButton = (RadioButton) view.findViewById(AppResources.IdRes2.font_size_small_rb);
        middleButton = (RadioButton) view.findViewById(AppResources.IdRes2.font_size_middle_rb);
        bigButton = (RadioButton) view.findViewById(AppResources.IdRes2.font_size_big_rb);

        sizeNames = engine.getActivity().getResources().getStringArray(AppResources.ArrayRes2.array_font_set_name);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing all three first leaves exactly one checked after the branch below, without
        // relying on any grouping in the layout.
        smallButton.setChecked(false);
        middleButton.setChecked(false);
        bigButton.setChecked(false);

        RadioButton tempButton;
        // Any stored position other than 0 or 1 falls to the big button, so 2 and an unexpected 5
        // both check bigButton.
        if (settings.getFontSizePos() == 0)
            tempButton = smallButton;
        else if (settings.getFontSizePos() == 1)
            tempButton = middleButton;
        else
            tempButton = bigButton;
        tempButton.setChecked(true);
    }

    @Override
    public void onBack() {

        saveFontSize();

        engine.goBackDefault();
    }


    @Override
    public void handleMessage(Bundle data) {

    }


    @Override
    public void refresh(boolean isFullScreen) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Stores the position and matching name of the checked button, then persists them. With middle
     * checked, position 1 and sizeNames[1] are stored. If no button is checked, nothing changes
     * before save().
     */
    private void saveFontSize() {
        if (smallButton.isChecked()) {
            settings.setFontSizePos(0);
            settings.setFontName(sizeNames[0]);
        }
        if (middleButton.isChecked()) {
            settings.setFontSizePos(1);
            settings.setFontName(sizeNames[1]);
        }

        if (bigButton.isChecked()) {
            settings.setFontSizePos(2);
            settings.setFontName(sizeNames[2]);
        }

        settings.save();
    }

    /**
     * Moves the check mark to small for index 0, middle for 1 and big for anything else, without
     * touching settings. The choice is only kept when saveFontSize runs on exit.
     */
    private void selectSize(int index) {
        smallButton.setChecked(false);
        middleButton.setChecked(false);
        bigButton.setChecked(false);

        RadioButton tempButton;
        if (index == 0)
            tempButton = smallButton;
        else if (index == 1)
            tempButton = middleButton;
        else
            tempButton = bigButton;
        tempButton.setChecked(true);

    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference against the fields set in onCreateView.
        if (v == smallLayout) {
            selectSize(0);
        } else if (v == middleLayout) {
            selectSize(1);
        } else if (v == bigLayout) {
            selectSize(2);
        }
    }
}
