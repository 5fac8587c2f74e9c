package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The circle image under the name the account panel uses. */
public class CloudSdkCircleImageView extends CircleImageView {
    public CloudSdkCircleImageView(Context context) {
        super(context);
    }

    public CloudSdkCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
