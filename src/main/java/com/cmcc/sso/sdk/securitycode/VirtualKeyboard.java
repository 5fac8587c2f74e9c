/*
 * Custom layout that inflates a numeric keypad grid into itself and reports taps through an
 * OnClickKeyboardListener. The grid's cells come from the static keys array via KeyboardAdapter,
 * and KeyItemClickListener maps positions back to keys, so the array order defines the layout.
 */
package com.cmcc.sso.sdk.securitycode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.sso.sdk.ResourceIds;

public class VirtualKeyboard extends RelativeLayout{

    Context context;
    private GridView gridView;
    /**
     * Field initializers run right after super returns, before context is assigned. The adapter
     * only reads context when building cell views, and by then it is set.
     */
    private BaseAdapter adapter = new KeyboardAdapter(this);
    /**
     * Twelve entries: index 9 is the blank key and index 11 the delete key. Both the adapter and
     * the click listener rely on those positions.
     */
    static final String[] keys = {"1", "2", "3", "4", "5",
                                  "6", "7", "8", "9", "",
                                  "0", "<<"};
    public VirtualKeyboard(Context context) {
        this(context, null);
    }

    public VirtualKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGrid();
    }

    private void bindItemClick() {
        gridView.setOnItemClickListener(new KeyItemClickListener(this));
    }

    private void initGrid() {
        View view = View.inflate(context, ResourceIds.LayoutIds.sso_layout_nums_keyboard, this);
        gridView = (GridView) view.findViewById(ResourceIds.ViewIds.sso_gv_keyboard);
        gridView.setAdapter(adapter);
        bindItemClick();
    }

    OnClickKeyboardListener keyListener;

    public void setOnClickKeyboardListener(OnClickKeyboardListener listener) {
        this.keyListener = listener;
    }

    public interface OnClickKeyboardListener {
        void onKeyClick(String num);
        void onDeleteClick();
    }

    static class KeyViewHolder {
        TextView keyText;
        public KeyViewHolder(View itemView) {
            keyText = (TextView) itemView.findViewById(ResourceIds.ViewIds.sso_tv_keyboard_keys);
            itemView.setTag(this);
        }
    }
}
