/*
 * A fixed-size status graphic: a 180×108dp background with a 50dp icon placed 66dp from the left
 * and 38dp from the top. Each show method clears any running animation before swapping the icon,
 * so leaving the progress state stops its spin. The progress state adds an endless rotation about
 * the icon's centre. The constructor starts in the default state.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class WeChatBackupStatusView extends FrameLayout {

    private ImageView statusIV;

    public WeChatBackupStatusView(@NonNull Context context) {
        this(context, null);
    }

    public WeChatBackupStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Size is set on the view itself; a layout that later assigns its own params replaces
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(SystemUtil.dip2px(context, 180f),
                SystemUtil.dip2px(context, 108f)));
        setBackground(ContextCompat.getDrawable(context, R.mipmap.cloud_wechatbackup_img));

        statusIV = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(SystemUtil.dip2px(context, 50f),
                SystemUtil.dip2px(context, 50f));
        layoutParams.leftMargin = SystemUtil.dip2px(context, 66f);
        layoutParams.topMargin = SystemUtil.dip2px(context, 38f);
        statusIV.setLayoutParams(layoutParams);
        addView(statusIV);
        showDefaultStatus();
    }

    public void showBackupFailStaus() {
        // Clearing first stops the spin started by showProgressBackupStatus, so the result icons
        // are shown at rest.
        statusIV.clearAnimation();
        statusIV.setImageResource(R.mipmap.failure_wechatbackup_img);
    }

    public void showBackupSucceedStatus() {
        statusIV.clearAnimation();
        statusIV.setImageResource(R.mipmap.complete_wechatbackup_img);
    }

    public void showDefaultStatus() {
        statusIV.clearAnimation();
        statusIV.setImageResource(R.mipmap.initialstate_wechatbackup_img);
    }

    public void showProgressBackupStatus() {
        statusIV.clearAnimation();
        statusIV.setImageResource(R.mipmap.processing_wechatbackup_img);
        // Rotates from 0 to 359 degrees around the image centre, one turn per 500ms, repeating
        // forever at a constant speed.
        RotateAnimation rotateAnim = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillBefore(true);
        rotateAnim.setInterpolator(new LinearInterpolator());
        statusIV.startAnimation(rotateAnim);
    }
}
