package com.chinamobile.mcloud.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** View lookups of the SDK's widgets, and a view drawn into a picture. */
public class CloudSdkViewUtil {
    /** The view with the id inside root, typed as the caller needs it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View root, int id) {
        return (T) root.findViewById(id);
    }

    /** What the view shows, at its laid-out size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
