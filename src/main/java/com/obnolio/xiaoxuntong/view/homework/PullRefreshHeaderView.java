/*
 * Header view for a pull-to-refresh frame from the in.srain.cube ptr library, showing a progress
 * bar and a status line. The frame calls the PtrUIHandler methods as a refresh moves through
 * reset, begin and complete, and each of them sets the bar's visibility and the text.
 * onUIPositionChange switches the text between the pull and release prompts as the drag crosses
 * the frame's refresh offset.
 */
package com.obnolio.xiaoxuntong.view.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnolio.xiaoxuntong.AppResources;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PullRefreshHeaderView extends FrameLayout implements PtrUIHandler {

    private LayoutInflater inflater;
    private View           rootView;

    private ProgressBar progressBar;
    private TextView    statusText;

    public PullRefreshHeaderView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(AppResources.LayoutRes.ms_pull_refresh_header_view_layout, this, true);

        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes2.pull_to_refresh_progress);
        statusText  = (TextView) rootView.findViewById(AppResources.IdRes2.pull_to_refresh_text);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        statusText.setText("开始刷新");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        statusText.setText("刷新完成");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        statusText.setText("下拉刷新");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (isUnderTouch && status == 2) {
            invalidate();
        }

        // The text changes only when a move crosses the offset between the last and current
        // positions, and only while the frame is touched with status 2. With an offset of 100,
        // moving from 95 to 105 shows the release prompt and moving back from 105 to 95 restores
        // the pull prompt. A move from 95 to exactly 100 matches neither branch, and the next move
        // from 100 to 101 then shows the release prompt.
        int refreshDistance = frame.getOffsetToRefresh();

        // 手指按住时回退到刷新距离以内
        if (ptrIndicator.getCurrentPosY() < refreshDistance && ptrIndicator.getLastPosY() >= refreshDistance) {
            if (isUnderTouch && status == 2) {
                statusText.setText("下拉刷新");
            }
        } else if (ptrIndicator.getCurrentPosY() > refreshDistance && ptrIndicator.getLastPosY() <= refreshDistance) {
            // 手指按住时超过刷新距离
            if (isUnderTouch && status == 2) {
                statusText.setText("松开刷新");
            }
        }
    }
}
