/*
 * Holds final references to the views of the live preview screen, plus one bindable ClickHandler
 * variable. A subclass resolves the views from the inflated layout, casts them and passes them to
 * the protected constructor. It also implements setViewModel, which stores the handler and
 * arranges for the icons' click listeners to be rewired. Every view field is set once in the
 * constructor, so only mViewModel changes after construction.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LivePreviewBinding extends ViewDataBinding {

    @Bindable
    protected ClickHandler mViewModel;
    @NonNull
    public final RelativeLayout cameraOpenTimeLayout;
    @NonNull
    public final TextView cameraOpenTimeTv;
    @NonNull
    public final GridView camerasGrid;
    @NonNull
    public final ImageView imageBackground;
    @NonNull
    public final RelativeLayout freeTipLayout;
    @NonNull
    public final Button getFreeTrialBtn;
    @NonNull
    public final ImageView ivLiveIcon1;
    @NonNull
    public final ImageView ivLiveIcon2;
    @NonNull
    public final ImageView ivLiveIcon3;
    @NonNull
    public final ImageView ivLiveIcon4;
    @NonNull
    public final RelativeLayout layoutNavigation;
    @NonNull
    public final RadioGroup liveStreamRg;
    @NonNull
    public final FrameLayout liveWindowFrame;
    @NonNull
    public final FrameLayout liveWindowContentFrame;

    /**
     * Implementations store the handler in mViewModel and request a rebind. Null is accepted, and
     * in the subclass shown it removes the icon click listeners on the next bind.
     */
    public abstract void setViewModel(@Nullable ClickHandler viewModel);
    @NonNull
    public final RelativeLayout noAuthTipLayout;
    @NonNull
    public final Button orderBtn;
    @NonNull
    public final RadioButton streamMainRb;
    @NonNull
    public final RelativeLayout streamModeSwitchBar;
    @NonNull
    public final RadioButton streamSubRb;
    @NonNull
    public final Button tipBtn;
    @NonNull
    public final TextView tipText1;
    @NonNull
    public final TextView tipText4;
    @NonNull
    public final TextView tipTv;
    @NonNull
    public final TextView tvCameraName;
    @NonNull
    public final TextView tvCameraTitle;
    @NonNull
    public final TextView txtScreenshot;
    @NonNull
    public final TextView txtSetCover;
    @NonNull
    public final RelativeLayout zoomInLayout;
    @NonNull
    public final ImageView titleIcon;
    /**
     * Arguments are matched by position, not by name, and this order differs from the field
     * declaration order (titleIcon is fourth here). A subclass must pass its views in exactly this
     * sequence or a view ends up in the wrong field.
     */
    protected LivePreviewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , RelativeLayout cameraOpenTimeLayout
        , TextView cameraOpenTimeTv
        , GridView camerasGrid
        , ImageView titleIcon
        , RelativeLayout freeTipLayout
        , Button getFreeTrialBtn
        , ImageView imageBackground
        , ImageView ivLiveIcon1
        , ImageView ivLiveIcon2
        , ImageView ivLiveIcon3
        , ImageView ivLiveIcon4
        , RelativeLayout layoutNavigation
        , RadioGroup liveStreamRg
        , FrameLayout liveWindowFrame
        , FrameLayout liveWindowContentFrame
        , RelativeLayout noAuthTipLayout
        , Button orderBtn
        , RadioButton streamMainRb
        , RelativeLayout streamModeSwitchBar
        , RadioButton streamSubRb
        , Button tipBtn
        , TextView tipText1
        , TextView tipText4
        , TextView tipTv
        , TextView tvCameraName
        , TextView tvCameraTitle
        , TextView txtScreenshot
        , TextView txtSetCover
        , RelativeLayout zoomInLayout
    ) {
        // The base class records the root and the count of observed local fields before any view
        // field is assigned; the subclass shown passes 0 for that count.
        super(bindingComponent, root, localFieldCount);
        this.cameraOpenTimeLayout = cameraOpenTimeLayout;
        this.cameraOpenTimeTv = cameraOpenTimeTv;
        this.camerasGrid = camerasGrid;
        this.titleIcon = titleIcon;
        this.freeTipLayout = freeTipLayout;
        this.getFreeTrialBtn = getFreeTrialBtn;
        this.imageBackground = imageBackground;
        this.ivLiveIcon1 = ivLiveIcon1;
        this.ivLiveIcon2 = ivLiveIcon2;
        this.ivLiveIcon3 = ivLiveIcon3;
        this.ivLiveIcon4 = ivLiveIcon4;
        this.layoutNavigation = layoutNavigation;
        this.liveStreamRg = liveStreamRg;
        this.liveWindowFrame = liveWindowFrame;
        this.liveWindowContentFrame = liveWindowContentFrame;
        this.noAuthTipLayout = noAuthTipLayout;
        this.orderBtn = orderBtn;
        this.streamMainRb = streamMainRb;
        this.streamModeSwitchBar = streamModeSwitchBar;
        this.streamSubRb = streamSubRb;
        this.tipBtn = tipBtn;
        this.tipText1 = tipText1;
        this.tipText4 = tipText4;
        this.tipTv = tipTv;
        this.tvCameraName = tvCameraName;
        this.tvCameraTitle = tvCameraTitle;
        this.txtScreenshot = txtScreenshot;
        this.txtSetCover = txtSetCover;
        this.zoomInLayout = zoomInLayout;
    }


}
