/*
 * Gives typed access to a two-view layout, a TopBar and a RecyclerView, through final fields that
 * a concrete subclass fills. The inflate overloads go through DataBindingUtil.inflate with the
 * class_report_album layout and cast the result to this type.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class ReportAlbumBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView albumList;
    @NonNull
    public final TopBar topBar;
    /**
     * _localFieldCount is handed unchanged to ViewDataBinding; the shown subclass passes 0 because
     * it observes nothing.
     */
    protected ReportAlbumBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RecyclerView albumList, TopBar topBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumList = albumList;
        this.topBar = topBar;
    }
    @NonNull
    public static ReportAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the process-wide default component; callers that need a specific component use
        // the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ReportAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // Throws ClassCastException if the library maps this layout to a binding of another type.
        return (ReportAlbumBinding)DataBindingUtil.inflate(inflater, AppResources.LayoutRes.class_report_album, root, attachToRoot, component);
    }
}
