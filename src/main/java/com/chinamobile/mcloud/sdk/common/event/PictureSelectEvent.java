package com.chinamobile.mcloud.sdk.common.event;

/** A picture selected or cleared in the picture detail pager, for the picture list to follow. */
public class PictureSelectEvent {
    public boolean isSelected;
    public int position;
    public long date;
    public String name;
}
