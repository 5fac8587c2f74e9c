/*
 * Shows inspection categories as colored tiles, with a special entry whose id is -1 rendered as an
 * add button. Tiles cycle through four background and text color pairs by list position, so the
 * add entry is colored like any other tile at its index.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

/**
 * 学校五大类检查 适配器
 */
public class SchoolInspectTypeAdapter extends BaseRecyclerAdapter<AckQueryPage.SchoolInspectType> {
    /**
     * Index-aligned with headerTextColors; both arrays must keep four entries to match the modulo
     * 4 below.
     */
    private int[] headerBackgrounds = new int[]{
            R.drawable.school_situation_header_item_bg_orange, R.drawable.school_situation_header_item_bg_purple,
            R.drawable.school_situation_header_item_bg_blue, R.drawable.school_situation_header_item_bg_green
    };
    private int[] headerTextColors = new int[]{
            R.color.inspection_class_item_orange_dark, R.color.inspection_class_item_purple_dark,
            R.color.inspection_class_item_blue_dark, R.color.inspection_class_item_green_dark
    };

    public SchoolInspectTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_situation_header, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckQueryPage.SchoolInspectType data) {
        // 添加类型的 id 是 -1，其余为正常类型
        if (data.id == -1) {
            holder.setText(R.id.tv_content, "＋");
            holder.setText(R.id.tv_title, "添加");
        } else {
            holder.setText(R.id.tv_content, data.name);
            holder.setText(R.id.tv_title, data.name);
        }

        // Colors depend only on position: positions 0 and 4 both get orange, 1 and 5 purple.
        holder.setTextColor(R.id.tv_content, context.getResources().getColor(headerTextColors[position % 4]));
        holder.setBackgroundRes(R.id.tv_content, headerBackgrounds[position % 4]);
    }
}
