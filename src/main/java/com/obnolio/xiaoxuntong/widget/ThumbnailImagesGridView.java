package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of a topic's picture thumbnails inside a list row: an ExpandedGridView, so every row
 * of thumbnails shows.
 */
public class ThumbnailImagesGridView extends ExpandedGridView {

	public ThumbnailImagesGridView(Context context) {
		super(context);
	}

	public ThumbnailImagesGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
