/*
 * Holds typed references for the inspection_score_setting layout: an ExpandedListView, the tvAdd
 * and tvDelete buttons, and bottomCenterBlank. Both inflate overloads end in
 * DataBindingUtil.inflate with that layout id, and the subclass created there sets the final
 * fields once.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.ExpandedListView;

public abstract class InspectionScoreSettingBinding extends ViewDataBinding {
  @NonNull
  public final View bottomCenterBlank;

  @NonNull
  public final ExpandedListView lvScoreSetting;

  @NonNull
  public final Button tvAdd;

  @NonNull
  public final Button tvDelete;

  /**
   * The subclass passes tvAdd from slot 4 and tvDelete from slot 3. Both are Buttons, so swapping
   * these parameters would compile but exchange the two fields.
   */
  protected InspectionScoreSettingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      View bottomCenterBlank, ExpandedListView lvScoreSetting, Button tvAdd, Button tvDelete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomCenterBlank = bottomCenterBlank;
    this.lvScoreSetting = lvScoreSetting;
    this.tvAdd = tvAdd;
    this.tvDelete = tvDelete;
  }

  @NonNull
  public static InspectionScoreSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InspectionScoreSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // Returns the binding for the inflated layout; attachToRoot decides whether the new view is
    // added to root.
    return DataBindingUtil.<InspectionScoreSettingBinding>inflate(inflater, AppResources.LayoutRes.inspection_score_setting, root, attachToRoot, component);
  }
}
