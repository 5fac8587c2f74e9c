package com.chinamobile.mcloud.sdk.base.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Strings, colours and images of the SDK's resources, by id. */
public class ResourcesUtil {
    public static String getString(int id) {
        return CloudSdkResourcesUtil.getInstance().getResources().getString(id);
    }

    public static String getString(int id, Object... args) {
        return CloudSdkResourcesUtil.getInstance().getResources().getString(id, args);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(CloudSdkResourcesUtil.getInstance().getContext(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(CloudSdkResourcesUtil.getInstance().getContext(), id);
    }

    public static Drawable getMipmapDrawable(int id) {
        return getDrawable(id);
    }
}
