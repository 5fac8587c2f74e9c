/*
 * Holds references to the views of a menu layout made of rows, each row a RelativeLayout container
 * with its own icon ImageView and label TextView, plus some standalone title, tip, icon and
 * divider views. The constructor stores each view it is given in a final field, so the set of
 * views is fixed for the life of the binding. The click handler variable lives here as a bindable
 * field. Reacting to clicks and implementing setHandler are left to a concrete subclass.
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

public abstract class MenuLayoutBinding extends ViewDataBinding {

    @NonNull
    public final TextView managementTipTv;

    /**
     * Typed as a plain View, so any view class in the layout can fill this slot.
     */
    @NonNull
    public final View divider;

    /**
     * Rows follow one pattern: a container field, then its Icon and Tv fields, so a row's three
     * views share a name prefix.
     */
    @NonNull
    public final RelativeLayout zhaotongManageLayout;

    @NonNull
    public final ImageView zhaotongManageLayoutIcon;

    @NonNull
    public final TextView zhaotongManageLayoutTv;

    @NonNull
    public final ImageView managementIcon;

    @NonNull
    public final RelativeLayout checkLayout;

    @NonNull
    public final ImageView checkLayoutIcon;

    @NonNull
    public final TextView checkLayoutTv;

    @NonNull
    public final RelativeLayout askLeaveLayout;

    @NonNull
    public final ImageView askLeaveLayoutIcon;

    @NonNull
    public final TextView askLeaveLayoutTv;

    @NonNull
    public final RelativeLayout scheduleLayout;

    @NonNull
    public final ImageView scheduleLayoutIcon;

    @NonNull
    public final TextView scheduleLayoutTv;

    @NonNull
    public final RelativeLayout rescheduleLayout;

    @NonNull
    public final ImageView rescheduleLayoutIcon;

    @NonNull
    public final TextView rescheduleLayoutTv;

    @NonNull
    public final RelativeLayout checkNameLayout;

    @NonNull
    public final ImageView checkNameLayoutIcon;

    @NonNull
    public final TextView checkNameLayoutTv;

    @NonNull
    public final RelativeLayout inspectionLayout;

    @NonNull
    public final ImageView inspectionLayoutIcon;

    @NonNull
    public final TextView inspectionLayoutTv;

    /**
     * This row's three fields are declared, and passed to the constructor, in the reverse order
     * from the other rows: label, then icon, then container.
     */
    @NonNull
    public final TextView epidemicLayoutTv;

    @NonNull
    public final ImageView epidemicLayoutIcon;

    @NonNull
    public final RelativeLayout epidemicLayout;

    @NonNull
    public final ImageView zhaotongFavoClassIcon;

    @NonNull
    public final TextView zhaotongFavoClassTv;

    @NonNull
    public final TextView zhaotongLayoutTitle;

    @NonNull
    public final ImageView zhaotongLayoutIcon;

    @NonNull
    public final TextView zhaotongTip;

    /**
     * Bindable, so a subclass can announce a change to it by property id; nothing in this class
     * reads it.
     */
    @Bindable
    protected ClickHandler handler;

    /**
     * Every argument is assigned straight to the field of the same name, in declaration order.
     * None is checked for null, so callers must supply each view despite the NonNull marks.
     */
    protected MenuLayoutBinding(DataBindingComponent dataBindingComponent, View rootView, int bindingTarget,
                                TextView managementTipTv, View divider, RelativeLayout zhaotongManageLayout,
                                ImageView zhaotongManageLayoutIcon, TextView zhaotongManageLayoutTv,
                                ImageView managementIcon, RelativeLayout checkLayout, ImageView checkLayoutIcon,
                                TextView checkLayoutTv, RelativeLayout askLeaveLayout, ImageView askLeaveLayoutIcon,
                                TextView askLeaveLayoutTv, RelativeLayout scheduleLayout, ImageView scheduleLayoutIcon,
                                TextView scheduleLayoutTv, RelativeLayout rescheduleLayout,
                                ImageView rescheduleLayoutIcon, TextView rescheduleLayoutTv, RelativeLayout checkNameLayout,
                                ImageView checkNameLayoutIcon, TextView checkNameLayoutTv, RelativeLayout inspectionLayout,
                                ImageView inspectionLayoutIcon, TextView inspectionLayoutTv, TextView epidemicLayoutTv,
                                ImageView epidemicLayoutIcon, RelativeLayout epidemicLayout, ImageView zhaotongFavoClassIcon,
                                TextView zhaotongFavoClassTv, TextView zhaotongLayoutTitle, ImageView zhaotongLayoutIcon,
                                TextView zhaotongTip) {
        super(dataBindingComponent, rootView, bindingTarget);
        this.managementTipTv = managementTipTv;
        this.divider = divider;
        this.zhaotongManageLayout = zhaotongManageLayout;
        this.zhaotongManageLayoutIcon = zhaotongManageLayoutIcon;
        this.zhaotongManageLayoutTv = zhaotongManageLayoutTv;
        this.managementIcon = managementIcon;
        this.checkLayout = checkLayout;
        this.checkLayoutIcon = checkLayoutIcon;
        this.checkLayoutTv = checkLayoutTv;
        this.askLeaveLayout = askLeaveLayout;
        this.askLeaveLayoutIcon = askLeaveLayoutIcon;
        this.askLeaveLayoutTv = askLeaveLayoutTv;
        this.scheduleLayout = scheduleLayout;
        this.scheduleLayoutIcon = scheduleLayoutIcon;
        this.scheduleLayoutTv = scheduleLayoutTv;
        this.rescheduleLayout = rescheduleLayout;
        this.rescheduleLayoutIcon = rescheduleLayoutIcon;
        this.rescheduleLayoutTv = rescheduleLayoutTv;
        this.checkNameLayout = checkNameLayout;
        this.checkNameLayoutIcon = checkNameLayoutIcon;
        this.checkNameLayoutTv = checkNameLayoutTv;
        this.inspectionLayout = inspectionLayout;
        this.inspectionLayoutIcon = inspectionLayoutIcon;
        this.inspectionLayoutTv = inspectionLayoutTv;
        this.epidemicLayoutTv = epidemicLayoutTv;
        this.epidemicLayoutIcon = epidemicLayoutIcon;
        this.epidemicLayout = epidemicLayout;
        this.zhaotongFavoClassIcon = zhaotongFavoClassIcon;
        this.zhaotongFavoClassTv = zhaotongFavoClassTv;
        this.zhaotongLayoutTitle = zhaotongLayoutTitle;
        this.zhaotongLayoutIcon = zhaotongLayoutIcon;
        this.zhaotongTip = zhaotongTip;
    }

    /**
     * The parameter is nullable, so implementations must accept null as a way to clear the
     * handler.
     */
    public abstract void setHandler(@Nullable ClickHandler handler);
}
