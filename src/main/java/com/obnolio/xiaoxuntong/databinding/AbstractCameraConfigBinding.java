/*
 * Holds typed references to a configuration screen with four time rows: morning start and end, and
 * afternoon start and end. Each row is a clickable row layout holding an info text, a time text
 * and an icon. The screen also has a top bar, an OK button and the root layout.
 * CameraConfigBindingImpl locates these views and implements setConfigInfo, which wires the four
 * row layouts and the OK button to one click handler. Its executeBindings binds nothing, so texts
 * and icons change only through the public fields.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractCameraConfigBinding extends ViewDataBinding {
  @NonNull
  public final TextView afterEndInfo;

  @NonNull
  public final ImageView afterEndIcon;

  @NonNull
  public final TextView afterEndTime;

  @NonNull
  public final TextView afterStartInfo;

  @NonNull
  public final ImageView afterStartIcon;

  @NonNull
  public final TextView afterStartTime;

  @NonNull
  public final Button okButton;

  @NonNull
  public final RelativeLayout cameraConfigAfterEnd;

  @NonNull
  public final RelativeLayout cameraConfigAfterStart;

  @NonNull
  public final RelativeLayout cameraConfigMorningEnd;

  @NonNull
  public final RelativeLayout cameraConfigMorningStart;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView morningEndInfo;

  @NonNull
  public final ImageView morningEndIcon;

  @NonNull
  public final TextView morningEndTime;

  @NonNull
  public final TextView morningStartInfo;

  @NonNull
  public final ImageView morningStartIcon;

  @NonNull
  public final TextView morningStartTime;

  @NonNull
  public final TopBar topBar;

  /**
   * Listeners are built from the handler at the moment it is set, so assigning this field directly
   * would not change where clicks go.
   */
  @Bindable
  protected ClickHandler configInfo;

  /**
   * Parameter order must match the implementation's casts of the bindings array; for example
   * afterStartInfo comes from slot 11, the view with id after_start_info, and swapping two
   * parameters of the same type would wire the wrong views without any error.
   */
  protected AbstractCameraConfigBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      TextView afterEndInfo, ImageView afterEndIcon, TextView afterEndTime,
      TextView afterStartInfo, ImageView afterStartIcon, TextView afterStartTime, Button okButton,
      RelativeLayout cameraConfigAfterEnd, RelativeLayout cameraConfigAfterStart,
      RelativeLayout cameraConfigMorningEnd, RelativeLayout cameraConfigMorningStart,
      LinearLayout rootLayout, TextView morningEndInfo, ImageView morningEndIcon,
      TextView morningEndTime, TextView morningStartInfo, ImageView morningStartIcon,
      TextView morningStartTime, TopBar topBar) {
    super(bindingComponent, root_, localFieldCount);
    this.afterEndInfo = afterEndInfo;
    this.afterEndIcon = afterEndIcon;
    this.afterEndTime = afterEndTime;
    this.afterStartInfo = afterStartInfo;
    this.afterStartIcon = afterStartIcon;
    this.afterStartTime = afterStartTime;
    this.okButton = okButton;
    this.cameraConfigAfterEnd = cameraConfigAfterEnd;
    this.cameraConfigAfterStart = cameraConfigAfterStart;
    this.cameraConfigMorningEnd = cameraConfigMorningEnd;
    this.cameraConfigMorningStart = cameraConfigMorningStart;
    this.rootLayout = rootLayout;
    this.morningEndInfo = morningEndInfo;
    this.morningEndIcon = morningEndIcon;
    this.morningEndTime = morningEndTime;
    this.morningStartInfo = morningStartInfo;
    this.morningStartIcon = morningStartIcon;
    this.morningStartTime = morningStartTime;
    this.topBar = topBar;
  }

  /**
   * Calling it again replaces the listener on all five clickable views, and passing null removes
   * them.
   */
  public abstract void setConfigInfo(@Nullable ClickHandler configInfo);
}
