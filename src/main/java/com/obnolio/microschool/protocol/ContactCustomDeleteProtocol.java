/*
 * Deletes a custom contact by ID. The client sends the contact ID as one long, and the server
 * echoes the same long back, which the client reads into the same field.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 自定义联系人删除协议
 *
 */
public class ContactCustomDeleteProtocol extends AbstractProtocol {
    private static final long serialVersionUID = 2993093422184827966L;
    public long contactId;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(contactId);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        contactId = is.readLong();
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(contactId);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        // Overwrites contactId with the echoed value from the reply.
        contactId = is.readLong();
    }
}
