package com.chinamobile.mcloud.sdk.family.util;
import android.content.Intent;
import android.widget.ImageView;

import java.util.List;
import android.content.Context;
import com.chinamobile.mcloud.sdk.family.bean.LocalMedia;

public class FamilyUtil {
    public static List<LocalMedia> obtainMultipleResult(int a0, Intent a1) { return null; }
    public static void loadImage(Object a0, Object a1, Object a2, String a3, ImageView a4) {}
    public static void loadImage(Context a0, Object a1, Object a2) {}
    public static void loadImage(Context a0, int a1, int a2, Object a3, Object a4, Object a5, Object a6) {}
}
