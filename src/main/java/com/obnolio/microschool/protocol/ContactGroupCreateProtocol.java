/*
 * Creates a contact group. The client sends only the group name, and the server replies with the
 * new group ID followed by the name, which the client reads in that order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 创建自定义联系人分组协议
 */
public class ContactGroupCreateProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -945581857329272819L;
    public String groupName;
    public long groupId;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        // There is no null check on the name, so it must be set before packing, because writeUTF
        // rejects null.
        os.writeUTF(groupName);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        groupName = is.readUTF();
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
        os.writeUTF(groupName);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        groupId = is.readLong();
        groupName = is.readUTF();
    }
}
