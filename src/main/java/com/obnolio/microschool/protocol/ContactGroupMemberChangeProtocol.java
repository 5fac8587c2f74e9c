/*
 * Reports a change in group members. The client sends a group ID, an int count and that many
 * contact IDs, and the server unpack decodes them with its own readLongs. The server pack and
 * client unpack bodies are empty, so no fields travel back to the client.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 联系人分组成员改变通知
 *
 */
public class ContactGroupMemberChangeProtocol extends AbstractProtocol {

    private static final long serialVersionUID = 2822776880362572449L;

    /**
     * 所属分组id
     */
    public long groupId;

    /**
     * 成员id
     */
    public long[] contactIds;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
        int len = contactIds == null ? 0 : contactIds.length;
        os.writeInt(len);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                os.writeLong(contactIds[i]);
            }
        }
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        groupId = is.readLong();
        int len = is.readInt();
        // A zero or negative count leaves contactIds unassigned.
        if (len > 0) {
            contactIds = readLongs(is, len);
        }
    }

    /**
     * Grows its array from min(len, 1024) by doubling, capped at len, so allocation follows the
     * longs actually read. For len 1500 the array goes from 1024 to 1500.
     */
    private static long[] readLongs(DataInputStream is, int len) throws IOException {
        long[] values = new long[Math.min(len, 1024)];
        for (int i = 0; i < len; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, (int) Math.min(len, values.length * 2L));
            }
            values[i] = is.readLong();
        }
        return values;
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
    }

}
