package com.obnolio.xiaoxuntong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;

/**
 * The footer of a topic list (layout forum_pull_listview_footer): a progress bar and a
 * "more" / "loading" text.
 */
public class TopicListFooterView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView moreText;

	public TopicListFooterView(Context context) {
		super(context);
	}

	public TopicListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(AppResources.IdRes2.footer_progress);
		moreText = (TextView) findViewById(AppResources.IdRes2.footer_more_text);
	}

	public void setProgressBarVisible(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public void setMoreTextContent(String text) {
		moreText.setText(text);
	}

	public void setSelfVisible(int visibility) {
		setVisibility(visibility);
	}
}
