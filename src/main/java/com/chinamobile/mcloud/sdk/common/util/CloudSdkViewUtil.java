package com.chinamobile.mcloud.sdk.common.util;

import android.view.View;

/** View lookups of the SDK's widgets. */
public class CloudSdkViewUtil {
    /** The view with the id inside root, typed as the caller needs it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View root, int id) {
        return (T) root.findViewById(id);
    }
}
