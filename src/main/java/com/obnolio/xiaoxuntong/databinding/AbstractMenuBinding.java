/*
 * Declares the abstract data-binding base for the plain menu layout. It keeps a final reference to
 * each row's container, icon and label view, plus a management tip label and a bindable click
 * handler. A concrete binding maps the inflated view tree, passes each view through the
 * constructor in the fixed positional order, and implements setItem to store the handler and
 * request a rebind. It has the same fields as AbstractExtendedMenuBinding except for the extra
 * row.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Extends ViewDataBinding, so dirty tracking and rebind requests are handled by the library
 * superclass; this class only holds the view references and the setter contract.
 */
public abstract class AbstractMenuBinding extends ViewDataBinding  {

    // views
    @NonNull
    public final RelativeLayout askLeaveLayout;
    @NonNull
    public final ImageView askLeaveIcon;
    @NonNull
    public final TextView askLeaveText;
    @NonNull
    public final RelativeLayout checkLayout;
    @NonNull
    public final ImageView checkIcon;
    @NonNull
    public final TextView checkText;
    @NonNull
    public final RelativeLayout checkNameLayout;
    @NonNull
    public final ImageView checkNameIcon;
    @NonNull
    public final TextView checkNameText;
    @NonNull
    public final RelativeLayout epidemicLayout;
    @NonNull
    public final ImageView epidemicIcon;
    @NonNull
    public final TextView epidemicText;
    @NonNull
    public final RelativeLayout inspectionLayout;
    @NonNull
    public final ImageView inspectionIcon;
    @NonNull
    public final TextView inspectionText;
    /**
     * A single label with no paired container or icon, unlike the three-view rows.
     */
    @NonNull
    public final TextView managementTipText;
    @NonNull
    public final RelativeLayout rescheduleLayout;
    @NonNull
    public final ImageView rescheduleIcon;
    @NonNull
    public final TextView rescheduleText;
    @NonNull
    public final RelativeLayout scheduleLayout;
    @NonNull
    public final ImageView scheduleIcon;
    @NonNull
    public final TextView scheduleText;
    /**
     * For this row the icon is declared, and passed, before its container layout.
     */
    @NonNull
    public final ImageView zhaotongIcon;
    @NonNull
    public final RelativeLayout zhaotongLayout;
    @NonNull
    public final TextView zhaotongText;
    // variables
    @Bindable
     protected ClickHandler item;

    /**
     * Parameters are positional, and neighbours often share a type, so a subclass that swaps two
     * views still compiles but points fields at the wrong widgets. For example,
     * ExtendedMenuBindingImpl passes bindings[2] as askLeaveLayout and bindings[1] as checkLayout.
     * localFieldCount is forwarded to ViewDataBinding as the count of observable fields the
     * subclass tracks; a value of 0 means none.
     */
    protected AbstractMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , RelativeLayout askLeaveLayout
        , ImageView askLeaveIcon
        , TextView askLeaveText
        , RelativeLayout checkLayout
        , ImageView checkIcon
        , TextView checkText
        , RelativeLayout checkNameLayout
        , ImageView checkNameIcon
        , TextView checkNameText
        , RelativeLayout epidemicLayout
        , ImageView epidemicIcon
        , TextView epidemicText
        , RelativeLayout inspectionLayout
        , ImageView inspectionIcon
        , TextView inspectionText
        , TextView managementTipText
        , RelativeLayout rescheduleLayout
        , ImageView rescheduleIcon
        , TextView rescheduleText
        , RelativeLayout scheduleLayout
        , ImageView scheduleIcon
        , TextView scheduleText
        , ImageView zhaotongIcon
        , RelativeLayout zhaotongLayout
        , TextView zhaotongText
    ) {
        // The superclass must be initialised before any view reference is assigned, as Java
        // constructor rules require.
        super(bindingComponent, root, localFieldCount);
        this.askLeaveLayout = askLeaveLayout;
        this.askLeaveIcon = askLeaveIcon;
        this.askLeaveText = askLeaveText;
        this.checkLayout = checkLayout;
        this.checkIcon = checkIcon;
        this.checkText = checkText;
        this.checkNameLayout = checkNameLayout;
        this.checkNameIcon = checkNameIcon;
        this.checkNameText = checkNameText;
        this.epidemicLayout = epidemicLayout;
        this.epidemicIcon = epidemicIcon;
        this.epidemicText = epidemicText;
        this.inspectionLayout = inspectionLayout;
        this.inspectionIcon = inspectionIcon;
        this.inspectionText = inspectionText;
        this.managementTipText = managementTipText;
        this.rescheduleLayout = rescheduleLayout;
        this.rescheduleIcon = rescheduleIcon;
        this.rescheduleText = rescheduleText;
        this.scheduleLayout = scheduleLayout;
        this.scheduleIcon = scheduleIcon;
        this.scheduleText = scheduleText;
        this.zhaotongIcon = zhaotongIcon;
        this.zhaotongLayout = zhaotongLayout;
        this.zhaotongText = zhaotongText;
    }

    /**
     * Implementations store the handler in item and schedule a rebind. Null is allowed, so click
     * dispatch has to check for a missing handler.
     */
    public abstract void setItem(@Nullable ClickHandler item);
}
