/*
 * Reads the app's display metrics to give the screen width in pixels and to convert dp to pixels.
 */
package com.obnolio.xiaoxuntong.util;

import android.util.DisplayMetrics;

import com.obnolio.xiaoxuntong.MSApplication;

public final class ScreenUtils {

	public static int getScreenWidth() {
		final DisplayMetrics dm = MSApplication.getInstance()
				.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int dpToPx(float dp) {
		// Adds 0.5 to round: 3 dp at density 1.5 gives 5 px.
		return (int) ((dp * MSApplication.getInstance().getResources().getDisplayMetrics().density) + 0.5f);
	}

}
