/*
 * Holds typed references to the views of a task detail screen, plus a click handler variable. The
 * views are titles, a running tip, class and days text, a description, and a media zone with
 * audio, image grid and video views. They also include a sign-in zone with its tip and button, a
 * calendar grid, an empty-data view, an action text and a top bar. The subclass passes all
 * seventeen to the protected constructor in a fixed order, and each is kept in a final field. The
 * handler is supplied afterward through setCallback.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TaskDetailBinding extends ViewDataBinding {

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.MSAudioPreviewView audioPreview;

  @NonNull
  public final android.widget.GridView calendar;

  @NonNull
  public final android.widget.TextView classAndDays;

  @NonNull
  public final android.widget.TextView currentTaskLongTitle;

  @NonNull
  public final android.widget.TextView currentTaskTitle;

  @NonNull
  public final android.widget.TextView description;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.MSGridView imagePreview;

  @NonNull
  public final android.widget.ImageView videoPicView;

  @NonNull
  public final android.widget.ImageView videoPlayView;

  @NonNull
  public final android.widget.LinearLayout mediaZone;

  @NonNull
  public final android.widget.TextView actionView;

  @NonNull
  public final android.view.View noDataLayout;

  @NonNull
  public final android.widget.RelativeLayout signInZone;

  @NonNull
  public final android.widget.TextView runningTip;

  @NonNull
  public final android.widget.TextView signInTip;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.TopBar topBar;

  @NonNull
  public final android.widget.TextView signInButton;

  /**
   * Handler that the subclass's listeners on the action text, sign-in zone and sign-in button
   * forward to. With it null, those clicks do nothing.
   */
  @Bindable
  protected ClickHandler callback;

  /**
   * The subclass's super call casts each argument from a fixed slot of the mapped array, so the
   * order must match it. Swapping two arguments of the same type, such as two TextViews, would
   * still compile and bind the wrong view.
   */
  protected TaskDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , com.obnolio.xiaoxuntong.widget.MSAudioPreviewView audioPreview
    , android.widget.GridView calendar
    , android.widget.TextView classAndDays
    , android.widget.TextView currentTaskLongTitle
    , android.widget.TextView currentTaskTitle
    , android.widget.TextView description
    , com.obnolio.xiaoxuntong.widget.MSGridView imagePreview
    , android.widget.ImageView videoPicView
    , android.widget.ImageView videoPlayView
    , android.widget.LinearLayout mediaZone
    , android.widget.TextView actionView
    , android.view.View noDataLayout
    , android.widget.RelativeLayout signInZone
    , android.widget.TextView runningTip
    , android.widget.TextView signInTip
    , com.obnolio.xiaoxuntong.widget.TopBar topBar
    , android.widget.TextView signInButton
  ) {
        super(bindingComponent, root, localFieldCount);
        this.audioPreview = audioPreview;
        this.calendar = calendar;
        this.classAndDays = classAndDays;
        this.currentTaskLongTitle = currentTaskLongTitle;
        this.currentTaskTitle = currentTaskTitle;
        this.description = description;
        this.imagePreview = imagePreview;
        this.videoPicView = videoPicView;
        this.videoPlayView = videoPlayView;
        this.mediaZone = mediaZone;
        this.actionView = actionView;
        this.noDataLayout = noDataLayout;
        this.signInZone = signInZone;
        this.runningTip = runningTip;
        this.signInTip = signInTip;
        this.topBar = topBar;
        this.signInButton = signInButton;
  }

  public abstract void setCallback(@Nullable ClickHandler callback);

}
