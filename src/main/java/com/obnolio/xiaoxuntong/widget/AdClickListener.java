/*
 * Turns a click on an ad view into a call to the carousel page's onAdClick, passing the ad model
 * captured when create built the listener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.view.View;

import com.obnolio.xiaoxuntong.ad.AdModel;

final class AdClickListener implements View.OnClickListener {
    private final CarouselDiagramPage page;
    private final AdModel model;

    private AdClickListener(CarouselDiagramPage page, AdModel model) {
        this.page = page;
        this.model = model;
    }

    public static View.OnClickListener create(CarouselDiagramPage page, AdModel model) {
        return new AdClickListener(page, model);
    }

    @Override
    public void onClick(View view) {
        page.onAdClick(model);
    }
}
