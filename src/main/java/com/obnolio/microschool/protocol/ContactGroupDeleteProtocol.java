/*
 * Deletes a contact group. Both the request and the reply are just the group ID as one long, so
 * all four overrides read or write only that value.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 删除联系人组协议
 *
 */
public class ContactGroupDeleteProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -2526294012302218120L;
    public long groupId;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        groupId = is.readLong();
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        // The client takes the group ID from the reply, replacing any value set before the
        // request.
        groupId = is.readLong();
    }
}
