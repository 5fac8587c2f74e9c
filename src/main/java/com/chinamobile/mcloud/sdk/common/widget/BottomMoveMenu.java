package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The move pickers' bottom bar: the folder pickers' bar, its confirm button reading "move". */
public class BottomMoveMenu extends BottomSelectFolderMenu {
    public BottomMoveMenu(Context context) {
        super(context);
    }

    public BottomMoveMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
