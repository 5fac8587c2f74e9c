package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.family.view.IAlbumCreateView;

/** The family home screen's album creation: the same request as the create screen's. */
public class HomeAlbumCreatePresenter extends AlbumCreatePresenter {
    public HomeAlbumCreatePresenter(Context context, IAlbumCreateView view) {
        super(context, view);
    }
}
