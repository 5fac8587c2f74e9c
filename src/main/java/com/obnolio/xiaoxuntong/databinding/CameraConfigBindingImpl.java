/*
 * Locates the nineteen views of the camera time configuration screen and hands them to
 * AbstractCameraConfigBinding: the root at slot 0 and eighteen more by id. It binds no values.
 * executeBindings only clears the dirty flags. The one variable, configInfo, is applied directly
 * by setConfigInfo as click listeners on the four time rows and the OK button. The dirty flags
 * only let hasPendingBindings report the pass queued by invalidateAll.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class CameraConfigBindingImpl extends AbstractCameraConfigBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 18 are found by id; slot 0 is the root, found by its layout tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.top_bar, 1);
    sViewsWithIds.put(R.id.camera_config_moring_start, 2);
    sViewsWithIds.put(R.id.moring_start_info, 3);
    sViewsWithIds.put(R.id.moring_start_tv, 4);
    sViewsWithIds.put(R.id.moring_start_iv, 5);
    sViewsWithIds.put(R.id.camera_config_moring_end, 6);
    sViewsWithIds.put(R.id.moring_end_info, 7);
    sViewsWithIds.put(R.id.moring_end_tv, 8);
    sViewsWithIds.put(R.id.moring_end_iv, 9);
    sViewsWithIds.put(R.id.camera_config_after_start, 10);
    sViewsWithIds.put(R.id.after_start_info, 11);
    sViewsWithIds.put(R.id.after_start_tv, 12);
    sViewsWithIds.put(R.id.after_start_iv, 13);
    sViewsWithIds.put(R.id.camera_config_after_end, 14);
    sViewsWithIds.put(R.id.after_end_info, 15);
    sViewsWithIds.put(R.id.after_end_tv, 16);
    sViewsWithIds.put(R.id.after_end_iv, 17);
    sViewsWithIds.put(R.id.btn_ok, 18);
  }

  /**
   * Set to 0x2 by the constructor's invalidateAll; no setter in this class sets a bit.
   */
  private long mDirtyFlags = -1L;

  public CameraConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root_) {
    // 19 slots: the root plus eighteen ids.
    this(bindingComponent, root_, mapBindings(bindingComponent, root_, 19, sIncludes, sViewsWithIds));
  }

  private CameraConfigBindingImpl(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order; for example afterEndInfo
    // comes from slot 15, the view with id after_end_info.
    super(bindingComponent, root_, 0
        , (TextView) bindings[15]
        , (ImageView) bindings[17]
        , (TextView) bindings[16]
        , (TextView) bindings[11]
        , (ImageView) bindings[13]
        , (TextView) bindings[12]
        , (Button) bindings[18]
        , (RelativeLayout) bindings[14]
        , (RelativeLayout) bindings[10]
        , (RelativeLayout) bindings[6]
        , (RelativeLayout) bindings[2]
        , (LinearLayout) bindings[0]
        , (TextView) bindings[7]
        , (ImageView) bindings[9]
        , (TextView) bindings[8]
        , (TextView) bindings[3]
        , (ImageView) bindings[5]
        , (TextView) bindings[4]
        , (TopBar) bindings[1]
        );
    // Only the root was found by its binding tag, so only its tag is cleared.
    this.rootLayout.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  public void setConfigInfo(@Nullable ClickHandler ConfigInfo) {
    // This sets no dirty bit and requests no rebind; the four time rows and the OK button hand
    // their clicks to the handler.
    this.configInfo = ConfigInfo;
    // The method reference captures the handler passed in this call, so a new handler needs a new
    // call; null gives a null listener and clears clicks.
    android.view.View.OnClickListener listener = ConfigInfo == null ? null : ConfigInfo::onClick;
    // Exactly five views receive the listener; the info, time and icon views inside each row get
    // none from here.
    for (android.view.View view : new android.view.View[] {cameraConfigMorningStart, cameraConfigMorningEnd, cameraConfigAfterStart, cameraConfigAfterEnd, okButton}) {
      view.setOnClickListener(listener);
    }
  }

  @Override
  protected void executeBindings() {
    // No view depends on the flags, so clearing them is the whole pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, including configInfo, which therefore has to be set through
        // setConfigInfo.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
