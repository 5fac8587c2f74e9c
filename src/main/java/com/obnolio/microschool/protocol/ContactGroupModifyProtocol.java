/*
 * Renames a contact group. The client writes the group ID and then the new name, and the server
 * unpack reads them back in that order; only these two directions are overridden.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 修改联系人分组名协议
 *
 */
public class ContactGroupModifyProtocol extends DefaultProtocol {
    private static final long serialVersionUID = -7414973259817381665L;
    public long groupId;
    public String groupName;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(groupId);
        // A null name goes out as an empty string.
        os.writeUTF(groupName == null ? "" : groupName);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        groupId = is.readLong();
        groupName = is.readUTF();
    }
}
