/*
 * Builds short custom toasts that show an icon and a message using the sso_layout_toast layout.
 * The success, error and warning variants differ only in the drawable resource they load. A
 * ToastHelper fixes its icons and position when built through ToastHelperBuilder, which lets
 * callers change only the vertical offset.
 */
package com.cmcc.sso.sdk.securitycode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.sso.sdk.ResourceIds;

public class ToastHelper {
    private int okIcon = ResourceIds.DrawableIds.sso_toast_ok_icon;
    private int errorIcon = ResourceIds.DrawableIds.sso_toast_err_icon;
    private int warningIcon = ResourceIds.DrawableIds.sso_toast_warn_icon;
    private int gravityX = 0;
    /**
     * Offsets from the top edge; when both stay 0, the toast keeps the system's default position.
     */
    private int gravityY = 0;

    private ToastHelper(ToastHelperBuilder builder) {
        this.okIcon = builder.okIcon;
        this.errorIcon = builder.errorIcon;
        this.warningIcon = builder.warningIcon;
        this.gravityX = builder.gravityX;
        this.gravityY = builder.gravityY;
    }

    /**
     * Uses Context.getDrawable from API 21 and falls back to Resources.getDrawable on older
     * releases, which lack the former.
     */
    static Drawable getIconDrawable(Context context, int resId) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(resId);
        } else {
            drawable = context.getResources().getDrawable(resId);
        }
        return drawable;
    }

    /**
     * setBackground exists from API 16; older releases use setBackgroundDrawable instead.
     */
    static void setIconBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The icon becomes the ImageView's background, not its image source. A null or empty message
     * leaves whatever text the layout defines.
     */
    public Toast makeToast(Context context, Drawable icon, String msg) {
        Toast toast = new Toast(context);
        View toastHolder = View.inflate(context, ResourceIds.LayoutIds.sso_layout_toast, null);
        ImageView toastIcon = (ImageView) toastHolder.findViewById(ResourceIds.ViewIds.iv_sso_toast);
        TextView toastText = (TextView) toastHolder.findViewById(ResourceIds.ViewIds.tv_sso_toast);
        if (toastIcon != null && icon != null) {
            setIconBackground(toastIcon, icon);
        }
        if (!TextUtils.isEmpty(msg)) {
            toastText.setText(msg);
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastHolder);
        // Gravity is set only when an offset is given; for example, gravityY 240 places the toast
        // 240 pixels below the top.
        if (gravityX != 0 || gravityY != 0) {
            toast.setGravity(Gravity.TOP, gravityX, gravityY);
        }
        return toast;
    }

    public Toast makeErrorToast(Context context, String msg) {
        Drawable drawable = getIconDrawable(context, errorIcon);
        return makeToast(context, drawable, msg);
    }

    public Toast makeWarningToast(Context context, String msg) {
        Drawable drawable = getIconDrawable(context, warningIcon);
        return makeToast(context, drawable, msg);
    }

    public Toast makeSuccessToast(Context context, String msg) {
        Drawable drawable = getIconDrawable(context, okIcon);
        return makeToast(context, drawable, msg);
    }

    /**
     * Defaults match ToastHelper's own field defaults, so a builder with no setter calls gives the
     * default icons and position.
     */
    public static class ToastHelperBuilder {
        private int okIcon = ResourceIds.DrawableIds.sso_toast_ok_icon;
        private int errorIcon = ResourceIds.DrawableIds.sso_toast_err_icon;
        private int warningIcon = ResourceIds.DrawableIds.sso_toast_warn_icon;
        private int gravityX = 0;
        private int gravityY = 0;

        public ToastHelperBuilder setGravityY(int gravityY) {
            this.gravityY = gravityY;
            return this;
        }

        public ToastHelper build() {
            return new ToastHelper(this);
        }
    }

}
