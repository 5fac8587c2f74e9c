package com.obnolio.xiaoxuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The start after an update: a class of its own, as the database must not have been opened in this process before. */
@RunWith(RobolectricTestRunner.class)
public class UpdateStartTest {

    /** The app as an update finds it: the database file an older version left (its version below the app's). */
    public static class OlderInstall extends MSApplication {
        @Override
        public void onCreate() {
            File file = getDatabasePath("microschool_v2.db");
            file.getParentFile().mkdirs();
            android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
            old.setVersion(1);
            old.close();
            super.onCreate();
        }
    }

    /** An update starts on an older database: the upgrade, which logs the user out, lets the launcher show its first screen to a guest. */
    @Test
    @Config(application = OlderInstall.class)
    public void updateOnAnOlderDatabaseStartsAsAGuest() {
        Robolectric.buildActivity(Microschool.class).setup();
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(65, Engine.getInstance().getScreenId());
        assertTrue(Engine.getInstance().isGuest());
    }
}
