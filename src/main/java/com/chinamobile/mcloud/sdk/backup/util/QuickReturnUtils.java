/*
 * Converts between dp and px, reads the theme's action bar height, and estimates how far a list
 * has scrolled from the height of its first visible row. The height estimates and the action bar
 * height are kept in static fields that last for the process and are shared by every list and
 * context passed in.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class QuickReturnUtils {
    private static TypedValue sTypedValue = new TypedValue();
    private static int sActionBarHeight;
    /**
     * Row heights keyed only by adapter position, so every list passed to the AbsListView overload
     * writes to and reads from this one table.
     */
    private static Dictionary<Integer, Integer> sListViewItemHeights = new Hashtable<>();
    /**
     * Same kind of table, used only by the overload that takes a column count.
     */
    private static Dictionary<Integer, Integer> sRecyclerViewItemHeights = new Hashtable<>();

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dp) {
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = vm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Adds 0.5 before the int cast to round: 5 dp at density 2.75 is 13.75, plus 0.5 gives
        // 14.25, so 14 px.
        return (int) (dp * dm.density + 0.5f);
    }

    /**
     * 获取标准的ActionBar的高度
     */
    public static int getActionBarHeight(Context context) {
        // Zero means not yet resolved, so a theme without the attribute is resolved again on each
        // call; once set, the value from the first context is returned for every later context.
        if (sActionBarHeight != 0) { return sActionBarHeight; }
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, sTypedValue, true);
        sActionBarHeight = TypedValue.complexToDimensionPixelSize(sTypedValue.data, context.getResources().getDisplayMetrics());
        return sActionBarHeight;
    }

    public static int getScrollY(AbsListView listView) {
        View c = listView.getChildAt(0); // this is the first visible row
        if (c == null) { return 0; }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = -c.getTop();
        sListViewItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
        // A first row that starts below the list top has a positive getTop, giving a negative
        // offset here, which is clamped to 0.
        if (top < 0) top = 0;
        // Positions never seen as first row add nothing. Example: heights 50, 60 and 70 stored for
        // rows 0 to 2, row 3 first with getTop -20, gives 20 + 180 = 200.
        for (int i = 0; i < firstVisiblePosition; ++i) {
            if (sListViewItemHeights.get(i) != null) {
                top += sListViewItemHeights.get(i); // add all heights of the views that are gone
            }
        }
        return top;
    }

    /**
     * Assumes every row has the first row's height and does no clamping. A call passing a ListView
     * picks this overload over the AbsListView one, as the more specific type. Example: row 4
     * first, height 100, getTop -30, gives 30 + 400 = 430.
     */
    public static int getScrollY(final ListView listView) {
        final View c = listView.getChildAt(0); // this is the first visible row
        if (c == null) { return 0; }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        return -(c.getTop()) + (firstVisiblePosition * c.getHeight());
    }

    public static int getScrollY(ListView listView, int columnCount) {
        final View c = listView.getChildAt(0); // this is the first visible row
        if (c == null) { return 0; }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = -c.getTop();
        if (columnCount > 1) {
            // Division binds before addition, so only the 8 dp gap is divided: height 100, 8 dp as
            // 24 px and 2 columns store 100 + 12 = 112.
            sRecyclerViewItemHeights.put(firstVisiblePosition, c.getHeight() + dp2px(listView.getContext(), 8) / columnCount);
        } else {
            sRecyclerViewItemHeights.put(firstVisiblePosition, c.getHeight());
        }
        if (top < 0) top = 0;
        for (int i = 0; i < firstVisiblePosition; ++i) {
            if (sRecyclerViewItemHeights.get(i) != null) {
                top += sRecyclerViewItemHeights.get(i); // add all heights of the views that are gone
            }
        }
        return top;
    }

    /**
     * px转dp
     */
    public static int px2dp(Context context, int px) {
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = vm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Rounds the same way as dp2px: 30 px at density 2.75 is about 10.9, plus 0.5 gives 11.4,
        // cast to 11.
        return (int) (px / dm.density + 0.5f);
    }
}
