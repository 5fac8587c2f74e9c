package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star rating of a homework remark: shows a grade and, when clickable, lets a teacher set it.
 */
public class MSRatingBar extends RatingBar {

    public MSRatingBar(Context context) {
        super(context);
    }

    public MSRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        setRating(star);
    }

    public float getRatedStarCount() {
        return getRating();
    }

    public void setmClickable(boolean clickable) {
        setIsIndicator(!clickable);
    }
}
