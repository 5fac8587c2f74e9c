/*
 * Holds the views of a four-tile item layout and a bindable click handler for a ViewDataBinding
 * subclass. A subclass such as ClassItemsBindingImpl finds the views, passes them into the
 * constructor, and implements setListener to store the handler and schedule a rebind. Each tile
 * has a layout, an icon and a text view, and callers reach them through these public final fields.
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

public abstract class ClassItemsBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected ClickHandler listener;

    // views
    @NonNull
    public final RelativeLayout itemOneLayout;
    @NonNull
    public final ImageView itemOneIcon;
    @NonNull
    public final TextView itemOneText;
    @NonNull
    public final RelativeLayout itemTwoLayout;
    @NonNull
    public final ImageView itemTwoIcon;
    @NonNull
    public final TextView itemTwoText;
    @NonNull
    public final RelativeLayout itemThreeLayout;
    @NonNull
    public final ImageView itemThreeIcon;
    @NonNull
    public final TextView itemThreeText;
    @NonNull
    public final TextView itemFourText;
    @NonNull
    public final RelativeLayout itemFourLayout;
    @NonNull
    public final ImageView itemFourIcon;
    @NonNull
    public final TextView itemFourLabel;

    /**
     * The parameter order is the contract with the subclass, which passes array slots in exactly
     * this order. Because several parameters share a type, swapping two of them still compiles but
     * binds the wrong view to a field. Item four breaks the layout, icon, text pattern: its text
     * comes before its layout.
     */
    protected ClassItemsBinding(DataBindingComponent bindingComponent,
                                View root,
                                int localFieldCount,
                                RelativeLayout itemOneLayout,
                                ImageView itemOneIcon,
                                TextView itemOneText,
                                RelativeLayout itemTwoLayout,
                                ImageView itemTwoIcon,
                                TextView itemTwoText,
                                RelativeLayout itemThreeLayout,
                                ImageView itemThreeIcon,
                                TextView itemThreeText,
                                TextView itemFourText, RelativeLayout itemFourLayout, ImageView itemFourIcon, TextView itemFourLabel) {

        // localFieldCount tells ViewDataBinding how many observable fields to track.
        // ClassItemsBindingImpl passes 0.
        super(bindingComponent, root, localFieldCount);

        this.itemOneLayout = itemOneLayout;
        this.itemOneIcon = itemOneIcon;
        this.itemOneText = itemOneText;
        this.itemTwoLayout = itemTwoLayout;
        this.itemTwoIcon = itemTwoIcon;
        this.itemTwoText = itemTwoText;
        this.itemThreeLayout = itemThreeLayout;
        this.itemThreeIcon = itemThreeIcon;
        this.itemThreeText = itemThreeText;
        // Assigned in constructor order, so item four's text is set before its layout.
        this.itemFourText = itemFourText;
        this.itemFourLayout = itemFourLayout;
        this.itemFourIcon = itemFourIcon;
        this.itemFourLabel = itemFourLabel;

    }

    /**
     * Sets the listener.
     *
     * @param listener the listener
     */
    public abstract void setListener(@Nullable ClickHandler listener);
}
