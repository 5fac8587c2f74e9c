/*
 * Shows one row per grade, each holding its own horizontal list of classes built from that grade's
 * class entries. Binding a grade row creates a fresh inner adapter, wires it to the shared click
 * listener and hands it the grade's classes, so class cells are colored by their position inside
 * that grade. The click listener has to be set before rows are bound, because each inner adapter
 * takes the value current at bind time.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;

/**
 * 年级和班级，的适配器
 */
public class GradeInspectAdapter extends BaseRecyclerAdapter<AckQueryPage.GradleInspectType> {
    private AdapterListeners.OnItemClickListener clickListener;
    /**
     * Four backgrounds paired by index with the four text colors below; class cells cycle through
     * both pairs by position modulo 4.
     */
    private int[] itemBackgrounds = new int[]{
            R.drawable.school_situation_item_bg_orange, R.drawable.school_situation_item_bg_purple,
            R.drawable.school_situation_item_bg_blue, R.drawable.school_situation_item_bg_green
    };
    private int[] itemTextColors = new int[]{
            R.color.inspection_class_item_orange_dark, R.color.inspection_class_item_purple_dark,
            R.color.inspection_class_item_blue_dark, R.color.inspection_class_item_green_dark
    };

    public GradeInspectAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_situation, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckQueryPage.GradleInspectType data) {
        holder.setText(R.id.tv_grade, data.gradeName);

        // A new layout manager and inner adapter are installed on every bind, so a recycled row
        // never shows the classes of the grade it held before.
        RecyclerView mRecyclerView = (RecyclerView) holder.findView(R.id.rv_class_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        BaseRecyclerAdapter<AckQueryPage.ClassInspectInfo> mAdapter = new BaseRecyclerAdapter<AckQueryPage.ClassInspectInfo>(context) {
            @Override
            public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_situation_class, parent, false));
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, int position, AckQueryPage.ClassInspectInfo data) {
                holder.setText(R.id.tv_class_name, data.className);
                // Position here is the class index within this grade, so the sixth class (position
                // 5) gets index 1, the purple pair.
                holder.setTextColor(R.id.tv_class_name, context.getResources().getColor(itemTextColors[position % 4]));
                holder.setBackgroundRes(R.id.tv_class_name, itemBackgrounds[position % 4]);
            }
        };
        // Passes the listener set right now; calling setClickListener later does not reach rows
        // that are already bound until they bind again.
        mAdapter.setOnItemClickListener(clickListener);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(data.mClassInspectInfos);

    }

    public void setClickListener(AdapterListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
