package com.chinamobile.mcloud.sdk.common.event;


public class PictureSelectEvent {
    public String isSelected;
    public int position;
    public String date;
    public String name;
}
