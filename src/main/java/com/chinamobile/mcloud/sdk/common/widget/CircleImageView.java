package com.chinamobile.mcloud.sdk.common.widget;


public class CircleImageView {
    public String imageDrawable;
    public String visibility;
    public void setVisibility(String visibility) { this.visibility = visibility; }
    public void setImageDrawable(String imageDrawable) { this.imageDrawable = imageDrawable; }
}
