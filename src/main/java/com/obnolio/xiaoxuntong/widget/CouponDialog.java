/*
 * Bottom list dialog for picking one coupon string. The supplied view holds a list and a cancel
 * label, and the strings fill the list through an adapter. Picking a row passes its index to the
 * listener and closes the dialog. The window height grows with the item count, and all view lookup
 * happens in onCreate.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.StringListAdapter;

import java.util.List;

/**
 * 优惠券对话框
 */

public class CouponDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View view;
    private ListView listView;
    private TextView cancelView;
    private List<String> items;
    private StringListAdapter adapter;
    private OnCouponSelectListener listener;

    protected CouponDialog(Context context, View view, List<String> items, OnCouponSelectListener listener) {
        super(context);
        this.context = context;
        this.view = view;
        this.items = items;
        this.listener = listener;
    }

    private void initViews() {

        listView = (ListView)view.findViewById(AppResources.IdRes2.listview_coupon);
        cancelView = (TextView)view.findViewById(AppResources.IdRes2.txt_cancel);

        adapter = new StringListAdapter(context, items);

        listView.setAdapter(adapter);

        // The listener runs before dismiss and receives the position the adapter reports.
        adapter.setOnItemSelectListener(new StringListAdapter.OnStringSelectListener() {
            @Override
            public void onSelect(int positon) {
                listener.onSelected(positon);
                dismiss();
            }
        });
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(AppResources.StyleRes2.dialogstyle);

        WindowManager.LayoutParams lp = window.getAttributes();

        int dialogBaseHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Each item takes 12 percent of the screen height, plus one pixel. With 3 items on a
        // 1920-pixel screen, 1920 × 0.12 × 3 + 1 = 692.2, which truncates to 692. An empty list
        // gives a 1-pixel window.
        lp.height = (int)(dialogBaseHeight*0.12*items.size() + 1);

        lp.alpha = 0.9f;
        window.setAttributes(lp);

        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without calling the listener, so the caller receives no selection.
        if (v == cancelView) {
            dismiss();
        }
    }

    public interface OnCouponSelectListener {
        void onSelected(int index);
    }
}
