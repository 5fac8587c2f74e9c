/*
 * Shows a list of local video folders supplied by the caller and returns the tapped folder as the
 * activity result. start() stores the list in a static field before launching, and onCreate reads
 * it once to fill the adapter. Unlike the picture album screen, there is no scan and no
 * multi-select: every tap sets RESULT_OK with the folder under "key_intent" and finishes.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.ChooseVideoAlbumAdapter;

import java.util.List;

/**
 * 选择视频相册
 */
public class CloudSdkChooseVideoAlbumActivity extends CloudSdkBaseActivity {

    /**
     * Set by start() and read once in onCreate; nothing in this class resets it, so it keeps the
     * last list given until start() is called again.
     */
    private static List<VideoFolderBean> mVideoFolderList;

    /**
     * Must be called before the activity starts, because onCreate takes its data from the static
     * list set here.
     */
    public static void start(Activity context, List<VideoFolderBean> list, int requestCode) {
        mVideoFolderList = list;
        Intent intent = new Intent(context, CloudSdkChooseVideoAlbumActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_local_album);
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(titleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        titleBar.setBackClickListener(v -> finish());
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new LinearItemDecoration(new Divider.Builder()
                .color(Color.parseColor("#00000000"))
                .sizeInPx(SystemUtil.dip2px(this, 2))
                .build()));
        // Kept as a final local so that the click lambda can look up the tapped item from it.
        final ChooseVideoAlbumAdapter adapter = new ChooseVideoAlbumAdapter();
        recyclerView.setAdapter(adapter);
        // Single choice: any tap ends the screen, returning that folder to the caller.
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent();
            intent.putExtra("key_intent", adapter.getItem(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Data is set after the listener is attached, then the view is refreshed to show it.
        adapter.setData(mVideoFolderList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
