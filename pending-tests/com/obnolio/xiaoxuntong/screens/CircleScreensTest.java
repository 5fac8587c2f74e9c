package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.obnolio.microschool.protocol.ForumPublishTopicProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.forum.PhotoUploadManager;
import com.obnolio.xiaoxuntong.forum.UploadImageInfo;
import com.obnolio.xiaoxuntong.screens.classreport.ClassSelectScreen;
import com.obnolio.xiaoxuntong.widget.photopicker.MSImagePickerActivity;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The circle group's screens opened the way the app opens them: by id through Engine. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
    private Microschool activity;
    private Engine engine;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Microschool.class).setup().get();
        engine = Engine.getInstance();
    }

    private void show(int id) {
        engine.showScreenWithHistory(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTenthPictureIsRefused() {
        PhotoUploadManager manager = PhotoUploadManager.getInstance();
        manager.clearData();
        for (int i = 0; i < 9; i++) {
            manager.getImages().add(new UploadImageInfo());
        }
        show(72);
        ForumPublishTopicScreen screen = (ForumPublishTopicScreen) engine.getCurrentScreen();
        GridView grid = screen.getView().findViewById(AppResources.IdRes2.uploadImagesGv);
        grid.getAdapter().getView(9, null, grid).performClick();
        assertEquals(screen.getString(AppResources.StringRes2.tip_can_not_publish_image_more), ShadowToast.getTextOfLatestToast());
    }
}
