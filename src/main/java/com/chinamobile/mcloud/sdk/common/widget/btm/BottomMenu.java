package com.chinamobile.mcloud.sdk.common.widget.btm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The bottom menu of a multiple-choice file list: the actions that fit what is selected. */
public class BottomMenu extends LinearLayout {
    public enum MenuType {
        SINGLE_CATALOG, SINGLE_CONTENT, MULTIPLE_CATALOG, MULTIPLE_CONTENT, CATALOG_AND_CONTENT
    }

    public interface OnClickListener {
        void onClick(BottomMenuItem item);
    }

    private static final String[] NAMES = {"删除", "下载", "移动", "重命名", "分享"};
    private MenuType mMenuType;
    private OnClickListener mListener;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public MenuType getMenuType() {
        return mMenuType;
    }

    /** Shows one button per item. */
    public void setData(List<BottomMenuItem> items) {
        removeAllViews();
        for (BottomMenuItem item : items) {
            TextView button = new TextView(getContext());
            button.setText(NAMES[item.type.ordinal()]);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> {
                if (mListener != null) mListener.onClick(item);
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void show(MenuType type, BottomMenuItemType... types) {
        mMenuType = type;
        List<BottomMenuItem> items = new ArrayList<>();
        for (BottomMenuItemType t : types) items.add(BottomMenuItem.create(t));
        setData(items);
        setVisibility(VISIBLE);
    }

    public void showSingleCatalog() {
        show(MenuType.SINGLE_CATALOG, BottomMenuItemType.SHARE, BottomMenuItemType.MOVE, BottomMenuItemType.RENAME, BottomMenuItemType.DELETE);
    }

    public void showSingleContent() {
        show(MenuType.SINGLE_CONTENT, BottomMenuItemType.DOWNLOAD, BottomMenuItemType.SHARE, BottomMenuItemType.MOVE,
                BottomMenuItemType.RENAME, BottomMenuItemType.DELETE);
    }

    public void showMultipleCatalog() {
        show(MenuType.MULTIPLE_CATALOG, BottomMenuItemType.MOVE, BottomMenuItemType.DELETE);
    }

    public void showMultipleContent() {
        show(MenuType.MULTIPLE_CONTENT, BottomMenuItemType.DOWNLOAD, BottomMenuItemType.MOVE, BottomMenuItemType.DELETE);
    }

    public void showCatalogAndContent() {
        show(MenuType.CATALOG_AND_CONTENT, BottomMenuItemType.MOVE, BottomMenuItemType.DELETE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
