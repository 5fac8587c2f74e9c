/*
 * Shows the details of one task handed in through the fragment arguments, and lets the user open a
 * publish screen for it. onCreateView runs onInitView, onInitEvent and then onInitData, in that
 * order. onInitData reads the task, sets the status badge and starts two chained network calls: a
 * user lookup, then a signed detail request. The detail request fills the title, status, text,
 * audio, photos, video and counts, and feeds the two pager panels. The pager grows to fit
 * whichever panel reports taller content. Tapping a photo is gated on storage permission; the last
 * denial is stored in preferences and decides which dialog appears on the next tap.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentDetailTaskInfo;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.adapter2.TabPagerAdapter;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.AbstractSignInParentDetailBinding;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.manager.SignedRequestManager;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.inspection.ClassInspectionVideoCaptureActivity;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageLoaderUtil;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements ClickHandler and passes itself to the layout through binding.setViewModel, so the
 * layout can use this object. It also registers itself as the refresh listener of the SmartRefresh
 * layout.
 */
public class SignInParentDetailScreen extends BaseScreenFragment implements ClickHandler, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    public static final String TAG = SignInParentDetailScreen.class.getCanonicalName();

    /**
     * Created in onCreateView before any init step runs; every view access in this class goes
     * through it, so nothing may touch it before inflation.
     */
    private AbstractSignInParentDetailBinding binding;

    /**
     * Starts as the pager's unconstrained measured height from onInitView; afterwards it holds the
     * last height forced onto the pager by a panel callback or a page change.
     */
    private int pagerHeight;

    /**
     * Read from the arguments in onInitData and stays null when the bundle lacks it. ischeckin ==
     * 1 picks the already-signed badge and the confirm-first path in onClick.
     */
    private AckSignInParentMainTaskInfo.Data.Task task;

    private SignInCalendarScreen signInPanel;
    private SignInAchievementScreen statisticsPanel;

    /**
     * Empty until a detail response carries a video; then it holds the first comma-separated video
     * entry, which the play action passes on.
     */
    private String videoUrl = "";

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

    }

    @Override
    public void onBack() {
        engine.goBack();
    }

    @Override
    public void onClick(View view) {
        // A guest is sent to screen 1 whichever view was clicked, so none of the actions below run
        // for guests.
        if (engine.isGuest()) {
            engine.showScreen(1, true);
            return;
        }
        if (view == binding.tvPrimaryAction) {
            // Each click flips the media area between shown and hidden, and changes the label to
            // match the next action.
            if (binding.mediaZone.getVisibility() == View.GONE) {
                binding.mediaZone.setVisibility(View.VISIBLE);
                binding.tvPrimaryAction.setText(getResources().getString(R.string.ui_sign_in_detail_close));
            } else {
                binding.mediaZone.setVisibility(View.GONE);
                binding.tvPrimaryAction.setText(getResources().getString(R.string.ui_sign_in_detail_extend));
            }
        } else if (view == binding.tvTertiaryAction) { // 去打卡
            // Both branches store the task under detailDataKey for the publish screen's tag, then
            // switch screens. An already-signed task (ischeckin == 1) first needs the user to
            // confirm a double-sign warning; Cancel leaves the user on this screen.
            if (task != null && task.ischeckin == 1) {
                new AlertDialog
                        .Builder(view.getContext())
                        .setTitle(R.string.tip)
                        .setMessage(R.string.ui_sign_in_detail_double_signed_tip)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Constants2.detailDataKey, task);
                                engine.putScreenData(bundle, SignInPublishFragment.TAG);
                                engine.switchScreen(10009);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants2.detailDataKey, task);
                engine.putScreenData(bundle, SignInPublishFragment.TAG);
                engine.switchScreen(10009);
            }
        } else if (view == binding.rlSecondaryAction) { // 播放视频
            // The path goes to the VideoDraftManager singleton before the activity starts, not
            // into the intent; the intent carries only type 2.
            VideoDraftManager.getInstance().setVideoPath(videoUrl);
            Intent intent = new Intent(engine.getHostActivity(), ClassInspectionVideoCaptureActivity.class);
            intent.putExtra("type",2);
            engine.getHostActivity().startActivity(intent);
        }
    }

    @Override
    protected void onInitData() {
        // Without arguments the method returns at once: the badge keeps its layout default and no
        // request is made.
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        task = (AckSignInParentMainTaskInfo.Data.Task) bundle.getSerializable(Constants2.detailDataKey);
        if (task != null && task.ischeckin == 1) {
            binding.signInTip.setText(getResources().getString(R.string.ui_sign_in_detail_signed));
            binding.signInTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg_green));
        } else {
            binding.signInTip.setText(getResources().getString(R.string.ui_sign_in_detail_not_signed));
            binding.signInTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg));
        }
        if (task != null) {
            // The task id reaches loadTaskDetail as its second argument, which becomes the taskid
            // request parameter.
            fetchUserIdAndLoadDetail(task.id, task.id, 10);
        }
    }

    @Override
    protected void onInitEvent() {
        // The top bar's left area runs the same back navigation as onBack.
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInParentDetailScreen.this.onBack();
            }
        });
        binding.srlRefresh.setOnRefreshListener(this);
        binding.signInParentDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page has its own content height, but the pager has a single height. On
                // selection the pager is raised to the selected panel's height only when that
                // height exceeds the pager's current height. For example, with the pager at 600
                // px, a calendar grid of 900 px sets it to 900, while one of 400 px leaves it
                // alone. Positions other than 0 and 1 never change it.
                int height = 0;
                boolean shouldChange = true;
                switch (position) {
                    case 0:
                        height = signInPanel.getGridHeight();
                        if (height > binding.signInParentDetailPager.getHeight()) {

                        } else {
                            shouldChange = false;
                        }
                        break;
                    case 1:
                        height = statisticsPanel.getContentHeight();
                        if (height > binding.signInParentDetailPager.getHeight()) {

                        } else {
                            shouldChange = false;
                        }
                        break;
                    default:
                        shouldChange = false;
                        break;
                }

                if (shouldChange) {
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams)binding.signInParentDetailPager.getLayoutParams();
                    layoutParams.height = height;
                    binding.signInParentDetailPager.setLayoutParams(layoutParams);
                    pagerHeight = height;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onInitView() {
        // The top bar gets mode 1 and a fixed title, and its right area is hidden because this
        // screen has no right-hand action.
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getString(R.string.ui_sign_in_check));
        binding.topBar.getRightLayout().setVisibility(View.GONE);

        // measure(0, 0) passes a zero spec, which is MeasureSpec UNSPECIFIED with size 0. The
        // pager therefore reports its natural height before any layout pass, and that seeds
        // pagerHeight.
        binding.signInParentDetailPager.measure(0, 0);

        pagerHeight = binding.signInParentDetailPager.getMeasuredHeight();

        String[] pagerTitles = getMyResources().getStringArray(R.array.sign_in_parent_detail_types);
        ArrayList<BaseScreenFragment> fragments = new ArrayList<>();
        signInPanel = new SignInCalendarScreen();
        // A panel runs this runnable once it has a height to report. The pager then grows to the
        // grid height when that is larger than its current height. Like onPageSelected, the
        // callback only ever enlarges the pager.
        signInPanel.setCallback(new Runnable() {
            @Override
            public void run() {
                int height = signInPanel.getGridHeight();
                if (height > binding.signInParentDetailPager.getHeight()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)binding.signInParentDetailPager.getLayoutParams();
                    layoutParams.height = height;
                    binding.signInParentDetailPager.setLayoutParams(layoutParams);
                    pagerHeight = height;
                }
            }
        });
        // Same grow-only rule as the calendar panel, except that the height comes from
        // getContentHeight.
        statisticsPanel = new SignInAchievementScreen();
        statisticsPanel.setCallback(new Runnable() {
            @Override
            public void run() {
                int height = statisticsPanel.getContentHeight();
                if (height > binding.signInParentDetailPager.getHeight()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)binding.signInParentDetailPager.getLayoutParams();
                    layoutParams.height = height;
                    binding.signInParentDetailPager.setLayoutParams(layoutParams);
                    pagerHeight = height;
                }
            }
        });
        fragments.add(signInPanel);
        fragments.add(statisticsPanel);
        TabPagerAdapter pagerAdapter =
                new TabPagerAdapter(engine.getHostActivity().getSupportFragmentManager(), fragments, pagerTitles);
        binding.signInParentDetailPager.setCurrentItem(0);
        // The limit is one less than the number of titles. With two titles it is 1, so both panels
        // stay created while the other page shows, and setTaskInfo and setDays can reach them.
        binding.signInParentDetailPager.setOffscreenPageLimit(pagerTitles.length - 1);
        binding.signInParentDetailPager.setAdapter(pagerAdapter);
        // The tab layout takes its tabs and their titles from the pager adapter, so the adapter
        // has to be set first.
        binding.signInParentDetailTab.setupWithViewPager(binding.signInParentDetailPager);

        // The audio preview is display-only here: it cannot be edited and has no delete button.
        binding.audioPreview.setEditable(false);
        binding.audioPreview.setDeleteBtnVisible(false);

        // The grid starts with no photos and is read-only. The detail response fills it later, and
        // taps on it go to photoPickerCallback.
        photoAdapter = new PhotoGridAdapter(engine.getHostActivity().getApplicationContext(), null, 4);
        photoAdapter.setEditable(false);
        photoAdapter.setPhotoActionListener(photoPickerCallback);
        binding.imagePreview.setAdapter(photoAdapter);
        // Load-more is switched off, so only the pull-to-refresh gesture is wired to this screen.
        binding.srlRefresh.setEnableAutoLoadMore(false);
        binding.srlRefresh.setEnableLoadMore(false);
    }

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    protected void screenTrack() {
        super.screenTrack();
        // Reports this screen to page tracking under a fixed path and title.
        engine.trackPage("/home/mark/record", "打卡记录查看");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array means the request was interrupted, so there is nothing to act
        // on.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode()) {
            // sucCnt counts granted permissions. cancelCnt counts denials for which the system no
            // longer offers a rationale, the case where asking again would show no prompt.
            int sucCnt = 0;
            int cancelCnt = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    sucCnt++;
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        cancelCnt++;
                    }
                }
            }
            // Only a full grant clears the denial record and opens the preview at the photo tapped
            // before the request.
            if (sucCnt == permissions.length) {
                //同意了全部权限
                PreferenceUtil.getInstance().removeKeyValue("ui_sign_in_parent_detail_gallery_permission");
                PhotoPicker.newPreviewBuilder(engine.getHostActivity())
                        .setEditable(false)
                        .setCurrentPosition(selectedPhotoIndex)
                        .setImageList(photoAdapter.getPhotos())
                        .start();
            } else {
                //拒绝了权限
                PreferenceUtil.getInstance()
                        .putKeyValue("ui_sign_in_parent_detail_gallery_permission", System.currentTimeMillis() + "");
                // Any denial stores the current millis as text. If at least one denial is final,
                // the value is rewritten with a trailing '#', for example "12345#". onPhotoClick
                // reads this marker on the next tap and then shows the denied dialog instead of
                // asking again.
                if (cancelCnt > 0) {
                    PreferenceUtil.getInstance()
                            .putKeyValue("ui_sign_in_parent_detail_gallery_permission", System.currentTimeMillis() + "#");
                    showGalleryPermissionDeniedDialog();
                }
            }
        }
    }

    @Override
    public void refresh(boolean init) {

    }

    @Override
    public void refresh(boolean init, Object params) {
        // Passes straight to the base class; this screen adds nothing to parameterised refreshes.
        super.refresh(init, params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The init order matters. onInitView creates signInPanel and statisticsPanel, which
        // onInitEvent's page listener and onInitData's response handler both use. mContext is
        // taken from the container before any of these steps run.
        cancelFullScreen();
        binding = DataBindingUtil.inflate(inflater, R.layout.ui_sign_in_parent_detail, container, false);
        binding.setViewModel(this);
        mContext = container.getContext();
        onInitVariable();
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        engine.refreshScreenState();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen state is refreshed on each resume as well as at creation, so returning from the
        // publish screen or the video activity updates it.
        engine.refreshScreenState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // 查询并展示打卡任务详情
    private void loadTaskDetail(long userId, String taskId, String appKey, int count) {
        // A TreeMap keeps the parameters in key order, so SignUtil sees them sorted. The sign is
        // computed before "sign" is added, which keeps the signature out of its own input.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("version", "4.2");
        // The time is in seconds, formatted with %f under Locale.US so it always has a dot and six
        // decimals; for example, 1500 ms becomes "1.500000".
        map.put("time", String.format(Locale.US, "%f", System.currentTimeMillis() / 1000.));
        map.put("userid", String.valueOf(userId));
        map.put("taskid", taskId);
        String sign = SignUtil.sign(map, "YOUR_SIGN_SALT");
        map.put("sign", sign);
        // The progress indicator is dismissed in both callbacks, so neither a failure nor a
        // success leaves it spinning.
        showInProgress(getString(R.string.text_loading), true, true);
        HttpController.INSTANCE.doPost(ServerConfig.getTaskDetailUrl, map,
                AckSignInParentDetailTaskInfo.class, new HttpCallback() {
                    @Override
                    public void onException(Throwable throwable) {
                        cancelInProgress();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse msBaseResponse, String responseString) {
                        cancelInProgress();
                        // A screen left before the answer came has no views or resources to fill.
                        if (!isAdded()) {
                            return;
                        }
                        AckSignInParentDetailTaskInfo ack = (AckSignInParentDetailTaskInfo) msBaseResponse;
                        // A non-zero error_code shows the server message as a toast and leaves
                        // every view as it was.
                        if (ack.error_code != 0) {
                            Toast.makeText(getActivity(), ack.error_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String title = ack.data.title;
                        // A title wider than 67% of the screen moves to the long-title view. On a
                        // 1080 px screen the limit is 723.6 px of rendered text.
                        if (binding.currentTaskTitle.getPaint().measureText(title) > AppUtils.getScreenWidth(mContext) * 0.67f) {
                            binding.currentTaskTitle.setVisibility(View.GONE);
                            binding.currentTaskLongTitle.setVisibility(View.VISIBLE);
                            binding.currentTaskLongTitle.setText(title);
                        } else {
                            binding.currentTaskTitle.setText(title);
                        }
                        // 状态(1=进行中, 其他=已结束)
                        if (ack.data.status == 1) {
                            binding.runningTip.setText(getResources().getString(R.string.ui_sign_in_main_running));
                            binding.runningTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg_orange));
                        } else {
                            binding.runningTip.setText(getResources().getString(R.string.ui_sign_in_main_finished));
                            binding.runningTip.setBackground(getResources().getDrawable(R.drawable.round_rect_btn_bg));
                        }

                        // Creation time and teacher name share one line, separated by four spaces.
                        binding.timeAndTeacher.setText(ack.data.createtime + "    " + ack.data.teachername);
                        binding.desc.setText(ack.data.desc);
                        if (ack.data.audio != null) {
                            // The audio field may hold several comma-separated entries, but only
                            // the first is played, with voicetime as its duration.
                            String[] audioContent = ack.data.audio.split(",");
                            binding.audioPreview.setVisibility(View.VISIBLE);
                            binding.audioPreview.setAudio((float) ack.data.voicetime, audioContent[0]);
                        }
                        if (ack.data.img != null) {
                            // Each comma-separated image entry becomes one ImageItem, and the
                            // adapter's list is replaced as a whole.
                            String[] imgContent = ack.data.img.split(",");
                            binding.imagePreview.setVisibility(View.VISIBLE);
                            List<ImageItem> photos = new ArrayList<>();
                            for (String s : imgContent) {
                                photos.add(new ImageItem(s));
                            }
                            photoAdapter.setPhotos(photos);
                        }
                        if (ack.data.video != null) {
                            // Only the first video entry is kept for playback; the cover image
                            // loads separately from coverimg.
                            String[] videoContent = ack.data.video.split(",");
                            binding.rlSecondaryAction.setVisibility(View.VISIBLE);
                            videoUrl = videoContent[0];
                            ImageLoaderUtil.loadImage(ack.data.coverimg, getContext(), binding.ivVideoPic);
                        }
                        // Shown as done over planned, for example 3/10.
                        binding.signNumber.setText(ack.data.checkindays + "/" + ack.data.plancheckindays);
                        // The calendar panel gets the whole response. The statistics panel gets
                        // the response's days plus checkincount from the task argument; task
                        // cannot be null here, since the request only starts for a non-null task.
                        signInPanel.setTaskInfo(ack);
                        statisticsPanel.setDays(ack.data.days, task.checkincount);

                    }
                });
    }

    private void fetchUserIdAndLoadDetail(String id, String s, int i) {
        // Posts a signed user lookup and parses the raw response text as JSON. Only an errCode of
        // 0 together with a data object leads on to loadTaskDetail. If data lacks userId, the
        // locally stored user's id is used instead. A non-numeric errCode or malformed JSON throws
        // inside the try and is only printed, so the detail never loads and no progress indicator
        // is left showing.
        SignedRequestManager.getInstance(MSApplication.getInstance())
                .postSignedRequest(ServerConfig.findUserUrl, new AckHttpCallback() {
                    @Override
                    public void onException(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(AckBase ack, String data) {
                        try {
                            JSONObject resObj = new JSONObject(data);
                            if (resObj.has("errCode") && Integer.parseInt((resObj.getString("errCode"))) == 0) {
                                if (!resObj.has("data")) {
                                    return;
                                }
                                long userId = resObj.getJSONObject("data").optLong("userId", UserInfoManager.getInstance().getUserInfo().getUserId());
                                loadTaskDetail(userId, id, s, i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private PhotoGridAdapter photoAdapter;
    /**
     * Written on each photo tap and read again in onPermissionsResult, so that after a grant the
     * preview opens at the photo that was tapped.
     */
    private int selectedPhotoIndex = 0;

    private PhotoGridAdapter.PhotoActionListener photoPickerCallback = new PhotoGridAdapter.PhotoActionListener() {
        @Override
        public void onPhotoClick(int position, View v) {
            selectedPhotoIndex = position;
            // Without storage permission, the stored record picks the dialog: a final denial ('#')
            // leads to settings, a recent denial leads to the try-later dialog, and an old denial
            // or no record asks again.
            if (!MPermissionUtil.hasPermissions(getContext(), MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                String record =
                        PreferenceUtil.getInstance().getKeyValue("ui_sign_in_parent_detail_gallery_permission");
                if (!TextUtils.isEmpty(record)) {
                    if (record.endsWith("#")) {
                        showGalleryPermissionDeniedDialog();
                    } else {
                        // A record without '#' is a plain millis timestamp written by
                        // onPermissionsResult, so it parses as a long.
                        long lastRequestTime = Long.parseLong(record);
                        long now = System.currentTimeMillis();
                        // 48小时内被拒绝过则提示稍后再申请
                        if (now - lastRequestTime <= 172800000L) {
                            // The difference is in milliseconds: 172800000 is 48 × 3600 × 1000. A
                            // denial 10 hours ago therefore gets the later dialog, and one 50
                            // hours ago is asked afresh.
                            showGalleryPermissionLaterDialog();
                        } else {
                            showGalleryPermissionDialog();
                        }
                    }
                } else {
                    showGalleryPermissionDialog();
                }
            } else {
                // With permission already held, the read-only preview opens at once on the tapped
                // photo with the adapter's current list.
                PhotoPicker.newPreviewBuilder(engine.getHostActivity())
                        .setEditable(false)
                        .setCurrentPosition(selectedPhotoIndex)
                        .setImageList(photoAdapter.getPhotos())
                        .start();
            }
        }

        @Override
        public void onAddClick(int position, View v) {

        }

        @Override
        public void onDeleteClick(int position, View v) {

        }
    };

    /**
     * Confirm requests the storage permissions with the same request code that onPermissionsResult
     * checks; Cancel does nothing and writes no record.
     */
    private void showGalleryPermissionDialog() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(engine.getHostActivity(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions(),
                                MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getRequestCode());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    /**
     * Used when the user refused within the last 48 hours: instead of asking again, Confirm opens
     * the app's permission settings.
     */
    private void showGalleryPermissionLaterDialog() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_later_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openPermissionSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Used after a final denial, where a new request would show no system prompt, so Confirm leads
     * to the permission settings.
     */
    private void showGalleryPermissionDeniedDialog() {
        new AlertDialog.Builder(engine.getHostActivity())
                .setTitle(R.string.tip)
                .setMessage(R.string.gallery_permission_request_permanent_denied_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MPermissionUtil.openPermissionSettings(engine.getHostActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
