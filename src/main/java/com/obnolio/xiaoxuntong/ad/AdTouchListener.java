package com.obnolio.xiaoxuntong.ad;

import android.view.MotionEvent;

/** Told of the touches of a list or scroll view that carries a banner, so the banner can pause. */
public interface AdTouchListener {
    void onTouch(MotionEvent ev);
}
