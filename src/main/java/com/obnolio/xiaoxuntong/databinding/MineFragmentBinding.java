/*
 * Declares the abstract "mine" screen binding: thirty-three final view references assigned once by
 * the constructor, plus a bindable viewModel click handler. MineFragmentBindingImpl is a subclass
 * that fills these fields from its bindings array, implements setClickHandler to store viewModel,
 * and forwards clicks to it.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class MineFragmentBinding extends ViewDataBinding {

    @Bindable
    protected ClickHandler viewModel;

    @NonNull
    public final TextView aboutMineTipTv;
    @NonNull
    public final View blankDot;
    @NonNull
    public final RelativeLayout feedbackLayout;
    @NonNull
    public final ImageView feedbackIcon;
    @NonNull
    public final TextView feedbackTv;
    @NonNull
    public final ImageView titleIcon;
    @NonNull
    public final RelativeLayout accountLayout;
    @NonNull
    public final ImageView accountIcon;
    @NonNull
    public final TextView accountTv;
    @NonNull
    public final RelativeLayout appLayout;
    @NonNull
    public final ImageView appIcon;
    @NonNull
    public final TextView appTv;
    @NonNull
    public final RelativeLayout classLayoutRoot;
    @NonNull
    public final ImageView classIcon;
    @NonNull
    public final TextView classTv;
    @NonNull
    public final RelativeLayout scheduleLayout;
    @NonNull
    public final ImageView scheduleIcon;
    @NonNull
    public final TextView scheduleTv;
    @NonNull
    public final RelativeLayout orderHistoryLayout;
    @NonNull
    public final ImageView orderHistoryIcon;
    @NonNull
    public final TextView orderHistoryTv;
    @NonNull
    public final RelativeLayout spaceLayout;
    @NonNull
    public final ImageView spaceIcon;
    @NonNull
    public final TextView spaceTv;
    @NonNull
    public final ImageView settingPageTip;

    @NonNull
    public final TextView shareIcon;
    @NonNull
    public final ImageView shareLayoutIcon;

    @NonNull
    public final RelativeLayout shareLayout;
    @NonNull

    public final ImageView schoolNameArrow;
    @NonNull
    public  final TextView schoolNameTv;
    @NonNull
    public  final TextView schoolNameLabel;
    @NonNull
    public  final ImageView schoolNameIcon;
    @NonNull
    public  final TextView titleTv;

    /**
     * Parameters follow the field declaration order, and MineFragmentBindingImpl relies on that
     * order through positional casts. Reordering two parameters of the same type still compiles
     * but puts each view in the other's field, so any reorder must be matched in the subclass's
     * super call.
     */
    protected MineFragmentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView aboutMineTipTv
            , View blankDot
            , RelativeLayout feedbackLayout2, ImageView feedbackIcon, TextView feedbackTv2, ImageView titleIcon, RelativeLayout accountLayout , ImageView accountIcon , TextView accountTv, RelativeLayout appLayout , ImageView appIcon , TextView appTv
            , RelativeLayout classLayoutRoot, ImageView classIcon, TextView classTv, RelativeLayout scheduleLayout, ImageView scheduleIcon, TextView scheduleTv, RelativeLayout orderHistoryLayout, ImageView orderHistoryIcon, TextView orderHistoryTv
            , RelativeLayout spaceLayout, ImageView spaceIcon, TextView spaceTv
            , ImageView settingPageTip
            , TextView shareIcon
            , ImageView shareLayoutIcon
            , RelativeLayout shareLayout
            , ImageView schoolNameArrow, TextView schoolNameTv, TextView schoolNameLabel, ImageView schoolNameIcon, TextView titleTv) {
        // localFieldCount goes straight to ViewDataBinding; MineFragmentBindingImpl passes 0
        // because it tracks no observable fields.
        super(bindingComponent, root, localFieldCount);
        this.aboutMineTipTv = aboutMineTipTv;
        this.blankDot = blankDot;
        this.feedbackLayout = feedbackLayout2;
        this.feedbackIcon = feedbackIcon;
        this.feedbackTv = feedbackTv2;
        this.titleIcon = titleIcon;
        this.accountLayout = accountLayout;
        this.accountIcon = accountIcon;
        this.accountTv = accountTv;
        this.appLayout = appLayout;
        this.appIcon = appIcon;
        this.appTv = appTv;
        this.classLayoutRoot = classLayoutRoot;
        this.classIcon = classIcon;
        this.classTv = classTv;
        this.scheduleLayout = scheduleLayout;
        this.scheduleIcon = scheduleIcon;
        this.scheduleTv = scheduleTv;
        this.orderHistoryLayout = orderHistoryLayout;
        this.orderHistoryIcon = orderHistoryIcon;
        this.orderHistoryTv = orderHistoryTv;
        this.spaceLayout = spaceLayout;
        this.spaceIcon = spaceIcon;
        this.spaceTv = spaceTv;
        this.settingPageTip = settingPageTip;
        this.shareIcon = shareIcon;
        this.shareLayoutIcon = shareLayoutIcon;
        this.shareLayout = shareLayout;
        this.schoolNameArrow = schoolNameArrow;
        this.schoolNameTv = schoolNameTv;
        this.schoolNameLabel = schoolNameLabel;
        this.schoolNameIcon = schoolNameIcon;
        this.titleTv = titleTv;
    }

    public abstract void setClickHandler(@Nullable ClickHandler vm);

}
