package com.chinamobile.mcloud.sdk.common.widget;

import java.util.List;

public class BottomMoveMenu {
    public String confirmClickListener;
    public String confirmBtnText;
    public void setConfirmClickListener(Object a0, Object a1, Object a2, Object a3, List<String> a4, String a5, Object a6, Object a7) {}
    public void setCreateFolderClickListener(Object a0, Object a1, Object a2) {}
    public void setConfirmBtnText(Object a0, Object a1) {}
    public void setConfirmBtnText(String confirmBtnText) { this.confirmBtnText = confirmBtnText; }
    public void setConfirmClickListener(String confirmClickListener) { this.confirmClickListener = confirmClickListener; }
}
