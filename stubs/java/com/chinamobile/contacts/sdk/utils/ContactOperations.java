package com.chinamobile.contacts.sdk.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.chinamobile.icloud.im.sync.model.EmailKind;
import com.chinamobile.icloud.im.sync.model.NoteKind;
import com.chinamobile.icloud.im.sync.model.OrganizationKind;
import com.chinamobile.icloud.im.sync.model.PhoneKind;
import com.chinamobile.icloud.im.sync.model.RawContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the contacts SDK's ContactOperations (not served): writes a contact (name,
 * phones, e-mails, notes, organisations) into the phone's contacts provider, and deletes contacts.
 */
public class ContactOperations {

    /** Queues the inserts of one raw contact and its data rows. */
    public static void addContact(RawContact contact, BatchOperation batch) {
        int back = batch.size();
        batch.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        String name = contact.getStructuredName().getDisplayName();
        if (!TextUtils.isEmpty(name)) {
            batch.add(data(back, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, 0));
        }
        for (PhoneKind phone : contact.getPhones()) {
            batch.add(data(back, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone.getNumber(), phone.getType()));
        }
        for (EmailKind email : contact.getEmails()) {
            batch.add(data(back, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email.getAddress(), email.getType()));
        }
        for (NoteKind note : contact.getNotes()) {
            batch.add(data(back, CommonDataKinds.Note.CONTENT_ITEM_TYPE, note.getNote(), 0));
        }
        for (OrganizationKind org : contact.getOrganizations()) {
            batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, org.getCompany())
                    .withValue(CommonDataKinds.Organization.TITLE, org.getTitle()).build());
        }
    }

    private static ContentProviderOperation data(int back, String mimeType, String value, int type) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                .withValue(Data.MIMETYPE, mimeType).withValue(Data.DATA1, value).withValue(Data.DATA2, type).build();
    }

    /** Removes the raw contacts outright, as a sync adapter does. */
    public static void deleteContacts(List<Long> rawContactIds, Context context) throws Exception {
        if (rawContactIds == null || rawContactIds.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (Long id : rawContactIds) {
            ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id).buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()).build());
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
