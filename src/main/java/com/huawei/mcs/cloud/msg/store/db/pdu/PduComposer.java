package com.huawei.mcs.cloud.msg.store.db.pdu;

import android.content.ContentValues;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/** Writes a Pdu as bytes for the cloud (read back by PduParser): the row, then each part with its data. */
public class PduComposer {
    private final Pdu pdu;

    public PduComposer(Context context, Pdu pdu) {
        this.pdu = pdu;
    }

    public byte[] make() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeValues(out, pdu.values);
            out.writeInt(pdu.parts.size());
            for (int i = 0; i < pdu.parts.size(); i++) {
                writeValues(out, pdu.parts.get(i));
                byte[] data = pdu.partData.get(i);
                out.writeInt(data == null ? -1 : data.length);
                if (data != null) {
                    out.write(data);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static void writeValues(DataOutputStream out, ContentValues values) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.valueSet()) {
            out.writeUTF(e.getKey());
            out.writeBoolean(e.getValue() != null);
            if (e.getValue() != null) {
                out.writeUTF(String.valueOf(e.getValue()));
            }
        }
    }
}
