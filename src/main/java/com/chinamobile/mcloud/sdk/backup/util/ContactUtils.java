package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts as the SMS lists show them: number to display name. */
public final class ContactUtils {

    /** Every contact number (dashes and spaces dropped) with its name; empty without the contacts permission. */
    public static Map<String, String> getContactAll(Context context) {
        Map<String, String> contacts = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    contacts.put(number.replaceAll("[- ]", ""), cursor.getString(1));
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e("ContactUtils", "getContactAll", e);
        }
        return contacts;
    }

    /** The name of the contact with this number, or the number itself when none has it. */
    public static String getContactName(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return number;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtil.e("ContactUtils", "getContactName", e);
        }
        return number;
    }
}
