/*
 * A ListView adapter that shows each member's check-in result for one task as a row: avatar, name,
 * days signed with date, text, like count, and an optional audio clip, image grid and video.
 * Callers fill the list returned by getResults; the adapter never refreshes itself. Each row
 * reuses a ViewHolder and its own PhotoGridAdapter across recycling. Tapping like posts a signed
 * request and reports the outcome in a toast. Tapping an image checks storage permission against a
 * stored denial record before opening a preview. Tapping the video hands its URL to
 * VideoDraftManager and opens the capture activity.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInBaseResponse;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskDetailInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity;
import com.obnolio.xiaoxuntong.screens.signin.SignInTeacherTaskDetailScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.CircleImageView;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class AchievementAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and used to inflate every new row.
     */
    private LayoutInflater inflater;

    /**
     * Starts empty and is never reassigned in this class, so callers change rows by editing the
     * list from getResults.
     */
    private List<AckSignInTeacherTaskDetailInfo.Data.Result> results = new ArrayList<>();

    /**
     * Pixel size from a dimension resource, passed to Glide's override so each avatar is decoded
     * as a square of this size.
     */
    private final int avatarSize;

    private Context context;

    /**
     * Holds the child views of one inflated row so getView looks them up only once; it is stored
     * as the row's tag.
     */
    private class ViewHolder {

        private CircleImageView avatar;

        private TextView parentName;

        private TextView signedDaysAndTime;

        private TextView desc;

        private TextView agreeCount;

        private ImageView agreeButton;

        private MSAudioPreviewView audioPreview;

        private MSGridView imageGrid;

        private RelativeLayout videoLayout;

        private ImageView videoCover;
    }

    public AchievementAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        avatarSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
    }

    /**
     * Sends a like for one check-in and shows a progress indicator on the current screen until
     * either callback ends it. The row's clickcount is not updated here, so the shown count stays
     * the same after a successful like.
     */
    private void requestLike(long checkinId) {
        // A TreeMap keeps the keys sorted, so SignUtil.sign always sees the parameters in the same
        // order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", "4.2");
        // Seconds since epoch with six decimals, e.g. 1500 ms gives "1.500000". Locale.US keeps the
        // decimal separator a dot whatever the device locale.
        params.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.0));
        params.put("userid", String.valueOf(UserInfoManager.getInstance().getUserInfo().getUserId()));
        params.put("checkinid", String.valueOf(checkinId));
        // The signature covers only the parameters added so far; "sign" is put in afterwards, so
        // it is not part of its own input.
        String paramStr = SignUtil.sign(params, "YOUR_APP_KEY");
        params.put("sign", paramStr);

        Engine.getInstance().getCurrentScreen().showInProgress(context.getString(AppResources.StringRes2.text_loading), true, true);

        HttpController.INSTANCE.doPost(ServerConfig.clickLikeUrl, params, AckSignInBaseResponse.class, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                Engine.getInstance().getCurrentScreen().cancelInProgress();
                Toast.makeText(context, context.getString(AppResources.StringRes2.ui_sign_in_like_failure_tip), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MSBaseResponse response, String s) {
                Engine.getInstance().getCurrentScreen().cancelInProgress();
                AckSignInBaseResponse baseResponse = (AckSignInBaseResponse) response;
                // A non-zero error_code shows the server's error_msg, and zero shows the local
                // success tip.
                if (baseResponse.error_code != 0) {
                    Toast.makeText(context, baseResponse.error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(AppResources.StringRes2.ui_sign_in_like_success_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public List<AckSignInTeacherTaskDetailInfo.Data.Result> getResults() {
        return results;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int i) {
        // Only null is guarded; an index outside the list throws from List.get.
        return results == null ? null : results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_* attributes on the row's root are not applied.
            view = inflater.inflate(AppResources.LayoutRes.item_sign_in_user_achievement, null);
            holder.avatar = view.findViewById(AppResources.IdRes2.user_info_avatar);
            holder.parentName = view.findViewById(AppResources.IdRes2.parent_name);
            holder.signedDaysAndTime = view.findViewById(AppResources.IdRes2.signed_days_and_time);
            holder.desc = view.findViewById(AppResources.IdRes2.desc);
            holder.agreeCount = view.findViewById(AppResources.IdRes2.agree_count);
            holder.agreeButton = view.findViewById(AppResources.IdRes2.agree_btn);
            holder.audioPreview = view.findViewById(AppResources.IdRes2.audio_preview);
            // The audio preview is playback-only: it cannot be edited, has no delete button, and
            // shows its length in whole seconds.
            holder.audioPreview.setEditable(false);
            holder.audioPreview.setDeleteBtnVisible(false);
            holder.audioPreview.setUseIntSeconds(true);
            holder.imageGrid = view.findViewById(AppResources.IdRes2.image_preview);
            PhotoGridAdapter adapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(), null, 4);
            adapter.setEditable(false);
            holder.imageGrid.setAdapter(adapter);
            holder.videoLayout = view.findViewById(AppResources.IdRes2.rlVideo);
            holder.videoCover = view.findViewById(AppResources.IdRes2.ivVideoPic);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Unlike getItem, this does not check for a null list.
        final AckSignInTeacherTaskDetailInfo.Data.Result result = results.get(i);

        RequestOptions options = new RequestOptions()
                .circleCrop()
                .override(avatarSize, avatarSize)
                .placeholder(AppResources.DrawableRes2.icon_sign_in_avatar);

        Glide.with(context)
                .asBitmap()
                .load(AppUtils.splitAndPick(true, result.icon))
                .apply(options)
                .into(holder.avatar);

        holder.parentName.setText(result.name);

        // Shows the signed label, then the day count, "天", four spaces and the date. For example,
        // sum 12 gives label + "12天    " + date.
        String signedDaysAndTime = context.getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed) + result.sum + "天" + "    " + result.date;
        holder.signedDaysAndTime.setText(signedDaysAndTime);
        holder.desc.setText(result.content);

        String agreeCount = result.clickcount + context.getResources().getString(AppResources.StringRes2.ui_sign_in_detail_agree_tip);
        holder.agreeCount.setText(agreeCount);

        // audio may hold several comma-separated paths, but only the first is played. Whenever
        // audio is set, voicetime must be a number that Float.parseFloat accepts.
        if (result.audio != null) {
            String[] audioPaths = result.audio.split(",");
            holder.audioPreview.setVisibility(View.VISIBLE);
            holder.audioPreview.setAudio(Float.parseFloat(result.voicetime), audioPaths[0]);
        } else {
            holder.audioPreview.setVisibility(View.GONE);
        }

        // Each comma-separated path becomes one ImageItem and replaces the grid's photos. The
        // listener is set again on every bind, so a tap on a recycled row previews that row's
        // current photos.
        if (result.img != null) {
            String[] imgPaths = result.img.split(",");
            holder.imageGrid.setVisibility(View.VISIBLE);
            List<ImageItem> images = new ArrayList<>();
            for (String imgPath : imgPaths) {
                images.add(new ImageItem(imgPath));
            }
            final PhotoGridAdapter adapter = (PhotoGridAdapter) holder.imageGrid.getAdapter();
            adapter.setPhotos(images);
            adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                @Override
                public void onPhotoClick(int position, View view) {
                    Engine engine = Engine.getInstance();
                    // The cast assumes the current screen is the task detail screen; any other
                    // screen throws ClassCastException.
                    SignInTeacherTaskDetailScreen screen = (SignInTeacherTaskDetailScreen) engine.getCurrentScreen();
                    if (!MPermissionUtil.hasPermissions(screen.getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        // The stored value is either a denial marked with a trailing "#", which
                        // shows the permanent-denial dialog, or the time in milliseconds of the
                        // last denial. With no record, the permission dialog is shown. When
                        // permission is missing, every branch returns before the preview opens.
                        String strTime = PreferenceUtil.getInstance().getKeyValue("ui_sign_in_ttd_gallery_permission");
                        if (!TextUtils.isEmpty(strTime)) {
                            if (strTime.endsWith("#")) {
                                screen.showPermanentDeniedDialog();
                                return;
                            } else {
                                // Denied within the last 48 hours: do not ask again yet
                                long lastRejectedTime = Long.parseLong(strTime);
                                long currentTime = System.currentTimeMillis();
                                // 48 hours is 172,800,000 ms, which fits in an int. Denied at T, a
                                // tap at T+47h shows the "later" dialog, while a tap at T+49h
                                // falls through to the permission dialog.
                                if (currentTime - lastRejectedTime <= 48 * 60 * 60 * 1000) {
                                    screen.showPermissionLaterDialog();
                                    return;
                                }
                            }
                        }
                        screen.showGalleryPermissionDialog();
                        return;
                    }

                    // Permission is granted, so the preview opens read-only on the tapped picture,
                    // over the grid's current photo list.
                    PhotoPicker.newPreviewBuilder(engine.getActivity())
                            .setEditable(false)
                            .setCurrentPosition(position)
                            .setImageList(adapter.getPhotos())
                            .start();
                }

                // Left empty because the grid was made non-editable when it was created.
                @Override
                public void onAddClick(int position, View view) {

                }

                @Override
                public void onDeleteClick(int position, View view) {

                }
            });
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        // Only the first comma-separated video URL is kept, stored in the layout's tag under the
        // video_url key. The cover comes from coverimg, not from the video itself.
        if (result.video != null) {
            String[] videos = result.video.split(",");
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setTag(AppResources.IdRes2.video_url, videos[0]);
            ImageLoaderUtil.loadImage(result.coverimg, context, holder.videoCover);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            // Clearing the tag stops a recycled row from keeping the previous row's video URL.
            holder.videoLayout.setTag(AppResources.IdRes2.video_url, null);
        }

        // Set again on every bind so the click likes the check-in currently bound to this row.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLike(result.checkinid);
            }
        });

        // The click reads the URL from the tag when it happens, not at bind time, so it always
        // gets the value set by the latest bind.
        final ViewHolder holderRef = holder;
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDraftManager.getInstance().setVideoPath((String) holderRef.videoLayout.getTag(AppResources.IdRes2.video_url));
                Intent intent = new Intent(context, ClassInspectionVideoCaptureActivity.class);
                // The capture activity is opened with type 2 after the video path has been set on
                // VideoDraftManager.
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
