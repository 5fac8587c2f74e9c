/*
 * Builds a focusable popup menu whose rows are inflated item layouts stacked in mRootLl.
 * Construction fills two default text rows, and either resetMenItemIconAndText variant removes all
 * rows and builds new ones from name and icon arrays. Each rebuild remeasures the root so that
 * getPopHeight matches the current rows. setCount drives a badge on the third row of the badge
 * variant. setOnClickEvent binds only to rows present when it is called, so it must follow any
 * rebuild.
 */
package com.chinamobile.mcloud.sdk.trans.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;

/**
 * 菜单弹窗
 */
public class MenuPopwindow extends PopupWindow {

    /**
     * Holds the badge TextView of the third row from the badge variant. It stays null until that
     * variant builds three or more rows.
     */
    private TextView tvCount;

    /**
     * Point to the two default rows. A rebuild removes those rows from mRootLl, but these fields
     * keep pointing at them, so the text color methods show only on the default menu.
     */
    private TextView mMenuItemTv1;

    private TextView mMenuItemTv2;
    private LinearLayout mRootLl;
    private View mRootView;
    private Context mContext;
    private int popWidth = 114;
    /**
     * Stays zero until the first measure in initItemView and is updated after every rebuild.
     */
    private int popHeight = 0;

    public MenuPopwindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MenuPopwindow(Context context,int popWidth,boolean isOnlyTansfer){
        super(context);
        this.mContext = context;
        this.popWidth = popWidth;
        initView();
    }

    public MenuPopwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Builds the default two-row menu. Both rows use the same item layout and differ only in their
     * text string.
     */
    private void initItemView() {
        mRootLl.removeAllViews();
        // The row is inflated with a null parent, so its root layout attributes are dropped and
        // addView gives it mRootLl's default layout params.
        LinearLayout layoutPopTitleOne =
            (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        mMenuItemTv1 = layoutPopTitleOne.findViewById(R.id.tv_item_name);
        mMenuItemTv1.setText(ResourcesUtil.getString(R.string.txt_trans_menu_item1));
        mMenuItemTv1.setEnabled(true);
        layoutPopTitleOne.setEnabled(true);
        mRootLl.addView(layoutPopTitleOne);

        LinearLayout layoutPopTitleTwo =
            (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        mMenuItemTv2 = layoutPopTitleTwo.findViewById(R.id.tv_item_name);
        mMenuItemTv2.setText(ResourcesUtil.getString(R.string.txt_trans_menu_item2));
        mMenuItemTv2.setEnabled(true);
        layoutPopTitleTwo.setEnabled(true);
        mRootLl.addView(layoutPopTitleTwo);
        // measure(0,0) passes UNSPECIFIED specs, so the root reports its natural height without
        // being shown, and popHeight is read from that.
        mRootView.measure(0,0);
        popHeight = mRootView.getMeasuredHeight();
    }

    public int getPopHeight() {
        return popHeight;
    }

    /**
     * The content view must be inflated and mRootLl looked up before initItemView runs, because
     * that method adds rows to mRootLl and measures mRootView.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_menu_popwindow, new LinearLayout(mContext),false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mRootView);
        // Touches outside dismiss the popup, and being focusable lets it take key events such as
        // back.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu_pop_window));
        mRootLl = (LinearLayout) mRootView.findViewById(R.id.root_ll);
        initItemView();
    }

    public View getRootView(){
        return mRootView;
    }

    /**
     * itemNames sets the row count. iconsId is read at the same positions, so it must be at least
     * as long or the loop throws ArrayIndexOutOfBoundsException. Empty arrays leave an empty menu.
     */
    public void resetMenItemIconAndText(String[] itemNames,int[] iconsId){
        mRootLl.removeAllViews();
        for(int arraySubscript=0;arraySubscript<itemNames.length;arraySubscript++){
            LinearLayout mMenuItemView =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
            TextView tvItemView = (TextView) mMenuItemView.findViewById(R.id.tv_item_name);
            Drawable drawable = ResourcesUtil.getDrawable(iconsId[arraySubscript]);
            tvItemView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Converts 5 dp to pixels for the gap between the icon and the text.
            int px = SystemUtil.dip2px(mContext,5);
            tvItemView.setCompoundDrawablePadding(px);
            View viewview =  mMenuItemView.findViewById(R.id.tv_widget_count);
            viewview.setVisibility(View.GONE);
            tvItemView.setText(itemNames[arraySubscript]);
            tvItemView.setEnabled(true);
            mMenuItemView.setEnabled(true);
            mRootLl.addView(mMenuItemView);
        }
        mRootView.measure(0,0);
        popHeight = mRootView.getMeasuredHeight();

    }

    /**
     * 第三项显示数量角标
     */
    public void resetMenItemIconAndText(String[] itemNames,int[] iconsId,int uploadCount){
        // Rebuilds the rows as the plain variant does. Only position 2 keeps its badge visible,
        // and the badge keeps the layout's text until setCount sets it.
        mRootLl.removeAllViews();
        for(int arraySubscript=0;arraySubscript<itemNames.length;arraySubscript++){
            LinearLayout mMenuItemView =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
            TextView tvItemView = (TextView) mMenuItemView.findViewById(R.id.tv_item_name);
            // tvCount is set to the third item's badge, the only one made visible. setCount
            // updates it only when at least three items are passed.
            TextView tvWidgetCount = (TextView) mMenuItemView.findViewById(R.id.tv_widget_count);
            // With four items, positions 0, 1 and 3 hide their badges and position 2 becomes
            // tvCount.
            if(arraySubscript == 2){
                tvCount = tvWidgetCount;
                Drawable drawable = ResourcesUtil.getDrawable(iconsId[arraySubscript]);
                tvItemView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvCount.setVisibility(View.VISIBLE);
            }else{
                Drawable drawable = ResourcesUtil.getDrawable(iconsId[arraySubscript]);
                tvItemView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvWidgetCount.setVisibility(View.GONE);
            }
            int px = SystemUtil.dip2px(mContext,5);
            tvItemView.setCompoundDrawablePadding(px);
            tvItemView.setText(itemNames[arraySubscript]);
            tvItemView.setEnabled(true);
            mMenuItemView.setEnabled(true);
            mRootLl.addView(mMenuItemView);

        }
        mRootView.measure(0,0);
        popHeight = mRootView.getMeasuredHeight();

    }


    /**
     * Uses blue when selected and the no-data color otherwise. It affects only the first default
     * row.
     */
    public void resetMenuItemFirstTextColor(boolean selected) {
        mMenuItemTv1.setTextColor(
            ResourcesUtil.getColor(selected ? R.color.trans_color_blue : R.color.trans_menu_txt_nodata_color));
    }

    public void resetMenuItemSecondTextColor(boolean selected) {
        mMenuItemTv2.setTextColor(
                ResourcesUtil.getColor(selected ? R.color.trans_color_blue : R.color.trans_menu_txt_nodata_color));
    }

    /**
     * For example, setCount(7) shows "7" and setCount(150) shows "99+".
     */
    public void setCount(int count) {
        if (tvCount != null) {
            // Zero hides the badge, and a later non-zero count shows it again with the new text.
            // Counts of 99 and above show "99+", and negative counts are shown as
            // numbers. Until the badge variant of resetMenItemIconAndText runs, tvCount is null
            // and nothing happens.
            if (count == 0) {
                tvCount.setVisibility(View.GONE);
            } else if (count < 99) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(count + "");
            } else {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText("99+");
            }
        }

    }

    /**
     * Listeners go to the rows present at this moment, and rows from a later rebuild get none, so
     * call this again after any reset. onClickEvent is used only on click, so a null callback
     * fails at click time rather than here.
     */
    public void setOnClickEvent(OnItemClickEvent onClickEvent) {

        int childCount = mRootLl.getChildCount();
        if (childCount <= 0) {
            return;
        } else {
            for (int i = 0; i < childCount; i++) {
                // The loop counter changes on each pass, so it is copied into an effectively final
                // local that the lambda can capture. The third row, for example, reports position
                // 2.
                int index = i;
                View view = mRootLl.getChildAt(index);
                view.setOnClickListener(v -> onClickEvent.onItemClick(view, index));
            }
        }
    }

    /**
     * Receives the clicked row view and its zero-based position in mRootLl.
     */
    public interface OnItemClickEvent {
        void onItemClick(View view, int position);
    }
}
