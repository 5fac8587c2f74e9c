package com.chinamobile.mcloud.sdk.common.widget;
import android.widget.TextView;


public class CloudSdkTitleBar {
    public String leftImgVisibility;
    public String backTextColor;
    public String height;
    public String rightThirdImg;
    public String rightThirdImgVisibility;
    public TextView tvTitle;
    public String rightText;
    public String rightTextVisibility;
    public String rightThirdIconClickListener;
    public String rightSecondLayoutVisibility;
    public String rightFirstImgVisibility;
    public String messageCount;
    public String countVisibility;
    public String backText;
    public String rightTextClickListener;
    public TextView tvBack;
    public String rightSecondIconClickListener;
    public String rightFirstIconClickListener;
    public String rightThirdImgResources;
    public String visibility;
    public String backClickListener;
    public String title;
    public void setTitle(String title) { this.title = title; }
    public void setBackClickListener(String backClickListener) { this.backClickListener = backClickListener; }
    public void setVisibility(String visibility) { this.visibility = visibility; }
    public String getVisibility() { return visibility; }
    public void setRightThirdImgResources(String rightThirdImgResources) { this.rightThirdImgResources = rightThirdImgResources; }
    public void setRightThirdIconClickListener(Object a0, Object a1, Object a2) {}
    public void setRightFirstIconClickListener(String rightFirstIconClickListener) { this.rightFirstIconClickListener = rightFirstIconClickListener; }
    public void setRightSecondIconClickListener(String rightSecondIconClickListener) { this.rightSecondIconClickListener = rightSecondIconClickListener; }
    public void setBackClickListener(Object a0, Object a1) {}
    public TextView getTvBack() { return tvBack; }
    public void setRightTextClickListener(String rightTextClickListener) { this.rightTextClickListener = rightTextClickListener; }
    public void setRightThirdIconClickListener(Object a0, Object a1) {}
    public void setBackText(String backText) { this.backText = backText; }
    public void setCountVisibility(String countVisibility) { this.countVisibility = countVisibility; }
    public void setMessageCount(String messageCount) { this.messageCount = messageCount; }
    public void setRightFirstImgVisibility(String rightFirstImgVisibility) { this.rightFirstImgVisibility = rightFirstImgVisibility; }
    public void setRightSecondLayoutVisibility(String rightSecondLayoutVisibility) { this.rightSecondLayoutVisibility = rightSecondLayoutVisibility; }
    public void setRightThirdIconClickListener(String rightThirdIconClickListener) { this.rightThirdIconClickListener = rightThirdIconClickListener; }
    public void setRightTextVisibility(String rightTextVisibility) { this.rightTextVisibility = rightTextVisibility; }
    public void setRightText(String rightText) { this.rightText = rightText; }
    public TextView getTvTitle() { return tvTitle; }
    public void setRightThirdImgVisibility(String rightThirdImgVisibility) { this.rightThirdImgVisibility = rightThirdImgVisibility; }
    public String getRightThirdImg() { return rightThirdImg; }
    public String getHeight() { return height; }
    public void setRightTextClickListener(Object a0, Object a1, Object a2) {}
    public void setBackTextColor(String backTextColor) { this.backTextColor = backTextColor; }
    public void setLeftImgVisibility(String leftImgVisibility) { this.leftImgVisibility = leftImgVisibility; }
    public void setRightTextClickListener(Object a0, Object a1) {}
}
