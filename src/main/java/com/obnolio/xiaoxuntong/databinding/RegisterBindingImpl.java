/*
 * Binds a form layout to ItemFormBinding and routes ten clickable views to one ClickHandler
 * through numbered callbacks. The constructor maps the tree into a 21-slot array and clears the
 * tags of the ten listener views and the root. It then creates ten IndexedClickListener objects,
 * each given this binding as its callback and a number from 1 to 10, the values onItemClick
 * switches on. executeBindings attaches those listeners only when the invalidate bit is set.
 * Because a click reads the clickHandler field at click time, a handler set later takes effect
 * without rewiring, and a click while it is null does nothing.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.click.IndexedClickListener;

/**
 * Implements ItemClickCallback itself, so all ten numbered listeners dispatch into this binding's
 * single onItemClick.
 */
public class RegisterBindingImpl extends ItemFormBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only slots 11 to 20 are found by id. Slots 1 to 10 have no id entry, and slot 0 is the
        // root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.header_icon, 11);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.phone_number_edit_ll, 12);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pwd_edit__ll, 13);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pwd_edit_et, 14);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.verify_code_ll, 15);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.verify_code_et, 16);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.divider_line, 17);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.auto_login_divid, 18);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.user_agree_cb, 19);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.user_agree_link_tv, 20);
    }
    @NonNull
    private final android.widget.LinearLayout mRootView;
    /**
     * Built once in the constructor and reused by every bind pass. The number in each name is the
     * index it was created with, e.g. mCallback3 is new IndexedClickListener(this, 3).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public RegisterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root plus indexes 1 to 20, the highest id entry being 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private RegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ItemFormBinding's parameter order, so the slots appear out of sequence;
        // the first two come from slots 18 and 10. Each cast must match the type at that slot or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.EditText) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Button) bindings[5]
            , (android.widget.EditText) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            );
        // Clear the tags mapBindings used to find these ten views and the root. mRootView is
        // assigned in between because it comes straight from slot 0, not from the superclass.
        this.ivClear.setTag(null);
        this.tvLabel.setTag(null);
        this.ivAvatar.setTag(null);
        this.btnSubmit.setTag(null);
        this.ivDelete.setTag(null);
        this.mRootView = (android.widget.LinearLayout) bindings[0];
        this.mRootView.setTag(null);
        this.tvHint.setTag(null);
        this.etFirst.setTag(null);
        this.ivEdit.setTag(null);
        this.tvUnit.setTag(null);
        this.btnCancel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new IndexedClickListener(this, 3);
        // Each index here matches one case in onItemClick, e.g. index 1 reaches case 1.
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback4 = new IndexedClickListener(this, 4);
        mCallback10 = new IndexedClickListener(this, 10);
        mCallback7 = new IndexedClickListener(this, 7);
        mCallback9 = new IndexedClickListener(this, 9);
        mCallback8 = new IndexedClickListener(this, 8);
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback5 = new IndexedClickListener(this, 5);
        mCallback6 = new IndexedClickListener(this, 6);
        // Runs after the listeners exist, so the first bind attaches non-null callbacks. The
        // handler may still be null at that point, which is harmless because it is read only when
        // a view is clicked.
        invalidateAll();
    }

    /**
     * position is the index an IndexedClickListener was built with. Cases 1 to 10 all read
     * clickHandler when the click happens and forward the view if it is non-null, so a handler set
     * after binding is used without a rebind. Any other index matches no case and is ignored.
     */
    @Override
    public final void onItemClick(int position, android.view.View view) {
        switch(position) {
            case 1: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    // Only the view is passed on, so the handler must tell the ten sources apart
                    // by the view itself.
                    clickHandler.onClick(view);
                }
                break;
            }
            case 2: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 3: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 4: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 5: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 6: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 7: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 8: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            case 9: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
            // Index 10 comes from mCallback10, which executeBindings attaches to ivClear.
            case 10: {
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;
                // clickHandler
                ClickHandler clickHandler = this.clickHandler;


                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {

                    clickHandler.onClick(view);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /**
     * Stores the handler, ORs in bit 0x1 and requests a rebind. executeBindings does nothing for
     * 0x1 alone, so the listeners are not reattached; the new handler is picked up on the next
     * click.
     */
    @Override
    public void setClickHandler(@Nullable ClickHandler ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of BR.clickHandler are notified even though no view here is rebound for it.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear all bits in one locked step; bits a setter adds after this point schedule
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler clickHandler = this.clickHandler;
        // Only the invalidate bit 0x2 rewires listeners: the first pass after construction, or
        // after invalidateAll, sets all ten. A pass caused only by setClickHandler (flags 0x1)
        // skips this block because the listener objects never change.
        if ((dirtyFlags & 0x2L) != 0) {
        this.ivClear.setOnClickListener(mCallback10);
        this.tvLabel.setOnClickListener(mCallback8);
        this.ivAvatar.setOnClickListener(mCallback1);
        this.btnSubmit.setOnClickListener(mCallback6);
        this.tvHint.setOnClickListener(mCallback9);
        this.ivDelete.setOnClickListener(mCallback3);
        this.etFirst.setOnClickListener(mCallback2);
        this.ivEdit.setOnClickListener(mCallback4);
        this.tvUnit.setOnClickListener(mCallback7);
        this.btnCancel.setOnClickListener(mCallback5);
        }

    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x2, the bit that triggers listener wiring. A pending 0x1
                // becomes 0x2, and nothing is lost because 0x1 alone has no effect in
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit (0x1, 0x2 or the initial -1) is still set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Routes the clickHandler id to setClickHandler. The cast is unchecked, so a value of
        // another type throws ClassCastException, and any other id returns false.
        if (BR.clickHandler == variableId) {
            setClickHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (localFieldCount 0), so a field change never
        // triggers a rebind.
        return false;
    }
}
