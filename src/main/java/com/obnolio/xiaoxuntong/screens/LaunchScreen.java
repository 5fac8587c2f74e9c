/*
 * Shows a launch advertisement before the app continues. onCreateView runs onInitView, onInitData
 * and onInitEvent in that order, since the later two use the views that the first one binds.
 * onInitData parses launch info that is stored as JSON in preferences. When the network check
 * passes and the info exists, it loads the info's image with Glide, and a successful load shows
 * the image and starts a four-second countdown. The countdown finishing, a tap on the skip text, a
 * failed load, no network or no info each end in engine.finishLaunch, while a tap on the join icon
 * cancels the countdown and opens the info's url as another screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.login.LaunchInfo;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 启动页
 */
public class LaunchScreen extends BaseScreenFragment {

    private TextView skipText;    //跳过
    private TextView countDownText;
    private ImageView backgroundImage;  //背景图
    private ImageView joinImage;   //加入图标
    private View rootView;
    private LaunchInfo launchInfo;
    private CountDownTimer countDownTimer;

    // 跳转到下一页
    private void jumpToNextPage() {
        engine.finishLaunch();
    }

    /**
     * Does nothing unless launch info exists with a non-empty url. The trimmed url goes through
     * ResourceUrlBuilder.buildResourceUrl only when isSid is 1 and a sid from an earlier login is
     * stored. Otherwise "/sid/platform:android/client" is appended, so "a/b" becomes
     * "a/b/sid/platform:android/client".
     */
    public void openLink() {
        if (launchInfo != null && !TextUtils.isEmpty(launchInfo.url)) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            String sid = launchInfo.url.trim();
            String lastLoginSid = PreferenceUtil.getInstance().getSid();
            if (launchInfo.isSid == 1 && !TextUtils.isEmpty(lastLoginSid)) {
                sid = ResourceUrlBuilder.buildResourceUrl(sid);
            } else {
                sid = sid + "/sid/platform:android/client";
            }
            builder.sid = sid;
            builder.loaded = false;
            AppLog.verbose("LaunchScreen ", "doLink=" + builder.sid);
            // The builder is handed to the engine before changeScreen(98), so the params are
            // already set when the screen changes.
            engine.setScreenParams(builder);
            engine.changeScreen(98);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFullScreen();
        // container must be non-null here; its context is kept in mContext, which the Glide load
        // in onInitData uses.
        mContext = container.getContext();
        rootView = inflater.inflate(AppResources.LayoutRes.launch_screen, container, false);
        // Clears the display-launch flag in preferences on every view creation, before the stored
        // launch info is read.
        PreferenceUtil.getInstance().setDisplayLaunch(false);
        onInitView();

        onInitData();

        onInitEvent();

        return rootView;
    }

    @Override
    public void refresh(boolean isScreenTop) {

    }

    @Override
    protected void onInitData() {
        // Created before the image load because the Glide success callback and both click
        // listeners use it; it runs for 4000 ms and ticks every 1000 ms.
        countDownTimer = new LaunchCountDownTimer(4000, 1000);
        String jsonStr = PreferenceUtil.getInstance().getLaunchInfo();
        AppLog.info("dcc", "getLaunchInfo=" + jsonStr);
        Gson gson = new Gson();
        try {
            // Gson gives null for null or empty JSON and throws on malformed JSON. A throw is
            // caught and leaves launchInfo as it was, and a null launchInfo sends the screen
            // straight on through jumpToNextPage below.
            this.launchInfo = gson.fromJson(jsonStr, new TypeToken<LaunchInfo>() {
            }.getType());
            AppLog.verbose("YN", "info=" + launchInfo);
        } catch (Exception e) {
            AppLog.verbose("launchInfo", e.toString());

        }

        if (checkNetworkConnected(false) && launchInfo != null) {
            Glide.with(mContext).load(launchInfo.imageUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    AppLog.verbose("onResourceReady");
                    backgroundImage.setImageDrawable(resource);
                    skipText.setVisibility(View.VISIBLE);
                    // The join icon is shown only when a url exists, so its click handler reaches
                    // openLink only when there is a url to open.
                    if (TextUtils.isEmpty(launchInfo.url)) {
                        joinImage.setVisibility(View.GONE);
                    } else {
                        joinImage.setVisibility(View.VISIBLE);
                    }
                    // The countdown starts only once the image is displayed, so the four seconds
                    // count from when the image appears, not from view creation.
                    countDownTimer.start();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    AppLog.verbose("onLoadFailed");
                    // A failed load moves on at once; the countdown was never started in this
                    // case.
                    jumpToNextPage();
                }
            });
        } else {
            jumpToNextPage();
        }

    }

    @Override
    protected void onInitEvent() {
        joinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops a later onFinish from calling finishLaunch after the link
                // screen has been opened.
                countDownTimer.cancel();
                openLink();
            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled so that the pending onFinish does not call finishLaunch a second time.
                countDownTimer.cancel();
                jumpToNextPage();
            }
        });
    }

    @Override
    protected void onInitView() {
        backgroundImage = rootView.findViewById(AppResources.IdRes2.imv_launch_background);
        countDownText = rootView.findViewById(AppResources.IdRes2.tv_count_down);
        joinImage = rootView.findViewById(AppResources.IdRes2.imv_join);
        countDownText.setVisibility(View.GONE);
        skipText = rootView.findViewById(AppResources.IdRes2.tv_jump_next_page);
    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onDestroyView() {
        // Null-checked because the timer is only created in onInitData. Cancelling it with the
        // view stops pending ticks and onFinish from touching views or finishing the launch after
        // the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    class LaunchCountDownTimer extends CountDownTimer {

        public LaunchCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            jumpToNextPage();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: with 3999 ms left this shows 3, and with 999 ms it
            // shows 0.
            int surplus = (int) (millisUntilFinished / 1000);
            if (surplus >= 0) {
                countDownText.setText(String.valueOf(surplus));
            } else {
                countDownText.setText("");
            }
        }
    }
}
