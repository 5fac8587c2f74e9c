/*
 * Wires the login layout into LoginActivityBinding without binding any data. The constructor maps
 * the view tree into a 17-slot array, passes slots 1 to 16 to the superclass and keeps slot 0 as
 * the root LinearLayout. After that the binding tracks a single dirty bit: executeBindings only
 * clears it, and setVariable rejects every id. The view references are the useful result, and the
 * dirty-bit methods keep hasPendingBindings accurate for the framework's scheduling.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoginActivityBindingImpl extends LoginActivityBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every child view is found by id, in slots 1 to 16, and only the root sits at slot 0.
        // That is why the constructor clears no child view's tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.header_icon, 1);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.phone_number_edit_ll, 2);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.phone_number_edit_text, 3);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.phone_number_clear_iv, 4);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pwd_edit__ll, 5);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pwd_edit_text, 6);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pwd_clear_iv, 7);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.verify_code_ll, 8);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.verify_code_edit_text, 9);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.verify_code_edit_btn, 10);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.login_btn, 11);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.auto_login_btn, 12);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.register_btn, 13);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.guest_login, 14);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.forget_pwd, 15);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.open_way, 16);
    }
    @NonNull
    private final android.widget.LinearLayout mRootView;

    public LoginActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: the root plus the 16 ids above, whose highest index is 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private LoginActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, so the slot numbers jump around. For
        // example, autoLoginBtn, the first parameter, comes from slot 12, and headerIcon comes
        // from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[10]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            );
        this.mRootView = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings used to locate the root; setRootTag then registers this
        // binding on the root view.
        this.mRootView.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and schedules a pass that only clears it.
        invalidateAll();
    }
    // dirty flag
    private  long mDirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the bits under the lock is the whole pass, because no view depends on a
        // variable; afterwards hasPendingBindings returns false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x1 is the only bit in use.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while 0x1, or the initial -1, is still set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
