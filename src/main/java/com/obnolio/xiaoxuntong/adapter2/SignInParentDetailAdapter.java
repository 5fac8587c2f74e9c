/*
 * Lists the daily sign-in entries of one task for a parent, one ListView row per Day with text,
 * optional audio, photos and video, plus a like button. getView fills recycled rows through a
 * ViewHolder. The avatar and name come from the logged-in user and the signed-day count from
 * setSignedDays, so they are the same on every row. Pressing like first fetches a user id with a
 * signed request and then posts a signed like through submitLike, which shows progress and toasts
 * the result. Photo taps check storage permission and a saved preference before opening a preview,
 * and video taps hand the URL to a capture activity.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInBaseResponse;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentDetailTaskInfo;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity;
import com.obnolio.xiaoxuntong.screens.signin.SignInAchievementScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.CircleImageView;
import com.obnolio.xiaoxuntong.widget.ExpandedTextView;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

public class SignInParentDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Total signed days for the task, shown on every row; a new value appears only on rows bound
     * after setSignedDays is called.
     */
    private int signedDays;
    /**
     * Rows are drawn from this list; callers fill it through getDays and then need
     * notifyDataSetChanged for the ListView to refresh.
     */
    private List<AckSignInParentDetailTaskInfo.Data.Day> days = new ArrayList<>();
    /**
     * Pixel size that Glide crops and scales the avatar to.
     */
    private final int thumbSize;

    public SignInParentDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thumbSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
    }

    /**
     * Posts a like for one sign-in entry. The parameters go into a TreeMap, which keeps them
     * sorted by key. The sign is computed over all of them and only then added, so it is not part
     * of its own input.
     */
    private void submitLike(long userId, long signInTaskId) {
        TreeMap<String, String> parameters = new TreeMap<>();
        parameters.put("app_key", "<APP_KEY>");
        parameters.put("version", "4.2");
        // Seconds since the epoch with a fraction, formatted with Locale.US so the decimal mark is
        // always a dot; e.g. 1500 ms gives "1.500000".
        parameters.put("time", String.format(Locale.US, "%f", (System.currentTimeMillis() / 1000.0)));
        parameters.put("userid", String.valueOf(userId));
        parameters.put("checkinid", String.valueOf(signInTaskId));
        String sign = SignUtil.sign(parameters, "<APP_KEY>");
        parameters.put("sign", sign);

        // The progress indicator is shown on the current screen before the request and is
        // cancelled first thing in both callbacks.
        Engine.getInstance().getCurrentScreen().showInProgress(context.getString(AppResources.StringRes2.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.clickLikeUrl, parameters, AckSignInBaseResponse.class, new HttpCallback() {

            @Override
            public void onException(Throwable exception) {
                Engine.getInstance().getCurrentScreen().cancelInProgress();
                Toast.makeText(context, context.getString(AppResources.StringRes2.ui_sign_in_like_failure_tip), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MSBaseResponse response, String url) {
                Engine.getInstance().getCurrentScreen().cancelInProgress();
                // The cast holds because AckSignInBaseResponse.class was passed to doPost. A
                // non-zero error_code shows the server's error_msg, and zero shows the local
                // success text.
                AckSignInBaseResponse ack = (AckSignInBaseResponse) response;
                String msg;
                if (ack.error_code != 0) {
                    msg = ack.error_msg;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    msg = context.getString(AppResources.StringRes2.ui_sign_in_like_success_tip);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Returns the list itself rather than a copy, so edits made through it change what the adapter
     * shows.
     */
    public List<AckSignInParentDetailTaskInfo.Data.Day> getDays() {
        return days;
    }

    public void setSignedDays(int signedDays) {
        this.signedDays = signedDays;
    }

    @Override
    public int getCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public Object getItem(int position) {
        return days == null ? null : days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row. The holder is created and its views looked up only when convertView
     * is null, and then every bind resets each part of the row so a recycled row shows nothing
     * from its previous day.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.item_sign_in_user_achievement, null);
            holder.avatarView = (CircleImageView) convertView.findViewById(AppResources.IdRes2.user_info_avatar);
            holder.parentNameView = (TextView) convertView.findViewById(AppResources.IdRes2.parent_name);
            holder.signedDaysView = (TextView) convertView.findViewById(AppResources.IdRes2.signed_days_and_time);
            holder.descView = (ExpandedTextView) convertView.findViewById(AppResources.IdRes2.desc);
            holder.agreeCountView = (TextView) convertView.findViewById(AppResources.IdRes2.agree_count);
            holder.agreeButton = (ImageView) convertView.findViewById(AppResources.IdRes2.agree_btn);
            holder.audioPreview = (MSAudioPreviewView) convertView.findViewById(AppResources.IdRes2.audio_preview);
            // The audio view is set up once per inflated row for read-only playback.
            holder.audioPreview.setEditable(false);
            holder.audioPreview.setDeleteBtnVisible(false);
            holder.audioPreview.setUseIntSeconds(true);

            holder.imagePreview = (MSGridView) convertView.findViewById(AppResources.IdRes2.image_preview);
            // One PhotoGridAdapter per inflated row, built with the application context of the
            // engine's activity; later binds swap its photos instead of creating a new adapter.
            final PhotoGridAdapter adapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(), null, 4);
            adapter.setEditable(false);
            holder.imagePreview.setAdapter(adapter);

            holder.videoLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.rlVideo);
            holder.videoCoverView = (ImageView) convertView.findViewById(AppResources.IdRes2.ivVideoPic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AckSignInParentDetailTaskInfo.Data.Day day = days.get(position);

        RequestOptions options = new RequestOptions();
        // The avatar is circle-cropped to a thumbSize square, with a placeholder shown until it
        // loads.
        options.circleCrop().override(thumbSize, thumbSize).placeholder(AppResources.DrawableRes2.icon_sign_in_avatar);
        Glide.with(this.context)
                .asBitmap()
                .load(AppUtils.splitAndPick(true, UserInfoManager.getInstance().getUserInfo().getAvatarUrl()))
                .apply(options)
                .into(holder.avatarView);

        // The name and avatar come from the logged-in user, not from the day.
        holder.parentNameView.setText(UserInfoManager.getInstance().getUserInfo().getUserName());
        // e.g. signedDays 5 gives the signed label, then "5天", spaces, and day.date.
        holder.signedDaysView.setText(context.getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed) + signedDays + "天    " + day.date);

        holder.descView.setText(day.content);
        holder.agreeCountView.setText(day.likecount + context.getResources().getString(AppResources.StringRes2.ui_sign_in_detail_agree_tip));

        // Only the first comma-separated audio URL is played, and a null audio hides the player.
        if (day.audio != null) {
            String[] voiceArr = day.audio.split(",");
            holder.audioPreview.setVisibility(View.VISIBLE);
            holder.audioPreview.setAudio((float) day.voicetime, voiceArr[0]);
        } else {
            holder.audioPreview.setVisibility(View.GONE);
        }

        if (day.img != null) {
            // Each comma-separated URL becomes one ImageItem, and the grid adapter created at
            // inflate time receives the new list.
            String[] imgArr = day.img.split(",");
            holder.imagePreview.setVisibility(View.VISIBLE);
            List<ImageItem> photos = new ArrayList<>();
            for (String imgUrl : imgArr) {
                photos.add(new ImageItem(imgUrl));
            }

            PhotoGridAdapter adapter = (PhotoGridAdapter) holder.imagePreview.getAdapter();
            adapter.setPhotos(photos);
            // Set again on every bind so that a tap previews this day's photos.
            adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(int position, View view) {

                }

                @Override
                public void onPhotoClick(int position, View view) {

                    Engine engine = Engine.getInstance();
                    // Expects the current screen to be a SignInAchievementScreen; any other screen
                    // makes this cast throw.
                    SignInAchievementScreen currentScreen = (SignInAchievementScreen) engine.getCurrentScreen();

                    if (!MPermissionUtil.isGranted(currentScreen.getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        // Without storage permission, a saved value picks the dialog. A value
                        // ending in "#" shows the permanently-denied dialog. Otherwise the value
                        // is read as a millisecond timestamp, and one no older than two days
                        // (172,800,000 ms) shows the later dialog. An empty value or an older
                        // timestamp falls through to the permission request dialog.
                        String value = PreferenceUtil.getInstance().getKeyValue("ui_sign_in_pda_gallery_permission");
                        if (!TextUtils.isEmpty(value)) {
                            if (value.endsWith("#")) {
                                currentScreen.showPermanentDeniedDialog();
                                return;
                            }

                            // A value that neither ends in "#" nor parses as a long throws
                            // NumberFormatException here.
                            long savedTimestamp = Long.parseLong(value);
                            long interval = System.currentTimeMillis() - savedTimestamp;

                            if (interval <= 1000 * 60 * 60 * 24 * 2) {
                                currentScreen.showLaterPermissionDialog();
                                return;
                            }
                        }

                        currentScreen.showStoragePermissionDialog();
                    } else {
                        // With permission granted, opens a read-only preview of this grid's
                        // photos, starting at the tapped index.
                        PhotoPicker.newPreviewBuilder(engine.getActivity())
                                .setEditable(false)
                                .setCurrentPosition(position)
                                .setImageList(adapter.getPhotos())
                                .start();
                    }

                }

                @Override
                public void onDeleteClick(int position, View view) {

                }
            });
        } else {
            holder.imagePreview.setVisibility(View.GONE);
        }

        if (day.video != null) {
            String[] videoArr = day.video.split(",");
            holder.videoLayout.setVisibility(View.VISIBLE);
            // Only the first video URL is kept. It is stored on the layout as a keyed tag, so the
            // click listener reads the URL of whichever day the row shows now.
            holder.videoLayout.setTag(AppResources.IdRes2.video_url, videoArr[0]);
            ImageLoaderUtil.loadImage(day.coverimg, context, holder.videoCoverView);
        } else {
            // A tag from an earlier day stays on the layout, but a GONE layout receives no clicks.
            holder.videoLayout.setVisibility(View.GONE);
        }

        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking takes two requests: a signed lookup of the user id, then submitLike with
                // that id and this day's id.
                SignedRequestManager.getInstance(MSApplication.getInstance()).postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable throwable) {
                        // A failed lookup is only logged; the user sees no message and no like is
                        // sent.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(AckBase ackBase, String originalResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(originalResponse);
                            if (jsonObject.has("errCode")) {
                                // errCode arrives as a string and is parsed. Only 0 together with
                                // a data object leads on, and a missing userId falls back to the
                                // logged-in user's id. Any JSON or number error is caught below
                                // and only logged.
                                int errCode = Integer.parseInt(jsonObject.getString("errCode"));
                                if (errCode == 0 && jsonObject.has("data")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    long userId = data.optLong("userId", UserInfoManager.getInstance().getUserInfo().getUserId());

                                    submitLike(userId, day.id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Copied into a final local so the anonymous listener can reach the holder.
        final ViewHolder videoHolder = holder;
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is stored in the shared VideoDraftManager before the activity is
                // started, and type 2 is passed in the intent.
                VideoDraftManager.getInstance().setVideoPath((String) videoHolder.videoLayout.getTag(AppResources.IdRes2.video_url));

                Intent intent = new Intent(context, ClassInspectionVideoCaptureActivity.class);
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views on convertView's tag so that rebinding skips findViewById.
     */
    private class ViewHolder {
        private CircleImageView avatarView;
        private TextView parentNameView;
        private TextView signedDaysView;
        private ExpandedTextView descView;
        private TextView agreeCountView;
        private ImageView agreeButton;

        private MSAudioPreviewView audioPreview;
        private MSGridView imagePreview;
        private RelativeLayout videoLayout;
        private ImageView videoCoverView;
    }
}
