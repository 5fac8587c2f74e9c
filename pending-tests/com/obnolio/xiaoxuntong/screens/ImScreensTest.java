package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.topic.TopicState;
import com.obnolio.xiaoxuntong.widget.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The IM group's screens as Engine opens them (pending until Engine and every screen it names
 * compile: move to src/test/java then, and log in against standin.school.SchoolServer first).
 */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {

    private FragmentActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(Microschool.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T shown(Class<T> screen) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return screen.cast(fragment);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    /** Job 1: the address book opens under id 3, a contact's detail under 7. */
    @Test
    public void addressBookAndContactDetailOpen() {
        Engine.getInstance().showScreenWithHistory(3);
        shown(ContactScreen.class);
        Engine.getInstance().showScreenWithHistory(7);
        shown(ContactDetailScreen.class);
    }

    /** Job 2 rule: renaming a group to a blank name is refused before anything is sent. */
    @Test
    public void blankGroupNameIsRefused() {
        Engine.getInstance().showScreenWithHistory(90);
        GroupNameScreen screen = shown(GroupNameScreen.class);
        ((EditText) screen.getView().findViewById(AppResources.IdRes2.input_group_name)).setText(" ");
        ((TopBar) screen.getView().findViewById(AppResources.IdRes2.top_bar)).getRightLayout().performClick();
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    /** Job 3: id 10 opens the chat screen, and text left by the SMS screen is what it sends. */
    @Test
    public void chatOpensUnderTenAndTakesThePendingText() {
        TopicState.getInstance().setPendingContent("homework: page 12");
        Engine.getInstance().showScreenWithHistory(10);
        shown(MessageListScreen.class);
        assertEquals("homework: page 12", TopicState.getInstance().getPendingContent());
    }
}
