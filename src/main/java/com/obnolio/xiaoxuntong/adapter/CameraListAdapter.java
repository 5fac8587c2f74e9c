/*
 * Binds a list of camera entries to list rows, each showing a thumbnail, a shortened name, an
 * online/offline label, a play-state icon and, for non-admin lists, opening hours. The constructor
 * copies the initial list and loads the two status strings once. setCameras later swaps in a new
 * list by reference, along with a status-visibility flag, then asks the list to redraw. getView
 * reuses rows through a ViewHolder kept as the view tag. The admin flag fixed at construction
 * decides both the layout inflated and whether the opening-time view is looked up and filled.
 */
package com.obnolio.xiaoxuntong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckCameraListParcel.BabyOnlineCameraInfo;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BabyOnlineCameraInfo> cameras;
    private boolean statusVisible = false;
    private String filterText;
    private boolean isAdmin = false;
    private String onlineText;
    private String offlineText;

    public CameraListAdapter(Context context, List<BabyOnlineCameraInfo> cameras, boolean isAdmin) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.isAdmin = isAdmin;
        // Copies into a fresh ArrayList, so later changes to the caller's list do not reach the
        // rows until setCameras is called; a null or empty argument leaves an empty list rather
        // than null.
        this.cameras = new ArrayList<BabyOnlineCameraInfo>();
        if (cameras != null && cameras.size() > 0) {
            this.cameras.addAll(cameras);
        }
        // Both status strings are resolved once here, so binding a row needs no resource lookup.
        onlineText = context.getString(AppResources.StringRes2.camera_status_online);
        offlineText = context.getString(AppResources.StringRes2.camera_status_offline);
    }

    /**
     * Indexes outside 0..getCount()-1 throw IndexOutOfBoundsException, as List.get does.
     */
    public BabyOnlineCameraInfo getCamera(int index) {
        return cameras.get(index);
    }

    public void setFilterText(String text) {
        this.filterText = text;
    }

    /**
     * Keeps the given list by reference. The view is refreshed on every call, including for an
     * empty list. playStatus decides how the status label is filled on the next bind.
     */
    public void setCameras(List<BabyOnlineCameraInfo> cameras, boolean playStatus) {
        this.cameras = cameras;
        statusVisible = playStatus;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView cameraIv;
        TextView openTimeTv;
        ImageView playStatusIv;
        TextView nameTv;
        TextView statusTv;
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int i) {
        return getCamera(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BabyOnlineCameraInfo info = cameras.get(i);
        ViewHolder holder;
        if (view == null) {
            // The layout is chosen only when a row is first created, and recycled rows keep it;
            // this stays consistent because isAdmin never changes after construction.
            if (isAdmin)
                view = inflater.inflate(AppResources.LayoutRes.babyonline_camera_item_admin, viewGroup, false);
            else
                view = inflater.inflate(AppResources.LayoutRes.babyonline_camera_item, viewGroup, false);
            holder = new ViewHolder();
            holder.cameraIv = view.findViewById(AppResources.IdRes2.camera_iv);
            holder.nameTv = view.findViewById(AppResources.IdRes2.name_tv);
            holder.statusTv = view.findViewById(AppResources.IdRes2.status_camera_tv);
            holder.playStatusIv = view.findViewById(AppResources.IdRes2.img_play_status);
            // openTimeTv stays null on admin rows, so its only use below is guarded by the same
            // !isAdmin check.
            if (!isAdmin)
                holder.openTimeTv = view.findViewById(AppResources.IdRes2.open_time_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (!TextUtils.isEmpty(info.cameraName)) {
            // Names of 9 or more characters are cut to their first 8 plus "..". For example,
            // "Classroom1" (10 chars) becomes "Classroo..", while "Hall" shows unchanged.
            String name = info.cameraName.length() < 9 ? info.cameraName : (info.cameraName.substring(0, 8) + "..");
            holder.nameTv.setText(name);
        } else {
            // Clears the name explicitly so a recycled row does not keep the previous camera's
            // name.
            holder.nameTv.setText("");
        }
        // The label always gets the online or offline text. When statusVisible is true, the label
        // is also made visible.
        if (!statusVisible){
            holder.statusTv.setText(info.onLine ? onlineText : offlineText);
        }else{
            holder.statusTv.setText(info.onLine ? onlineText : offlineText);
            holder.statusTv.setVisibility(View.VISIBLE);
        }

        // The playing icon needs both playing and onLine; a camera marked playing but offline
        // shows the play icon.
        holder.playStatusIv.setImageResource(info.playing && info.onLine ? AppResources.DrawableRes2.playing : AppResources.DrawableRes2.play_gai);

        if (!isAdmin){
            // A fixed label is followed by the AM and PM values, each on its own line.
            holder.openTimeTv.setText("开放时段：\n" + info.AM + "\n" + info.PM);
        }
        // The camera background drawable is shown both while the image loads and when loading
        // fails.
        RequestOptions options = new RequestOptions()
                .error(AppResources.DrawableRes2.camera_bg)
                .placeholder(AppResources.DrawableRes2.camera_bg);
        // Glide loads the image at info.page into the row's thumbnail, using the adapter's
        // context.
        com.bumptech.glide.Glide.with(context).load(info.page).apply(options).into(holder.cameraIv);
        return view;
    }
}
