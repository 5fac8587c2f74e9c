package com.obnolio.xiaoxuntong.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.databinding.BottomBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

/**
 * The tab bar Engine puts in bottom_frame under the tab root screens. Engine selects a tab by its
 * index (showBottomBar): 10 messages, 11 resources, 12 applications, 14 mine; 1 message, 3 school
 * situation, 2 circle, 0 myself. The second row's indices are those the guest pages (103-105) select:
 * it is shown to a guest only; a user logged in keeps the first row, whose applications tab holds the
 * circle (selected as 2 by its pages). A tap opens that tab's root screen, the guest page of the tab
 * for a guest.
 */
public class BottomTabScreen extends BaseScreenFragment implements ClickHandler {

    /** Whether the campus features are open to this user (set from the server's answer). */
    public static boolean campActive;

    private static final int[] TAB_INDEX = {10, 11, 12, 14, 1, 3, 2, 0};

    private BottomBinding binding;
    private int currentIndex = -1;
    private boolean hidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.bottom, container, false);
        binding.setClickHandler(this);
        rootView = binding.getRoot();
        if (currentIndex >= 0) {
            updateTabIcons(currentIndex);
        }
        return rootView;
    }

    @Override
    protected void setCurrentScreen() {
        // The tab bar is never the current screen.
    }

    private LinearLayout[] tabs() {
        return new LinearLayout[]{binding.tab1, binding.tab2, binding.tab3, binding.tab4,
                binding.tab5, binding.tab6, binding.tab7, binding.tab8};
    }

    private TextView[] labels() {
        return new TextView[]{binding.tvNewUiMessages, binding.tvNewUiResources, binding.tvNewUiApplications,
                binding.tvNewUiMineSettings, binding.tvAggreate, binding.tvSchoolSituationText,
                binding.tvSelected, binding.tvMyself};
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Shows the tab row of the index (the first row to a user logged in) and marks the tab of the index as selected. */
    public void updateTabIcons(int index) {
        if (binding == null) {
            return;
        }
        boolean newRow = index >= 10 || !engine.isGuest();
        int selected = newRow && index == 2 ? 12 : index; // the circle lies under applications in the first row
        LinearLayout[] tabs = tabs();
        TextView[] labels = labels();
        for (int i = 0; i < tabs.length; i++) {
            boolean inRow = (i < 4) == newRow;
            tabs[i].setVisibility(inRow ? View.VISIBLE : View.GONE);
            ((View) tabs[i].getParent()).setVisibility(inRow ? View.VISIBLE : View.GONE); // the row's container
            tabs[i].setSelected(TAB_INDEX[i] == selected);
            labels[i].setTextColor(getMyResources().getColor(TAB_INDEX[i] == selected
                    ? AppResources.ColorRes2.tabbar_selected_text_color : AppResources.ColorRes2.bottom_tab_font_grey));
        }
        binding.tabZhaotongShortcutsBlank.setVisibility(View.GONE);
        binding.tabNewUiZhaotongShortcutsBlank.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        LinearLayout[] tabs = tabs();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                openTab(TAB_INDEX[i]);
                return;
            }
        }
    }

    private void openTab(int index) {
        boolean guest = engine.isGuest();
        switch (index) {
            case 10:
                engine.showScreen(2, false);
                break;
            case 11:
                engine.showScreen(10004, false);
                break;
            case 12:
                engine.showScreen(10005, false);
                break;
            case 14:
                engine.showScreen(152, false);
                break;
            case 1:
                engine.showScreen(guest ? 103 : 2, false);
                break;
            case 3:
                engine.showScreen(165, false);
                break;
            case 2:
                engine.showScreen(guest ? 104 : 159, false);
                break;
            case 0:
                engine.showScreen(guest ? 105 : 152, false);
                break;
            default:
                return;
        }
        engine.showBottomBar(index);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Engine calls this each time a tab root is shown again. */
    public void markScreenReady() {
        hidden = false;
    }

    /** Shows or hides the school situation tab as the campus features are open or not. */
    public void refreshCampView() {
        if (binding != null && binding.tab6.getVisibility() == View.VISIBLE && !campActive) {
            binding.tab6.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(boolean isbool) {
        refreshCampView();
    }
}
