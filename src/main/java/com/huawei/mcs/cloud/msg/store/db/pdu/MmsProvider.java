package com.huawei.mcs.cloud.msg.store.db.pdu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Loads an MMS message with its parts from the device's MMS store, and stores one into a box. */
public class MmsProvider {
    private static MmsProvider instance;
    private final ContentResolver resolver;

    private MmsProvider(Context context) {
        this.resolver = context.getContentResolver();
    }

    public static synchronized MmsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MmsProvider(context.getApplicationContext());
        }
        return instance;
    }

    public Pdu load(Uri uri) throws MmsException {
        Pdu pdu = new Pdu();
        if (!readRow(uri, pdu.values)) {
            throw new MmsException("no message at " + uri);
        }
        Cursor parts = resolver.query(Uri.parse("content://mms/" + uri.getLastPathSegment() + "/part"), null, null, null, null);
        if (parts == null) {
            return pdu;
        }
        try {
            while (parts.moveToNext()) {
                ContentValues part = new ContentValues();
                for (int i = 0; i < parts.getColumnCount(); i++) {
                    String column = parts.getColumnName(i);
                    if (!"_id".equals(column) && !"mid".equals(column) && !"_data".equals(column)) {
                        part.put(column, parts.getString(i));
                    }
                }
                pdu.parts.add(part);
                pdu.partData.add(readData(Uri.parse("content://mms/part/" + parts.getString(parts.getColumnIndex("_id")))));
            }
        } finally {
            parts.close();
        }
        return pdu;
    }

    public Uri persist(Pdu pdu, Uri box, String subject, int read, int locked) throws MmsException {
        if (pdu == null) {
            throw new MmsException("no message to store");
        }
        ContentValues values = new ContentValues(pdu.values);
        values.put("sub", subject);
        values.put("read", read);
        values.put("locked", locked);
        Uri message = resolver.insert(box, values);
        if (message == null) {
            throw new MmsException("the MMS store refused " + box);
        }
        Uri partsUri = Uri.parse("content://mms/" + message.getLastPathSegment() + "/part");
        for (int i = 0; i < pdu.parts.size(); i++) {
            Uri part = resolver.insert(partsUri, pdu.parts.get(i));
            byte[] data = pdu.partData.get(i);
            if (part == null || data == null) {
                continue;
            }
            try (OutputStream out = resolver.openOutputStream(part)) {
                out.write(data);
            } catch (IOException e) {
                throw new MmsException("part data not written: " + e);
            }
        }
        return message;
    }

    private boolean readRow(Uri uri, ContentValues values) {
        Cursor row = resolver.query(uri, null, null, null, null);
        if (row == null) {
            return false;
        }
        try {
            if (!row.moveToFirst()) {
                return false;
            }
            for (int i = 0; i < row.getColumnCount(); i++) {
                String column = row.getColumnName(i);
                if (!"_id".equals(column) && !"thread_id".equals(column)) {
                    values.put(column, row.getString(i));
                }
            }
            return true;
        } finally {
            row.close();
        }
    }

    private byte[] readData(Uri part) {
        try (InputStream in = resolver.openInputStream(part)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
