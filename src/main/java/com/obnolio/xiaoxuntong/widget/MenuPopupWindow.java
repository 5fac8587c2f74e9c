/*
 * Shows a dropdown menu of icon-and-label rows in a PopupWindow whose content holds a vertical
 * RecyclerView. The constructor attaches the private MenuAdapter once. Later calls for items,
 * click listener and refresh find the list again by id in the popup's content view and cast its
 * adapter back to MenuAdapter. textColor is shared state: setTextColor stores it and forces a full
 * rebind, and bindData reads it for every row. setBackgroundRes replaces the popup's background,
 * hides the arrow view and clears the list's own background.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class MenuPopupWindow {
    /**
     * Owns the content view. Every public method after the constructor reaches the list through
     * its content view.
     */
    private PopupWindow popupWindow;
    // -1 means no custom color has been set
    private int textColor = -1;

    public MenuPopupWindow(Context context) {
        View contentView = LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.menu_popupwindow_layout, null);
        RecyclerView menuRecyclerView = contentView.findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);

        // Wraps the content in both directions. The final true makes the popup focusable, so it
        // takes focus while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The default ColorDrawable is transparent. The popup needs some background drawable to
        // handle outside touches and the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(linearLayoutManager);
        menuRecyclerView.setAdapter(new MenuAdapter(context));
    }

    private void refreshMenu() {
        RecyclerView menuRecyclerView = popupWindow.getContentView()
                .findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);
        // This cast holds because the constructor is the only place an adapter is set on this
        // list.
        MenuAdapter menuAdapter = (MenuAdapter)menuRecyclerView.getAdapter();
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Stored and then applied to all rows through notifyDataSetChanged. Passing -1 is read as no
     * custom color and gives the default.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        refreshMenu();
    }

    public void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void setItemClickListener(AdapterListeners.OnItemClickListener listener) {
        RecyclerView menuRecyclerView = popupWindow.getContentView()
                .findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);
        MenuAdapter menuAdapter = (MenuAdapter)menuRecyclerView.getAdapter();
        menuAdapter.setOnItemClickListener(listener);
    }

    public void setItems(List<MenuItem> items) {
        RecyclerView menuRecyclerView = popupWindow.getContentView()
                .findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);
        MenuAdapter menuAdapter = (MenuAdapter)menuRecyclerView.getAdapter();
        menuAdapter.setItems(items);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The given drawable is set on the popup window itself. The arrow view is hidden and the
     * list's background cleared so only that drawable shows behind the menu.
     */
    public void setBackgroundRes(int res) {
        View contentView = popupWindow.getContentView();
        Drawable drawable = contentView.getContext().getResources().getDrawable(res);

        popupWindow.setBackgroundDrawable(drawable);

        View triangle = contentView.findViewById(AppResources.IdRes2.iv_triangle);
        triangle.setVisibility(View.GONE);

        RecyclerView recyclerView = contentView.findViewById(AppResources.IdRes2.rv_menu_popupwindow_layout);
        recyclerView.setBackground(null);
    }

    public static class MenuItem {
        public int iconRes;
        public String label;

        public MenuItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    /**
     * The icon side starts at one thirteenth of the screen width, e.g. 1080 / 13 = 83 px. The
     * first bind then caps it by the text height.
     */
    private class MenuAdapter extends BaseRecyclerAdapter<MenuItem> {
        private int iconWidth;
        private int iconHeight;
        /**
         * Zero means the row font has not been measured yet. It is measured once, from the first
         * row bound, and kept for all later rows.
         */
        private float textHeight;

        public MenuAdapter(Context context) {
            super(context);

            iconWidth = AppUtils.getScreenWidth(context)/13;
            iconHeight = iconWidth;
        }

        @Override
        public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemLoc = LayoutInflater.from(context).inflate(AppResources.LayoutRes.menu_popupwindow_item,
                    parent, false);
            return new RecyclerViewHolder(itemLoc);
        }

        @Override
        protected void bindData(RecyclerViewHolder holder, int position, MenuItem data) {
            ImageView iconView = (ImageView)holder.findView(AppResources.IdRes2.iv_menu_popupwindow_icon);
            TextView textView = (TextView)holder.findView(AppResources.IdRes2.tv_menu_popupwindow_text);

            // size the icon to the text height once the text has been measured
            if (textHeight == 0.f) {
                Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
                textHeight = fontMetrics.descent - fontMetrics.ascent;

                // Icons are square at up to 1.3 times the line height. For example, a 40 px line
                // gives 52, and min(83, 52) = 52.
                iconWidth = Math.min(iconWidth, (int)(textHeight*1.3f));
                iconHeight = iconWidth;
            }
            // Set on every bind because rows are recycled, and freshly inflated rows start with
            // the layout's own icon size.
            iconView.getLayoutParams().width = iconWidth;
            iconView.getLayoutParams().height = iconHeight;

            RequestOptions requestOptions = new RequestOptions();
            // This drawable is shown when Glide cannot load the item's icon resource.
            requestOptions.error(AppResources.DrawableRes2.icon_class_report_album_default);

            // The id is boxed to Integer so Glide loads it as a drawable resource id rather than
            // as a string path.
            Glide.with(context).load(Integer.valueOf(data.iconRes)).apply(requestOptions).into(iconView);
            // With a null label the row text is cleared, so a recycled row does not show an earlier
            // item's label.
            if (data.label != null) {
                textView.setText(data.label);
            } else {
                textView.setText("");
            }
            // -1 means unset, so the fallback color applies. A caller color whose int value is -1
            // also falls back.
            textView.setTextColor(textColor != -1 ? textColor : -1024406);
        }
    }
}
