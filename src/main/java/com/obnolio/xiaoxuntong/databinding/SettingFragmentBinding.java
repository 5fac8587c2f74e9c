/*
 * Exposes the views of a menu-like layout as typed final fields. They cover RelativeLayout rows
 * for school, page, settings and class joining, an avatar image, several arrow and tip icons, and
 * texts for a class number and join verification. A subclass fills the fields and implements
 * setHandler, and its click callback routes taps on the four rows, the avatar and the school tip
 * text to the bound ClickHandler. No inflate helpers are declared here.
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

public abstract class SettingFragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView classJoinVerifyText;
    @NonNull
    public final RelativeLayout classJoinZone;
    @NonNull
    public final TextView classNumText;
    @NonNull
    public final RelativeLayout mySchoolZone;
    @NonNull
    public final RelativeLayout myPageZone;
    @NonNull
    public final ImageView avatarIcon;
    @NonNull
    public final RelativeLayout settingsZone;
    @NonNull
    public final ImageView schoolMoreIcon;
    @NonNull
    public final ImageView myPageMoreIcon;
    @NonNull
    public final ImageView classNumMoreIcon;
    @NonNull
    public final ImageView classJoinMoreIcon;
    @NonNull
    public final ImageView mySchoolTipIcon;
    @NonNull
    public final ImageView myPageTipIcon;
    @NonNull
    public final TextView mySchoolTipText;
    /**
     * The subclass reads this at click time, so a later setHandler takes effect without
     * reinstalling any listener.
     */
    @Bindable
    protected ClickHandler handler;
    protected SettingFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView classJoinVerifyText, RelativeLayout classJoinZone, TextView classNumText
        , RelativeLayout mySchoolZone, RelativeLayout myPageZone, ImageView avatarIcon, RelativeLayout settingsZone
        , ImageView schoolMoreIcon, ImageView myPageMoreIcon, ImageView classNumMoreIcon
        , ImageView classJoinMoreIcon, ImageView mySchoolTipIcon, ImageView myPageTipIcon, TextView mySchoolTipText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.classJoinVerifyText = classJoinVerifyText;
        this.classJoinZone = classJoinZone;
        this.classNumText = classNumText;
        this.mySchoolZone = mySchoolZone;
        this.myPageZone = myPageZone;
        this.avatarIcon = avatarIcon;
        this.settingsZone = settingsZone;
        this.schoolMoreIcon = schoolMoreIcon;
        this.myPageMoreIcon = myPageMoreIcon;
        this.classNumMoreIcon = classNumMoreIcon;
        this.classJoinMoreIcon = classJoinMoreIcon;
        this.mySchoolTipIcon = mySchoolTipIcon;
        this.myPageTipIcon = myPageTipIcon;
        this.mySchoolTipText = mySchoolTipText;
    }
    /**
     * In the shown implementation, null is accepted and makes later clicks do nothing.
     */
    public abstract void setHandler(@Nullable ClickHandler handler);
}
