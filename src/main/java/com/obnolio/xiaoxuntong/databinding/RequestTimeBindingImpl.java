/*
 * Locates the seven views of the request time screen for AbstractRequestTimeBinding: root, top
 * bar, a time selection row with its value text, two linear layouts and a request button. No
 * variable is bound. setVariable returns false, and executeBindings only reads and clears the
 * dirty flags. The views therefore change only through the public fields.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class RequestTimeBindingImpl extends AbstractRequestTimeBinding {

  /**
   * No layout is included, so mapBindings is given null for the include table.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts =
      null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 1 to 6 are found by id; slot 0 is the root, found by its layout tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.top_bar, 1);
    sViewsWithIds.put(R.id.time_select_rl, 2);
    sViewsWithIds.put(R.id.time_value_tv, 3);
    sViewsWithIds.put(R.id.ly_request_during, 4);
    sViewsWithIds.put(R.id.ly_request_type, 5);
    sViewsWithIds.put(R.id.btn_request, 6);
  }

  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  public RequestTimeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root_) {
    // 7 slots: the root plus six ids.
    this(bindingComponent, root_, mapBindings(bindingComponent, root_, 7, includedLayouts, sViewsWithIds));
  }

  private RequestTimeBindingImpl(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order; btnRequest is slot 6 and
    // topBar slot 1.
    super(bindingComponent, root_, 0
        , (Button) bindings[6]
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[5]
        , (RelativeLayout) bindings[2]
        , (TextView) bindings[3]
        , (TopBar) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root_);
    // Sets bit 0x2, so hasPendingBindings is true until the first pass clears it.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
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
        // No variable is declared for this layout, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
