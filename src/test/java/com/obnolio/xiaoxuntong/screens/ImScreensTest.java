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

    /** Job 4: a chat message filed into a folder once; the second time it is refused. */
    @Test
    public void favouriteIsFiledOnce() {
        Engine.getInstance().showScreenWithHistory(63);
        FavoriteScreen screen = shown(FavoriteScreen.class);
        FavoriteMessages folder = new FavoriteMessages(77L);
        ChatMessage msg = new ChatMessage();
        msg.msgId = 4242L;
        msg.mContent = "see you at nine";
        msg.mRecvTime = new java.util.Date();
        FavoriteCache.getInstance().setPendingMessage(msg);
        assertEquals(-1, screen.addFavoriteMsg(folder));
        assertEquals(1, folder.getCount());
        assertEquals(AppResources.StringRes2.favorite_msg_exists, screen.addFavoriteMsg(folder));
    }

    /** Job 5: the official accounts list opens under 55, its search under 62. */
    @Test
    public void officialAccountsOpen() {
        Engine.getInstance().showScreenWithHistory(55);
        shown(PubAccountListScreen.class);
        Engine.getInstance().showScreenWithHistory(62);
        shown(SearchOfficialAccountScreen.class);
    }

    /** Job 6: the font size chosen on screen 44 is stored and read back. */
    @Test
    public void fontSizeIsStoredAndReadBack() {
        Engine.getInstance().showScreenWithHistory(44);
        SettingFontSizeScreen screen = shown(SettingFontSizeScreen.class);
        screen.getView().findViewById(AppResources.IdRes2.font_size_big_rl).performClick();
        GeneralSettings settings = GeneralSettings.getInstance();
        int chosen = settings.getFontSizePos();
        settings.setFontSizePos(-1);
        settings.load();
        assertEquals(chosen, settings.getFontSizePos());
    }
}
