/*
 * Shows one scoring row per criterion, turning its comma-separated values string into one radio
 * button per value and writing the tapped value back into the criterion's score field, so the
 * chosen scores are kept on the item objects themselves.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;

public class ScoreAdapter extends BaseRecyclerAdapter<AckTemplateItem.Score> {

    public ScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_class_inspection_score, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckTemplateItem.Score item) {
        TextView inspectionScore = (TextView) holder.getView(AppResources.IdRes2.tv_inspection_score_name);
        RadioGroup radioGroup = (RadioGroup) holder.getView(AppResources.IdRes2.iv_inspection_score_content);
        // 先移除所有控件
        radioGroup.removeAllViews();
        // 根据item的值设置TextView和RadioGroup的内容
        inspectionScore.setText(item.title);
        String values = item.values;
        if (!TextUtils.isEmpty(values)) {
            final int padding = AppUtils.dipToPx(context, 5.0F);
            // Each value becomes a button labelled with the value plus 分: values 5,3,0 give 5分, 3分
            // and 0分; an empty or null values string adds none, and the group stays empty after
            // the earlier clear.
            for (String value :values.split(",")) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(value.concat("分"));
                radioButton.setPadding(padding, 0, padding, 0);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RadioButton selectedRadioButton = (RadioButton) view;
                        // Strips 分 from the label to get back the raw value, so item.score holds
                        // the same text as the entry in values.
                        String selectedValue = selectedRadioButton.getText().toString().replace("分", "");
                        item.score = selectedValue;
                    }
                });
                radioGroup.addView(radioButton);
                // Checked after being added so the RadioGroup tracks it; a score of 3 checks the
                // 3分 button, and a null score checks none.
                radioButton.setChecked(item.score != null && item.score.concat("分").equals(radioButton.getText().toString()));

            }

        }
    }
}
