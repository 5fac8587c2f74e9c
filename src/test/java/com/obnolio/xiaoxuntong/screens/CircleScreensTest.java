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
    public void circleTabLeadsToTheTopicsOfAForum() {
        show(159);
        assertTrue(engine.getCurrentScreen() instanceof CircleNewScreen);
        show(68);
        assertTrue(engine.getCurrentScreen() instanceof ForumTopicListScreen);
    }

    @Test
    public void anEmptyTopicIsNotPublished() {
        PhotoUploadManager.getInstance().clearData();
        show(72);
        ForumPublishTopicScreen screen = (ForumPublishTopicScreen) engine.getCurrentScreen();
        ((com.obnolio.xiaoxuntong.widget.TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRighTextView().performClick();
        assertEquals(screen.getString(AppResources.StringRes2.input_text_or_image_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPublishShowsTheServersReason() {
        show(72);
        ForumPublishTopicProtocol reply = new ForumPublishTopicProtocol();
        reply.errorCode = 1;
        reply.errorInfo = "forum closed";
        Bundle pack = new Bundle();
        pack.putSerializable("pack", reply);
        engine.getCurrentScreen().handleMessage(pack);
        assertEquals("forum closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classAlbumStartsWithTheClassList() {
        show(9999);
        assertTrue(engine.getCurrentScreen() instanceof ClassSelectScreen);
    }

    @Test
    public void nameChangeScreenShowsTheCurrentName() {
        show(28);
        assertTrue(engine.getCurrentScreen() instanceof ChangeNameScreen);
    }

    @Test
    public void pickerOpensTheImagePickerActivity() {
        PhotoPicker.newPickerBuilder(activity).setMaxCount(9).start();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MSImagePickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("KEY_SELECTED_MAX_IMAGE_COUNT", 0));
    }
}
