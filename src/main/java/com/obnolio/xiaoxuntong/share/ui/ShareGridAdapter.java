/*
 * Feeds a two-cell grid of share targets and forwards a tap on either cell to a registered
 * ShareClickListener with that cell's action code. It also reads a share configuration stored as
 * JSON in preferences and parses it with Gson. Cells reuse recycled views through a holder stored
 * as the view tag.
 */
package com.obnolio.xiaoxuntong.share.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.model.ShareWxConfigIno;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ShareGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Action codes by position: 0 binds the friend-chat icon and label, and 1 binds the timeline
     * label; the listener receives the code at the tapped position.
     */
    private int[] actions;

    /**
     * Must be set before any cell is tapped, because the click handlers call it with no null
     * check.
     */
    private ShareClickListener listener;

    public interface ShareClickListener {
        public void onShareClick(int action);
    }

    public void setListener(ShareClickListener listener) {
        this.listener = listener;
    }

    public ShareGridAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        actions = new int[]{0,1};
    }

    /**
     * 加载分享内容的配置信息
     */
    public ShareWxConfigIno loadShareConfig() {
        ShareWxConfigIno info = null;
        String jsonInfo = PreferenceUtil.getInstance().getShareJson();
        AppLog.verbose("wx getjsonInfo="+jsonInfo);
        if (TextUtils.isEmpty(jsonInfo)) {
            return null;
        }
        Gson gson = new Gson();
        // A parse failure is logged and swallowed, so the method returns null both when nothing is
        // stored and when the JSON cannot be read.
        try {
            info = gson.fromJson(jsonInfo, new TypeToken<ShareWxConfigIno>() {
            }.getType());
        } catch (Exception e) {
            AppLog.verbose("wx gson.fromJson error="+e.getMessage());
        }
        AppLog.verbose("wx info= +"+(info==null?"null":"not null"));
        return info;
    }

    @Override
    public int getCount() {
        return this.actions.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Shared across getView calls; each call overwrites it with the holder of the view being
     * bound, so it is valid only during that call.
     */
    ShareItemHolder holder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View _view = convertView;

        // A null convertView means there is no recycled view: the cell is inflated, and its icon
        // and label are cached in a holder set as the tag, so reuse skips findViewById.
        if (convertView == null) {
            holder = new ShareItemHolder();
            _view = this.inflater.inflate(AppResources.LayoutRes.message_list_grid_item,
                    null);
            holder.icon = (ImageView) _view
                    .findViewById(AppResources.IdRes2.msg_item_pic);
            holder.label = (TextView) _view
                    .findViewById(AppResources.IdRes2.msg_item);
            _view.setTag(holder);
        } else {
            holder = (ShareItemHolder) _view.getTag();
        }

        // Each bind replaces the click listener, so a recycled view always reports the action of
        // its current position.
        if (this.actions[position] == 0) {
            holder.icon.setImageResource(AppResources.DrawableRes2.wx);
            holder.label.setText(AppResources.StringRes2.tip_share_to_friend);

            _view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareGridAdapter.this.listener
                            .onShareClick(ShareGridAdapter.this.actions[position]);
                }
            });

        } else if (this.actions[position] == 1) {
            holder.icon.setImageResource(AppResources.DrawableRes2.wx_friend);
            holder.label.setText(AppResources.StringRes2.tip_share_to_moment);

            _view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareGridAdapter.this.listener
                            .onShareClick(ShareGridAdapter.this.actions[position]);
                }
            });
        }


        return _view;
    }

    public class ShareItemHolder {
        public ImageView icon;
        public TextView label;
    }

}
