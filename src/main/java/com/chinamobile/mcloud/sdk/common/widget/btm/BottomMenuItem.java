package com.chinamobile.mcloud.sdk.common.widget.btm;

/** One action of the bottom menu. */
public class BottomMenuItem {
    public final BottomMenuItemType type;

    private BottomMenuItem(BottomMenuItemType type) {
        this.type = type;
    }

    public static BottomMenuItem create(BottomMenuItemType type) {
        return new BottomMenuItem(type);
    }
}
