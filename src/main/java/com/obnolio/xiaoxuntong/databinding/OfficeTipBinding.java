/*
 * Holds typed references to the views of a screen, plus a click handler variable. The views are a
 * top bar, a scroll view, a function grid, and two header zones with marks, separators and tip
 * text. The subclass locates fifteen views and passes them to the protected constructor in a fixed
 * order, and each is kept in a final field. The handler is supplied afterward through setCallback.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class OfficeTipBinding extends ViewDataBinding {

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.MSGridView gridView;

  @NonNull
  public final android.view.View officeTipMark;

  @NonNull
  public final android.view.View officeTipSeparator;

  @NonNull
  public final android.widget.RelativeLayout officeTipZone;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.ChangeBgScrollView scrollView;

  @NonNull
  public final android.view.View spacerView;

  @NonNull
  public final android.view.View badgeView;

  @NonNull
  public final android.view.View sectionTipMark;

  @NonNull
  public final android.view.View sectionTipSeparator;

  @NonNull
  public final android.widget.RelativeLayout sectionTipZone;

  @NonNull
  public final android.widget.TextView sectionTipText;

  @NonNull
  public final android.view.View dividerView;

  @NonNull
  public final android.view.View sectionMarker;

  @NonNull
  public final android.view.View officeMarker;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.TopBar topBar;

  /**
   * Handler that every click listener in the subclass forwards to when a click happens. While it
   * is null, those clicks have no effect.
   */
  @Bindable
  protected ClickHandler callback;

  /**
   * The subclass's super call casts each argument from a specific slot of the mapped view array,
   * so the order is shared with it. Changing one side alone would put a view into the wrong field
   * or throw ClassCastException.
   */
  protected OfficeTipBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , com.obnolio.xiaoxuntong.widget.MSGridView gridView
    , android.view.View officeTipMark
    , android.view.View officeTipSeparator
    , android.widget.RelativeLayout officeTipZone
    , com.obnolio.xiaoxuntong.widget.ChangeBgScrollView scrollView
    , android.view.View spacerView
    , android.view.View badgeView
    , android.view.View sectionTipMark
    , android.view.View sectionTipSeparator
    , android.widget.RelativeLayout sectionTipZone
    , android.widget.TextView sectionTipText
    , android.view.View dividerView
    , android.view.View sectionMarker
    , android.view.View officeMarker
    , com.obnolio.xiaoxuntong.widget.TopBar topBar
  ) {
        super(bindingComponent, root, localFieldCount);
        this.gridView = gridView;
        this.officeTipMark = officeTipMark;
        this.officeTipSeparator = officeTipSeparator;
        this.officeTipZone = officeTipZone;
        this.scrollView = scrollView;
        this.spacerView = spacerView;
        this.badgeView = badgeView;
        this.sectionTipMark = sectionTipMark;
        this.sectionTipSeparator = sectionTipSeparator;
        this.sectionTipZone = sectionTipZone;
        this.sectionTipText = sectionTipText;
        this.dividerView = dividerView;
        this.sectionMarker = sectionMarker;
        this.officeMarker = officeMarker;
        this.topBar = topBar;
  }

  public abstract void setCallback(@Nullable ClickHandler callback);

}
