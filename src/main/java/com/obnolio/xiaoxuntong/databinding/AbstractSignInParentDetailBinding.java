/*
 * Base for the parent sign-in detail screen's binding. It keeps public final references to
 * nineteen views, among them titles and tips, a refreshable area, audio, image and video previews,
 * three action views, and a tab layout with a view pager. It also holds a bindable click handler.
 * A subclass supplies the views in constructor order and implements setViewModel, which decides
 * how the handler is stored and whether the layout is rebound.
 */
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
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class AbstractSignInParentDetailBinding extends ViewDataBinding {

    /**
     * Receives clicks from the three action views once the subclass wires them;
     * SignInParentDetailBinding drops a click when this is null. It is protected so that the
     * subclass's setViewModel can assign it.
     */
    @Bindable
    protected ClickHandler viewModel;
    @NonNull
    public final MSAudioPreviewView audioPreview;
    @NonNull
    public final TextView currentTaskLongTitle;
    @NonNull
    public final TextView currentTaskTitle;
    @NonNull
    public final TextView desc;
    @NonNull
    public final MSGridView imagePreview;
    @NonNull
    public final ImageView ivVideoPic;
    @NonNull
    public final ImageView ivVideoPlay;
    @NonNull
    public final LinearLayout mediaZone;
    /**
     * Filled from the constructor's okButton argument, so the parameter name and the field name
     * differ.
     */
    @NonNull
    public final TextView tvPrimaryAction;
    @NonNull
    public final RelativeLayout rlSecondaryAction;
    @NonNull
    public final TextView runningTip;
    /**
     * Filled from the constructor's tertiaryActionButton argument.
     */
    @NonNull
    public final TextView tvTertiaryAction;
    @NonNull
    public final ViewPager signInParentDetailPager;
    @NonNull
    public final TabLayout signInParentDetailTab;
    @NonNull
    public final TextView signInTip;
    @NonNull
    public final TextView signNumber;
    @NonNull
    public final SmartRefreshLayout srlRefresh;
    @NonNull
    public final TextView timeAndTeacher;
    @NonNull
    public final TopBar topBar;

    /**
     * Positional like the field list. The subclass must pass views in exactly this order. A
     * mismatch between same-typed views, such as the several TextViews, goes unnoticed at compile
     * time. A mismatch across types fails with a ClassCastException at the subclass's cast.
     */
    protected AbstractSignInParentDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, MSAudioPreviewView audioPreview, TextView currentTaskLongTitle, TextView currentTaskTitle, TextView desc, MSGridView imagePreview, ImageView ivVideoPic, ImageView ivVideoPlay, LinearLayout mediaZone, TextView okButton, RelativeLayout rlSecondaryAction, TextView runningTip, TextView tertiaryActionButton, ViewPager signInParentDetailPager, TabLayout signInParentDetailTab, TextView signInTip, TextView signNumber, SmartRefreshLayout srlRefresh, TextView timeAndTeacher, TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.audioPreview = audioPreview;
        this.currentTaskLongTitle = currentTaskLongTitle;
        this.currentTaskTitle = currentTaskTitle;
        this.desc = desc;
        this.imagePreview = imagePreview;
        this.ivVideoPic = ivVideoPic;
        this.ivVideoPlay = ivVideoPlay;
        this.mediaZone = mediaZone;
        this.tvPrimaryAction = okButton;
        this.rlSecondaryAction = rlSecondaryAction;
        this.runningTip = runningTip;
        this.tvTertiaryAction = tertiaryActionButton;
        this.signInParentDetailPager = signInParentDetailPager;
        this.signInParentDetailTab = signInParentDetailTab;
        this.signInTip = signInTip;
        this.signNumber = signNumber;
        this.srlRefresh = srlRefresh;
        this.timeAndTeacher = timeAndTeacher;
        this.topBar = topBar;
    }

    /**
     * Implementations store the handler in viewModel. Each subclass decides whether it also
     * notifies observers and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable ClickHandler viewModel);

}
