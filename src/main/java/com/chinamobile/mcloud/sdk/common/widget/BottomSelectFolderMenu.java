package com.chinamobile.mcloud.sdk.common.widget;


public class BottomSelectFolderMenu {
    public String path;
    public String createFolderClickListener;
    public String confirmBtnText;
    public void setConfirmBtnText(String confirmBtnText) { this.confirmBtnText = confirmBtnText; }
    public void setConfirmClickListener(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7) {}
    public void setCreateFolderClickListener(String createFolderClickListener) { this.createFolderClickListener = createFolderClickListener; }
    public void setPath(String path) { this.path = path; }
}
