package com.chinamobile.contacts.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** Stands in for the contacts SDK's RingToneUtils (not served): a contact's own ringtone, or null. */
public class RingToneUtils {
    public static Uri getRingtoneUri(Context context, int contactId) {
        Uri uri = null;
        try (Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, ContactsContract.Contacts._ID + "=?",
                new String[]{String.valueOf(contactId)}, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                uri = Uri.parse(c.getString(0));
            }
        } catch (RuntimeException e) {
            // a provider without a contacts table has no ringtones
        }
        return uri;
    }
}
