package com.chinamobile.icloud.im.sync.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.chinamobile.contacts.sdk.utils.MergerContactsManager;

/** Stands in for the contacts-sync SDK's ContactAccessor (not served): the phone's own contacts (SIM ones left out). */
public class ContactAccessor {
    private static final ContactAccessor INSTANCE = new ContactAccessor();
    /** Account types of SIM contacts. */
    private static final String[] SIM_ACCOUNT_TYPES = {"com.android.contacts.sim"};

    public static ContactAccessor getInstance() {
        return INSTANCE;
    }

    public static String[] getSimSelectionArgs() {
        return SIM_ACCOUNT_TYPES.clone();
    }

    public int getLocalContactsCount(Context context) {
        String[] args = getSimSelectionArgs();
        try (Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                MergerContactsManager.getSelectionSIM(false, args), args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
