package com.chinamobile.mcloud.sdk.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The SDK home page as the jump manager opens it after a cloud login, and a tap on one of its tiles. */
public final class CloudHomeTiles {
    private CloudHomeTiles() {
    }

    /** Opens the home page, taps the tile of that name and answers the screen the tile starts. */
    public static Intent tap(String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        CloudSdkMainActivity home = Robolectric.buildActivity(CloudSdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = home.findViewById(R.id.functionRecyclerView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (name.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last
                tiles.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(home).getNextStartedActivity();
                return next != null ? next : shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + name);
    }
}
