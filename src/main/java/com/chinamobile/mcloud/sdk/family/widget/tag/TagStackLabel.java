package com.chinamobile.mcloud.sdk.family.widget.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text labels to pick from. With a first label set, the first entry is a caption that
 * cannot be picked; labels in the selected list are highlighted.
 */
public class TagStackLabel extends LinearLayout {
    public interface OnLabelClickListener {
        void onClick(int position, View view, String text);
    }

    private final List<String> labels = new ArrayList<>();
    private boolean firstLabel;
    private List<String> selected = new ArrayList<>();
    private OnLabelClickListener listener;

    public TagStackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstLabel(boolean firstLabel) {
        this.firstLabel = firstLabel;
        show();
    }

    public void setLabels(List<String> list) {
        labels.clear();
        labels.addAll(list);
        show();
    }

    public void setSelectMode(boolean selectMode, List<String> selectedLabels) {
        selected = selectMode && selectedLabels != null ? selectedLabels : new ArrayList<>();
        show();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    private void show() {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            String text = labels.get(i);
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setPadding(16, 8, 16, 8);
            addView(label);
            if (firstLabel && i == 0) continue;
            label.setTextColor(selected.contains(text) ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
            int position = i;
            label.setOnClickListener(v -> {
                if (listener != null) listener.onClick(position, v, text);
            });
        }
    }
}
