/*
 * Shows a list of editable score groups, each a TagList, with one row per group: an editable name
 * and a flow of tags, one per item, ending in an add label. Typing in the name writes the text
 * straight back into that TagList. Tapping an item tag removes that item from the TagList in
 * place. Tapping the add label or the delete icon passes the row position to an
 * OnScoreActionListener, so the caller does the adding or deleting. displayMode 1 hides the delete
 * icon and mode 2 shows it; getScores returns the adapter's own live list, not a copy.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.model.tags.TagList;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the TagAdapter built in getView is held in a raw-typed variable.
 */
@SuppressWarnings("unchecked")
public class ScoreSettingAdapter extends BaseAdapter {
    private Context context;

    /**
     * Both strings are read from the application instance when the class is first loaded, so
     * MSApplication must already be set up by then. The add label is later recognised by text
     * equality, so any item tag whose formatted text equals it is also treated as the add button.
     */
    public static final String scoreAddLabel= MSApplication.getInstance().getString(AppResources.StringRes2.score_add);
    public static final String scoreShowFormat = MSApplication.getInstance().getString(AppResources.StringRes2.score_show);

    private OnScoreActionListener listener;
    /**
     * Only 1 and 2 change any visibility in getView; other values leave the views as the layout
     * inflates them.
     */
    private int displayMode = 1;
    private List<TagList> scores = new ArrayList<>();
    private Drawable addBackground;
    private int addTextColor;
    /**
     * When false, each item tag shows a leading minus sign; the add label and the stored items are
     * unchanged.
     */
    private boolean showPositive = true;

    /**
     * An out-of-range index is ignored and no change is notified.
     */
    public void removeScoreAt(int index) {
        if (index >= 0 && index < scores.size()) {
            scores.remove(index);
            notifyDataSetChanged();
        }
    }

    public List<TagList> getScores() {
        return scores;
    }

    public void setListener(OnScoreActionListener listener) {
        // A null argument is ignored, so this setter cannot clear a listener once one is set.
        if (AppUtils.isNotNull(listener)) {
            this.listener = listener;
        }
    }

    /**
     * Null items are ignored without a notification.
     */
    public void addScore(TagList item) {
        if (AppUtils.isNotNull(item)) {
            scores.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * The old entries are cleared first. If appendScores rejects the new list, the adapter is left
     * empty and the change is still notified.
     */
    public void setScores(List<TagList> scores) {
        this.scores.clear();
        appendScores(scores);
        notifyDataSetChanged();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    public TagList getScoreAt(int pos) {
        return scores.get(pos);
    }

    public ScoreSettingAdapter(Context context) {
        this.context = context;

        // Loaded once here and reused for every add tag in every row.
        addBackground = ContextCompat.getDrawable(this.context, AppResources.DrawableRes2.score_add_bg);
        addTextColor = ContextCompat.getColor(context, AppResources.ColorRes2.score_add_text);
    }

    /**
     * The elements are copied into the adapter's own list, so later adds or removes on the
     * argument list do not reach the adapter. Nothing is added unless AppUtils.isListNotNull
     * accepts the list.
     */
    private void appendScores(List<TagList> scores) {
        if (AppUtils.isListNotNull(scores)) {
            int position=this.scores.size();
            this.scores.addAll(scores);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return getScoreAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Each EditText
        // therefore carries exactly one watcher, bound to this row's TagList, instead of gathering
        // watchers from earlier rows.
        View parentView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_inspection_score_setting, parent,
                false);
        ImageView stateIcon = (ImageView) parentView.findViewById(AppResources.IdRes2.iv_delete);
        View viewDividerDeleteState = parentView.findViewById(AppResources.IdRes2.view_divider_delete_state);
        View viewDividerFullScreen = parentView.findViewById(AppResources.IdRes2.view_divider_fullscreen);
        EditText tvDescription = (EditText) parentView.findViewById(AppResources.IdRes2.et_score_description);
        TagFlowLayout tagFlowLayout = (TagFlowLayout) parentView.findViewById(AppResources.IdRes2.id_score_item_setting);

        final TagList tag = scores.get(position);
        tvDescription.setText(tag.name);
        // Each edit overwrites tag.name with the full text. No notifyDataSetChanged is called, so
        // the row is not rebuilt while the user types.
        tvDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tag.name=s.toString();
            }
        });
        // items runs parallel to tag.getItems(): entry k is item k passed through scoreShowFormat,
        // and the add label is appended last. For items [A, B] the list is [fmt(A), fmt(B), add],
        // with the add label at index 2.
        final List<String> items = new ArrayList<>();
        if (tag.getItems().size() > 0) {
            for (String item : tag.getItems()) {
                items.add(String.format(scoreShowFormat, item));
            }
        }
        items.add(scoreAddLabel);
        TagAdapter adapter = new TagAdapter<String>(items) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView txtView = (TextView) LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_inspection_score_input,
                        tagFlowLayout, false);
                if (o.equals(scoreAddLabel)) {
                    txtView.setBackground(addBackground);
                    txtView.setTextColor(addTextColor);
                } else {
                    // The minus sign is added only to the displayed text, after the add-label
                    // check.
                    if (!showPositive) {
                        o = "-" + o;
                    }
                }
                txtView.setText(o);
                return txtView;
            }
        };
        tagFlowLayout.setAdapter(adapter);

        // position is fixed when the row is bound. It stays current because removals through
        // removeScoreAt or setScores notify the list, and the rows are then rebuilt.
        stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });

        // The add label asks the listener for a new score; any other tag is removed
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int tagPosition, FlowLayout parent) {
                // Because the two lists are parallel, tagPosition points at the same item in both.
                // Removing from both keeps them aligned; for example, tapping index 1 in [fmt(A),
                // fmt(B), add] leaves [fmt(A), add] and the TagList holding only A.
                if (items.get(tagPosition).equals(scoreAddLabel)) {
                    if (listener != null) {
                        listener.onAdd(position);
                    }
                } else {
                    tag.getItems().remove(tagPosition);
                    items.remove(tagPosition);
                    adapter.notifyDataChanged();
                }
                return false;
            }
        });

        // Mode 1 hides the delete icon and shows the full-width divider; mode 2 shows the icon and
        // swaps the dividers.
        if (displayMode == 1) {
            stateIcon.setVisibility(View.GONE);
            viewDividerFullScreen.setVisibility(View.VISIBLE);
            viewDividerDeleteState.setVisibility(View.INVISIBLE);
        } else if (displayMode == 2) {
            stateIcon.setVisibility(View.VISIBLE);
            viewDividerFullScreen.setVisibility(View.INVISIBLE);
            viewDividerDeleteState.setVisibility(View.VISIBLE);
        }
        return parentView;
    }

    /**
     * Both callbacks receive the row's index into the scores list.
     */
    public interface OnScoreActionListener {
        void onDelete(int position);

        void onAdd(int position);
    }
}
