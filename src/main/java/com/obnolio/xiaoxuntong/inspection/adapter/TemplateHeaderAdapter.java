/*
 * Shows a row of template tabs with one selected index: the selected tab has black text and a
 * visible indicator, and the others have gray text and a hidden indicator. A tap moves the
 * selection, refreshes every tab and then passes the tap to the listener, and getSelectedIndex
 * returns the current choice. Tabs share the screen width among up to four of them but never get
 * narrower than their own text.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners.OnItemClickListener;
import com.obnolio.xiaoxuntong.util.AppUtils;

public class TemplateHeaderAdapter extends BaseRecyclerAdapter<String> {
    private OnItemClickListener listener;

    /**
     * Starts at 0, so the first tab is selected before any tap.
     */
    private int selectedIndex = 0;
    private int visibleCount = 4;

    public TemplateHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(
                LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_template_header, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, String item) {
        TextView tvTeacherNumber = (TextView) holder.getView(AppResources.IdRes2.tv_inspection_template_name);
        ImageView ivIndicator = (ImageView) holder.getView(AppResources.IdRes2.iv_inspection_template_indicator);

        tvTeacherNumber.setText(item);
        int color = selectedIndex == position ? context.getResources().getColor(AppResources.ColorRes2.black) : context.getResources().getColor(AppResources.ColorRes2.gray);
        tvTeacherNumber.setTextColor(color);
        ivIndicator.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick(view, getDataPosition(holder), getItem(position));
                }
            }
        });

        // At most four tabs share the screen, so more tabs make the row wider than the screen:
        // with a 1080px screen, 3 tabs get 360px each, and 6 tabs still divide by 4 and get 270px
        // each.
        int size = Math.min(visibleCount, items.size());
        // 计算每个view的宽度
        int columnWidth = AppUtils.getScreenWidth(context) / size;
        // Text width plus 15dp of padding on each side plus one pixel; at density 3 a 200px label
        // needs 291px, so it keeps the 360px column width.
        int dataWidth = (int) tvTeacherNumber.getPaint().measureText(tvTeacherNumber.getText().toString()) + AppUtils.dipToPx(context, 15.0F) * 2 + 1;
        // 设置每个view的宽度
        holder.itemView.getLayoutParams().width = Math.max(columnWidth, dataWidth);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
