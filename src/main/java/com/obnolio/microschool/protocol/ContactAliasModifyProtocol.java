/*
 * Changes a contact's alias. The client sends the contact ID and the new alias. The server replies
 * with aliasPY, the contact ID and the alias. Each pack writes its fields in exactly the order its
 * matching unpack reads them, and the reply order differs from the request order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 修改联系人别名协议
 *
 */
public class ContactAliasModifyProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -5744341392037765725L;
    public String alias;
    public long contactId;
    /**
     * Filled only from the server reply; the client request never sends it.
     */
    public String aliasPY;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(contactId);
        os.writeUTF(alias == null ? "" : alias);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        contactId = is.readLong();
        alias = is.readUTF();
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeUTF(aliasPY == null ? "" : aliasPY);
        os.writeLong(contactId);
        os.writeUTF(alias);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        aliasPY = is.readUTF();
        contactId = is.readLong();
        alias = is.readUTF();
    }
}
