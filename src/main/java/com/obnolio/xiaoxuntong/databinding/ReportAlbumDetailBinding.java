/*
 * Holds typed references to a photo list layout: a SmartRefreshLayout, a RecyclerView, a TopBar,
 * and a delete row made of a LinearLayout zone, an icon and a count text. A concrete subclass
 * fills the fields and implements setHandler, which stores a ClickHandler in the bindable handler
 * field and rebinds the delete zone's click listener. Instances come from the inflate overloads,
 * which go through DataBindingUtil with the class_report_album_detail layout.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class ReportAlbumDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView deleteIcon;
    @NonNull
    public final LinearLayout deleteZone;
    @NonNull
    public final RecyclerView photoList;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final TextView deleteCountText;
    @Bindable
    protected ClickHandler handler;
    protected ReportAlbumDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView deleteIcon, LinearLayout deleteZone, RecyclerView photoList, SmartRefreshLayout refreshLayout
        , TopBar topBar, TextView deleteCountText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteIcon = deleteIcon;
        this.deleteZone = deleteZone;
        this.photoList = photoList;
        this.refreshLayout = refreshLayout;
        this.topBar = topBar;
        this.deleteCountText = deleteCountText;
    }
    @NonNull
    public static ReportAlbumDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the process-wide default component, which is null unless the app has set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ReportAlbumDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast fails with ClassCastException if the layout is mapped to another binding type.
        return (ReportAlbumDetailBinding)DataBindingUtil.inflate(inflater, AppResources.LayoutRes.class_report_album_detail, root, attachToRoot, component);
    }
    /**
     * The shown implementation stores the handler and requests a rebind; passing null removes the
     * delete zone's click listener on the next pass.
     */
    public abstract void setHandler(@Nullable ClickHandler handler);
}
