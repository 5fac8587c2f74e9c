package com.chinamobile.mcloud.sdk.backup.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The phone's contacts provider for tests (Robolectric has none): raw_contacts and data tables
 * in SQLite; a name row names its raw contact, and deleting a raw contact deletes its data.
 */
public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT, account_type TEXT,"
                + " account_name TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder cols = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            cols.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data_sync1 TEXT" + cols + ")");
        return true;
    }

    private static String table(Uri uri) {
        String first = uri.getPathSegments().get(0);
        return first.equals("raw_contacts") || first.equals("data") ? first : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return table(uri) == null ? null : db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE raw_contacts SET display_name=? WHERE _id=?",
                    new Object[] {values.getAsString("data1"), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        if (id != null && table(uri).equals("raw_contacts")) {
            db.delete("data", "raw_contact_id=?", new String[] {id});
            return db.delete("raw_contacts", "_id=?", new String[] {id});
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
