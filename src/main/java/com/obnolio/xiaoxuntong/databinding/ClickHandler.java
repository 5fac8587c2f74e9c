package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

/** The click handler variable of the app's binding layouts. */
public interface ClickHandler {
    void onClick(View view);
}
