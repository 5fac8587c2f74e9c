package com.obnolio.xiaoxuntong.screens.applications;

import android.view.View;
import android.widget.ImageView;

/**
 * The notice icon of the teacher's applications tab: the icon bound last is the one shown; reset
 * hides it again.
 */
public class NotifyIconHelper {
    private static final NotifyIconHelper instance = new NotifyIconHelper();
    private ImageView icon;

    public static NotifyIconHelper getInstance() {
        return instance;
    }

    public void reset() {
        if (icon != null) {
            icon.setVisibility(View.GONE);
            icon = null;
        }
    }

    public void bind(ImageView icon) {
        this.icon = icon;
        icon.setVisibility(View.VISIBLE);
    }
}
