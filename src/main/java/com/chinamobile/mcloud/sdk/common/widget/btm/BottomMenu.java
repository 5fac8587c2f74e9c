package com.chinamobile.mcloud.sdk.common.widget.btm;

import java.util.List;

public class BottomMenu {
    public String onClickListener;
    public List<BottomMenuItem> data;
    public String visibility;
    public String menuType;
    public void setOnClickListener(Object a0, Object a1, Object a2, Object a3, Object a4) {}
    public String getMenuType() { return menuType; }
    public void setVisibility(String visibility) { this.visibility = visibility; }
    public void setData(List<BottomMenuItem> data) { this.data = data; }
    public void setOnClickListener(Object a0, Object a1, Object a2, Object a3) {}
    public void showSingleCatalog() {}
    public void showSingleContent() {}
    public void showMultipleCatalog() {}
    public void showMultipleContent() {}
    public void showCatalogAndContent() {}
    public void hide() {}
    public void setOnClickListener(String onClickListener) { this.onClickListener = onClickListener; }
}
