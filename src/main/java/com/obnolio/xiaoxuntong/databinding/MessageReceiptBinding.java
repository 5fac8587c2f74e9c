/*
 * Exposes the four views of the message receipt screen (a status list, a TopBar and two count
 * labels) and static inflate helpers that build the binding from its layout resource. The
 * three-argument inflate delegates to the four-argument one with the default binding component.
 * That one hands the work to DataBindingUtil, which returns the concrete binding for the layout.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class MessageReceiptBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView rvMessageStatusList;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final TextView tvArrivedNum;
    @NonNull
    public final TextView tvReadNum;
    /**
     * Views arrive in the order list, top bar, arrived count, read count, and the subclass shown
     * casts its slots to match this order.
     */
    protected MessageReceiptBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , RecyclerView rvMessageStatusList
        , TopBar topBar
        , TextView tvArrivedNum
        , TextView tvReadNum
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rvMessageStatusList = rvMessageStatusList;
        this.topBar = topBar;
        this.tvArrivedNum = tvArrivedNum;
        this.tvReadNum = tvReadNum;
    }

    @NonNull
    public static MessageReceiptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Passes whatever component was installed with DataBindingUtil.setDefaultComponent, which
        // may be null.
        return inflate(inflater, parent, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageReceiptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the message_receipt layout and returns its binding.
        // attachToRoot follows LayoutInflater rules, so with a null parent the new view is not
        // attached anywhere.
        return DataBindingUtil.<MessageReceiptBinding>inflate(inflater, AppResources.LayoutRes.message_receipt, parent, attachToRoot, bindingComponent);
    }

}
