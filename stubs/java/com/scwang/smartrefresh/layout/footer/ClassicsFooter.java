/* Stand-in for SmartRefreshLayout 1.x (not served by the registry): a plain text footer. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setText("\u2191");
    }

    public ClassicsFooter setDrawableSize(float dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        return this;
    }
}
