/*
 * Holds typed references to a top bar layout: a back icon, title, subtitle, content and action
 * texts, a RelativeLayout container and a TopBar view. It also carries a bindable ClickHandler
 * field. It declares no inflate helpers and no setter for the handler.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class TopBarDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final TopBar topBar;
    @Bindable
    protected ClickHandler handler;
    protected TopBarDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView backIcon, TextView titleText, TextView subtitleText, TextView contentText, TextView actionText
        , RelativeLayout container, TopBar topBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backIcon = backIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentText = contentText;
        this.actionText = actionText;
        this.container = container;
        this.topBar = topBar;
    }
}
