package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

/**
 * The "more" footer of the paged lists (layout forum_pull_listview_footer): a text and a progress
 * bar that show while the next page loads.
 */
public class TopicListFooterView extends LinearLayout {

    private TextView moreText;
    private ProgressBar progressBar;

    public TopicListFooterView(Context context) {
        super(context);
    }

    public TopicListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        moreText = (TextView) findViewById(AppResources.IdRes2.foot_more_tv);
        progressBar = (ProgressBar) findViewById(AppResources.IdRes2.loading_progress_bar);
    }

    public void setMoreTextContent(String text) {
        moreText.setText(text);
    }

    public void setProgressBarVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setSelfVisible(int visibility) {
        setVisibility(visibility);
        moreText.setVisibility(visibility);
    }
}
