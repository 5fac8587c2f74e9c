package com.huawei.mcs.cloud.msg.store.db.pdu;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Reads the bytes that PduComposer wrote back into a Pdu; null when they are not such bytes. */
public class PduParser {
    private final byte[] data;

    public PduParser(byte[] data) {
        this.data = data;
    }

    public Pdu parse() {
        if (data == null) {
            return null;
        }
        Pdu pdu = new Pdu();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            readValues(in, pdu.values);
            int parts = in.readInt();
            for (int i = 0; i < parts; i++) {
                ContentValues part = new ContentValues();
                readValues(in, part);
                int length = in.readInt();
                byte[] bytes = length < 0 ? null : new byte[length];
                if (bytes != null) {
                    in.readFully(bytes);
                }
                pdu.parts.add(part);
                pdu.partData.add(bytes);
            }
        } catch (IOException e) {
            return null;
        }
        return pdu;
    }

    private static void readValues(DataInputStream in, ContentValues values) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            values.put(key, in.readBoolean() ? in.readUTF() : null);
        }
    }
}
