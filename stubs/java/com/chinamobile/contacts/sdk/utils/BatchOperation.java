package com.chinamobile.contacts.sdk.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the contacts SDK's BatchOperation (not served): operations on the contacts provider applied as one batch. */
public class BatchOperation {
    private final ContentResolver resolver;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /** Applies the batch; the URIs of the rows it inserted, in order. */
    public List<Uri> execute() throws Exception {
        List<Uri> uris = new ArrayList<>();
        if (operations.isEmpty()) {
            return uris;
        }
        for (ContentProviderResult result : resolver.applyBatch(ContactsContract.AUTHORITY, operations)) {
            if (result.uri != null) {
                uris.add(result.uri);
            }
        }
        operations.clear();
        return uris;
    }
}
