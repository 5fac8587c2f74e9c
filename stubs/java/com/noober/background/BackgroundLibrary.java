/*
 * Stand-in for BackgroundLibrary (com.noober.background, not served by the registry). The library
 * builds view backgrounds from its own bl_* layout attributes through a LayoutInflater factory; the
 * app's layouts carry none of those attributes, so inject has nothing to install.
 */
package com.noober.background;

import android.content.Context;
import android.view.LayoutInflater;

public class BackgroundLibrary {
    public static LayoutInflater inject(Context context) {
        return LayoutInflater.from(context);
    }
}
