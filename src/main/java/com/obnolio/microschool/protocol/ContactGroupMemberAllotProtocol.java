/*
 * Moves contacts into or out of a group. Request and reply share one layout: a group ID, an int
 * count and that many contact IDs. Both unpack methods decode the IDs through readLongs.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 联系人组成员移入/移出协议
 *
 */
public class ContactGroupMemberAllotProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -5918403148419758338L;
    public long groupId;
    public long[] contactIds;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
        // A null array is sent as count 0.
        int len = contactIds != null ? contactIds.length : 0;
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
        // With a count of zero or less, contactIds is not assigned and keeps its previous value.
        if (len > 0) {
            contactIds = readLongs(is, len);
        }
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
        int len = contactIds != null ? contactIds.length : 0;
        os.writeInt(len);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                os.writeLong(contactIds[i]);
            }
        }
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        groupId = is.readLong();
        int len = is.readInt();
        if (len > 0) {
            contactIds = readLongs(is, len);
        }
    }

    /**
     * Reads len longs into an array that starts at min(len, 1024) entries and doubles when full,
     * capped at len, so memory grows with the longs actually read rather than with the declared
     * count. For len 3000 the array grows from 1024 to 2048 to 3000, and the result always holds
     * exactly len entries.
     */
    private static long[] readLongs(DataInputStream is, int len) throws IOException {
        long[] values = new long[Math.min(len, 1024)];
        for (int i = 0; i < len; i++) {
            if (i == values.length) {
                // The 2L keeps the doubling in long arithmetic, so it cannot overflow int before
                // the cap applies.
                values = Arrays.copyOf(values, (int) Math.min(len, values.length * 2L));
            }
            values[i] = is.readLong();
        }
        return values;
    }
}
