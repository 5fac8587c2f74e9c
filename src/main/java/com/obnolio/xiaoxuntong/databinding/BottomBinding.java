package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the tab bar layout "bottom". tab1 to tab4 are the tabs of the messages, resources,
 * applications and mine pages; tab5 to tab8 those of the message, school situation, circle and
 * myself pages.
 */
public abstract class BottomBinding extends ViewDataBinding {
    @NonNull public final TextView slectNotifyTv;
    @NonNull public final View divierLine;
    @NonNull public final TextView dotNewUiApplications;
    @NonNull public final TextView dotNewUiMessages;
    @NonNull public final TextView dotNewUiMineSettings;
    @NonNull public final TextView dotNewUiResources;
    @NonNull public final ImageView imgMessage;
    @NonNull public final ImageView imgMyself;
    @NonNull public final ImageView imgNewUiApplications;
    @NonNull public final ImageView imgNewUiMessages;
    @NonNull public final ImageView imgNewUiMineSettings;
    @NonNull public final ImageView imgNewUiResources;
    @NonNull public final ImageView imgSelected;
    @NonNull public final ImageView ivSchoolSituationIcon;
    @NonNull public final TextView mNotifyMsgNum;
    @NonNull public final TextView mNotifySchoolYardNum;
    @NonNull public final TextView mSelectedMsgNum;
    @NonNull public final RelativeLayout mainBottom;
    @NonNull public final TextView numberNewUiApplications;
    @NonNull public final TextView numberNewUiMessages;
    @NonNull public final TextView numberNewUiMineSettings;
    @NonNull public final TextView numberNewUiResources;
    @NonNull public final LinearLayout tab1;
    @NonNull public final LinearLayout tab2;
    @NonNull public final LinearLayout tab3;
    @NonNull public final LinearLayout tab4;
    @NonNull public final LinearLayout tab5;
    @NonNull public final LinearLayout tab6;
    @NonNull public final View tabNewUiZhaotongShortcutsBlank;
    @NonNull public final LinearLayout tab7;
    @NonNull public final LinearLayout tab8;
    @NonNull public final View tabZhaotongShortcutsBlank;
    @NonNull public final TextView tvAggreate;
    @NonNull public final TextView tvMyself;
    @NonNull public final TextView tvNewUiApplications;
    @NonNull public final TextView tvNewUiMessages;
    @NonNull public final TextView tvNewUiMineSettings;
    @NonNull public final TextView tvNewUiResources;
    @NonNull public final TextView tvSchoolSituationMsgNum;
    @NonNull public final TextView tvSchoolSituationText;
    @NonNull public final TextView tvSelected;

    @Bindable
    protected ClickHandler clickHandler;

    protected boolean visibleState;

    protected BottomBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView slectNotifyTv, View divierLine, TextView dotNewUiApplications, TextView dotNewUiMessages,
            TextView dotNewUiMineSettings, TextView dotNewUiResources, ImageView imgMessage, ImageView imgMyself,
            ImageView imgNewUiApplications, ImageView imgNewUiMessages, ImageView imgNewUiMineSettings,
            ImageView imgNewUiResources, ImageView imgSelected, ImageView ivSchoolSituationIcon,
            TextView mNotifyMsgNum, TextView mNotifySchoolYardNum, TextView mSelectedMsgNum,
            RelativeLayout mainBottom, TextView numberNewUiApplications, TextView numberNewUiMessages,
            TextView numberNewUiMineSettings, TextView numberNewUiResources, LinearLayout tab1,
            LinearLayout tab2, LinearLayout tab3, LinearLayout tab4, LinearLayout tab5, LinearLayout tab6,
            View tabNewUiZhaotongShortcutsBlank, LinearLayout tab7, LinearLayout tab8,
            View tabZhaotongShortcutsBlank, TextView tvAggreate, TextView tvMyself, TextView tvNewUiApplications,
            TextView tvNewUiMessages, TextView tvNewUiMineSettings, TextView tvNewUiResources,
            TextView tvSchoolSituationMsgNum, TextView tvSchoolSituationText, TextView tvSelected) {
        super(bindingComponent, root, localFieldCount);
        this.slectNotifyTv = slectNotifyTv;
        this.divierLine = divierLine;
        this.dotNewUiApplications = dotNewUiApplications;
        this.dotNewUiMessages = dotNewUiMessages;
        this.dotNewUiMineSettings = dotNewUiMineSettings;
        this.dotNewUiResources = dotNewUiResources;
        this.imgMessage = imgMessage;
        this.imgMyself = imgMyself;
        this.imgNewUiApplications = imgNewUiApplications;
        this.imgNewUiMessages = imgNewUiMessages;
        this.imgNewUiMineSettings = imgNewUiMineSettings;
        this.imgNewUiResources = imgNewUiResources;
        this.imgSelected = imgSelected;
        this.ivSchoolSituationIcon = ivSchoolSituationIcon;
        this.mNotifyMsgNum = mNotifyMsgNum;
        this.mNotifySchoolYardNum = mNotifySchoolYardNum;
        this.mSelectedMsgNum = mSelectedMsgNum;
        this.mainBottom = mainBottom;
        this.numberNewUiApplications = numberNewUiApplications;
        this.numberNewUiMessages = numberNewUiMessages;
        this.numberNewUiMineSettings = numberNewUiMineSettings;
        this.numberNewUiResources = numberNewUiResources;
        this.tab1 = tab1;
        this.tab2 = tab2;
        this.tab3 = tab3;
        this.tab4 = tab4;
        this.tab5 = tab5;
        this.tab6 = tab6;
        this.tabNewUiZhaotongShortcutsBlank = tabNewUiZhaotongShortcutsBlank;
        this.tab7 = tab7;
        this.tab8 = tab8;
        this.tabZhaotongShortcutsBlank = tabZhaotongShortcutsBlank;
        this.tvAggreate = tvAggreate;
        this.tvMyself = tvMyself;
        this.tvNewUiApplications = tvNewUiApplications;
        this.tvNewUiMessages = tvNewUiMessages;
        this.tvNewUiMineSettings = tvNewUiMineSettings;
        this.tvNewUiResources = tvNewUiResources;
        this.tvSchoolSituationMsgNum = tvSchoolSituationMsgNum;
        this.tvSchoolSituationText = tvSchoolSituationText;
        this.tvSelected = tvSelected;
    }

    public abstract void setClickHandler(@Nullable ClickHandler clickHandler);

    public abstract void setVisibleState(boolean visibleState);
}
