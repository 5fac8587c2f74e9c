package com.obnolio.xiaoxuntong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The SMS verification code is read from the newest message of the code sender once it arrives, after its marker only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsCodeTest {

    /** The phone's SMS store, as far as SmsService reads it. */
    public static class Inbox extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body", "read"});
            for (int i = ROWS.size() - 1; i >= 0; i--) {
                if (ROWS.get(i)[0].equals(args[0])) {
                    cursor.addRow(new Object[]{i, ROWS.get(i)[0], ROWS.get(i)[1], 0});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(new String[]{values.getAsString("address"), values.getAsString("body")});
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void receive(String from, String body) {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCodeOfTheNewestMessageFromTheSenderIsBroadcast() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SmsServiceTeacher.class).create();

        receive("10086", "\u9a8c\u8bc1\u7801:0000 from another sender");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        receive("1065790910", "\u9a8c\u8bc1\u7801\uff1a4821"); // the word without the code's colon marker: no code in it
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        receive("1065790910", "\u60a8\u7684\u9a8c\u8bc1\u7801:4821\uff0c\u8bf7\u52ff\u6cc4\u9732");
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.obnolio.xiaoxuntong.service.SmsService.SmsAction.Teacher", result.getAction());
        assertEquals("4821", result.getStringExtra("CodeResult"));
    }
}
