/*
 * Builds toasts whose view is an inflated custom layout: the message is set on the layout's text
 * view, and the view is handed to the Toast, which is returned without being shown. The two
 * makeText overloads that take a duration differ only in taking a string resource id or a
 * CharSequence, and both center the toast with the caller's duration. The overload taking a
 * boolean stretches the view to the screen width, forces a short duration and pins the toast near
 * the top.
 */
package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;

public class DataToast extends Toast {

    public DataToast(Context context) {
        this(context, false);
    }

    public DataToast(Context context, boolean shortProgress) {
        super(context);
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied and the
     * Toast window sizes the view itself.
     */
    public static DataToast makeText(Context context, int resId, int duration) {
        DataToast toast = new DataToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View v = inflate.inflate(AppResources.LayoutRes.new_data_toast, null);
        TextView tv = v.findViewById(AppResources.IdRes2.new_data_toast_message);
        tv.setText(resId);
        toast.setView(v);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER,0,0);
        return toast;
    }

    public static DataToast makeText(Context context, CharSequence text,
            int duration) {
        DataToast toast = new DataToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View v = inflate.inflate(AppResources.LayoutRes.new_data_toast, null);
        TextView tv = v.findViewById(AppResources.IdRes2.new_data_toast_message);
        tv.setText(text);
        toast.setView(v);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static DataToast makeText(Context context, CharSequence text, boolean css) {
        DataToast toast = new DataToast(context, css);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View v = inflate.inflate(AppResources.LayoutRes.new_data_toast, null);
        // The minimum width equals the display width in pixels, so the toast spans the screen,
        // e.g. 1080 px on a display 1080 px wide.
        v.setMinimumWidth(dm.widthPixels);
        TextView tv = (TextView) v.findViewById(AppResources.IdRes2.new_data_toast_message);
        tv.setText(text);
        toast.setView(v);

        // The duration here is always short, whatever the boolean is. The toast sits 45 dp below
        // the top, converted to pixels by density, e.g. 45 × 3.0 = 135 px.
        toast.setDuration(Toast.LENGTH_SHORT);
        // 设置toast的位置
        toast.setGravity(Gravity.TOP, 0, (int) (45 * dm.density));
        return toast;
    }

    @Override
    public void show() {
        super.show();
    }
}
